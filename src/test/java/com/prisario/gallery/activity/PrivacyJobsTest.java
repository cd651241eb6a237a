/*
 * Tests the private space's lock end to end: the main screen's entry, drawing or resetting the
 * pattern, the security question, the mailed code and the fingerprint, each from a fresh lock
 * state. clearLock empties the lock-related values in AppPrefs, SecurityPrefs and GalleryConstants
 * before each test because those singletons outlive a test, and stopMail shuts MailStandIn
 * afterwards. The tests move between screens only by following the intents the app starts, and
 * draw a pattern by sending touches to cell centres, so a drawn cell list turns into the saved
 * password digits. The static view-search helpers are shared with PrivacyAlbumJobsTest.
 */
package com.prisario.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.gallery.AppStart;
import com.prisario.gallery.R;
import com.prisario.gallery.view.lock.LockView;
import com.prisario.gallery.view.lock.VerifyCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.AppPrefs;
import app.core.GalleryConstants;
import app.verify.SecurityPrefs;
import host.mail.MailStandIn;

/**
 * The private space and its lock, each job from the start: the main screen's privacy entry, the
 * lock page, setting and resetting the password, the security question, the emailed code and the
 * fingerprint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyJobsTest {
    /**
     * Cells 0, 1, 2, 5 are saved as the password 0125, one digit per cell in drawing order.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * A second pattern, used both as a wrong attempt against PATTERN and as a new password, saved
     * as 67852.
     */
    private static final int[] NEW_PATTERN = {6, 7, 8, 5, 2};

    @Before
    public void clearLock() {
        // The program's singletons outlive a test: start each one with no lock set.
        AppPrefs.getInstance().setPassword(null);
        AppPrefs.getInstance().setSafeNumberPassword(null);
        AppPrefs.getInstance().setQuestion(null);
        AppPrefs.getInstance().setAnswer(null);
        AppPrefs.getInstance().setFingerprintEnabled(false);
        SecurityPrefs.getInstance().saveLockState(0);
        // An empty email means none has been set, so a reset through the mailed code is not
        // offered until a test sets one.
        SecurityPrefs.getInstance().setEmail("");
        SecurityPrefs.getInstance().setErrorCount(0);
        SecurityPrefs.getInstance().setVerifyCodeErrorCount(0);
        SecurityPrefs.getInstance().setDisableVerifyCodeTime(0);
        SecurityPrefs.getInstance().setLastSendTime(0);
        GalleryConstants.privacyUnlocked = false;
    }

    @After
    public void stopMail() {
        // Stopping and clearing together keep one test's last mail from being seen by the next.
        MailStandIn.stop();
        MailStandIn.clear();
    }

    /** A new user opens the private space, draws a pattern twice, gives an email and a question. */
    @Test
    public void setPasswordFromStart() throws Exception {
        // With no password set, drawing PATTERN twice sets it and leads to the email screen.
        PrivacyActivity privacy = drawNewPattern();
        SetEmailActivity email = follow(privacy, SetEmailActivity.class);
        giveEmail(email);
        assertEquals("owner@example.com", SecurityPrefs.getInstance().getEmail());
        // The password is already stored when the email is given, before the security question is
        // answered.
        assertEquals("0125", AppPrefs.getInstance().getPassword());
        SetSecurityActivity question = follow(email, SetSecurityActivity.class);
        ((EditText) question.findViewById(R.id.setting_security_comfirm_edit)).setText("Rex");
        AppStart.tap(question.findViewById(R.id.setting_security_button));
        AppStart.settle();
        assertEquals("Rex", AppPrefs.getInstance().getAnswer());
        assertTrue(question.isFinishing());
        // The lock view is gone from the private space once setup finishes, so the space is open.
        assertNull(find(privacy.getWindow().getDecorView(), LockView.class));
    }

    /** The email screen turned with the phone, before the address is given, still keeps the new pattern. */
    @Test
    public void emailScreenTurnedKeepsThePassword() throws Exception {
        PrivacyActivity privacy = drawNewPattern();
        // recreate destroys and rebuilds the screen as a turn of the phone does, with the same
        // starting intent.
        SetEmailActivity email = Robolectric.buildActivity(SetEmailActivity.class, started(privacy, SetEmailActivity.class)).setup().recreate().get();
        AppStart.settle();
        giveEmail(email);
        assertEquals("0125", AppPrefs.getInstance().getPassword());
    }

    /** A wrong pattern is refused, the right one opens the space, and leaving it locks it again. */
    @Test
    public void lockAndUnlock() throws Exception {
        Activity main = AppStart.launch();
        setPattern();
        PrivacyActivity privacy = openPrivacy(main);
        LockView lock = find(privacy.getWindow().getDecorView(), LockView.class);
        draw(lock, NEW_PATTERN);
        // A wrong pattern raises the stored error count by one and leaves the lock shown.
        assertEquals(1, SecurityPrefs.getInstance().getErrorCount());
        assertNotNull(find(privacy.getWindow().getDecorView(), LockView.class));
        draw(lock, PATTERN);
        AppStart.settle();
        assertNull(find(privacy.getWindow().getDecorView(), LockView.class));
        assertTrue(GalleryConstants.privacyUnlocked);
        privacy.finish();
        // A fresh private space screen built with no intent shows the lock again after the first
        // one finished.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        AppStart.settle();
        assertNotNull(find(again.getWindow().getDecorView(), LockView.class));
    }

    /** Forgot password → security question: an empty and a wrong answer are refused, the right one resets. */
    @Test
    public void resetBySecurityQuestion() throws Exception {
        Activity main = AppStart.launch();
        setPattern();
        AppPrefs.getInstance().setQuestion("Pet?");
        AppPrefs.getInstance().setAnswer("Rex");
        PrivacyActivity privacy = openPrivacy(main);
        Dialog mode = forgotPassword(privacy);
        // Chooses the row at enable_layout in the mode dialog before confirming, which leads to
        // the security question screen.
        AppStart.tap(mode.findViewById(R.id.enable_layout));
        AppStart.tap(mode.findViewById(R.id.mode_confirm));
        SetSecurityActivity check = follow(privacy, SetSecurityActivity.class);
        EditText answer = check.findViewById(R.id.setting_security_comfirm_edit);
        AppStart.tap(check.findViewById(R.id.setting_security_button));
        // An empty answer is refused with the question_null toast.
        assertEquals(privacy.getString(R.string.question_null), ShadowToast.getTextOfLatestToast());
        answer.setText("Cat");
        AppStart.tap(check.findViewById(R.id.setting_security_button));
        assertEquals(privacy.getString(R.string.welcome_wrong_password_tip), ShadowToast.getTextOfLatestToast());
        // A wrong answer starts no screen.
        assertNull(shadowOf(check).getNextStartedActivity());
        answer.setText("Rex");
        AppStart.tap(check.findViewById(R.id.setting_security_button));
        SetPasswordActivity reset = follow(check, SetPasswordActivity.class);
        setNewPattern(reset);
        // The new pattern 6, 7, 8, 5, 2 replaces the old one as 67852.
        assertEquals("67852", AppPrefs.getInstance().getPassword());
    }

    /** Forgot password → email: the code mailed to the stand-in unlocks the reset; a wrong or empty code does not. */
    @Test
    public void resetByEmailedCode() throws Exception {
        MailStandIn.start(18080);
        online();
        Activity main = AppStart.launch();
        setPattern();
        SecurityPrefs.getInstance().setEmail("owner@example.com");
        PrivacyActivity privacy = openPrivacy(main);
        Dialog mode = forgotPassword(privacy);
        // Confirms the mode dialog without tapping enable_layout, and the code is then sent
        // through the newest dialog's confirm button.
        AppStart.tap(mode.findViewById(R.id.mode_confirm));
        Dialog verify = ShadowDialog.getLatestDialog();
        AppStart.tap(verify.findViewById(R.id.confirm_button));
        VerifyEmailCodeActivity codeScreen = follow(privacy, VerifyEmailCodeActivity.class);
        // Waits up to 200 times 50 milliseconds, about ten seconds, for the mail to arrive, since
        // it does not arrive within the tap.
        for (int i = 0; i < 200 && MailStandIn.getLastMail() == null; i++) {
            Thread.sleep(50);
        }
        AppStart.settle();
        MailStandIn.Mail mail = MailStandIn.getLastMail();
        assertNotNull("no mail reached the stand-in", mail);
        assertEquals("owner@example.com", mail.recipient);
        // The code is taken as the first run of exactly four digits standing alone in the mail
        // body.
        Matcher digits = Pattern.compile("\\b(\\d{4})\\b").matcher(mail.body);
        assertTrue(digits.find());
        String code = digits.group(1);

        VerifyCodeView field = codeScreen.findViewById(R.id.verify_code_view);
        View confirm = codeScreen.findViewById(R.id.verify_confirm);
        // The confirm button stays disabled until a code is entered.
        assertFalse("an empty code cannot be confirmed", confirm.isEnabled());
        // The wrong code is 1111 unless the real code is 1111, in which case it is 2222, so it
        // always differs.
        field.setText(code.equals("1111") ? "2222" : "1111");
        AppStart.tap(confirm);
        assertEquals(codeScreen.getString(R.string.verify_code_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(codeScreen).getNextStartedActivity());
        field.setText(code);
        AppStart.tap(confirm);
        SetPasswordActivity reset = follow(codeScreen, SetPasswordActivity.class);
        setNewPattern(reset);
        assertEquals("67852", AppPrefs.getInstance().getPassword());
    }

    /** Fingerprint switched on in the security settings; the sensor's match opens the space. */
    @Test
    public void fingerprintUnlocks() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Robolectric's fingerprint shadow reports hardware and one enrolled fingerprint, and the
        // package manager reports the feature, so the settings switch can be turned on.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        Activity main = AppStart.launch();
        setPattern();
        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        AppStart.tap(settings.findViewById(R.id.fingerprint_switch));
        assertTrue(AppPrefs.getInstance().isFingerprintEnabled());
        settings.finish();
        PrivacyActivity privacy = openPrivacy(main);
        assertNotNull(find(privacy.getWindow().getDecorView(), LockView.class));
        // The shadow's authenticationSucceeds reports a match to the app's callback, which must
        // remove the lock with no pattern drawn.
        sensor.authenticationSucceeds();
        AppStart.settle();
        assertNull(find(privacy.getWindow().getDecorView(), LockView.class));
    }

    /** From the open space the user adds photos: each checked, confirmed, they leave the public folders. */
    @Test
    public void movePhotosIn() throws Exception {
        PrivacyActivity privacy = PrivacyAlbumJobsTest.openWithPhotos();
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        assertFalse(camera.exists());
        List<java.io.File> kept = new ArrayList<>();
        // The moved photo is searched for both on external storage and in the app's private data
        // directory.
        collect(android.os.Environment.getExternalStorageDirectory(), kept);
        collect(privacy.getFilesDir().getParentFile(), kept);
        boolean hidden = false;
        for (java.io.File f : kept) {
            // The result is true if any kept file ends with an underscore and the photo's name.
            hidden |= f.getName().endsWith("_IMG_0001.jpg");
        }
        assertTrue("the photo is kept in the private space", hidden);
    }

    /**
     * Recursively gathers non-empty files whose parent directory name starts with a dot, leaving
     * out the camera folder and .db files; listFiles returns null for an unreadable path, which
     * ends that branch.
     */
    private static void collect(java.io.File dir, List<java.io.File> out) {
        java.io.File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (java.io.File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.length() > 0 && !f.getPath().contains("DCIM/Camera") && !f.getName().endsWith(".db") && f.getParentFile().getName().startsWith(".")) {
                out.add(f);
            }
        }
    }

    /** Twenty wrong codes lock the code screen for 30 minutes. */
    @Test
    public void twentyWrongCodesLockForThirtyMinutes() throws Exception {
        MailStandIn.start(18080);
        online();
        SecurityPrefs.getInstance().setEmail("owner@example.com");
        Activity main = AppStart.launch();
        // The code screen is built directly, so no code has been sent and 0000 is entered as a
        // wrong code each time.
        VerifyEmailCodeActivity codeScreen = Robolectric.buildActivity(VerifyEmailCodeActivity.class).setup().get();
        VerifyCodeView field = codeScreen.findViewById(R.id.verify_code_view);
        // Twenty wrong entries reach the limit that sets a disable time.
        for (int i = 0; i < 20; i++) {
            field.setText("0000");
            AppStart.tap(codeScreen.findViewById(R.id.verify_confirm));
        }
        assertTrue(SecurityPrefs.getInstance().getDisableVerifyCodeTime() > 0);
        // Trying to open the code screen again while it is disabled starts nothing and shows a
        // toast naming 30 minutes.
        VerifyEmailCodeActivity.start((com.prisario.gallery.base.BaseActivity) main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.verify_locked_tip, "30"), ShadowToast.getTextOfLatestToast());
    }

    /** Five wrong patterns close the lock for the 30-second countdown, even to the right pattern. */
    @Test
    public void fiveWrongPatternsCloseTheLock() throws Exception {
        Activity main = AppStart.launch();
        setPattern();
        PrivacyActivity privacy = openPrivacy(main);
        LockView lock = find(privacy.getWindow().getDecorView(), LockView.class);
        // LockView.MAX_ERRORS wrong patterns in a row close the lock, so the right pattern drawn
        // next must leave it shown.
        for (int i = 0; i < LockView.MAX_ERRORS; i++) {
            draw(lock, NEW_PATTERN);
        }
        draw(lock, PATTERN);
        AppStart.settle();
        assertNotNull(find(privacy.getWindow().getDecorView(), LockView.class));
    }

    // ---- helpers ----

    /** The device is on a network with internet access. */
    private static void online() {
        // Robolectric's shadows give the active network a capability set that includes internet,
        // which the app checks before it sends mail.
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static void setPattern() {
        // Sets the password to match PATTERN with lock state 0, skipping the new-user setup
        // screens.
        AppPrefs.getInstance().setPassword("0125");
        SecurityPrefs.getInstance().saveLockState(0);
    }

    private void setNewPattern(SetPasswordActivity reset) throws Exception {
        LockView lock = reset.findViewById(R.id.lock_view);
        // A new pattern is drawn twice, once and once to confirm, before the reset screen closes.
        draw(lock, NEW_PATTERN);
        draw(lock, NEW_PATTERN);
        AppStart.settle();
        assertTrue(reset.isFinishing());
    }

    private static PrivacyActivity openPrivacy() throws Exception {
        return openPrivacy(AppStart.launch());
    }

    /**
     * Grants the all-files app op, taps the main screen's privacy entry by its text, and builds
     * the private space from the intent it started.
     */
    private static PrivacyActivity openPrivacy(Activity main) throws Exception {
        // The user has given the app all-files access, which the private space asks for.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        AppStart.tap(findByText(main.getWindow().getDecorView(), main.getString(R.string.privacy_title)));
        return follow(main, PrivacyActivity.class);
    }

    private static Dialog forgotPassword(PrivacyActivity privacy) throws Exception {
        // The more menu opens a dialog; its item titled lock_menu_first_title opens the reset mode
        // dialog, which is then the newest one.
        AppStart.tap(privacy.findViewById(R.id.more_menu_item_id));
        AppStart.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), privacy.getString(R.string.lock_menu_first_title)));
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        T activity = Robolectric.buildActivity(cls, started(from, cls)).setup().get();
        AppStart.settle();
        return activity;
    }

    /** The intent with which the screen started the given one. */
    private static Intent started(Activity from, Class<?> cls) {
        // Consumes the screen's started intents in order until one names cls, discarding the ones
        // before it, and fails if none does.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(cls.getSimpleName() + " was not started", next);
        return next;
    }

    /** A new user opens the private space and draws the pattern twice: the email screen comes next. */
    private static PrivacyActivity drawNewPattern() throws Exception {
        PrivacyActivity privacy = openPrivacy();
        LockView lock = find(privacy.getWindow().getDecorView(), LockView.class);
        draw(lock, PATTERN);
        draw(lock, PATTERN);
        AppStart.settle();
        return privacy;
    }

    /** The address typed twice, as the email screen asks. */
    private static void giveEmail(SetEmailActivity email) throws Exception {
        EditText field = email.findViewById(R.id.email_edit);
        // The address is entered and next tapped twice, the second time as confirmation.
        field.setText("owner@example.com");
        AppStart.tap(email.findViewById(R.id.email_next));
        field.setText("owner@example.com");
        AppStart.tap(email.findViewById(R.id.email_next));
        AppStart.settle();
    }

    /**
     * Finds the last view named PatternView under the lock and touches the centre of each cell;
     * cell n is column n % 3 and row n / 3 of a square whose side is the shorter of width and
     * height.
     */
    private static void draw(LockView lock, int... cells) {
        View pattern = null;
        for (View v : all(lock)) {
            if (v.getClass().getSimpleName().equals("PatternView")) {
                pattern = v;
            }
        }
        float size = Math.min(pattern.getWidth(), pattern.getHeight()) / 3F;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5F) * size;
            // With a 300 pixel pattern a cell is 100 pixels, so cell 7 is touched at x 150, y 250.
            float y = (cells[i] / 3 + 0.5F) * size;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // The final ACTION_UP ends the gesture at the last cell, and the lock checks the
                // pattern then.
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    static void layout(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    }

    /**
     * Returns the first shown TextView in tree order whose text equals text; contentEquals also
     * compares styled text, and null means none matched.
     */
    static View findByText(View view, String text) {
        for (View v : all(view)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Lists v and every descendant in depth-first pre-order, so parents come before their
     * children.
     */
    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first shown view of type cls in tree order or null; the tests read null as the
     * lock having left the screen.
     */
    static <T> T find(View root, Class<T> cls) {
        for (View v : all(root)) {
            if (cls.isInstance(v) && v.isShown()) {
                return cls.cast(v);
            }
        }
        return null;
    }
}

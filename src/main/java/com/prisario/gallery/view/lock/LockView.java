/*
 * Builds its whole UI in code: a header with the hint, the digit dots and the countdown text,
 * above an input area that holds both a PatternView and a number pad, and updateViews shows only
 * the one that matches style. Both inputs end up in onEntry as strings, the digits through onKey
 * once four are typed and the dot indices through onPattern. All methods share setMode,
 * forcedMode, style, the half-done firstEntry and locked, and each change is followed by
 * updateViews so the hint, the dots and the enabled state match them. Error counts live in
 * SecurityPrefs and are read again on every refresh, so an earlier lockout is seen again.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.R;

import java.util.ArrayList;
import java.util.List;

import app.core.AppPrefs;
import app.core.CountdownManager;
import app.core.ImageActions;
import app.filepaths.DisplaySettings;
import app.fingerprint.AuthLifecycleListener;
import app.fingerprint.FingerprintCallback;
import app.fingerprint.FingerprintHelper;
import app.verify.SecurityPrefs;

/**
 * The private area's lock: a 3x3 pattern or a 4-digit number, whichever lock style is chosen
 * (DisplaySettings span count 1 = number, else pattern).
 * <p>
 * In verify mode the entry is checked against the stored one; a match calls
 * {@link AuthLifecycleListener#onAuthStarted()}, and MAX_ERRORS misses in a row start the shared
 * 30-second CountdownManager, during which the input is closed. In set mode the entry is asked
 * twice, then stored and made the lock style, and {@link AuthLifecycleListener#onAuthStopped()} is
 * called. Without any stored password the view starts in set mode. In verify mode a finger is
 * accepted too when fingerprint unlocking is on (FingerprintHelper).
 */
public class LockView extends LinearLayout {
    /**
     * refresh and onEntry compare the stored error count against this with >=, so the fifth miss
     * in a row locks.
     */
    public static final int MAX_ERRORS = 5;
    /**
     * onPattern rejects patterns that touch fewer dots before they become an entry, so they never
     * add to the error count.
     */
    private static final int MIN_PATTERN = 4;
    private static final int NUMBER_LENGTH = 4;
    private static final int STYLE_PATTERN = 0;
    private static final int STYLE_NUMBER = 1;

    private final TextView hintView;
    private final TextView entryView;
    private final PatternView patternView;
    private final GridLayout numberPad;
    private final TextView countdownView;
    private final LinearLayout inputContainer;

    private AuthLifecycleListener listener;
    private boolean setMode;
    /**
     * Once a show method sets this, refresh stops taking setMode and style from the stored
     * settings; nothing in this class sets it back to false.
     */
    private boolean forcedMode;
    private int style;
    /**
     * The first of the two entries asked for in set mode; null means the first one is still
     * awaited.
     */
    private String firstEntry;
    /**
     * The digits typed so far; onKey keeps it at NUMBER_LENGTH or fewer and empties it as soon as
     * it is full.
     */
    private final StringBuilder number = new StringBuilder();
    /**
     * True during a lockout: updateViews disables both inputs, onKey ignores keys and
     * updateFingerprint does not listen.
     */
    private boolean locked;
    /**
     * Created on first need in updateFingerprint and reused after that.
     */
    private FingerprintHelper fingerprintHelper;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(16);
        entryView = new TextView(context);
        entryView.setGravity(Gravity.CENTER);
        entryView.setTextSize(28);
        entryView.setLetterSpacing(0.5F);
        countdownView = new TextView(context);
        countdownView.setGravity(Gravity.CENTER);
        countdownView.setTextColor(0xFFE53935);
        countdownView.setVisibility(GONE);
        header.addView(hintView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(entryView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(countdownView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputContainer = new LinearLayout(context);
        inputContainer.setOrientation(VERTICAL);
        inputContainer.setGravity(Gravity.CENTER);
        patternView = new PatternView(context);
        int patternSize = (int) (280 * density);
        inputContainer.addView(patternView, new LayoutParams(patternSize, patternSize));
        numberPad = new GridLayout(context);
        numberPad.setColumnCount(3);
        // Twelve keys in three columns make four rows; the empty key is an invisible spacer that
        // keeps 0 under 8, and "<" deletes the last digit.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setAllCaps(false);
            if (key.isEmpty()) {
                button.setVisibility(INVISIBLE);
            }
            button.setOnClickListener(v -> onKey(key));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) (80 * density);
            params.height = (int) (64 * density);
            button.setLayoutParams(params);
            numberPad.addView(button);
        }
        inputContainer.addView(numberPad, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(inputContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Called only after every child exists, because it clears the pattern and sets the texts
        // and visibility.
        refresh();
    }

    public void setListener(AuthLifecycleListener listener) {
        this.listener = listener;
        // Fingerprint listening needs a non-null listener, so it can only begin once one is set
        // here.
        updateFingerprint();
    }

    /**
     * Set mode for the current lock style.
     */
    public void showSetPassword() {
        startSet(currentStyle());
    }

    /**
     * Set mode for the lock style that is not in use (pattern instead of number and the other way
     * round).
     */
    public void showSetOtherType() {
        startSet(currentStyle() == STYLE_NUMBER ? STYLE_PATTERN : STYLE_NUMBER);
    }

    /**
     * Verify mode for the current lock style.
     */
    public void showVerifyPassword() {
        forcedMode = true;
        setMode = false;
        style = currentStyle();
        resetEntry();
        updateViews();
        updateFingerprint();
    }

    private void startSet(int newStyle) {
        forcedMode = true;
        setMode = true;
        style = newStyle;
        resetEntry();
        updateViews();
        // Set mode never listens for a finger; onSucceeded also checks setMode before it notifies.
        stopFingerprint();
    }

    /**
     * In set mode switches the style being set between pattern and number.
     */
    public void onMenuClick() {
        // In verify mode the menu does nothing.
        if (setMode) {
            startSet(style == STYLE_NUMBER ? STYLE_PATTERN : STYLE_NUMBER);
        }
    }

    /**
     * Back to the state the stored settings give: verify when a password exists, set otherwise
     * (unless a mode was chosen with one of the show methods), with the input cleared and the
     * countdown shown while one runs.
     */
    public void refresh() {
        if (!forcedMode) {
            setMode = !ImageActions.hasPrivatePassword();
            style = currentStyle();
        }
        resetEntry();
        // Lockout applies only in verify mode. After the shared countdown is resumed the error
        // count is read again, and locked stays true only if the count is still at or above
        // MAX_ERRORS.
        locked = !setMode && SecurityPrefs.getInstance().getErrorCount() >= MAX_ERRORS;
        if (locked) {
            CountdownManager.getInstance().resume();
            locked = SecurityPrefs.getInstance().getErrorCount() >= MAX_ERRORS;
        }
        // When locked, the countdown text is left alone and updateCountdown shows it.
        if (!locked) {
            countdownView.setVisibility(GONE);
        }
        updateViews();
        updateFingerprint();
    }

    /**
     * Listens for a finger while verifying (and not locked out) if fingerprint unlocking is on;
     * stops listening otherwise.
     */
    private void updateFingerprint() {
        // All five conditions must hold; if any one fails, a running listener is stopped instead.
        boolean listen = !setMode && !locked && listener != null && FingerprintHelper.isHardwareDetected(getContext())
                && FingerprintHelper.isFingerprintEnabled(getContext());
        if (listen) {
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintHelper(getContext(), new FingerprintCallback() {
                    @Override
                    public void onSucceeded() {
                        stopFingerprint();
                        // A finger match clears the miss count, like a correct entry does.
                        SecurityPrefs.getInstance().setErrorCount(0);
                        if (listener != null && !setMode) {
                            listener.onAuthStarted();
                        }
                    }

                    // A finger that does not match does nothing, so it never counts toward
                    // MAX_ERRORS.
                    @Override
                    public void onFailed() {
                    }
                });
            }
            fingerprintHelper.startListening();
        } else {
            stopFingerprint();
        }
    }

    private void stopFingerprint() {
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }

    /**
     * The page is shown again: the same as refresh.
     */
    public void resume() {
        refresh();
    }

    /**
     * The page is hidden: the entry in progress is dropped.
     */
    public void pause() {
        // The locked flag and the countdown text are kept, so the lockout still shows when the
        // page comes back.
        stopFingerprint();
        resetEntry();
        updateViews();
    }

    /**
     * Drops the listener, so later matches reach nobody until setListener is called again, which
     * also restarts the fingerprint listening.
     */
    public void release() {
        stopFingerprint();
        listener = null;
        resetEntry();
    }

    /**
     * Sets the lockout and shows the remaining seconds through the lock_countdown string; the long
     * is cast to int for the format argument.
     */
    public void updateCountdown(long secondsLeft) {
        locked = true;
        stopFingerprint();
        countdownView.setVisibility(VISIBLE);
        countdownView.setText(getContext().getString(R.string.lock_countdown, (int) secondsLeft));
        updateViews();
    }

    public void stopCountdown() {
        locked = false;
        // The count is zeroed so that the next refresh does not lock again at once.
        SecurityPrefs.getInstance().setErrorCount(0);
        countdownView.setVisibility(GONE);
        updateViews();
        updateFingerprint();
    }

    /**
     * In landscape the header and the input area each get width 0 and weight 1 and share the width
     * side by side; in portrait they go back to full width, one above the other.
     */
    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        setGravity(landscape ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            params.width = landscape ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            params.weight = landscape ? 1 : 0;
            getChildAt(i).setLayoutParams(params);
        }
    }

    public void requestInputFocus() {
        // Focuses whichever input updateViews shows for the current style.
        View target = style == STYLE_NUMBER ? numberPad : patternView;
        target.setFocusableInTouchMode(true);
        target.requestFocus();
    }

    private int currentStyle() {
        // Any stored lock style other than 1 counts as a pattern.
        return DisplaySettings.getInstance().getLockStyle() == STYLE_NUMBER ? STYLE_NUMBER : STYLE_PATTERN;
    }

    /**
     * Clears both partial inputs and the first entry of set mode; locked and the error count are
     * left as they are.
     */
    private void resetEntry() {
        firstEntry = null;
        number.setLength(0);
        patternView.clear();
    }

    private void updateViews() {
        boolean isNumber = style == STYLE_NUMBER;
        patternView.setVisibility(isNumber ? GONE : VISIBLE);
        numberPad.setVisibility(isNumber ? VISIBLE : GONE);
        entryView.setVisibility(isNumber ? VISIBLE : GONE);
        StringBuilder dots = new StringBuilder();
        // One filled circle for each typed digit and a hollow one for each digit still missing;
        // with two typed this gives two filled and then two hollow.
        for (int i = 0; i < NUMBER_LENGTH; i++) {
            dots.append(i < number.length() ? '\u25CF' : '\u25CB');
        }
        entryView.setText(dots);
        // Disabled while locked; onKey and PatternView check this as well, so input is shut off in
        // both places.
        patternView.setEnabled(!locked);
        for (int i = 0; i < numberPad.getChildCount(); i++) {
            numberPad.getChildAt(i).setEnabled(!locked);
        }
        int hint;
        if (setMode) {
            if (firstEntry == null) {
                hint = isNumber ? R.string.lock_enter_new_number : R.string.lock_draw_new_pattern;
            } else {
                hint = isNumber ? R.string.lock_enter_number_again : R.string.lock_draw_pattern_again;
            }
        } else {
            hint = isNumber ? R.string.lock_enter_number : R.string.lock_draw_pattern;
        }
        // onEntry may replace this hint right after with the no-match or wrong-password text.
        hintView.setText(hint);
    }

    private void onKey(String key) {
        if (locked) {
            return;
        }
        // A backspace on an empty entry changes nothing.
        if ("<".equals(key)) {
            if (number.length() > 0) {
                number.setLength(number.length() - 1);
            }
        } else if (!key.isEmpty() && number.length() < NUMBER_LENGTH) {
            number.append(key);
        }
        updateViews();
        // On the fourth digit the entry is copied and the buffer emptied before onEntry runs, so
        // the next try starts blank; typing 1, 2, 3, 4 passes "1234".
        if (number.length() == NUMBER_LENGTH) {
            String entry = number.toString();
            number.setLength(0);
            onEntry(entry);
        }
    }

    /**
     * One complete entry (the digits, or the pattern's dots in order).
     */
    private void onEntry(String entry) {
        if (setMode) {
            // The first entry is only kept, and the hint changes to ask for it again.
            if (firstEntry == null) {
                firstEntry = entry;
                updateViews();
            } else if (firstEntry.equals(entry)) {
                if (style == STYLE_NUMBER) {
                    // Number and pattern passwords are kept in separate AppPrefs fields, so
                    // setting one leaves the other in place.
                    AppPrefs.getInstance().setSafeNumberPassword(entry);
                } else {
                    AppPrefs.getInstance().setPassword(entry);
                }
                // The saved lock state makes this style the one that currentStyle and refresh use
                // from now on.
                SecurityPrefs.getInstance().saveLockState(style);
                SecurityPrefs.getInstance().setErrorCount(0);
                firstEntry = null;
                updateViews();
                if (listener != null) {
                    listener.onAuthStopped();
                }
            } else {
                // On a mismatch both entries are dropped, and the user starts again from the first
                // one.
                firstEntry = null;
                updateViews();
                hintView.setText(R.string.lock_not_match);
            }
            return;
        }
        // Checks against the stored password of the current style only, and an empty stored value
        // never matches.
        String stored = style == STYLE_NUMBER ? AppPrefs.getInstance().getSafeNumberPassword() : AppPrefs.getInstance().getPassword();
        if (!TextUtils.isEmpty(stored) && stored.equals(entry)) {
            SecurityPrefs.getInstance().setErrorCount(0);
            stopFingerprint();
            updateViews();
            if (listener != null) {
                listener.onAuthStarted();
            }
        } else {
            // Misses add up in SecurityPrefs until a correct entry, a finger match or
            // stopCountdown sets the count back to zero; with four misses stored, this miss gives
            // 5 and starts the lockout.
            int errors = SecurityPrefs.getInstance().getErrorCount() + 1;
            SecurityPrefs.getInstance().setErrorCount(errors);
            updateViews();
            hintView.setText(R.string.lock_wrong_password);
            if (errors >= MAX_ERRORS) {
                locked = true;
                // The shared countdown is restarted, and updateCountdown(30) shows the full 30
                // seconds right away.
                CountdownManager.getInstance().restart();
                updateCountdown(30);
            }
        }
    }

    private void onPattern(List<Integer> cells) {
        // A short pattern is not an entry: only the hint changes, and the view has already cleared
        // its dots.
        if (cells.size() < MIN_PATTERN) {
            hintView.setText(R.string.lock_pattern_too_short);
            return;
        }
        // Each dot index 0 to 8 is one digit, so the string keeps the order; the top row followed
        // by the centre, [0, 1, 2, 4], gives "0124".
        StringBuilder builder = new StringBuilder();
        for (int cell : cells) {
            builder.append(cell);
        }
        onEntry(builder.toString());
    }

    /**
     * The 3x3 dots a pattern is drawn on; the dots touched in order form the entry.
     */
    private class PatternView extends View {
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Indices of the touched dots in order, each at most once.
         */
        private final List<Integer> cells = new ArrayList<>();
        /**
         * -1 means no finger is down; only touchX is checked for this.
         */
        private float touchX = -1;
        private float touchY = -1;

        PatternView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            dotPaint.setColor(Color.GRAY);
            linePaint.setColor(0xFF2196F3);
            linePaint.setStrokeWidth(4 * density);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void clear() {
            cells.clear();
            touchX = -1;
            invalidate();
        }

        private float cellSize() {
            // The grid is a square on the shorter side, laid out from the top-left corner.
            return Math.min(getWidth(), getHeight()) / 3F;
        }

        private float centerX(int cell) {
            // Column from cell % 3 and row from cell / 3: with a cell size of 100, cell 5 is
            // column 2, row 1, centred at (250, 150).
            return (cell % 3 + 0.5F) * cellSize();
        }

        private float centerY(int cell) {
            return (cell / 3 + 0.5F) * cellSize();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = cellSize() / 10F;
            // Lines join the dots in the order touched, then one line runs from the last dot to
            // the finger, and the dots are drawn last so they sit on top.
            for (int i = 1; i < cells.size(); i++) {
                canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
            }
            if (!cells.isEmpty() && touchX >= 0) {
                int last = cells.get(cells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
            }
            for (int cell = 0; cell < 9; cell++) {
                dotPaint.setColor(cells.contains(cell) ? 0xFF2196F3 : Color.GRAY);
                canvas.drawCircle(centerX(cell), centerY(cell), radius, dotPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cells.clear();
                    // Stops the parent containers from taking over the drag while a pattern is
                    // being drawn.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    touchX = x;
                    touchY = y;
                    float size = cellSize();
                    // Only points inside the 3x3 grid can add a dot; before layout the size is 0
                    // and none are added.
                    if (size > 0 && x >= 0 && y >= 0 && x < size * 3 && y < size * 3) {
                        // Row times three plus column: at x=250, y=150 with a size of 100 this
                        // gives 1*3+2 = 5.
                        int cell = (int) (y / size) * 3 + (int) (x / size);
                        float dx = x - centerX(cell);
                        float dy = y - centerY(cell);
                        // The finger must come within a third of a cell from the dot's centre,
                        // about 33 px in a 100 px cell, and a dot already used is not added again.
                        if (!cells.contains(cell) && dx * dx + dy * dy < (size / 3) * (size / 3)) {
                            cells.add(cell);
                        }
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    touchX = -1;
                    // The list is copied first because cells is cleared before onPattern runs.
                    List<Integer> entry = new ArrayList<>(cells);
                    cells.clear();
                    invalidate();
                    onPattern(entry);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the pattern without making an entry or counting an
                    // error.
                    clear();
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}

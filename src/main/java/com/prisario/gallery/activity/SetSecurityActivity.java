/*
 * Lets the user set, change or prove a security question and answer, stored in AppPrefs. The
 * static starters pick a mode through intent extras, which onViewReady reads before initViews
 * configures the screen. Check mode shows the saved question read-only and verifies the typed
 * answer before opening the password reset screen; the other modes save a new question and answer.
 * A popup built on first use lists stock questions plus any saved custom one, and its adapter
 * highlights the entry matching the question text captured when the popup opens. Results are
 * reported to other screens through EventBus events.
 */
package com.prisario.gallery.activity;

import event.Subscribe;
import app.core.AppPrefs;
import app.core.ColorUtils;
import app.core.GalleryConstants;
import app.core.StringUtils;
import app.resources.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;

import app.widget.ListViewUtils;

import app.theme.ThemeManager;

import util.DensityUtils;
import util.KeyboardUtils;
import util.RoundDrawables;
import util.ScreenUtils;
import util.ToastUtils;

import event.CancelLockEvent;
import event.EventBus;
import event.FirstSetupCancelEvent;
import event.LockPrivateEvent;
import event.SecuritySetFinishEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {
    private View anchorView;
    private EditText passwordInput;
    private EditText confirmInput;
    private PopupWindow hintPopup;
    private HintAdapter hintAdapter;
    /**
     * Mode flags from the "reset", "check" and "is_first" extras; start() sets none of them, which
     * gives the plain set-question mode.
     */
    private boolean resetMode;
    private boolean checkMode;
    private boolean firstMode;
    private float itemTextSize;
    /**
     * Question text captured each time the hint popup opens; HintAdapter compares entries against
     * it to decide which row to highlight.
     */
    private String password;
    private int selectedIndex = -1;

    /**
     * Accessor the inner HintAdapter uses to read the captured question text.
     */
    static String getPassword(SetSecurityActivity activity) {
        return activity.password;
    }

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SetSecurityActivity.class));
    }

    /**
     * Validates the two fields according to the mode. Any failed check shows a toast and returns
     * with the screen still open, and only the success paths reach the shared tail that hides the
     * keyboard and finishes.
     */
    private void savePassword() {
        String passwordText = this.passwordInput.getText().toString();
        String confirmText = this.confirmInput.getText().toString();
        // In check mode, confirmInput holds the typed answer. Once it is known not to be blank, it
        // must equal the stored answer exactly, with case and inner spaces included.
        if (this.checkMode) {
            String savedAnswer = AppPrefs.getInstance().getAnswer();
            if (TextUtils.isEmpty(StringUtils.removeWhitespace(confirmText))) {
                ToastUtils.show(this, R.string.question_null);
                return;
            } else if (!confirmText.equals(savedAnswer)) {
                ToastUtils.show(this, R.string.welcome_wrong_password_tip);
                return;
            } else {
                // The answer matched, so the password reset screen is opened and this screen
                // finishes in the tail below.
                SetPasswordActivity.startForReset(this);
            }
        } else {
            // The question must be non-blank whatever entry was picked, because the field stays
            // editable after a pick fills it from the hint list.
            if (TextUtils.isEmpty(StringUtils.removeWhitespace(passwordText))) {
                ToastUtils.show(this, R.string.password_null);
                return;
            } else if (TextUtils.isEmpty(StringUtils.removeWhitespace(confirmText))) {
                ToastUtils.show(this, R.string.question_null);
                return;
            } else {
                // The question and answer are stored as typed, not in the whitespace-stripped form
                // used only for the blank checks.
                AppPrefs.getInstance().setQuestion(passwordText);
                AppPrefs.getInstance().setAnswer(confirmText);
                // The flag is cleared and SecuritySetFinishEvent is posted on both the reset and
                // non-reset paths; only the toast and result differ between them.
                GalleryConstants.needSetSecurity = false;
                EventBus.getInstance().post(SecuritySetFinishEvent.create());
                if (this.resetMode) {
                    ToastUtils.show(this, R.string.success_pwd_reset);
                } else {
                    // Only the non-reset path sets RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    ToastUtils.show(this, R.string.success_pwd_change);
                }
            }
        }
        KeyboardUtils.hideSoftInput(this.passwordInput, this);
        KeyboardUtils.hideSoftInput(this.confirmInput, this);
        // In first-setup mode, FirstSetupCancelEvent is posted here too, after a successful save
        // or check, just as onBackPressed posts it on cancel.
        if (this.firstMode) {
            EventBus.getInstance().post(new FirstSetupCancelEvent());
        }
        finish();
    }

    public static void startFirstSetup(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("is_first", true);
        context.startActivity(intent);
    }

    /**
     * Builds the popup entries from the hints array. The last array entry is treated as the
     * custom-question choice, so the array needs at least one entry for the insert below.
     */
    private List buildHintList() {
        String[] hints = getResources().getStringArray(R.array.hints);
        List items = new ArrayList(Arrays.asList(hints));
        String question = AppPrefs.getInstance().getQuestion();
        if (TextUtils.isEmpty(question)) {
            return items;
        }
        // Example: hints [A, B, Custom] with a saved question "Pet?" that matches none gives [A,
        // B, Pet?, Custom]; a saved question equal to B leaves the list unchanged.
        for (String hint : hints) {
            if (hint.equals(question)) {
                return items;
            }
        }
        // A custom question is shown just before the last ("custom") entry
        items.add(hints.length - 1, question);
        return items;
    }

    private void initViews() {
        CustomToolbarLayout toolbar = findViewById(R.id.setting_security_toolbar);
        toolbar.setup(this, R.string.password_set);
        TextView hintTitle = findViewById(R.id.setting_security_hint_title);
        this.anchorView = findViewById(R.id.setting_security_anchor);
        this.passwordInput = findViewById(R.id.setting_security_password_edit);
        ImageView hintArrow = findViewById(R.id.setting_security_hint_button);
        hintArrow.setOnClickListener(this);
        View skipText = findViewById(R.id.setting_security_skip);

        // The skip link is shown only while the first-set flag is true, and the flag is cleared at
        // once, so the link appears on one visit only.
        if (AppPrefs.getInstance().isFirstSetSecurity()) {
            skipText.setVisibility(View.VISIBLE);
            skipText.setOnClickListener(this);
            AppPrefs.getInstance().setFirstSetSecurity(false);
        }

        this.confirmInput = findViewById(R.id.setting_security_comfirm_edit);
        findViewById(R.id.setting_security_button).setOnClickListener(this);

        TextView repeatHint = findViewById(R.id.set_password_secure_again);

        // Check mode shows the saved question read-only and hides the hint list, so only the
        // answer field can be edited.
        if (this.checkMode) {
            toolbar.setTitle(getString(R.string.password_reset));
            repeatHint.setText(R.string.res_answer_question);
            this.passwordInput.setText(AppPrefs.getInstance().getQuestion());
            this.passwordInput.setEnabled(false);
            this.passwordInput.setFocusable(false);
            hintArrow.setVisibility(View.GONE);
            hintTitle.setVisibility(View.GONE);
        } else {
            if (this.resetMode) {
                toolbar.setTitle(getString(R.string.reset_security_question));
                repeatHint.setText(R.string.reset_security);
            } else {
                // In plain set mode the question field starts with the hint string and focus moves
                // to the answer field. Reset mode leaves the question field as the layout defines
                // it.
                this.passwordInput.setText(R.string.security_question_hint);
                this.passwordInput.clearFocus();
                this.confirmInput.requestFocus();
                toolbar.setTitle(getString(R.string.password_set));
                repeatHint.setText(R.string.reset_security);
            }
        }
        this.itemTextSize = getResources().getDimension(R.dimen.set_password_item_size);
    }

    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    /**
     * Hides the keyboard, captures the current question text for highlighting, builds the popup on
     * the first call and shows it below the anchor with the window dimmed.
     */
    private void showHintPopup() {
        KeyboardUtils.hideSoftInput(this.passwordInput, this);
        // The text is recaptured on every opening, so the highlight follows edits even though the
        // popup and its list are built only once.
        this.password = this.passwordInput.getText().toString();
        if (this.hintPopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.gallery_set_password_popup, null);
            ListView listView = popupView.findViewById(R.id.set_password_list);
            listView.setDividerHeight(0);
            // The entry list is built only on this first call, so a question saved later in the
            // screen's life is not added to it.
            this.hintAdapter = new HintAdapter(buildHintList());
            listView.setAdapter(this.hintAdapter);
            int padding = DensityUtils.dp2px(this, 24.0f);
            // The width is the screen width minus 24dp on each side; -2 is WRAP_CONTENT for the
            // height, and true makes the popup focusable.
            this.hintPopup = new PopupWindow(popupView, ScreenUtils.getScreenWidth(this) - (padding * 2), -2, true);
            this.hintPopup.setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
            this.hintPopup.setTouchable(true);
            this.hintPopup.setOutsideTouchable(true);
            // The dimming to 0.8 applied before showing is undone here, so any dismissal, whether
            // by a pick or an outside touch, restores full opacity.
            this.hintPopup.setOnDismissListener(() -> setWindowAlpha(1.0f));
            listView.setOnItemClickListener((parent, view, position, id) -> {
                hintPopup.dismiss();
                selectedIndex = position;
                // Any entry but the last copies its text into the question field and moves focus
                // to the answer. The last entry clears the field and focuses it so a custom
                // question can be typed.
                if (position != hintAdapter.getCount() - 1) {
                    passwordInput.setText(hintAdapter.getItem(position));
                    passwordInput.clearFocus();
                    confirmInput.requestFocus();
                    return;
                }
                confirmInput.clearFocus();
                passwordInput.requestFocus();
                passwordInput.setText("");
            });
            ListViewUtils.applyItemDimension(listView, getResources().getDimension(R.dimen.set_password_item_size));
        }
        setWindowAlpha(0.8f);
        this.hintPopup.showAsDropDown(this.anchorView);
    }

    /**
     * Sets the alpha of the whole activity window through its layout attributes, which gives the
     * dim effect behind the popup.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        this.firstMode = getIntent().getBooleanExtra("is_first", false);
        this.resetMode = getIntent().getBooleanExtra("reset", false);
        this.checkMode = getIntent().getBooleanExtra("check", false);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_activity_set_password;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Backing out of first setup posts FirstSetupCancelEvent before the normal back handling
        // runs.
        if (this.firstMode) {
            EventBus.getInstance().post(new FirstSetupCancelEvent());
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and skip go through onBackPressed rather than finish(), so they do not bypass the
        // first-setup event.
        if (id == R.id.setting_security_cancel || id == R.id.setting_security_skip) {
            onBackPressed();
        } else if (id == R.id.setting_security_hint_button) {
            showHintPopup();
        } else if (id == R.id.setting_security_button) {
            savePassword();
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        onStorageReady();
    }

    /**
     * Adapter over the popup entries. getView re-reads the captured question on every bind, so
     * rows highlight whatever was captured at the latest popup opening.
     */
    private class HintAdapter extends BaseAdapter {
        List items;

        public HintAdapter(List items) {
            this.items = items;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.items.size();
        }

        @Override // android.widget.Adapter
        public String getItem(int position) {
            return (String) this.items.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids another
            // inflate and lookup.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.gallery_set_password_item, parent, false);
                holder = new ViewHolder();
                holder.textView = view.findViewById(R.id.set_password_item_hint);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            String textValue = (String) this.items.get(position);
            holder.textView.setText(textValue);

            // Light themes colour the current row white and all other rows black; dark themes use
            // white for every row.
            if (ThemeManager.getInstance().getCurrentTheme().isLightMode()) {
                ((ViewHolder) holder).textView.setTextColor(textColorFor(isCurrentItem(position)));
            } else {
                ((ViewHolder) holder).textView.setTextColor(0xFFFFFFFF); // white
            }

            view.setBackground(drawableFor(isCurrentItem(position)));
            return view;
        }

        /**
         * An entry is current if it equals the captured text. Otherwise the last entry is current
         * when the captured text is empty or matches no entry. Example: with [A, B, Custom] and
         * captured "Own question", Custom is highlighted; with captured "B", only B is.
         */
        private boolean isCurrentItem(int index) {
            String item = (String) this.items.get(index);
            if (item != null && item.equals(SetSecurityActivity.getPassword(SetSecurityActivity.this))) {
                return true;
            }
            return index == this.items.size() - 1 && (TextUtils.isEmpty(SetSecurityActivity.getPassword(SetSecurityActivity.this)) || !this.items.contains(SetSecurityActivity.getPassword(SetSecurityActivity.this)));
        }

        /**
         * The current row gets a square fill (radius 0) of the theme accent at full alpha; other
         * rows get the transparent button selector.
         */
        private Drawable drawableFor(boolean selected) {
            if (selected) {
                return RoundDrawables.create(0.0f, ColorUtils.withAlpha(ThemeManager.getInstance().getCurrentTheme().getAccentColor(), 1.0f));
            }
            return ContextCompat.getDrawable(SetSecurityActivity.this, R.drawable.selector_button_transparent);
        }

        public int textColorFor(boolean selected) {
            if (selected) {
                return 0xFFFFFFFF; // white text on background
            }
            return 0xFF000000; // black text for unselected
        }

        class ViewHolder {
            TextView textView;
        }
    }
}

/*
 * Prompts the user to verify the stored email address. The message embeds the address and colours
 * it with the theme's accent colour. Confirm dismisses, then either shows a login-required toast
 * when AccountUtils reports no available account, or starts VerifyEmailCodeActivity. Cancel only
 * dismisses.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.verify.SecurityPrefs;

import com.prisario.gallery.activity.VerifyEmailCodeActivity;
import com.prisario.gallery.base.BaseActivity;

import util.AccountUtils;
import util.ToastUtils;

import app.base.BaseDialog;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.theme.ThemeManager;

public class VerifyEmailDialog extends BaseDialog {
    public VerifyEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutVerifyEmail, null);
        TextView messageView = root.findViewById(ResourceIds2.messageView);

        String email = SecurityPrefs.getInstance().getEmail();
        String message = context.getString(ResourceIds3.email_description, email);
        SpannableString spannable = new SpannableString(message);
        // Locates the address inside the formatted message. Example: an address of 10 characters
        // found at index 13 is coloured from 13 to 23, with the end excluded. A result of -1 means
        // the message does not contain it, and the plain text is shown instead.
        int startIndex = message.indexOf(email);
        int endIndex = startIndex + email.length();

        if (startIndex != -1) {
            spannable.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getAccentColor()),
                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannable);
        } else {
            messageView.setText(message);
        }

        root.findViewById(ResourceIds2.confirmButton).setOnClickListener(v -> {
            dismiss();
            if (!AccountUtils.isAvailable(context)) {
                ToastUtils.show(context, ResourceIds3.loginRequired);
                return;
            }
            // The cast requires the dialog to be built with a BaseActivity context.
            VerifyEmailCodeActivity.start((BaseActivity) context);
        });
        root.findViewById(ResourceIds2.cancelButton).setOnClickListener(v -> dismiss());

        return root;
    }
}

/*
 * Builds, in code, a dialog with one text field and Cancel/OK buttons. It proposes a free file
 * name beside the item and hands the chosen absolute path to the listener. createContentView first
 * works out the proposed name from the item's path and then builds the views. OK checks the typed
 * name against the disk again before closing.
 */
package app.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;

import java.io.File;

import app.base.BaseDialog;

import util.DensityUtils;

/**
 * Asks for the name of the file a media item is saved to. The file goes next to the item, with
 * the item's extension; the proposed name is the item's name with "_cut" and, if that file
 * exists, a number.
 */
public class DetailDialog extends BaseDialog {

    public interface Listener {
        void onPathSelected(String path);
    }

    private final ImageEntity entity;
    private final Listener listener;

    public DetailDialog(Context context, ImageEntity entity, Listener listener) {
        super(context);
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        return true;
    }

    @Override
    protected View createContentView() {
        File source = new File(entity.getPath());
        File dir = source.getParentFile();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // Only a dot after the first character splits off the extension: "photo.jpg" gives "photo"
        // and ".jpg", while ".nomedia" or "notes" stay whole with no extension.
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String proposed = baseName + "_cut";
        // Tries "photo_cut.jpg", then "photo_cut1.jpg", "photo_cut2.jpg" and so on until a name is
        // free; with no parent directory the check is skipped and "photo_cut" is proposed.
        for (int i = 1; dir != null && new File(dir, proposed + extension).exists(); i++) {
            proposed = baseName + "_cut" + i;
        }

        int padding = DensityUtils.dp2px(context, 24f);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(proposed);
        // Selecting all on focus lets the user replace the proposal just by typing.
        input.setSelectAllOnFocus(true);
        root.addView(input, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        cancel.setOnClickListener(v -> dismiss());
        TextView ok = new TextView(context);
        ok.setText(android.R.string.ok);
        ok.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        ok.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // An empty name, or the name of a file that exists, keeps the dialog open.
            File target = new File(dir, text + extension);
            if (TextUtils.isEmpty(text) || target.exists()) {
                input.selectAll();
                return;
            }
            // The dialog closes before the listener runs, and only the absolute path is passed on.
            dismiss();
            if (listener != null) {
                listener.onPathSelected(target.getAbsolutePath());
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        return root;
    }
}

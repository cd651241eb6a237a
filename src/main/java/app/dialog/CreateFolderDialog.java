/*
 * Collects a new folder name and, when two storage volumes are usable, a choice between the first
 * and the second volume. It then builds the full folder path and hands it to FolderCreateCallback.
 * createContentView sets up the storage choice, filters and caps the name input, and passes the
 * field to the callback through onInit. onClick validates the name, checks on a background thread
 * whether the album path exists, and reports the path on the UI thread. The useInternal flag, set
 * by the two option rows, decides which path form is used. The keyboard appears shortly after show
 * and is hidden on dismiss.
 */
package app.dialog;

import app.core.ImageFileUtils;
import app.core.StoragePaths;
import app.core.StringUtils;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import util.BackgroundExecutor;
import callbacks.FolderCreateCallback;
import app.base.BaseDialog;
import app.filepaths.AlbumUtils;
import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import app.storage.PathPermissionHelper;
import app.theme.ThemeManager;
import util.KeyboardUtils;
import app.storage.StorageUtils;
import app.util.FileUtils;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.module.theme.view.ColorImageView;

import java.io.File;
import java.util.List;

public class CreateFolderDialog extends BaseDialog implements View.OnClickListener {
    private final FolderCreateCallback callback;
    private EditText nameInput;
    /**
     * Defaults to true, so the first volume is used when the storage choice is hidden or left
     * untouched. Only the external row clears it.
     */
    private boolean useInternal = true;
    /**
     * Both icons are assigned only in the branch that also wires the option rows. When the storage
     * group is hidden, they stay null and the row branches in onClick are never reached.
     */
    private ColorImageView internalOption;
    private ColorImageView externalOption;
    /**
     * Set to the second volume's path only when the storage choice is shown. It is read only when
     * useInternal is false, which requires the external row to be tapped.
     */
    private String basePath;

    public CreateFolderDialog(Context context, FolderCreateCallback onFolderCreated) {
        super(context);
        this.callback = onFolderCreated;
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutCreateFolder, null);
        View storageContainer = root.findViewById(ResourceIds2.storageOptionsGroup);
        List<String> volumes = StorageUtils.getStorageVolumes(context);
        // Example: a single volume hides the choice. Two volumes on API 29 show it whatever
        // PathPermissionHelper reports. Two volumes on API 30 or later show it only with access.
        boolean shouldHideStorageOptions = volumes.size() < 2 ||
                (Build.VERSION.SDK_INT >= 30 && !PathPermissionHelper.hasAccess());

        if (shouldHideStorageOptions) {
            storageContainer.setVisibility(View.GONE);
        } else {
            basePath = volumes.get(1); // External storage
            // Index 0 feeds the first (internal) row and index 1 the second, which matches
            // basePath above.
            FileUtils.VolumeInfo internalVolume = FileUtils.getVolumeInfo(volumes.get(0));
            FileUtils.VolumeInfo externalVolume = FileUtils.getVolumeInfo(volumes.get(1));

            View internalOptionGroup = storageContainer.findViewById(ResourceIds2.internalOptionGroup);
            View externalOptionGroup = storageContainer.findViewById(ResourceIds2.externalOptionGroup);
            internalOptionGroup.setOnClickListener(this);
            externalOptionGroup.setOnClickListener(this);

            TextView internalSizeText = storageContainer.findViewById(ResourceIds2.internalSizeText);
            internalOption = storageContainer.findViewById(ResourceIds2.internalIcon);
            internalSizeText.setText(context.getString(ResourceIds3.internalStorageSize,
                    Formatter.formatFileSize(context, internalVolume.size)));
            // The internal icon starts selected to match useInternal = true.
            internalOption.setSelected(true);
            internalOption.setColorSelected(true);

            TextView externalSizeText = storageContainer.findViewById(ResourceIds2.externalSizeText);
            externalOption = storageContainer.findViewById(ResourceIds2.externalIcon);
            externalOption.setColorSelected(false);
            externalSizeText.setText(context.getString(ResourceIds3.externalStorageSize,
                    Formatter.formatFileSize(context, externalVolume.size)));
        }

        nameInput = root.findViewById(ResourceIds2.nameInputField);
        // The highlight colour follows the current theme's dark-mode flag.
        int highlightColor = ThemeManager.getInstance().getCurrentTheme().isDarkMode()
                ? nameInput.getResources().getColor(ColorIds.highlightColorDark)
                : nameInput.getResources().getColor(ColorIds.highlightColorLight);
        nameInput.setHighlightColor(highlightColor);

        nameInput.addTextChangedListener(new TextWatcher() {
            // Keeps the text from the latest onTextChanged, so afterTextChanged can test its
            // length.
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // No-op
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                lastText = charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int start = nameInput.getSelectionStart();
                int end = nameInput.getSelectionEnd();
                // Enforce 120-character limit
                if (lastText.length() > 120 && start != 0) {
                    ToastUtils.show(context, context.getString(app.ids.StringIds.input_max_length, 120));
                    editable.delete(start - 1, end);
                    // setText runs this watcher again, but the text is now 120 characters long, so
                    // the branch is not entered a second time.
                    nameInput.setText(editable);
                    nameInput.setSelection(editable.length());
                }
            }
        });

        // Filters run in order. The length filter caps the input at 121 characters, then the
        // second filter checks what remains for characters that StringUtils reports as invalid.
        nameInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(121),
                (source, start, end, dest, dstart, dend) -> {
                    String invalidChars = StringUtils.findInvalidFileChars(source.toString());
                    if (invalidChars != null && !invalidChars.isEmpty()) {
                        ToastUtils.show(context, String.format(context.getString(ResourceIds3.invalidCharacters), invalidChars));
                        // An empty result drops the whole inserted text, not just the bad
                        // characters. A paste with one invalid character therefore inserts
                        // nothing.
                        return "";
                    }
                    return null;
                }
        });
        callback.onInit(nameInput);
        root.findViewById(ResourceIds2.positiveButton).setOnClickListener(this);
        root.findViewById(ResourceIds2.negativeButton).setOnClickListener(this);
        // Hides the keyboard whichever way the dialog is closed.
        setOnDismissListener(dialog -> KeyboardUtils.hideSoftInput(nameInput, context));

        return root;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds2.positiveButton) {
            if (callback != null) {
                String folderName = nameInput.getText().toString();
                // The dot check runs first. Example: ".x" shows the hidden-name message, while "
                // " passes this check and then fails the empty check.
                if (folderName.startsWith(".")) {
                    ToastUtils.show(context, ResourceIds3.still_hidden);
                    return;
                }
                // Trimming only decides emptiness. A non-blank name keeps its leading and trailing
                // spaces in the path.
                if (TextUtils.isEmpty(folderName.trim())) {
                    ToastUtils.show(context, ResourceIds3.folder_name_empty);
                    return;
                }
                // The first volume uses ImageFileUtils' album file for the name. The second volume
                // joins basePath, the album relative path, the platform separator and the name.
                String folderPath = useInternal
                        ? ImageFileUtils.getAlbumFile(folderName).getAbsolutePath()
                        : basePath + StoragePaths.getAlbumRelativePath() + File.separator + folderName;
                // The existence check runs off the UI thread. If the album already exists, the
                // callback is not called and the dialog stays open.
                BackgroundExecutor.getInstance().execute(() -> {
                    if (AlbumUtils.isAlbumPathPresent(folderPath)) {
                        ToastUtils.show(context, ResourceIds3.albumExists);
                        return;
                    }
                    ((BaseActivity) context).runOnUiThread( () -> callback.onConfirm(this, folderPath));
                });
            }
        } else if (id == ResourceIds2.negativeButton) {
            try {
                dismiss();
            } catch (Exception e) {
                // Handle exception silently
            }
        } else if (id == ResourceIds2.internalOptionGroup) {
            // The two rows act as a radio pair: each branch sets both icons and the flag together.
            internalOption.setSelected(true);
            internalOption.setColorSelected(true);
            externalOption.setSelected(false);
            externalOption.setColorSelected(false);
            useInternal = true;
        } else if (id == ResourceIds2.externalOptionGroup) {
            internalOption.setSelected(false);
            internalOption.setColorSelected(false);
            externalOption.setSelected(true);
            externalOption.setColorSelected(true);
            useInternal = false;
        }
    }

    @Override
    public void show() {
        super.show();
        if (nameInput != null) {
            // The keyboard is requested 150 ms after show. The null check covers show being called
            // before createContentView has assigned nameInput.
            nameInput.postDelayed(() -> KeyboardUtils.showSoftInput(nameInput, context), 150);
        }
    }

    @Override
    protected boolean shouldAdjustSoftInput() {
        // Returns true for this dialog, which holds a text field.
        return true;
    }
}

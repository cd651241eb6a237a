package editor.background;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.blur.EditorHost;
import app.ids.ViewIds;
import app.listener.PanelListener;

/**
 * The panel of the image background (-3): a bar for how much the image is blurred; the screen
 * holds it (host.getContentView()), so the bar keeps its level between showings. The picker's
 * image is the one it was handed or last showed, else the edited photo itself, written once to
 * the cache for the loader. Back puts the blur back as it was when the panel opened.
 */
public class CustomBackgroundPicker implements View.OnClickListener, PanelListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View panelView;
    private SeekBar seekBar;
    private String imagePath;
    private String photoPath;
    private int savedLevel;
    private boolean restoreOnBack;

    public CustomBackgroundPicker(PhotoEditorActivity activity, EditorHost host, FitView fitView, BackgroundTabs tabs) {
        this.activity = activity;
        this.fitView = fitView;
        this.panelView = host.getContentView().findViewById(ViewIds.custom_background_panel);
        this.panelView.findViewById(ViewIds.close).setOnClickListener(this);
        this.panelView.findViewById(ViewIds.confirm).setOnClickListener(this);
        this.seekBar = this.panelView.findViewById(ViewIds.seek_bar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    CustomBackgroundPicker.this.fitView.setBlurLevel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void show(OverlayHost overlayHost) {
        overlayHost.showPanel(this, this.panelView);
        if (this.fitView.getBgParams().getImagePath() != null) {
            this.imagePath = this.fitView.getBgParams().getImagePath();
        }
        this.savedLevel = this.fitView.getBgParams().getBlurLevel();
        this.seekBar.setProgress(this.savedLevel);
        this.restoreOnBack = true;
    }

    public String getImagePath() {
        return this.imagePath != null ? this.imagePath : getPhotoPath();
    }

    /**
     * The picker's image becomes the picture at path.
     */
    public void onSearchInput(String path) {
        this.imagePath = path;
    }

    /**
     * Forgets the picker's image, so the next one is the photo again.
     */
    public void reset() {
        this.imagePath = null;
    }

    private String getPhotoPath() {
        if (this.photoPath == null) {
            File file = new File(this.activity.getCacheDir(), "background_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                this.activity.getCurrentBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
                this.photoPath = file.getPath();
            } catch (IOException e) {
                return null;
            }
        }
        return this.photoPath;
    }

    @Override
    public void onBackPressed() {
        if (this.restoreOnBack) {
            this.fitView.setBlurLevel(this.savedLevel);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.close) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.confirm) {
            this.restoreOnBack = false;
            this.activity.onBackPressed();
        }
    }
}

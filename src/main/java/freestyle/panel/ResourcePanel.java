package freestyle.panel;

import android.view.View;

import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import app.ids.ViewIds;
import app.listener.PanelListener;
import editor.background.OverlayHost;
import listener.OnSeekBarChangeListener;

/**
 * The panel of the image background (-3): a bar for how much the image is blurred; the screen
 * holds it, so the bar keeps its level between showings. The panel's picture is the one it was
 * handed or last showed, else the first photo of the screen. Back puts the blur back as it was
 * when the panel opened.
 */
public class ResourcePanel implements View.OnClickListener, PanelListener {
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private View panelView;
    private CustomSeekBar seekBar;
    private String path;
    private int savedLevel;
    private boolean restoreOnBack;

    public ResourcePanel(FreestyleActivity activity, FreestyleParentView parentView, BackgroundTabsPanel tabs) {
        this.activity = activity;
        this.parentView = parentView;
        this.panelView = activity.findViewById(ViewIds.background_resource_panel);
        this.panelView.findViewById(ViewIds.btn_cancel).setOnClickListener(this);
        this.panelView.findViewById(ViewIds.btn_confirm).setOnClickListener(this);
        this.seekBar = this.panelView.findViewById(ViewIds.background_seek_bar);
        this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    ResourcePanel.this.parentView.setOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void show(OverlayHost panelHost) {
        panelHost.showPanel(this, this.panelView);
        BgParams params = this.parentView.saveParams();
        if (params.getImagePath() != null) {
            this.path = params.getImagePath();
        }
        this.savedLevel = params.getBlurLevel();
        this.seekBar.setProgress(this.savedLevel);
        this.restoreOnBack = true;
    }

    public String getPath() {
        return this.path != null ? this.path : this.activity.getFirstPhotoPath();
    }

    /**
     * The panel's picture becomes the one at path.
     */
    public void setColor(String path) {
        this.path = path;
    }

    /**
     * Forgets the panel's picture, so the next one is the first photo again.
     */
    public void reset() {
        this.path = null;
    }

    @Override
    public void onBackPressed() {
        if (this.restoreOnBack) {
            this.parentView.setOpacity(this.savedLevel);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_cancel) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.btn_confirm) {
            this.restoreOnBack = false;
            this.activity.onBackPressed();
        }
    }
}

/*
 * Lets the user pick a gradient background, previews it on the FitView at once and restores the
 * earlier background on cancel. show() snapshots the FitView background params and, when the
 * current background is a Shader, finds the matching gradient index. Taps apply a gradient and
 * record its index. Confirm keeps the result and sets the shared selected type to -9, while back
 * restores the snapshot.
 */
package editor.background;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import decoration.SpaceItemDecoration;
import util.DensityUtils;
import app.ratio.RatioProvider;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.listener.PanelListener;
import app.picker.ShaderAdapter;

public class ShaderPanel implements View.OnClickListener, PanelListener {
    private ShaderAdapter adapter;
    private PhotoEditorActivity activity;
    /**
     * Filled by show() and written back by onBackPressed while restoreOnBack is true.
     */
    private BgParams savedParams;
    private boolean restoreOnBack;
    private FitView fitView;
    /**
     * -1 means no gradient is highlighted; only a value of 0 or more lets confirm set the gradient
     * type.
     */
    private int selectedIndex = -1;
    private BackgroundTabs tabs;
    private View panelView;

    public ShaderPanel(PhotoEditorActivity activity, FitView fitView, BackgroundTabs tabs) {
        this.activity = activity;
        this.fitView = fitView;
        this.tabs = tabs;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.shader_panel, null);
        // Consuming every touch keeps views behind the panel from reacting.
        this.panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.panelView.findViewById(ViewIds.panel_background).setBackgroundColor(0);
        this.panelView.findViewById(ViewIds.close).setOnClickListener(this);
        this.panelView.findViewById(ViewIds.confirm).setOnClickListener(this);
        RecyclerView mRecyclerView = (RecyclerView) this.panelView.findViewById(ViewIds.shader_recycler);
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new ShaderAdapter(activity, new ShaderAdapter.ShaderAdapterListener() {
            @Override
            public void onShaderSelected(final int index, int color) {
                // The gradient shows on the FitView right away; unlike the group panel no image
                // load is involved, so there is nothing to cancel on back.
                fitView.setGradient(color);
                ShaderPanel.this.selectedIndex = index;
            }

            @Override
            public int getSelectedIndex() {
                return ShaderPanel.this.selectedIndex;
            }
        });
        mRecyclerView.setAdapter(this.adapter);
    }

    public void show(OverlayHost overlayHost) {
        overlayHost.showPanel(this, this.panelView);
        this.savedParams = this.fitView.getBgParams();
        this.restoreOnBack = true;
        // For a non-Shader background selectedIndex keeps its prior value.
        if (this.fitView.getBgSource() instanceof Shader) {
            for (int i = 0; i < RatioProvider.drawableIds.length; i++) {
                // The scan does not stop early, so if two entries equal the current gradient the
                // later index wins.
                if (this.fitView.getGradient() == RatioProvider.drawableIds[i]) {
                    this.selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.restoreOnBack) {
            // With restoreOnBack still true, the snapshot taken by show() replaces any gradient
            // previewed since.
            this.fitView.setBgParams(this.savedParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.close) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.confirm) {
            // Cleared before the back call so the chosen gradient is kept rather than restored.
            this.restoreOnBack = false;
            if (this.selectedIndex >= 0) {
                this.tabs.setSelectedType(-9);
            }
            this.activity.onBackPressed();
        }
    }
}

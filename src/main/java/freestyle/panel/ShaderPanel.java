/*
 * Confirm/cancel overlay listing shader choices; each pick sets the parent view's shader at once.
 * attach shows the overlay, saves the parent view's params and marks the panel active, and back
 * restores them until confirm clears that flag. If a shader was picked, confirm records -9 as the
 * tabs command before going back.
 */
package freestyle.panel;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ratio.RatioProvider;
import app.listener.PanelListener;
import app.picker.ShaderAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import util.DensityUtils;
import decoration.SpaceItemDecoration;
import editor.background.OverlayHost;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

public class ShaderPanel implements View.OnClickListener, PanelListener {
    /**
     * -1 means nothing is picked; the adapter reads it to highlight, and confirm reads it to
     * decide whether to apply -9.
     */
    private int selectedIndex = -1;
    private ShaderAdapter adapter;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private View view;
    /**
     * True from attach until confirm; while it is true, back restores params.
     */
    private boolean selected;
    private BgParams params;
    private BackgroundTabsPanel tabs;

    public ShaderPanel(FreestyleActivity activity, FreestyleParentView parentView, BackgroundTabsPanel tabs) {
        this.activity = activity;
        this.parentView = parentView;
        this.tabs = tabs;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.freestyle_shader, null);
        // Returning true consumes all touches so they do not reach the views beneath the overlay.
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.view.findViewById(ViewIds.btn_cancel).setOnClickListener(this);
        this.view.findViewById(ViewIds.btn_confirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(ViewIds.shader_recycler);
        // 4dp spacing between the horizontal items.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ShaderAdapter shaderAdapter = new ShaderAdapter(this.activity, new ShaderAdapter.ShaderAdapterListener() {
            @Override
            public void onShaderSelected(int position, int shaderType) {
                // The shader is applied directly, and selectedIndex then drives the highlight.
                parentView.setShader(shaderType);
                ShaderPanel.this.selectedIndex = position;
            }

            @Override
            public int getSelectedIndex() {
                return ShaderPanel.this.selectedIndex;
            }
        });
        this.adapter = shaderAdapter;
        recyclerView.setAdapter(shaderAdapter);
    }

    public void attach(OverlayHost panelContainer) {
        panelContainer.showPanel(this, this.view);
        // The snapshot is taken after the overlay is shown and before any pick, so cancel returns
        // to the state on entry.
        this.params = this.parentView.saveParams();
        this.selected = true;
        // Only a shader background is matched against the list. The loop checks every entry of
        // RatioProvider.drawableIds and the last match wins. Without a match, selectedIndex keeps
        // its previous value.
        if (this.parentView.getBackgroundSource() instanceof Shader) {
            // find the position of the current shader in the list
            int index = 0;
            while (true) {
                int[] shaderTypes = RatioProvider.drawableIds;
                if (index < shaderTypes.length) {
                    if (this.parentView.getShaderType() == shaderTypes[index]) {
                        this.selectedIndex = index;
                    }
                    index++;
                } else {
                    // Leaves attach once the scan is done.
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.selected) {
            this.parentView.restoreParams(this.params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btn_cancel) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.btn_confirm) {
            this.selected = false;
            // Confirming without a pick leaves the command unchanged but still closes the overlay.
            if (this.selectedIndex >= 0) {
                this.tabs.applyCommand(-9);
            }
            this.activity.onBackPressed();
        }
    }
}

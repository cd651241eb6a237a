/*
 * Sub-panel listing shader backgrounds; a pick is applied at once through setShaderBg. attach
 * registers the view, snapshots the current background parameters and preselects the entry whose
 * drawable ID matches the current shader. Backing out without confirming restores the snapshot,
 * while confirming keeps the shader and sets the parent's mode to -9 when an entry is selected.
 */
package photoeditor.multifit;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.picker.ShaderAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import decoration.SpaceItemDecoration;
import helper.RatioProvider;
import panel.PanelListener;
import util.DensityUtils;

public class ShaderPanel implements View.OnClickListener, PanelListener {
    private final View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private ShaderAdapter adapter;
    /**
     * True from attach until confirm; while true, a back press restores the snapshot.
     */
    private boolean selected;
    private MultiFitPanel parent;
    private BgParams bgParams;
    private int selectedIndex = -1;

    public ShaderPanel(MultiFitActivity activity, MultiFitConfigure configure, MultiFitPanel parent) {
        this.activity = activity;
        this.configure = configure;
        this.parent = parent;
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.multifit_shader_panel, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes all touches so they do not reach the editor beneath the panel.
                return true;
            }
        });
        rootView.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.btn_confirm).setOnClickListener(this);
        RecyclerView recycler = rootView.findViewById(ResourceIds2.shader_recycler);
        recycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 4f), true, false));
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ShaderAdapter(activity, new ShaderAdapter.ShaderAdapterListener() {
            @Override
            public void onShaderSelected(int index, int drawableId) {
                // Applied synchronously by drawable ID, so no late result can arrive after a back
                // press.
                configure.setShaderBg(drawableId);
                activity.refreshPreview();
                selectedIndex = index;
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recycler.setAdapter(adapter);
    }

    public void attach(PanelRegistry registry) {
        registry.register(this, rootView);
        bgParams = configure.getBgParams();
        selected = true;
        // Preselection only applies when the current background is a Shader; otherwise
        // selectedIndex keeps its earlier value.
        if (configure.getBgObject() instanceof Shader) {
            // The loop has no break, so if an ID appears twice the last matching index is kept.
            for (int i = 0; i < RatioProvider.drawableIds.length; i++) {
                if (configure.getShaderDrawableId() == RatioProvider.drawableIds[i]) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (selected) {
            configure.setBgParams(bgParams);
            activity.refreshPreview();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_close) {
            // Close goes through the activity's back handling while selected is true, so the
            // snapshot is restored.
            activity.onBackPressed();
        } else if (id == ResourceIds2.btn_confirm) {
            // Cleared first so the following back press keeps the chosen shader.
            selected = false;
            if (selectedIndex >= 0) parent.setMode(-9);
            activity.onBackPressed();
        }
    }
}

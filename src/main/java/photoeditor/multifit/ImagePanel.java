/*
 * Sub-panel listing one group's images; picking one loads a preview bitmap and sets it as the
 * image background. attach registers the view and snapshots the current background parameters.
 * Backing out without confirming restores that snapshot, while confirming keeps the choice and, if
 * an image was selected, sets the parent's mode to this group's index.
 */
package photoeditor.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import app.picker.ItemAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;
import decoration.SpaceItemDecoration;
import helper.ImageLoader;
import panel.PanelListener;
import util.DensityUtils;

import java.util.List;

public class ImagePanel implements View.OnClickListener, PanelListener {
    private View rootView;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private int groupIndex;
    /**
     * True from attach until confirm; while true, a back press restores the snapshot.
     */
    private boolean selected;
    private MultiFitPanel parent;
    private BgParams bgParams;
    private ItemAdapter adapter;
    private List images;
    /**
     * -1 means no image chosen; confirm then leaves the parent's mode unchanged.
     */
    private int selectedIndex = -1;
    // Closed without confirm: an image that loads later is not applied over the restored snapshot.
    private boolean closed;

    public ImagePanel(MultiFitActivity activity, MultiFitConfigure configure, MultiFitPanel parent, int groupIndex, List images, String name) {
        this.activity = activity;
        this.configure = configure;
        this.parent = parent;
        this.groupIndex = groupIndex;
        this.images = images;
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupG.multifit_image_panel, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes all touches so they do not reach the editor beneath the panel.
                return true;
            }
        });
        rootView.findViewById(ResourceIds2.btn_close).setOnClickListener(this);
        rootView.findViewById(ResourceIds2.btn_confirm).setOnClickListener(this);
        ((TextView) rootView.findViewById(ResourceIds2.panel_title)).setText(name);
        RecyclerView recycler = rootView.findViewById(ResourceIds2.image_recycler);
        recycler.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(activity, 4f), true, false));
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new ItemAdapter(activity, images, new ItemAdapter.ItemAdapterListener() {
            @Override
            public void onItemSelected(int index, String path) {
                ImageLoader.loadPreview(activity, path, new e3.c_2() {
                    public void onBitmapReady(Bitmap bitmap, f3.b_2 transition) {
                        // The load finishes asynchronously and may land after a back press; this
                        // check keeps it from overwriting the restored snapshot.
                        if (closed) return;
                        configure.setImageBg(bitmap);
                        configure.setImagePath(path);
                        activity.refreshPreview();
                    }

                    @Override
                    public void e(Object resource, f3.b_2 transition) {
                        onBitmapReady((Bitmap) resource, transition);
                    }

                    @Override
                    public void j(Drawable placeholder) {}
                });
                // Set right away, before the bitmap arrives, so the highlight follows the tap even
                // if loading is slow.
                selectedIndex = index;
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recycler.setAdapter(this.adapter);
    }

    public void attach(PanelRegistry registry) {
        registry.register(this, rootView);
        // The snapshot is taken at attach time and is what onBackPressed restores.
        bgParams = configure.getBgParams();
        selected = true;
        if (configure.getBgObject() instanceof Bitmap) {
            // Preselects the current image only when the background is a Bitmap; a path not in
            // this group gives -1.
            selectedIndex = images.indexOf(configure.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (selected) {
            closed = true;
            configure.setBgParams(bgParams);
            activity.refreshPreview();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.btn_close) {
            // Close goes through the activity's back handling, with selected still true, so the
            // snapshot is restored.
            activity.onBackPressed();
        } else if (id == ResourceIds2.btn_confirm) {
            // Cleared before the back press so this panel's onBackPressed keeps the new background
            // instead of restoring the snapshot.
            selected = false;
            if (selectedIndex >= 0) parent.setMode(groupIndex);
            activity.onBackPressed();
        }
    }
}

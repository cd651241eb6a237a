/*
 * Shows one background group's images as a horizontal strip in a confirm/cancel overlay and
 * previews each pick on the parent view straight away. attach opens the overlay on the shared
 * host, saves the parent view's params as a snapshot and marks the panel active. Back restores
 * that snapshot while the panel is still active. Confirm clears the active flag first, so the
 * preview is kept. If an item was picked, confirm also passes this group's index to the tabs panel
 * as its command before going back.
 */
package freestyle.panel;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.apply.ImageApplyListener;
import app.listener.PanelListener;
import app.picker.ItemAdapter;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import util.DensityUtils;
import decoration.SpaceItemDecoration;
import editor.background.OverlayHost;
import helper.ImageLoader;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.List;

public class BackgroundGroupPanel implements View.OnClickListener, PanelListener {
    /**
     * Position of this group in the page's group list; confirm passes it to applyCommand.
     */
    private int groupIndex;
    /**
     * -1 means nothing is picked. The adapter reads this through getSelectedIndex to highlight an
     * item, and confirm reads it to decide whether to record a command.
     */
    private int selectedIndex = -1;
    /**
     * Target of the most recent image load, kept so that back can cancel a load that has not
     * finished yet.
     */
    private ImageApplyListener pendingImage;
    private ItemAdapter adapter;
    private FreestyleActivity activity;
    private FreestyleParentView parentView;
    private View view;
    private List items;
    /**
     * True from attach until confirm. While it is true, onBackPressed rolls the parent view back
     * to params.
     */
    private boolean selected;
    /**
     * Snapshot of the parent view taken in attach, before any pick changes it.
     */
    private BgParams params;
    private BackgroundTabsPanel tabs;

    public BackgroundGroupPanel(FreestyleActivity activity, FreestyleParentView parentView, BackgroundTabsPanel tabs, int groupIndex, List list, String title) {
        this.activity = activity;
        this.parentView = parentView;
        this.tabs = tabs;
        this.groupIndex = groupIndex;
        this.items = list;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.freestyle_background_group, null);
        // Returning true consumes every touch on the overlay, so taps do not pass through to the
        // views beneath it.
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.view.findViewById(ViewIds.btn_cancel).setOnClickListener(this);
        this.view.findViewById(ViewIds.btn_confirm).setOnClickListener(this);
        ((TextView) this.view.findViewById(ViewIds.group_name)).setText(title);
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(ViewIds.item_recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this.activity, 4.0f), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter asks back for the selected index on each bind, so storing selectedIndex is
        // enough to move the highlight.
        ItemAdapter itemAdapter = new ItemAdapter(this.activity, this.items, new ItemAdapter.ItemAdapterListener() {
            @Override
            public int getSelectedIndex() {
                return BackgroundGroupPanel.this.selectedIndex;
            }

            @Override
            public void onItemSelected(int position, String path) {
                // Each pick makes a new target and overwrites pendingImage, so only the latest
                // load can be cleared. A bitmap from an earlier pick can still arrive and be
                // applied.
                ImageLoader.loadBitmap(BackgroundGroupPanel.this.activity, path, pendingImage = new ImageApplyListener(parentView));
                parentView.setColor(path);
                BackgroundGroupPanel.this.selectedIndex = position;
            }
        });
        this.adapter = itemAdapter;
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Call this each time the group is opened. The snapshot is taken after the overlay is shown
     * and before any pick, so cancel returns to the state the user saw on entry.
     */
    public void attach(OverlayHost panelContainer) {
        panelContainer.showPanel(this, this.view);
        this.params = this.parentView.saveParams();
        this.selected = true;
        // The current value can only match a list entry when the background is a bitmap. indexOf
        // gives -1 when it is not in this group, which leaves nothing highlighted.
        if (this.parentView.getBackgroundSource() instanceof Bitmap) {
            this.selectedIndex = this.items.indexOf(this.parentView.getCurrentValue());
        }
    }

    @Override
    public void onBackPressed() {
        if (this.selected) {
            // An image still loading is not applied over the restored background.
            Glide.with(this.activity).clear(this.pendingImage);
            // Restores only after the pending load is cleared; otherwise a late bitmap could
            // overwrite the restored background.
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
            // Confirming without a pick changes nothing in the tabs panel but still closes the
            // overlay.
            if (this.selectedIndex >= 0) {
                this.tabs.applyCommand(this.groupIndex);
            }
            this.activity.onBackPressed();
        }
    }
}

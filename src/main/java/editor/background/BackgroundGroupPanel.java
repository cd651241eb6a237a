/*
 * Lets the user pick one background image from a single group and previews it on the FitView at
 * once, with cancel rolling the change back. show() snapshots the FitView background params and
 * sets restoreOnBack. Each item tap starts an image load into an ImageApplyListener bound to the
 * FitView and records the tapped index. onBackPressed restores the snapshot and clears the pending
 * load unless confirm has cleared restoreOnBack first; confirm also marks this group as the
 * selected background type on the shared BackgroundTabs.
 */
package editor.background;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;

import decoration.SpaceItemDecoration;
import util.DensityUtils;
import app.ids.LayoutIds;
import app.ids.ViewIds;
import app.apply.ImageApplyListener;
import app.listener.PanelListener;
import app.picker.ItemAdapter;
import helper.ImageLoader;

import java.util.List;

public class BackgroundGroupPanel implements View.OnClickListener, PanelListener {
    private PhotoEditorActivity activity;
    private ItemAdapter itemAdapter;
    /**
     * Background state captured by show(); onBackPressed writes it back only while restoreOnBack
     * is true, so show() must run before either button is used.
     */
    private BgParams savedParams;
    private boolean restoreOnBack;
    private FitView fitView;
    /**
     * Index into items of the highlighted entry, which the adapter reads through getSelectedIndex;
     * -1 means nothing is selected, and confirm changes the selected type only when this is 0 or
     * more.
     */
    private int selectedIndex = -1;
    private ImageApplyListener pendingImage;
    private BackgroundTabs tabs;
    private int groupIndex;
    private List items;
    private View panelView;

    public BackgroundGroupPanel(PhotoEditorActivity activity, FitView fitView, BackgroundTabs tabs, int groupIndex, List items, String title) {
        this.activity = activity;
        this.fitView = fitView;
        this.tabs = tabs;
        this.groupIndex = groupIndex;
        this.items = items;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.background_group_panel, null);
        // Returning true consumes every touch on the panel, so views behind it get none.
        this.panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.panelView.findViewById(ViewIds.panel_background).setBackgroundColor(0);
        this.panelView.findViewById(ViewIds.close).setOnClickListener(this);
        this.panelView.findViewById(ViewIds.confirm).setOnClickListener(this);
        ((TextView) this.panelView.findViewById(ViewIds.title)).setText(title);
        RecyclerView mRecyclerView = (RecyclerView) this.panelView.findViewById(ViewIds.item_recycler);
        int spacing = DensityUtils.dp2px(this.activity, 4.0f);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.itemAdapter = new ItemAdapter(this.activity, this.items, new ItemAdapter.ItemAdapterListener() {
            @Override
            public int getSelectedIndex() {
                return BackgroundGroupPanel.this.selectedIndex;
            }

            @Override
            public void onItemSelected(final int index, String url) {
                // The listener is kept in pendingImage so a cancelled panel can clear a load still
                // in flight; the bitmap arrives later, while the url goes to the FitView straight
                // away.
                ImageLoader.loadBitmap(BackgroundGroupPanel.this.activity, url, pendingImage = new ImageApplyListener(fitView));
                fitView.setBgItem(url);
                BackgroundGroupPanel.this.selectedIndex = index;
            }
        });
        mRecyclerView.setAdapter(this.itemAdapter);
    }

    public void show(OverlayHost overlayHost) {
        overlayHost.showPanel(this, this.panelView);
        this.savedParams = this.fitView.getBgParams();
        this.restoreOnBack = true;
        if (this.fitView.getBgSource() instanceof Bitmap) {
            // indexOf gives -1 when the current background item is not in this group, so nothing
            // is highlighted.
            this.selectedIndex = this.items.indexOf(this.fitView.getBgItem());
        }
    }

    @Override
    public void onBackPressed() {
        if (this.restoreOnBack) {
            // An image still loading is not applied over the restored background.
            Glide.with(this.activity).clear(this.pendingImage);
            this.fitView.setBgParams(this.savedParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.close) {
            this.activity.onBackPressed();
        } else if (id == ViewIds.confirm) {
            // Cleared before the back call so onBackPressed keeps the chosen background instead of
            // restoring the snapshot.
            this.restoreOnBack = false;
            if (this.selectedIndex >= 0) {
                // The group's position becomes the selected type, which the group tab's adapter
                // reads back as its selected index; with nothing selected, the previous type
                // stays.
                this.tabs.setSelectedType(this.groupIndex);
            }
            this.activity.onBackPressed();
        }
    }
}

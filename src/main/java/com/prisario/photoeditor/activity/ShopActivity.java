/*
 * Shows the store's sticker groups, background groups or fonts in one list, whose contents follow
 * the chosen tab. On open it registers for update events, asks for fresh resource and font lists,
 * and shows the tab from its params; each update event rebuilds the current tab. A tapped group
 * opens its details page for a result. A tapped font is either returned or downloaded, and then
 * the rows are rebound. Each row's label reads use or download from isDownloaded, which runs on
 * every bind.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.ResourceBean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.R;

import java.util.ArrayList;
import java.util.List;

import app.config.ServerConfig;
import app.data.Analytics;
import app.store.DownloadChecker;
import app.config.AppUpdater;
import event.BackgroundUpdateEvent;
import event.EventBus;
import event.FontUpdateEvent;
import event.Subscribe;
import font.FontManager;
import helper.GroupNameResolver;
import helper.ImageLoader;

/**
 * The editor's store of downloadable stickers, backgrounds and fonts, opened from an editor
 * screen (editorType: 0 editor, 1 collage, 2 freestyle, 4 multi-fit, 5 template) on one of its
 * tabs (0 stickers, 1 backgrounds, 4 fonts). It lists the groups and fonts of the server's lists,
 * asking the server for them when it opens. A group opens its details page, which downloads it;
 * a font not on the phone is downloaded, one that is goes back to the screen ("key_use_font").
 * A group chosen on its details page goes back to the screen as the details page gives it
 * ("key_use_group").
 */
public class ShopActivity extends BaseEditorActivity {
    /**
     * Parallel arrays: index i pairs a tab id with its tab view, so both must keep the same length
     * and order.
     */
    private static final int[] TABS = {0, 1, 4};
    private static final int[] TAB_VIEWS = {R.id.shop_tab_sticker, R.id.shop_tab_background, R.id.shop_tab_font};
    /**
     * Request code of the details page; onActivityResult matches it to pass a chosen group up.
     */
    private static final int REQUEST_DETAILS = 39;

    /**
     * Tab id shown now (0, 1 or 4); update events, item taps and isDownloaded all read it.
     */
    private int tab;
    /**
     * Holds GroupBean items or FontEntity items, depending on the tab; the adapter and the click
     * handler branch on the type.
     */
    private final List<Object> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static void openActivity(Activity activity, int editorType, int tab, boolean fromDetails, int requestCode) {
        // Params are packed as {editorType, tab, fromDetails as 1 or 0}; only index 1 is read on
        // this screen.
        start(activity, ShopActivity.class, requestCode, new int[]{editorType, tab, fromDetails ? 1 : 0});
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.editor_shop);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so each listener keeps its own tab id.
            final int shown = TABS[i];
            findViewById(TAB_VIEWS[i]).setOnClickListener(v -> showTab(shown));
        }
        RecyclerView list = findViewById(R.id.shop_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        // The adapter is set before registering and before asking for updates, since an update
        // event calls showTab, which notifies the adapter.
        EventBus.getInstance().register(this);
        Analytics.requestUpdate();
        Analytics.requestFontUpdate();
        // Opens on the tab from params index 1; for example, {5, 4, 0} opens the fonts.
        showTab(((int[]) params)[1]);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initViews.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void showTab(int tab) {
        this.tab = tab;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TAB_VIEWS[i]).setSelected(TABS[i] == tab);
        }
        items.clear();
        // Tab 4 lists the store's fonts; any other id takes the resource lists: backgrounds for 1,
        // stickers otherwise.
        if (tab == 4) {
            items.addAll(FontManager.getInstance().getStoreFonts());
        } else {
            ResourceBean resources = Analytics.getResourceBean();
            items.addAll(tab == 1 ? resources.getBackgrounds() : resources.getStickers());
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        // Both update events reload whichever tab is current, not the tab the event is about.
        showTab(tab);
    }

    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        showTab(tab);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a details result that carries key_use_group is passed up, with the same intent, and
        // it closes the store. Any other return just rebinds the rows so their download labels
        // refresh.
        if (requestCode == REQUEST_DETAILS && data != null && data.hasExtra("key_use_group")) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(Object item) {
        if (item instanceof ResourceBean.GroupBean) {
            // The details page gets 0 from the background tab and 1 from the others.
            MoreDetailsActivity.start(this, tab == 1 ? 0 : 1, (ResourceBean.GroupBean) item, REQUEST_DETAILS);
        } else if (FontManager.getInstance().isDownloaded((FontEntity) item)) {
            setResult(RESULT_OK, new Intent().putExtra("key_use_font", (FontEntity) item));
            finish();
        } else {
            // The adapter's notifyDataSetChanged is passed as the callback, so the rows can be
            // rebound to show the font's new state.
            FontManager.getInstance().download(this, (FontEntity) item, adapter::notifyDataSetChanged);
        }
    }

    /**
     * Whether the item is on the phone: all of a group's items in its folder, or the font unpacked.
     */
    private boolean isDownloaded(Object item) {
        if (item instanceof FontEntity) {
            return FontManager.getInstance().isDownloaded((FontEntity) item);
        }
        ResourceBean.GroupBean group = (ResourceBean.GroupBean) item;
        // Backgrounds sit under backgroundDir plus the group name; sticker groups use the folder
        // DownloadChecker gives.
        String folder = tab == 1 ? ServerConfig.backgroundDir + group.getGroup_name() : DownloadChecker.getGroupDir(group);
        // Counts as on the phone only when startBatchDownload returns 3.
        return AppUpdater.startBatchDownload(group.getGroup_name(), folder, DownloadChecker.getUrls(group)) == 3;
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_shop, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object item = items.get(position);
            ImageView cover = holder.itemView.findViewById(R.id.shop_item_cover);
            TextView name = holder.itemView.findViewById(R.id.shop_item_name);
            if (item instanceof FontEntity) {
                ImageLoader.loadRounded(ShopActivity.this, ServerConfig.serverUrl + ((FontEntity) item).getThumbPath(), cover, 4);
                // The font's shown name is the last part of its unzip path.
                name.setText(new java.io.File(((FontEntity) item).getUnzipPath()).getName());
            } else {
                ResourceBean.GroupBean group = (ResourceBean.GroupBean) item;
                ImageLoader.loadRounded(ShopActivity.this, ServerConfig.serverUrl + group.getGroup_bg_url(), cover, 4);
                name.setText(GroupNameResolver.resolve(ShopActivity.this, group.getGroup_name()));
            }
            ((TextView) holder.itemView.findViewById(R.id.shop_item_state)).setText(isDownloaded(item) ? R.string.editor_use : R.string.editor_download);
            // The listener captures this row's item, and each rebind replaces it.
            holder.itemView.setOnClickListener(v -> onItemClick(item));
        }
    }
}

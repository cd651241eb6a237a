/*
 * Shows a searchable list of subtitle files for one video and stores the chosen file on that
 * video. The video arrives in the intent, and interceptCreate stops early without it. onViewReady
 * wires the search box, the source spinner and the recycler, then calls reloadData, which scans on
 * a background executor and hands the result to SubtitleAdapter on the UI thread. Typed text
 * filters the adapter's full list by lower-cased name, and a generation counter keeps only the
 * newest scan's result. Tapping a row writes the path to the video with index and offset reset,
 * persists it off the UI thread, posts refresh events and finishes.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.SubtitleCache;

import app.core.StoragePaths;

import database.MediaDatabase;

import event.ActionEvent;
import event.EventBus;

import util.BackgroundExecutor;

import favorite.FavoriteManager;

import media.MediaIndexer;

import event.RefreshEvent;

import app.resources.ArrayIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.scan.MediaScanner;

import app.theme.ThemeColors;
import app.theme.ThemeManager;

import util.KeyboardUtils;
import util.SystemBarUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;
import com.prisario.gallery.view.CustomSpinner;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ActivitySubtitleList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private EditText searchInput;
    private ImageView clearButton;
    private CustomSpinner folderSpinner;
    private SubtitleAdapter adapter;
    private ImageEntity video;
    /**
     * Bumped by every reloadData call; a scan's result is shown only if the value it captured
     * still equals this. Example: two spinner picks start scans 1 and 2; if scan 1 finishes last,
     * 1 != 2 and its list is dropped.
     */
    private int loadGeneration;

    /**
     * Counterpart of registerCache; runs when each scan's UI callback fires and again in
     * onDestroy.
     */
    private void releaseResources() {
        SubtitleCache.release();
    }

    // Colors the first occurrence of the (lower-case) keyword in the text.
    public static CharSequence highlightKeyword(String str, String keyword, int color) {
        if (TextUtils.isEmpty(keyword)) {
            return str;
        }
        int start = str.toLowerCase().indexOf(keyword);
        int end = start + keyword.length();
        int length = str.length();
        // Lower-casing can change a string's length for some characters, so indices found in the
        // lowered copy are checked against the original length before a span is set. Example:
        // "Movie.SRT" with "srt" gives start 6 and end 9, within length 9, so characters 6 to 8
        // are colored; a miss gives start -1 and returns the plain string.
        if (start < 0 || start >= end || end > length) {
            return str;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    protected boolean interceptCreate(Bundle bundle) {
        // With no video in the intent, true is returned before the system bar setup and the base
        // call; the rest of this class reads video without null checks.
        if (getIntent() != null) {
            this.video = getIntent().getParcelableExtra("KEY_VIDEO");
        }
        if (this.video == null) {
            return true;
        }
        SystemBarUtils.makeTranslucent(this);
        SystemBarUtils.setStatusBarLight(this, false);
        setNavigationBar(-16777216, false);
        return super.interceptCreate(bundle);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activitySubtitleList;
    }

    @Override
    protected void onViewReady(View view, Bundle bundle) {
        // The soft keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        findViewById(ViewIds.subtitleBack).setOnClickListener(view1 -> {
            if (KeyboardUtils.isKeyboardActive(ActivitySubtitleList.this.searchInput, ActivitySubtitleList.this)) {
                KeyboardUtils.hideSoftInput(ActivitySubtitleList.this.searchInput, ActivitySubtitleList.this);
            }
            ActivitySubtitleList.this.onBackPressed();
        });
        // Request code 2023 is matched in onActivityResult, which also closes this list when the
        // browser returns RESULT_OK.
        findViewById(ViewIds.subtitleBrowse).setOnClickListener(view12 -> ActivitySubtitleBrowser.start(ActivitySubtitleList.this, ActivitySubtitleList.this.video, 2023));
        GalleryRecyclerView recyclerView = (GalleryRecyclerView) view.findViewById(ViewIds.subtitleRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new SubtitleAdapter(getLayoutInflater());
        recyclerView.setAdapter(this.adapter);
        recyclerView.setEmptyView(findViewById(ViewIds.subtitleEmpty));
        this.searchInput = (EditText) view.findViewById(ViewIds.searchInput);
        this.searchInput.setHint(StringIds.searchHint);
        // Only afterTextChanged does work; the other two watcher methods are empty.
        this.searchInput.addTextChangedListener(this);
        this.clearButton = (ImageView) view.findViewById(ViewIds.searchClear);
        this.clearButton.setOnClickListener(this);
        this.folderSpinner = (CustomSpinner) view.findViewById(ViewIds.subtitleSpinner);
        this.folderSpinner.setEntries(ArrayIds.subtitleSources);
        // Any spinner pick reloads; reloadData reads the selected position itself rather than
        // using the clicked index.
        this.folderSpinner.setOnItemClickListener(this);
        // Runs last because reloadData reads folderSpinner and adapter, which are assigned above.
        reloadData();
    }

    @Override
    public void reloadData() {
        // Position and generation are captured on the UI thread before the task starts, so the
        // background lambda works with the values of this call even if the spinner changes
        // meanwhile.
        int selection = this.folderSpinner.getSelectedPosition();
        int generation = ++this.loadGeneration;
        registerCache();
        Context context = getApplicationContext();
        BackgroundExecutor.getInstance().execute(() -> {
            List list;
            // Position 0 scans for subtitles tied to this video; any other position merges the
            // media store query with the files in the subtitle directory.
            if (selection == 0) {
                list = MediaScanner.findSubtitles(video);
            } else {
                list = MediaScanner.queryMediaFiles(context);
                List subtitles = MediaScanner.listMediaFiles(StoragePaths.getSubtitleDir());
                // Entries equal to a directory entry are removed and the directory list is
                // appended, so each appears once, at the end. Example: query [a, b, c] and
                // directory [b, d] give [a, c, b, d].
                list.removeAll(subtitles);
                list.addAll(subtitles);
            }
            runOnUiThread(() -> {
                // A scan that finishes after the activity is destroyed touches neither the cache
                // nor the adapter.
                if (!isDestroyed()) {
                    releaseResources();
                    // releaseResources runs for every finished scan, but only the newest
                    // generation replaces the adapter's items.
                    if (generation == loadGeneration) {
                        adapter.setItems(list);
                    }
                }
            });
        });
    }
    
    private void registerCache() {
        SubtitleCache.register(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Lower-casing here lets applyFilter and highlightKeyword compare against lower-cased
        // names. An empty box yields "", which every name contains, so all named entries show.
        String keyword = TextUtils.isEmpty(editable) ? "" : editable.toString().toLowerCase();
        this.clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        this.adapter.applyFilter(keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful return from the browser started with request code 2023 closes this
        // screen.
        if (requestCode == 2023 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.searchClear) {
            // Setting empty text fires afterTextChanged, which hides this button and resets the
            // filter.
            this.searchInput.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        if (KeyboardUtils.isKeyboardActive(this.searchInput, this)) {
            KeyboardUtils.hideSoftInput(this.searchInput, this);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        reloadData();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    /**
     * Keeps allItems, the last scan's result, and items, the filtered subset that is displayed.
     * setItems reapplies the current filter, so typed text survives a reload.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter {
        private List allItems;
        private String filter = "";
        private final LayoutInflater inflater;
        private final List items;
        private final ThemeColors colorSettings;

        SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.items = new ArrayList();
            this.colorSettings = ThemeManager.getInstance().getCurrentTheme();
        }

        @Override
        public int getItemCount() {
            List list = this.items;
            return list != null ? list.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are plain positions, so they change whenever filtering shifts rows.
            return (long) position;
        }

        public void bindItem(SubtitleHolder holder, int position) {
            FolderFile folderFile = (FolderFile) this.items.get(position);
            holder.titleView.setText(ActivitySubtitleList.highlightKeyword(folderFile.getName(), this.filter, this.colorSettings.getSelectedColor()));
            holder.pathView.setText(folderFile.getPath());
            // The holder keeps the bound file so its click handler knows which path to store.
            holder.folderFile = folderFile;
        }

        @Override
        public SubtitleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = this.inflater.inflate(LayoutIds.itemSubtitle, viewGroup, false);
            return new SubtitleHolder(inflate);
        }


        public void setItems(List list) {
            this.allItems = list;
            applyFilter(this.filter);
        }

        public void applyFilter(String str) {
            this.filter = str;
            // items is cleared and rebuilt from allItems on every call; before the first scan
            // allItems is null and the list stays empty.
            this.items.clear();
            List<FolderFile> list = this.allItems;
            if (list != null) {
                for (FolderFile entity : list) {
                    // Entries with a null name are skipped even when the filter is empty. Example:
                    // with filter "en", "Movie.en.srt" is kept and "Movie.fr.srt" is not.
                    if (entity.getName() != null && entity.getName().toLowerCase().contains(str)) {
                        this.items.add(entity);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((SubtitleHolder) holder, i);
        }
    }

    private class SubtitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FolderFile folderFile;
        TextView titleView;
        TextView pathView;

        public SubtitleHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(ViewIds.subtitleTitle);
            this.pathView = (TextView) itemView.findViewById(ViewIds.subtitlePath);
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (KeyboardUtils.isKeyboardActive(ActivitySubtitleList.this.searchInput, ActivitySubtitleList.this)) {
                KeyboardUtils.hideSoftInput(ActivitySubtitleList.this.searchInput, ActivitySubtitleList.this);
            }
            // Choosing a new file resets the subtitle index and offset to 0.
            video.setSubtitlePath(folderFile.getPath());
            video.setSubtitleIndex(0);
            video.setSubtitleOffset(0);
            // The video object is changed on the UI thread first; the background task only
            // persists it, to FavoriteManager when isPrivacy is true, otherwise to MediaDatabase.
            BackgroundExecutor.getInstance().execute(() -> {
                if (getActivity().video.isPrivacy()) {
                    FavoriteManager.getInstance().updateSubtitle(getActivity().video);
                } else {
                    MediaDatabase.getInstance().updateSubtitle(getActivity().video);
                }
                // The indexer update, the two posted events and finish run only after the store
                // call has returned, back on the UI thread.
                getActivity().runOnUiThread(() -> {
                    MediaIndexer.getInstance().onSubtitleChanged(getActivity().video);
                    EventBus.getInstance().post(new RefreshEvent());
                    EventBus.getInstance().post(ActionEvent.create(0));
                    getActivity().finish();
                });
            });
        }

        private ActivitySubtitleList getActivity() {
            return ActivitySubtitleList.this;
        }
    }

    /**
     * Opens the list for the given video; the video travels under "KEY_VIDEO", which interceptCreate
     * reads back.
     */
    public static void start(Context context, ImageEntity video) {
        Intent intent = new Intent(context, ActivitySubtitleList.class);
        intent.putExtra("KEY_VIDEO", video);
        context.startActivity(intent);
    }

}

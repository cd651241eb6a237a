/*
 * Shows a bottom sheet list of menu entries and reports the tapped entry to a select listener. A
 * factory stores the listener and an optional source in a view model kept in the host activity's
 * ViewModelStore. createContentView reads them back, so they survive when the fragment manager
 * rebuilds the sheet. Entries come from that source when one is set, else from the activity's
 * filter list. ItemAdapter wraps the entries and ItemViewHolder draws each one, showing a
 * HeaderItem as a disabled divider row. A tap on any other row calls the listener and then
 * dismisses the sheet.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import util.ListUtils;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import app.base.BaseSheetDialogFragment;

import menu.DataItem;
import menu.HeaderItem;
import app.menu.MenuHelper.SelectListener;

import menu.DataSource;

public class PickerDialog extends BaseSheetDialogFragment {

    /**
     * Filled from the view model in createContentView; null before that, and null when no source
     * was passed to the factory.
     */
    public DataSource folder;
    public SelectListener listener;

    /**
     * Public, so the fragment manager can make the sheet again after a recreation; callers use the
     * factories, which first fill the view model.
     */
    public PickerDialog() {

    }

    /**
     * Same as newInstanceWithFolder with a null source, so the sheet lists the activity's filter
     * list instead.
     */
    public static PickerDialog newInstance(BaseActivity activity, SelectListener listener) {
        return newInstanceWithFolder(activity, listener, null);
    }

    public static PickerDialog newInstanceWithFolder(BaseActivity activity, SelectListener listener, DataSource folder) {
        // Scoped to the activity's store, this returns the same view model instance on each call
        // within that activity, so the latest factory call sets the listener and source that the
        // next content view reads.
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(PickerViewModel.class);
        viewModel.setListener(listener);
        viewModel.setFolder(folder);
        return new PickerDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads back what the factory stored; both fields are refreshed on each content view
        // creation, including after a recreation, instead of coming from fragment arguments.
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(PickerViewModel.class);
        listener = viewModel.getListener();
        folder = viewModel.getFolder();
        View contentView = inflater.inflate(LayoutIds.dialog_picker, null);
        RecyclerView recyclerView = contentView.findViewById(ViewIds.picker_list);
        // Kept as a raw list; each element is cast to DataItem only when its row is bound.
        List items;
        if (folder != null) {
            items = folder.getItems();
        } else {
            // This cast requires the host to be a BaseActivity.
            items = ((BaseActivity) activity).getFilterList();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ItemAdapter(inflater, items));
        return contentView;
    }

    public static class PickerViewModel extends ViewModel {

        private SelectListener listener;
        private DataSource folder;

        public SelectListener getListener() {
            return listener;
        }

        public DataSource getFolder() {
            return folder;
        }

        public void setListener(SelectListener listener) {
            this.listener = listener;
        }

        public void setFolder(DataSource folder) {
            this.folder = folder;
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List items;
        private final LayoutInflater inflater;

        public ItemAdapter(LayoutInflater inflater, List items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        /**
         * Each element must be a DataItem, or the cast in this method fails.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemViewHolder) holder).bind((DataItem) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(LayoutIds.item_picker, parent, false));
        }
    }

    /**
     * Each row keeps its bound item, so the click handler knows which entry was tapped.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected final ImageView iconView;
        protected final TextView titleView;
        protected final View contentView;
        protected final View placeholderView;
        protected DataItem item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // placeholderView holds the picker_item_content view and contentView the
            // picker_item_divider view; bind shows one and hides the other.
            placeholderView = itemView.findViewById(ViewIds.picker_item_content);
            iconView = itemView.findViewById(ViewIds.picker_item_icon);
            titleView = itemView.findViewById(ViewIds.picker_item_title);
            contentView = itemView.findViewById(ViewIds.picker_item_divider);
            itemView.setOnClickListener(this);
        }

        public void bind(DataItem item) {
            this.item = item;

            // Both views get their visibility set in each branch, since a recycled holder may have
            // shown the other kind of row before.
            if (item instanceof HeaderItem) {
                placeholderView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setEnabled(false);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                // A zero icon id clears the image, so a reused row does not keep the previous
                // entry's icon.
                if (item.getIconId() != 0)
                    iconView.setImageResource(item.getIconId());
                else
                    iconView.setImageDrawable(null);
                String title = item.getTitle();
                int titleRes = item.getTitleId();
                // Made visible first because an earlier bind of this holder may have hidden it.
                titleView.setVisibility(View.VISIBLE);
                // A non-empty string beats the resource id; e.g. an empty title with a nonzero
                // titleRes shows the resource text, and with both empty the title is hidden.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else if (titleRes != 0) {
                    titleView.setText(titleRes);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Header taps do nothing and leave the sheet open.
            if (item instanceof HeaderItem) {
                return;
            }
            SelectListener listener = PickerDialog.this.listener;
            if (listener != null) {
                // The second argument is always null from this sheet.
                listener.onMenuItemClick(item, null);
            }
            // Dismisses even when no listener is set.
            dismiss();
        }
    }
}

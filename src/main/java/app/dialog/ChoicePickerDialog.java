/*
 * Shows a dialog listing selectable options in a vertical RecyclerView and reports the picked
 * option to a MenuHelper.SelectListener. The factory methods park the listener and the optional
 * DataSource in an activity-scoped PickerViewModel, and createContentView reads them back, so a
 * factory call must precede building the view. Options come from the DataSource when one was
 * given, otherwise from the activity's filter list. OptionViewHolder binds each row, rendering
 * HeaderItem entries as a disabled divider and forwarding clicks on other items before dismissing.
 */
package app.dialog;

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

import app.base.BaseDialog;

import menu.DataItem;
import menu.HeaderItem;
import app.menu.MenuHelper;

import menu.DataSource;

import res.Ids;
import res.Layouts;

import util.ListUtils;

public class ChoicePickerDialog extends BaseDialog {
    private BaseActivity activity;
    public MenuHelper.SelectListener listener;
    public DataSource dataSource;

    private ChoicePickerDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Passing a null source makes the dialog fall back to the activity's filter list.
     */
    public static ChoicePickerDialog create(BaseActivity activity, MenuHelper.SelectListener listener) {
        return createWithSource(activity, listener, null);
    }

    public static ChoicePickerDialog createWithSource(BaseActivity activity, MenuHelper.SelectListener listener, DataSource group) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(PickerViewModel.class);
        viewModel.setListener(listener);
        // A null group is stored too, which clears any source left by an earlier call on the same
        // activity.
        viewModel.setDataSource(group);
        return new ChoicePickerDialog(activity);
    }

    @Override
    protected View createContentView() {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        PickerViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(PickerViewModel.class);
        listener = viewModel.getListener();
        dataSource = viewModel.getDataSource();

        View view = LayoutInflater.from(context).inflate(Layouts.dialog_choice_picker, null);
        RecyclerView recyclerView = view.findViewById(Ids.choice_recycler_view);

        // The list is raw; every element must be a DataItem, since binding casts each one.
        List options;
        if (dataSource != null) {
            options = dataSource.getItems();
        } else {
            options = activity.getFilterList();
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new OptionAdapter(LayoutInflater.from(context), options));
        return view;
    }

    @Override
    protected int getGravity() {
        return 88;
    }

    public static class PickerViewModel extends ViewModel {
        private MenuHelper.SelectListener listener;
        private DataSource dataSource;

        public MenuHelper.SelectListener getListener() {
            return listener;
        }

        public DataSource getDataSource() {
            return dataSource;
        }

        public void setListener(MenuHelper.SelectListener listener) {
            this.listener = listener;
        }

        public void setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
        }
    }

    /**
     * Binds each position's DataItem into an OptionViewHolder; all rows share one layout, and
     * headers are told apart only at bind time.
     */
    class OptionAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List items;

        public OptionAdapter(LayoutInflater inflater, List items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ((OptionViewHolder) viewHolder).bind((DataItem) items.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new OptionViewHolder(inflater.inflate(Layouts.item_choice_picker, viewGroup, false));
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected final View itemView;
        protected final ImageView iconView;
        protected final TextView titleView;
        protected final View checkView;

        protected DataItem item;

        public OptionViewHolder(View itemView) {
            super(itemView);
            // This field shadows ViewHolder.itemView and points at the inner choice_item view, so
            // both hiding and the click listener act on that inner view, not the row root.
            this.itemView = itemView.findViewById(Ids.choice_item);
            this.iconView = itemView.findViewById(Ids.choice_item_icon);
            this.titleView = itemView.findViewById(Ids.choice_item_title);
            this.checkView = itemView.findViewById(Ids.choice_item_divider);
            this.itemView.setOnClickListener(this);
        }

        public void bind(DataItem option) {
            item = option;
            // Headers hide the clickable content and show only the divider; holders are recycled,
            // so both branches set every visibility they touch.
            if (option instanceof HeaderItem) {
                itemView.setVisibility(View.GONE);
                checkView.setVisibility(View.VISIBLE);
                checkView.setEnabled(false);
            } else {
                itemView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.GONE);
                int icon = option.getIconId();
                // An icon id of 0 clears the image so a recycled holder does not keep the previous
                // row's icon.
                if (icon != 0) {
                    iconView.setImageResource(icon);
                } else {
                    iconView.setImageDrawable(null);
                }
                String title = option.getTitle();
                int titleRes = option.getTitleId();
                titleView.setVisibility(View.VISIBLE);
                // A non-empty title string wins over the resource id; for example, an empty title
                // with titleId 0 hides the title view, while a null title with a nonzero id shows
                // that resource.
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
        public void onClick(View view) {
            // Headers ignore taps and keep the dialog open.
            if (item instanceof HeaderItem) {
                return;
            }
            if (listener != null) {
                // The second argument is always null here; after the callback, or without one, the
                // dialog closes.
                listener.onMenuItemClick(item, null);
            }
            dismiss();
        }
    }
}

/*
 * Modal picker that lists groups below a header row, lets the user mark at most one and reports
 * the choice. The constructor copies the incoming list, and createContentView wires Cancel and OK,
 * attaches GroupAdapter to the recycler and sizes it. The adapter shares selectedGroup with the
 * dialog: a row tap toggles it and refreshes the rows with a "check" payload. OK dismisses the
 * dialog and passes selectedGroup, possibly null, to onSelected, while the header row dismisses it
 * and calls onCreateNew instead.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import util.DensityUtils;
import util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import app.ids.ViewIds;
import app.ids.LayoutIds;

import callbacks.GroupPickerCallback;

import app.base.BaseDialog;

import app.core.AppConfig;

import app.image.ImageLoader;

import gallery.adapter.HeaderRecyclerAdapter;

public class GroupPickerDialog extends BaseDialog {
    /**
     * This is a private copy of the caller's list. Adapter position p maps to groups.get(p - 1)
     * because position 0 is the header.
     */
    private final List groups;
    private GalleryRecyclerView recyclerView;
    /**
     * Null means nothing is picked. It is compared by reference with the list entries.
     */
    private GroupEntity selectedGroup;
    private final GroupPickerCallback listener;

    public GroupPickerDialog(BaseActivity baseActivity, List list, GroupPickerCallback groupPickListener) {
        super(baseActivity);

        this.groups = new ArrayList(list);
        this.listener = groupPickListener;
    }

    private void updateHeight(boolean z) {
        // Caps the list at 2.5 rows of 80dp in landscape or 4.5 in portrait, and uses fewer when
        // the groups plus the header are fewer. For example, 2 groups in portrait give 3 < 4.5, so
        // 3 × 80 = 240dp, then capped by screen height in landscape or usable height in portrait.
        float f = z ? 2.5f : 4.5f;
        if (this.groups != null) {
            if (((float) (this.groups.size() + 1)) < f) {
                f = (float) (this.groups.size() + 1);
            }
            // The cast assumes the recycler's parent in the inflated layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.recyclerView.getLayoutParams();
            layoutParams.height = Math.min(DensityUtils.dp2px(this.context, f * 80.0f), z ? ScreenUtils.getScreenHeight(this.context) : ScreenUtils.getUsableHeight(this.context));
            this.recyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected View createContentView() {
        LayoutInflater from = LayoutInflater.from(this.context);

        View contentView = from.inflate(LayoutIds.dialogGroupPicker, null);
        TextView textView = contentView.findViewById(ViewIds.buttonCancel);
        TextView textView2 = contentView.findViewById(ViewIds.buttonOk);
        textView.setOnClickListener(view -> dismiss());
        textView2.setOnClickListener(view -> {
            dismiss();
            // selectedGroup is still null here if the user confirms without choosing a row.
            listener.onSelected(selectedGroup);
        });
        this.recyclerView = contentView.findViewById(ViewIds.groupRecycler);
        GroupAdapter groupAdapter = new GroupAdapter();
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        this.recyclerView.setEmptyViewEnabled(false);
        this.recyclerView.setAdapter(groupAdapter);
        // Sizing runs once, at creation, using the orientation at that moment.
        updateHeight(ScreenUtils.isLandscape(this.context));
        return contentView;
    }

    public class GroupAdapter extends HeaderRecyclerAdapter {
        @Override
        public int getItemViewType(int i) {
            // Type 0 is the header at position 0; every other position is a group row.
            if (i == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getContentCount() {
            if (groups != null) {
                // One extra item for the header row.
                return groups.size() + 1;
            }
            return 0;
        }

        @Override
        public void bindContentViewHolder(HeaderRecyclerAdapter.HeaderViewHolder itemViewHolder, int i, List list) {
            if (itemViewHolder instanceof GroupViewHolder) {
                GroupEntity groupEntity = (GroupEntity) groups.get(i - 1);
                GroupViewHolder groupViewHolder = (GroupViewHolder) itemViewHolder;
                // A null or empty payload means a full bind: the name, the cover when
                // AppConfig.loadGroupThumbnails allows it, and the check state. A non-empty
                // payload, such as the "check" sent by a row tap, refreshes only the check state,
                // so covers are not reloaded.
                if (list == null || list.isEmpty()) {
                    groupViewHolder.nameView.setText(groupEntity.getBucketName());
                    if (AppConfig.loadGroupThumbnails) {
                        ImageLoader.loadGroupCover(GroupPickerDialog.this.context, groupEntity, groupViewHolder.thumbView);
                    }
                    groupViewHolder.checkView.setSelected(selectedGroup == groupEntity);
                    return;
                }
                groupViewHolder.checkView.setSelected(selectedGroup == groupEntity);
            }
        }

        @Override
        public HeaderRecyclerAdapter.HeaderViewHolder createContentViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                return new HeaderViewHolder(LayoutInflater.from(GroupPickerDialog.this.context).inflate(LayoutIds.itemGroupPickerHeader, viewGroup, false));
            }
            return new GroupViewHolder(LayoutInflater.from(GroupPickerDialog.this.context).inflate(LayoutIds.itemGroupPicker, viewGroup, false));
        }

        class HeaderViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener {
            public HeaderViewHolder(View view) {
                super(view);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The header closes the picker and reports through onCreateNew, not
                // onSelected.
                dismiss();
                listener.onCreateNew();
            }
        }

        class GroupViewHolder extends HeaderRecyclerAdapter.HeaderViewHolder implements View.OnClickListener {
            ImageView thumbView;
            TextView nameView;
            ImageView checkView;

            public GroupViewHolder(View view) {
                super(view);
                this.thumbView = view.findViewById(ViewIds.groupThumb);
                this.nameView = view.findViewById(ViewIds.groupName);
                this.checkView = view.findViewById(ViewIds.groupCheck);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // No position while the list changes: the tap is dropped.
                int position = getAdapterPosition();
                // Position 0 is the header, so it is rejected along with no position.
                if (position < 1) {
                    return;
                }
                GroupEntity groupEntity = (GroupEntity) groups.get(position - 1);
                // Tapping the selected group clears it, and tapping another replaces it, so at
                // most one row is checked.
                if (groupEntity == selectedGroup) {
                    selectedGroup = null;
                } else {
                    selectedGroup = groupEntity;
                }
                GroupAdapter groupAdapter = GroupAdapter.this;
                // Every row is refreshed because the earlier selection's position is not kept. The
                // "check" payload sends them down the partial-bind path.
                groupAdapter.notifyItemRangeChanged(0, groupAdapter.getItemCount(), "check");
            }
        }
    }
}

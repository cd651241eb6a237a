/*
 * Lets the user edit a list of chosen languages. A horizontal row shows the current selection,
 * each item with a remove control, and a vertical list shows recommended languages with a check
 * state. Both lists read the same selectedLanguages list, loaded from LanguageStore, and every add
 * or remove refreshes both adapters. A language removed from the top row therefore also loses its
 * check below. Confirm dismisses and, when at least one language is selected, saves the list and
 * passes it to the ListCallback. Cancel only dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.recyclerview.GridItemDecoration;
import com.lb.country.Language;

import util.AppContext;
import util.DensityUtils;
import util.ListUtils;
import util.ScreenUtils;
import androidx.appcompat.content.res.AppCompatResources;
import subtitle.LanguageStore;
import app.base.BaseDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

import java.util.List;

public class LanguageSelectDialog extends BaseDialog implements View.OnClickListener {
    private final ListCallback listener;
    /**
     * Filled in createContentView and changed in place by the item click handlers. Confirm saves
     * the list exactly as those handlers left it.
     */
    private List<Language> selectedLanguages;
    private List<Language> recommendedLanguages;
    private LanguageAdapter horizontalAdapter;
    private LanguageAdapter verticalAdapter;
    /**
     * Kept so that a newly added language can be scrolled into view at the end of the row.
     */
    private LinearLayoutManager horizontalLayoutManager;

    protected LanguageSelectDialog(Context context, ListCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected Drawable createBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance()
                .getApplication().getApplicationContext(), ResourceIds.languageDialogBackground);
    }

    @Override
    protected View createContentView() {
        selectedLanguages = LanguageStore.getSelectedLanguages();
        recommendedLanguages = LanguageStore.getRecommendedLanguages();

        View root = LayoutInflater.from(context).inflate(ResourceIdsGroupG.layoutLanguageSelect, null);

        // Setup horizontal RecyclerView for selected languages
        RecyclerView selectedList = root.findViewById(ResourceIds2.selectedList);
        selectedList.addItemDecoration(new GridItemDecoration(0, DensityUtils.dp2px(context, 6)));
        horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(horizontalLayoutManager);
        // View type 0 makes this adapter serve selectedLanguages with removable items. Type 1, on
        // the recommended list, serves recommendedLanguages with checkable items.
        horizontalAdapter = new LanguageAdapter(LayoutInflater.from(context), 0);
        selectedList.setAdapter(horizontalAdapter);

        // Setup vertical RecyclerView for recommended languages
        RecyclerView recommendedList = root.findViewById(ResourceIds2.recommendedList);
        recommendedList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        verticalAdapter = new LanguageAdapter(LayoutInflater.from(context), 1);
        recommendedList.setAdapter(verticalAdapter);

        root.findViewById(ResourceIds2.languageCancelButton).setOnClickListener(this);
        root.findViewById(ResourceIds2.languageConfirmButton).setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.languageConfirmButton) {
            dismiss();
            // An empty selection closes the dialog without saving and without calling the
            // listener.
            if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                LanguageStore.saveSelectedLanguages(selectedLanguages);
                if (listener != null) {
                    listener.onListSelected(selectedLanguages);
                }
            }
        } else if (id == ResourceIds2.languageCancelButton) {
            dismiss();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected int getMaxHeight() {
        // On phones the height is capped at 600 dp, converted to pixels. Tablets keep BaseDialog's
        // limit.
        return ScreenUtils.isTablet(context)
                ? super.getMaxHeight()
                : DensityUtils.dp2px(context, 600);
    }

    /**
     * One adapter class serves both lists. Its fixed viewType decides which list it counts and
     * binds, and which layout and holder it creates.
     */
    private class LanguageAdapter extends RecyclerView.Adapter {
        private final int viewType;
        private final LayoutInflater inflater;

        public LanguageAdapter(LayoutInflater inflater, int viewType) {
            this.inflater = inflater;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            // The shared list is read on every call, so notifyDataSetChanged picks up in-place
            // edits without handing the adapter a new list.
            return ListUtils.size(viewType == 0 ? selectedLanguages : recommendedLanguages);
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 1 pairs with SelectedViewHolder and the recommended list, and type 0 with
            // LanguageViewHolder and the selected list. The casts hold because onCreateViewHolder
            // makes the same choice.
            if (holder.getItemViewType() == 1) {
                ((SelectedViewHolder) holder).bind(recommendedLanguages.get(position));
            } else {
                ((LanguageViewHolder) holder).bind(selectedLanguages.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == 0
                    ? new LanguageViewHolder(inflater.inflate(ResourceIdsGroupG.layoutLanguageItem, parent, false))
                    : new SelectedViewHolder(inflater.inflate(ResourceIdsGroupG.layoutSelectedItem, parent, false));
        }
    }

    /**
     * A row of the recommended list. Its check mark reflects whether the language is in
     * selectedLanguages, and a tap adds or removes it.
     */
    private class SelectedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView checkView;
        private Language language;

        public SelectedViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ResourceIds2.languageName);
            checkView = view.findViewById(ResourceIds2.languageCheck);
            view.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
            // contains uses Language's equals, so the check state follows whatever equality that
            // class defines.
            checkView.setSelected(selectedLanguages.contains(language));
        }

        @Override
        public void onClick(View v) {
            // The check state set in bind decides whether to add or remove. Adding appends at the
            // end, so the row scrolls to the last index: with 3 languages selected, adding one
            // scrolls to position 3.
            if (!checkView.isSelected()) {
                selectedLanguages.add(language);
                // Both adapters are refreshed because the top row's items and the check marks
                // below both depend on this list.
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
                horizontalLayoutManager.scrollToPosition(horizontalAdapter.getItemCount() - 1);
            } else {
                selectedLanguages.remove(language);
                horizontalAdapter.notifyDataSetChanged();
                verticalAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An item of the selected row. Only the remove icon is clickable. A tap drops the language and
     * refreshes both lists, so its check mark below clears.
     */
    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private Language language;

        public LanguageViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ResourceIds2.languageName);
            ImageView removeView = view.findViewById(ResourceIds2.languageRemove);
            removeView.setOnClickListener(this);
        }

        public void bind(Language language) {
            this.language = language;
            nameView.setText(language.getDisplayName());
        }

        @Override
        public void onClick(View v) {
            selectedLanguages.remove(language);
            horizontalAdapter.notifyDataSetChanged();
            verticalAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows the collage templates of the activity's current category in a two-row horizontal grid and
 * applies a template to the collage when its cell is tapped. Templates load through the BaseTab
 * reload cycle: loadData fetches the list for categoryIndex, and onDataLoaded stores it, redraws
 * and scrolls to the collage's current template. A tap sets the template and sends a payload
 * change to every item, so the holders only re-tint their thumbnails instead of reloading images.
 */
package app.collage.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import base.BaseTab;
import decoration.GridSpaceDecoration;
import util.DensityUtils;
import helper.ImageLoader;
import support.ImagePaths;

import java.util.List;

public class TemplatePanel extends BaseTab {
    private CollageActivity activity;
    private CollageView collageView;
    /**
     * The category of the loaded templates; refresh compares it with the activity's category to
     * decide whether a reload is needed.
     */
    private int categoryIndex;
    private RecyclerView templateList;
    private TemplateAdapter templateAdapter;
    /**
     * Null until the first load finishes; the adapter reports zero items until then.
     */
    private List templates;

    public TemplatePanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initList();
        refresh();
    }

    private void initList() {
        rootView = activity.getLayoutInflater().inflate(LayoutIds.layoutTemplatePanel, null);
        templateList = rootView.findViewById(ViewIds.templateListId);
        // Span count 2 in a horizontal grid gives two rows, and items fill each column top then
        // bottom before moving sideways.
        templateList.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false));
        int spacing = DensityUtils.dp2px(activity, 8);
        templateList.addItemDecoration(new GridSpaceDecoration(spacing));
        templateAdapter = new TemplateAdapter();
        templateList.setAdapter(templateAdapter);
    }

    @Override
    protected Object loadData(Object object) {
        // Reads categoryIndex, which is why refresh sets it before calling reload.
        return TemplateHelper.get().getTemplates(categoryIndex);
    }

    @Override
    protected void onDataLoaded(Object object, Object res) {
        templates = (List) res;
        templateAdapter.notifyDataSetChanged();
        // indexOf uses Template.equals and returns -1 when the current template is not in this
        // category.
        templateList.scrollToPosition(templates.indexOf(collageView.getTemplate()));
    }

    @Override
    public void refresh() {
        // Templates are reloaded only when the category changed.
        if (templates == null || categoryIndex != activity.getTemplateCategory()) {
            categoryIndex = activity.getTemplateCategory();
            reload();
        } else {
            // Same category: no reload, only a rebind to show the current selection and a scroll
            // to it.
            templateAdapter.notifyDataSetChanged();
            templateList.scrollToPosition(templates.indexOf(collageView.getTemplate()));
        }
    }

    class TemplateAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        public void bindTemplate(TemplateViewHolder viewHolder, int index) {
            viewHolder.bindTemplate(index);
        }

        public void bindPayload(TemplateViewHolder viewHolder, int index, List payload) {
            // An empty payload means a full rebind, and the base implementation forwards it to the
            // two-argument onBindViewHolder, which loads the images. Any payload, such as the one
            // sent by notifyItemsChanged, only updates the tint.
            if (payload.isEmpty()) {
                super.onBindViewHolder(viewHolder, index, payload);
            } else {
                viewHolder.updateSelection();
            }
        }

        private void notifyItemsChanged() {
            // Marks every item with a payload so that only selection tints are refreshed, without
            // reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.layoutTemplateItem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            bindTemplate((TemplateViewHolder) viewHolder, index);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index, List payload) {
            bindPayload((TemplateViewHolder) viewHolder, index, payload);
        }
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private ImageView shapeView;
        private Template template;

        public TemplateViewHolder(View view) {
            super(view);
            thumbView = view.findViewById(ViewIds.thumbId);
            shapeView = view.findViewById(ViewIds.shapeId);
            view.setOnClickListener(this);
        }

        public void bindTemplate(int index) {
            // Kept on the holder so onClick and updateSelection act on the template that is
            // currently bound.
            template = (Template) templates.get(index);
            // Paths in the template are joined onto the common base path before loading.
            ImageLoader.load(activity, ImagePaths.basePath.concat(template.getThumbPath()), thumbView);
            // The shape overlay is optional; without a path it is set to GONE so a recycled holder
            // does not keep showing a previous template's shape.
            if (template.getShapePath() != null) {
                shapeView.setVisibility(View.VISIBLE);
                ImageLoader.load(activity, ImagePaths.basePath.concat(template.getShapePath()), shapeView);
            } else {
                shapeView.setVisibility(View.GONE);
            }
            updateSelection();
        }

        public void updateSelection() {
            if (template.equals(collageView.getTemplate())) {
                // The selected cell is tinted with the selected color and every other cell white,
                // matched through Template.equals.
                thumbView.setColorFilter(activity.getResources().getColor(ColorIds.colorSelected));
            } else {
                thumbView.setColorFilter(Color.WHITE);
            }
        }

        public void onClick(View view) {
            collageView.setTemplate(template);
            // Every item is re-tinted, not only the old and new cells, because the previously
            // selected position is not tracked.
            templateAdapter.notifyItemsChanged();
        }
    }
}

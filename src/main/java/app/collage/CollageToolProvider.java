/*
 * Supplies collage tool lists by passing almost every request to a ToolRepository built from the
 * constructor's context. getItems maps a type number to one of the repository's getters through
 * the public helper methods. getAllItems, getItemCount and getConfig forward directly.
 * getExtraItems builds its fixed list locally. The context is kept only to build the repository
 * and to hand again to loadAllItems.
 */
package app.collage;

import android.content.Context;

import tools.ToolProvider;

import app.filter.Filter;

import entries.ToolEntry;

import repository.ToolRepository;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.ids.StringIds;

public class CollageToolProvider implements ToolProvider
{
    private ToolRepository toolRepository;
    private Context context;

    /**
     * Both fields are set once here and never reassigned in this class, so every later call uses
     * the same repository instance.
     */
    public CollageToolProvider(Context context)
    {
        this.context = context;
        toolRepository = new ToolRepository(context);
    }

    /**
     * Types 1 to 10 each select one repository getter through a helper below; for example, 7 goes
     * through getFilterTools to getEditItems, and 3 through getStickerTools to getTrashItems. Any
     * other value, including 0 and negatives, falls through to getOtherItems instead of failing.
     */
    @Override
    public List getItems(int type)
    {
        if (type == 1)
        {
            return getShapeTools();
        } else if (type == 2)
        {
            return getFontTools();
        } else if (type == 3)
        {
            return getStickerTools();
        } else if (type == 4)
        {
            return getDecorateTools();
        } else if (type == 5)
        {
            return getFrameTools();
        } else if (type == 6)
        {
            return getBorderTools();
        } else if (type == 7)
        {
            return getFilterTools();
        } else if (type == 8)
        {
            return getMosaicTools();
        } else if (type == 9)
        {
            return getTextTools();
        } else if (type == 10)
        {
            return getGraffitiTools();
        } else {
            return getOtherTools();
        }
    }

    @Override
    public List getAllItems()
    {
        return toolRepository.loadAllItems(context);
    }

    @Override
    public int getItemCount(int type)
    {
        return toolRepository.getItemCount(type);
    }

    @Override
    public Filter getConfig()
    {
        return toolRepository.getConfig();
    }

    /**
     * Builds twelve ToolEntry objects in a new list on every call. The letter argument repeats (N,
     * P and D each appear twice), so it cannot identify an entry alone. The trailing integer
     * differs for every entry.
     */
    @Override
    public List getExtraItems()
    {
        List<ToolEntry> list = new ArrayList<>();
        list.add(new ToolEntry(StringIds.main_activity_bg, "N", DrawableIds.collage_icon_back_n,  -869390813));
        list.add(new ToolEntry(StringIds.main_activity_size, "P", DrawableIds.collage_icon_ratio_n,  -864753679));
        list.add(new ToolEntry(StringIds.main_activity_pattern, "P", DrawableIds.collage_icon_texture_n,  -862589059));
        list.add(new ToolEntry(StringIds.main_activity_border, "C", DrawableIds.collage_icon_border_n, -856637376));
        list.add(new ToolEntry(StringIds.activity_graffiti, "N", DrawableIds.small_icon_draw, -856128637));
        list.add(new ToolEntry(StringIds.photo_editor_filter, "F", DrawableIds.small_icon_filter, -856263738));
        list.add(new ToolEntry(StringIds.photo_editor_mosaic, "M", DrawableIds.small_icon_mosaic, -865345548));
        list.add(new ToolEntry(StringIds.photo_editor_adjust, "A", DrawableIds.small_icon_adjust, -862857128));
        list.add(new ToolEntry(StringIds.photo_editor_shape, "S", DrawableIds.collage_icon_shape_n, -859266823));
        list.add(new ToolEntry(StringIds.photo_editor_decorate, "D", DrawableIds.collage_icon_decoration_n, -856637850));
        list.add(new ToolEntry(StringIds.photo_editor_blur, "B", DrawableIds.small_icon_blur, -863203952));
        list.add(new ToolEntry(StringIds.photo_editor_draw, "D", DrawableIds.collage_icon_pen_n, -856575366));
        return list;
    }

    /**
     * Each helper below is a one-line pass-through whose repository method name differs from its
     * own. When tracing a type, follow this mapping rather than the names.
     */
    public List getFilterTools()
    {
        return toolRepository.getEditItems();
    }

    public List getGraffitiTools()
    {
        return toolRepository.getAlbumItems();
    }

    public List getStickerTools()
    {
        return toolRepository.getTrashItems();
    }

    public List getTextTools()
    {
        return toolRepository.getMoreItems();
    }

    public List getOtherTools()
    {
        return toolRepository.getOtherItems();
    }

    public List getFrameTools()
    {
        return toolRepository.getSortItems();
    }

    public List getBorderTools()
    {
        return toolRepository.getShareItems();
    }

    public List getDecorateTools()
    {
        return toolRepository.getFilterItems();
    }

    public List getFontTools()
    {
        return toolRepository.getToolItems();
    }

    public List getShapeTools()
    {
        return toolRepository.getDefaultMenuItems();
    }
    public  List getMosaicTools()
    {
        return toolRepository.getViewItems();
    }

}

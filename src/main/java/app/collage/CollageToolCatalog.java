/*
 * Builds the fixed tab and tool lists the collage screens read through ToolCatalog, and wires one
 * tip view. Every list method makes a new ArrayList of TabDefinition on each call, either directly
 * or through getToolSetO, so a caller may reorder or trim its copy without affecting later calls.
 * getToolSetW, getToolSetU, getToolSetF, getToolSetH and getPanelC all return getToolSetO's
 * content. getPanelB, getToolSetI, getToolSetR and getToolSetM build identical lists. The class
 * has no fields, so its methods can be called in any order.
 */
package app.collage;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.PhotoSelectActivity;

import app.config.TabDefinition;
import app.config.ToolCatalog;

import java.util.ArrayList;
import java.util.List;

import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.ids.StringIds;
import app.ids.ViewIds;

public class CollageToolCatalog implements ToolCatalog
{
    /**
     * Seven tabs whose first arguments run 1, 3, 4, 5, 100, 6, 8: they skip 2 and 7 and do not
     * follow list order. A consumer must therefore look a tab up by that number, not by position;
     * position 4, for example, holds 100 rather than 5.
     */
    @Override
    public List getPanelA()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, DrawableIds.tab_ic_template, StringIds.tab_template));
        list.add(new TabDefinition(3, DrawableIds.tab_ic_decorate, StringIds.tab_decorate));
        list.add(new TabDefinition(4, DrawableIds.tab_ic_background, StringIds.tab_background));
        list.add(new TabDefinition(5, DrawableIds.tab_ic_shape, StringIds.photoeditor_shape));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(6, DrawableIds.tab_ic_bubble, StringIds.tab_bubble));
        list.add(new TabDefinition(8, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        return list;
    }


    /**
     * Thirteen entries: a leading 0, then 100, 101 and 102, then 1 through 9 in order. From
     * position 4 on, position k holds number k minus 3, so position 4 is number 1 (logo) and
     * position 12 is number 9 (signature).
     */
    @Override
    public List getToolSetX()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.ic_sticker, StringIds.photo_editor_sticker));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(101, DrawableIds.ic_secondmenu_store, StringIds.main_item_sticker_store));
        list.add(new TabDefinition(102, DrawableIds.ic_on_threads_sticker, StringIds.threads));
        list.add(new TabDefinition(1, DrawableIds.tab_ic_logo, StringIds.tab_logo));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_colorfont, StringIds.photo_editor_colorfont));
        list.add(new TabDefinition(3, DrawableIds.ic_secondmenu_frame, StringIds.tab_frame));
        list.add(new TabDefinition(4, DrawableIds.ic_menu_item_decorate, StringIds.main_item_decorate));
        list.add(new TabDefinition(5, DrawableIds.ic_menu_item_beauty, StringIds.main_item_beautify));
        list.add(new TabDefinition(6, DrawableIds.ic_menu_item_adjust, StringIds.tab_adjust));
        list.add(new TabDefinition(7, DrawableIds.ic_video_menu_effect, StringIds.activity_item_stickercustom));
        list.add(new TabDefinition(8, DrawableIds.tab_ic_frame, StringIds.photo_editor_frame));
        list.add(new TabDefinition(9, DrawableIds.ic_sticker_signature, StringIds.enjoy_signature));
        return list;
    }

    /**
     * Eight entries numbered 1, 4, 100, 7, 8, 5, 6, 9. The decorate label is number 4 here but
     * number 3 in getPanelA, so the numbers only mean something within one list.
     */
    @Override
    public List getToolSetP()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, DrawableIds.tab_ic_template, StringIds.tab_template));
        list.add(new TabDefinition(4, DrawableIds.tab_ic_decorate, StringIds.tab_decorate));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(7, DrawableIds.tab_ic_bubble, StringIds.tab_bubble));
        list.add(new TabDefinition(8, DrawableIds.gif_icon_decorate_n, StringIds.tab_sticker));
        list.add(new TabDefinition(5, DrawableIds.tab_ic_background, StringIds.tab_background));
        list.add(new TabDefinition(6, DrawableIds.tab_ic_shape, StringIds.photoeditor_shape));
        list.add(new TabDefinition(9, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        return list;
    }

    /**
     * A constant true that does not depend on any list's contents.
     */
    @Override
    public boolean hasExtraTools()
    {
        return true;
    }

    /**
     * Five entries numbered 0 to 4 in list order. This is getToolSetC with ai_effects put in
     * front, which shifts each of C's numbers up by one: decorate is 0 in C and 1 here.
     */
    @Override
    public List getToolSetY()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.tool_ic_magic,  StringIds.ai_effects));
        list.add(new TabDefinition(1, DrawableIds.collage_icon_bg_n,  StringIds.tab_decorate));
        list.add(new TabDefinition(2, DrawableIds.ic_my_template, StringIds.template_my));
        list.add(new TabDefinition(3, DrawableIds.collage_icon_draft_n, StringIds.collage_npschoose));
        list.add(new TabDefinition(4, DrawableIds.collage_icon_draftbox_n, StringIds.collage_titledraftbox));
        return list;
    }

    /**
     * Four entries numbered 0 to 3, matching their positions.
     */
    @Override
    public List getToolSetC()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.collage_icon_bg_n, StringIds.tab_decorate));
        list.add(new TabDefinition(1, DrawableIds.ic_my_template, StringIds.template_my));
        list.add(new TabDefinition(2, DrawableIds.collage_icon_draft_n, StringIds.collage_npschoose));
        list.add(new TabDefinition(3, DrawableIds.collage_icon_draftbox_n, StringIds.collage_titledraftbox));
        return list;
    }

    /**
     * Five entries numbered 0, 2, 3, 100, 1. Filter is listed last but numbered 1, so looking up
     * number 1 by position would land on background instead.
     */
    @Override
    public List getToolSetZ()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.icon_level_colorize_n, StringIds.video_editor_colorize));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_background, StringIds.tab_background));
        list.add(new TabDefinition(3, DrawableIds.tab_ic_bubble, StringIds.tab_bubble));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(1, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        return list;
    }

    @Override
    public List getToolSetW()
    {
        // Delegates to getToolSetO, so each call gets a fresh copy of O's three entries. Editing
        // getToolSetO changes this list and getToolSetU, getToolSetF, getToolSetH and getPanelC
        // together.
        return getToolSetO();
    }

    /**
     * Fifteen entries: 0 and 1, then 100 to 102, then 2 to 11 in order. It holds all of
     * getToolSetX's tools plus background at 0 and sky color at 11. Apart from 100 to 102, shared
     * tools are numbered differently: sticker is 0 in X and 1 here, and logo is 1 in X and 3 here.
     */
    @Override
    public List getToolSetV()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.tool_ic_bg, StringIds.tool_background));
        list.add(new TabDefinition(1, DrawableIds.ic_sticker, StringIds.photo_editor_sticker));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(101, DrawableIds.ic_secondmenu_store, StringIds.main_item_sticker_store));
        list.add(new TabDefinition(102, DrawableIds.ic_on_threads_sticker, StringIds.threads));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_frame, StringIds.photo_editor_frame));
        list.add(new TabDefinition(3, DrawableIds.tab_ic_logo, StringIds.tab_logo));
        list.add(new TabDefinition(4, DrawableIds.tab_ic_colorfont, StringIds.photo_editor_colorfont));
        list.add(new TabDefinition(5, DrawableIds.ic_secondmenu_frame, StringIds.tab_frame));
        list.add(new TabDefinition(6, DrawableIds.ic_menu_item_decorate, StringIds.main_item_decorate));
        list.add(new TabDefinition(7, DrawableIds.ic_menu_item_beauty, StringIds.main_item_beautify));
        list.add(new TabDefinition(8, DrawableIds.ic_menu_item_adjust, StringIds.tab_adjust));
        list.add(new TabDefinition(9, DrawableIds.ic_video_menu_effect, StringIds.activity_item_stickercustom));
        list.add(new TabDefinition(10, DrawableIds.ic_sticker_signature, StringIds.enjoy_signature));
        list.add(new TabDefinition(11, DrawableIds.ic_secondmenu_facemask, StringIds.photo_editor_skycolor));
        return list;
    }

    /**
     * Three label-only entries numbered 0 to 2, with 0 passed in place of a drawable id. Their
     * labels match the 100, 101 and 102 entries of getToolSetX, getToolSetV, getToolSetS and
     * getToolSetE, but are numbered from 0 here.
     */
    @Override
    public List getToolSetO()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0, StringIds.music_online));
        list.add(new TabDefinition(1, 0, StringIds.main_item_sticker_store));
        list.add(new TabDefinition(2, 0, StringIds.threads));
        return list;
    }

    /**
     * Has the same labels as getPanelB, getToolSetI, getToolSetR and getToolSetM, but numbered 0
     * and 1 instead of 1 and 2. The lists are therefore not interchangeable wherever the number is
     * used.
     */
    @Override
    public List getToolSetK()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0, StringIds.music_toolbar_music));
        list.add(new TabDefinition(1, 0, StringIds.activity_item_gallery));
        return list;
    }

    /**
     * Twelve entries numbered 1, 4, 3, 100, 5, 7, 11, 10, 9, 6, 13, 14, which skip 0, 2, 8 and 12.
     * Two distinct filter entries exist: collage_filter is 11 and tab_filter is 13.
     */
    @Override
    public List getToolSetN()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, DrawableIds.gif_icon_decorate_n, StringIds.tab_sticker));
        list.add(new TabDefinition(4, DrawableIds.tab_ic_bubble, StringIds.tab_bubble));
        list.add(new TabDefinition(3, DrawableIds.ic_video_menu_effect, StringIds.activity_item_stickercustom));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(5, DrawableIds.collageppeditor_background, StringIds.basic_background));
        list.add(new TabDefinition(7, DrawableIds.tab_ic_background, StringIds.tab_background));
        list.add(new TabDefinition(11, DrawableIds.collageppeditor_filter_n, StringIds.collage_filter));
        list.add(new TabDefinition(10, DrawableIds.tab_ic_frame, StringIds.photo_editor_frame));
        list.add(new TabDefinition(9, DrawableIds.tab_ic_shape, StringIds.photoeditor_shape));
        list.add(new TabDefinition(6, DrawableIds.collageppeditor_cut_n, StringIds.instagrid_tool_wrap));
        list.add(new TabDefinition(13, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        list.add(new TabDefinition(14, DrawableIds.ic_material, StringIds.material_name));
        return list;

    }

    @Override
    public List getToolSetU()
    {
        // Same delegation as getToolSetW, with the same fresh three-entry copy of getToolSetO.
        return getToolSetO();
    }

    /**
     * Eleven entries: 0 and 1, then 100 to 102, then 2 to 7 in order. Tools shared with
     * getToolSetX get new numbers here; sticker, for example, is 4 here and 0 in X.
     */
    @Override
    public List getToolSetS()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.ic_sticker_myphoto,  StringIds.my_photo));
        list.add(new TabDefinition(1, DrawableIds.ic_my_template,  StringIds.template_my));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more,  StringIds.music_online));
        list.add(new TabDefinition(101, DrawableIds.ic_secondmenu_store,  StringIds.main_item_sticker_store));
        list.add(new TabDefinition(102, DrawableIds.ic_on_threads_sticker, StringIds.threads));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_frame,  StringIds.photo_editor_frame));
        list.add(new TabDefinition(3, DrawableIds.ic_video_menu_effect,  StringIds.activity_item_stickercustom));
        list.add(new TabDefinition(4, DrawableIds.ic_sticker,  StringIds.photo_editor_sticker));
        list.add(new TabDefinition(5, DrawableIds.tab_ic_logo,  StringIds.tab_logo));
        list.add(new TabDefinition(6, DrawableIds.tab_ic_colorfont,  StringIds.photo_editor_colorfont));
        list.add(new TabDefinition(7, DrawableIds.ic_sticker_signature,  StringIds.enjoy_signature));
        return list;
    }

    /**
     * One label-only entry numbered 0. getToolSetN uses the same material_name label as number 14.
     */
    @Override
    public List getToolSetT()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0,  StringIds.material_name));
        return list;
    }

    /**
     * Routes clicks on the whole layout and on its iv_vip child to the activity, so the activity's
     * single onClick must tell the two apart by view. The layout must contain views with the ids
     * iv_vip and tv_tip, because both lookups are dereferenced at once.
     */
    @Override
    public void bindTipView(PhotoSelectActivity activity, LinearLayout layout)
    {
        layout.setOnClickListener(activity);
        layout.findViewById(ViewIds.iv_vip).setOnClickListener(activity);
        TextView tvTip = layout.findViewById(ViewIds.tv_tip);
        // The description is formatted with the highlight string as its argument. The same
        // highlight is then fetched again on its own so its place in the finished text can be
        // found.
        String all = activity.getString(StringIds.collage_tips_vip_des, activity.getString(StringIds.collage_tips_vip_highlight));
        String colorStr = activity.getString(StringIds.collage_tips_vip_highlight);
        SpannableString ss = new SpannableString(all);
        // Colours only the first occurrence of the highlight, from indexOf to indexOf plus its
        // length. If a translated description lacks the highlight, indexOf gives -1 and setSpan
        // throws, so each locale's description must use its argument. INCLUSIVE_EXCLUSIVE means
        // text inserted at the span's start takes the colour, while text inserted at its end does
        // not.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ColorIds.bottom_selected_color)), all.indexOf(colorStr), all.indexOf(colorStr) + colorStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTip.setText(ss);
    }

    /**
     * Identical to getPanelB, getToolSetI and getToolSetR: numbers 1 and 2, with no drawable ids.
     */
    @Override
    public List getToolSetM()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, 0,  StringIds.music_toolbar_music));
        list.add(new TabDefinition(2, 0,  StringIds.activity_item_gallery));
        return list;
    }

    /**
     * Three entries numbered 0 to 2. getToolSetJ repeats these labels without drawables and
     * inserts activity_bg at 2, which moves template_my from 2 here to 3 there.
     */
    @Override
    public List getToolSetA()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.tool_ic_magic, StringIds.ai_effects));
        list.add(new TabDefinition(1, DrawableIds.tab_ic_template, StringIds.tab_template));
        list.add(new TabDefinition(2, DrawableIds.ic_my_template,  StringIds.template_my));
        return list;
    }

    /**
     * Four label-only entries whose numbers 0 to 3 match their positions.
     */
    @Override
    public List getToolSetJ()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0,  StringIds.ai_effects));
        list.add(new TabDefinition(1, 0,  StringIds.tab_template));
        list.add(new TabDefinition(2, 0,  StringIds.activity_bg));
        list.add(new TabDefinition(3, 0,  StringIds.template_my));
        return list;
    }

    /**
     * Three entries numbered 0 to 2 in list order, each with its own drawable and label.
     */
    @Override
    public List getToolSetG()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.draw_ic_colour, StringIds.music_toolbar_music));
        list.add(new TabDefinition(1, DrawableIds.ic_menu_item_collage, StringIds.main_item_collages));
        list.add(new TabDefinition(2, DrawableIds.ic_secondmenu_camera, StringIds.main_activity_picture));
        return list;
    }

    /**
     * Same content as getToolSetI, getToolSetR and getToolSetM. getToolSetK carries the same
     * labels numbered from 0.
     */
    @Override
    public List getPanelB()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, 0, StringIds.music_toolbar_music));
        list.add(new TabDefinition(2, 0, StringIds.activity_item_gallery));
        return list;
    }

    @Override
    public List getPanelC()
    {
        // Returns a fresh copy of getToolSetO's entries.
        return getToolSetO();
    }

    /**
     * Four label-only entries numbered 0, 1, 3, 4. Number 2 is not present, so a lookup by 2 finds
     * nothing.
     */
    @Override
    public List getPanelD()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0, StringIds.tab_background));
        list.add(new TabDefinition(1, 0, StringIds.tab_decorate));
        list.add(new TabDefinition(3, 0, StringIds.tab_sticker));
        list.add(new TabDefinition(4, 0, StringIds.tab_bubble));
        return list;
    }

    /**
     * Four entries numbered 1, 100, 0, 2, so basic_background is number 0 though it is listed
     * third.
     */
    @Override
    public List getToolSetB()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, DrawableIds.gif_icon_decorate_n, StringIds.tab_sticker));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(0, DrawableIds.collageppeditor_background, StringIds.basic_background));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        return list;
    }

    /**
     * Four entries numbered 0, 1, 100, 2. Because 100 sits at position 2, filter (number 2) is at
     * position 3.
     */
    @Override
    public List getToolSetD()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, DrawableIds.ic_sticker, StringIds.photo_editor_sticker));
        list.add(new TabDefinition(1, DrawableIds.ic_my_template, StringIds.template_my));
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(2, DrawableIds.tab_ic_filter, StringIds.tab_filter));
        return list;
    }

    /**
     * Ten entries: 100 to 102 first, then 0 to 6 in order, so from position 3 on, position k holds
     * number k minus 3. The entries are a subset of getToolSetV's, with their own numbering.
     */
    @Override
    public List getToolSetE()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(100, DrawableIds.ic_secondmenu_more, StringIds.music_online));
        list.add(new TabDefinition(101, DrawableIds.ic_secondmenu_store, StringIds.main_item_sticker_store));
        list.add(new TabDefinition(102, DrawableIds.ic_on_threads_sticker, StringIds.threads));
        list.add(new TabDefinition(0, DrawableIds.tab_ic_frame, StringIds.photo_editor_frame));
        list.add(new TabDefinition(1, DrawableIds.ic_sticker, StringIds.photo_editor_sticker));
        list.add(new TabDefinition(2, DrawableIds.ic_video_menu_effect, StringIds.activity_item_stickercustom));
        list.add(new TabDefinition(3, DrawableIds.tab_ic_logo, StringIds.tab_logo));
        list.add(new TabDefinition(4, DrawableIds.tab_ic_colorfont, StringIds.photo_editor_colorfont));
        list.add(new TabDefinition(5, DrawableIds.ic_sticker_signature, StringIds.enjoy_signature));
        list.add(new TabDefinition(6, DrawableIds.ic_secondmenu_facemask, StringIds.photo_editor_skycolor));
        return list;
    }

    @Override
    public List getToolSetF()
    {
        // Returns a fresh copy of getToolSetO's entries.
        return getToolSetO();
    }

    @Override
    public List getToolSetH()
    {
        // Returns a fresh copy of getToolSetO's entries.
        return getToolSetO();
    }

    /**
     * Same two label-only entries, numbered 1 and 2, as getPanelB, getToolSetR and getToolSetM.
     */
    @Override
    public List getToolSetI()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, 0, StringIds.music_toolbar_music));
        list.add(new TabDefinition(2, 0, StringIds.activity_item_gallery));
        return list;
    }

    /**
     * Same content as getToolSetI. Each list is built separately, so editing one does not change
     * the other.
     */
    @Override
    public List getToolSetR()
    {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, 0, StringIds.music_toolbar_music));
        list.add(new TabDefinition(2, 0, StringIds.activity_item_gallery));
        return list;
    }
}

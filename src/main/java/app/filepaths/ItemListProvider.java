/*
 * Supplies the fixed tab definitions for the collage tool catalog: each list method builds and
 * returns a new list of TabDefinition entries, each pairing a number with an icon and a title
 * resource, in the order they are added, and hasExtraTools reports false. Nothing is cached or
 * shared between calls, so a caller may change a returned list freely.
 */
package app.filepaths;

import app.collage.CollageToolCatalog;

import app.resources.ResourceIds;
import app.resources.ResourceIds3;

import app.config.TabDefinition;

import java.util.ArrayList;
import java.util.List;

public class ItemListProvider extends CollageToolCatalog {

    /**
     * Five entries. The numbers 1, 3, 101, 6 and 8 are not positions, so callers must read the
     * number from each entry rather than use its index.
     */
    @Override
    public List getPanelA() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(1, ResourceIds.albumMenuIcon1, ResourceIds3.albumMenuTitle1));
        list.add(new TabDefinition(3, ResourceIds.albumMenuIcon2, ResourceIds3.albumMenuTitle2));
        list.add(new TabDefinition(101, ResourceIds.albumMenuIcon3, ResourceIds3.albumMenuTitle3));
        list.add(new TabDefinition(6, ResourceIds.albumMenuIcon4, ResourceIds3.albumMenuTitle4));
        list.add(new TabDefinition(8, ResourceIds.albumMenuIcon5, ResourceIds3.albumMenuTitle5));
        return list;
    }

    /**
     * Two entries numbered 0 and 1; entry 1 reuses the first album icon and title from getPanelA.
     */
    @Override
    public List getToolSetJ() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, ResourceIds.barMenuIcon1, ResourceIds3.barMenuTitle1));
        list.add(new TabDefinition(1, ResourceIds.albumMenuIcon1, ResourceIds3.albumMenuTitle1));
        return list;
    }

    /**
     * Three edit entries numbered 0 to 2 in order, so here the number matches the index.
     */
    @Override
    public List getToolSetG() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, ResourceIds.editMenuIcon1, ResourceIds3.editMenuTitle1));
        list.add(new TabDefinition(1, ResourceIds.editMenuIcon2, ResourceIds3.editMenuTitle2));
        list.add(new TabDefinition(2, ResourceIds.editMenuIcon3, ResourceIds3.editMenuTitle3));
        return list;
    }

    /**
     * All three entries pass 0 as the icon argument, so only the titles are set; the third title
     * comes from the share set.
     */
    @Override
    public List getToolSetA() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0, ResourceIds3.barMenuTitle1));
        list.add(new TabDefinition(1, 0, ResourceIds3.albumMenuTitle1));
        list.add(new TabDefinition(2, 0, ResourceIds3.shareMenuTitle3));
        return list;
    }

    /**
     * Seven entries mixing more-menu and album resources. The same icon and title pair can carry a
     * different number than elsewhere: albumMenuIcon4 is 4 here but 6 in getPanelA.
     */
    @Override
    public List getToolSetN() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(3, ResourceIds.moreMenuIcon1, ResourceIds3.moreMenuTitle1));
        list.add(new TabDefinition(101, ResourceIds.albumMenuIcon3, ResourceIds3.albumMenuTitle3));
        list.add(new TabDefinition(9, ResourceIds.moreMenuIcon3, ResourceIds3.moreMenuTitle3));
        list.add(new TabDefinition(10, ResourceIds.moreMenuIcon4, ResourceIds3.moreMenuTitle4));
        list.add(new TabDefinition(4, ResourceIds.albumMenuIcon4, ResourceIds3.albumMenuTitle4));
        list.add(new TabDefinition(2, ResourceIds.moreMenuIcon6, ResourceIds3.moreMenuTitle6));
        list.add(new TabDefinition(16, ResourceIds.moreMenuIcon7, ResourceIds3.moreMenuTitle7));
        return list;
    }

    /**
     * As in getToolSetA, both entries pass 0 as the icon argument.
     */
    @Override
    public List getToolSetK() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, 0, ResourceIds3.filterMenuTitle1));
        list.add(new TabDefinition(1, 0, ResourceIds3.albumMenuTitle3));
        return list;
    }

    /**
     * Reuses all five album icon and title pairs from getPanelA in a different order and mostly
     * with other numbers: albumMenuIcon2 is 4 here against 3 there, and albumMenuIcon5 is 9
     * against 8.
     */
    @Override
    public List getToolSetP() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(101, ResourceIds.albumMenuIcon3, ResourceIds3.albumMenuTitle3));
        list.add(new TabDefinition(1, ResourceIds.albumMenuIcon1, ResourceIds3.albumMenuTitle1));
        list.add(new TabDefinition(4, ResourceIds.albumMenuIcon2, ResourceIds3.albumMenuTitle2));
        list.add(new TabDefinition(7, ResourceIds.albumMenuIcon4, ResourceIds3.albumMenuTitle4));
        list.add(new TabDefinition(9, ResourceIds.albumMenuIcon5, ResourceIds3.albumMenuTitle5));
        return list;
    }

    @Override
    public boolean hasExtraTools() {
        return false;
    }

    /**
     * Eight entries. 101 takes the second slot, where 1 would fall in the otherwise rising 0 to 7
     * numbering, and several icons come from the more-menu and album sets.
     */
    @Override
    public List getToolSetS() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, ResourceIds.trashMenuIcon1, ResourceIds3.trashMenuTitle1));
        list.add(new TabDefinition(101, ResourceIds.albumMenuIcon3, ResourceIds3.albumMenuTitle3));
        list.add(new TabDefinition(2, ResourceIds.moreMenuIcon4, ResourceIds3.moreMenuTitle4));
        list.add(new TabDefinition(3, ResourceIds.moreMenuIcon1, ResourceIds3.moreMenuTitle1));
        list.add(new TabDefinition(4, ResourceIds.trashMenuIcon5, ResourceIds3.trashMenuTitle5));
        list.add(new TabDefinition(5, ResourceIds.trashMenuIcon6, ResourceIds3.trashMenuTitle6));
        list.add(new TabDefinition(6, ResourceIds.trashMenuIcon7, ResourceIds3.trashMenuTitle7));
        list.add(new TabDefinition(7, ResourceIds.trashMenuIcon8, ResourceIds3.trashMenuTitle8));
        return list;
    }

    /**
     * Thirteen entries numbered 0 to 11 plus 101, which sits third. From that point index and
     * number differ by one, so number 9 is at index 10.
     */
    @Override
    public List getToolSetV() {
        List<TabDefinition> list = new ArrayList<>();
        list.add(new TabDefinition(0, ResourceIds.detailMenuIcon1, ResourceIds3.detailMenuTitle1));
        list.add(new TabDefinition(1, ResourceIds.trashMenuIcon5, ResourceIds3.trashMenuTitle5));
        list.add(new TabDefinition(101, ResourceIds.albumMenuIcon3, ResourceIds3.albumMenuTitle3));
        list.add(new TabDefinition(2, ResourceIds.moreMenuIcon4, ResourceIds3.moreMenuTitle4));
        list.add(new TabDefinition(3, ResourceIds.trashMenuIcon6, ResourceIds3.trashMenuTitle6));
        list.add(new TabDefinition(4, ResourceIds.trashMenuIcon7, ResourceIds3.trashMenuTitle7));
        list.add(new TabDefinition(5, ResourceIds.detailMenuIcon7, ResourceIds3.detailMenuTitle7));
        list.add(new TabDefinition(6, ResourceIds.detailMenuIcon8, ResourceIds3.detailMenuTitle8));
        list.add(new TabDefinition(7, ResourceIds.detailMenuIcon9, ResourceIds3.detailMenuTitle9));
        list.add(new TabDefinition(8, ResourceIds.detailMenuIcon10, ResourceIds3.detailMenuTitle10));
        list.add(new TabDefinition(9, ResourceIds.moreMenuIcon1, ResourceIds3.moreMenuTitle1));
        list.add(new TabDefinition(10, ResourceIds.trashMenuIcon8, ResourceIds3.trashMenuTitle8));
        list.add(new TabDefinition(11, ResourceIds.detailMenuIcon13, ResourceIds3.detailMenuTitle13));
        return list;
    }
}

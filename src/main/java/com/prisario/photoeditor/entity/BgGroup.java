package com.prisario.photoeditor.entity;

/**
 * A tab of the background picker: a built-in group (negative resources index, with its icon and
 * name resources) or a group of downloadable backgrounds (index 0, 1, ... and its bean).
 */
public class BgGroup {
    private final int resourcesIndex;
    private final int iconId;
    private final int nameId;
    private final ResourceBean.GroupBean groupBean;

    public BgGroup(int resourcesIndex, int iconId, int nameId) {
        this.resourcesIndex = resourcesIndex;
        this.iconId = iconId;
        this.nameId = nameId;
        this.groupBean = null;
    }

    public BgGroup(int resourcesIndex, ResourceBean.GroupBean groupBean) {
        this.resourcesIndex = resourcesIndex;
        this.iconId = 0;
        this.nameId = 0;
        this.groupBean = groupBean;
    }

    public int getResourcesIndex() {
        return resourcesIndex;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }

    public ResourceBean.GroupBean getGroupBean() {
        return groupBean;
    }
}

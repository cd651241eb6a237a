// Stand-in for the maker's app-wall (gift/promo) library (not served); it has no gifts to show.
package com.prisario.appwall;

/**
 * One promoted app: its name, title, package, icon URL and whether it is on the phone.
 */
public class GiftEntity {

    private String name;
    private String title;
    private String packageName;
    private String iconUrl;
    private boolean installed;
    private boolean isNew;
    private boolean hot;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isHot() {
        return hot;
    }
}

/*
 * Binds one gift entry to sub-views already inside an AppWallLayout, looking them up by id rather
 * than inflating anything. The constructor finds the views and calls setGift(null) so the defaults
 * from AnimParams show first. setGift then fills the thumbnail, title, name and badge, and
 * onItemClick acts on the current gift.
 */
package appwall.anim;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import app.promo.PromoManager;

import o4.ImageBinder;

import w4.GiftFlags;

import app.res.BadgeDrawables;
import app.ids.ViewIds;

public class AppWallHolder {

    private final AnimParams params;
    private final AppWallLayout parent;
    private ImageView thumbView, badgeView;
    private TextView titleView, nameView;
    private GiftEntity gift;

    public AppWallHolder(AppWallLayout parent, AnimParams params) {
        this.parent = parent;
        this.params = params;
        findViews();
        setGift(null);
    }

    /**
     * Ids are searched across the whole AppWallLayout, and the first match found is used. A
     * missing id leaves its field null, and its bind step is skipped.
     */
    private void findViews() {
        thumbView = parent.findViewById(ViewIds.thumb);
        titleView = parent.findViewById(ViewIds.title);
        nameView = parent.findViewById(ViewIds.name);
        badgeView = parent.findViewById(ViewIds.badge);
    }

    private void bindThumb() {
        if (thumbView != null) {
            ImageBinder.bindImage(thumbView,
                    gift == null ? null : gift.getIconUrl(),
                    params.getDefaultIcon());
        }
    }

    private void bindName() {
        if (nameView != null) {
            nameView.setText(gift == null ? params.getDefaultName() : gift.getName());
        }
    }

    private void bindTitle() {
        if (titleView != null) {
            titleView.setText(gift == null ? params.getDefaultTitle() : gift.getTitle());
        }
    }

    private void bindBadge() {
        if (badgeView != null) {
            if (gift != null) {
                boolean[] flags = GiftFlags.getStatusFlags(gift);
                // The new badge takes precedence over the hot badge when both flags are set;
                // neither flag hides the badge.
                if (flags[0]) {
                    badgeView.setImageResource(BadgeDrawables.badgeNew);
                    badgeView.setVisibility(View.VISIBLE);
                } else if (flags[1]) {
                    badgeView.setImageResource(BadgeDrawables.badgeHot);
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    public GiftEntity getGift() {
        return gift;
    }

    //执行默认的动作
    public void onItemClick() {
        // GiftActivity opens even with no gift bound; the click is reported only when a gift is
        // present.
        Context context = parent.getContext();
        GiftEntity gift = this.gift;
        GiftActivity.open(context,0);
        if(gift == null) return;
        PromoManager.getInstance().onGiftClick(gift);
    }

    public void setGift(GiftEntity gift) {
        // Rebinding is skipped only for the same non-null object, so setGift(null) always resets
        // the views to the defaults.
        if (gift != null && this.gift == gift) {
            return;
        }
        this.gift = gift;
        bindThumb();
        bindTitle();
        bindName();
        bindBadge();
    }
}

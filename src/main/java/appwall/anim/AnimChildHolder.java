/*
 * Binds one gift entry to a child view that it inflates into a shared parent ViewGroup, and turns
 * tap action bits into gift actions. The constructor inflates the child and caches its optional
 * sub-views. It then calls setGift(null) so the placeholder text and icon from AnimParams show
 * until a gift arrives. Each later setGift rebinds the thumbnail, title, name and badge, and
 * handleAction reads whatever gift is current.
 */
package appwall.anim;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import app.promo.PromoManager;

import ui.gift.GiftDisplayDialog;

import o4.ImageBinder;

import w4.DebugConfig;
import w4.GiftFlags;

import app.res.BadgeDrawables;
import app.ids.ViewIds;

public class AnimChildHolder {

    private final AnimParams params;
    private final ViewGroup parent;
    private View itemView;
    private ImageView thumbView, badgeView;
    private TextView titleView, nameView;
    private GiftEntity gift;
    private int position;

    public AnimChildHolder(ViewGroup parent, AnimParams params) {
        this.parent = parent;
        this.params = params;
        inflateChild();
        setGift(null);
    }

    /**
     * View.inflate with a root attaches the new child to parent and returns the parent, so the
     * child is read back as the last child. position keeps that index as it was at inflation and
     * is never updated later.
     */
    private void inflateChild() {
        View.inflate(parent.getContext(), params.getLayoutId(), parent);
        this.position = parent.getChildCount() - 1;
        itemView = parent.getChildAt(position);
        // Any of these lookups yields null when the layout lacks that id; every bind method checks
        // for null and skips the missing view.
        thumbView = itemView.findViewById(ViewIds.thumb);
        titleView = itemView.findViewById(ViewIds.title);
        nameView = itemView.findViewById(ViewIds.name);
        badgeView = itemView.findViewById(ViewIds.badge);
        if (DebugConfig.isEnabled()) {
            Log.e("AnimChildHolder", "createChildView:" + parent.getChildCount());
        }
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
                // flags[0] is tested first, so the new badge wins when both flags are set; a gift
                // with neither flag hides the badge.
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

    public int getPosition() {
        return position;
    }

    /**
     * action is a bit set: 1 marks the gift read and shows its dialog, 2 opens GiftActivity, and 4
     * reports a gift click; bits 1 and 4 only act when a gift is bound. For example, 5 with a gift
     * does both the dialog and the click report. 5 with no gift handles nothing and falls to the
     * default below.
     */
    public void handleAction(int action) {
        Context context = parent.getContext();
        GiftEntity gift = this.gift;
        boolean handled = false;
        if ((action & 1) == 1 && gift != null) {
            PromoManager.getInstance().getGiftManager().setGiftRead(gift, true);
            GiftDisplayDialog.showGift(context, gift, null);
            handled = true;
        }
        if ((action & 2) == 2) {
            GiftActivity.open(context,0);
            handled = true;
        }
        if ((action & 4) == 4 && gift != null) {
            PromoManager.getInstance().onGiftClick(gift);
            handled = true;
        }
        //执行默认操作
        if (!handled) {
            GiftActivity.open(context,0);
        }
    }

    public void setGift(GiftEntity gift) {
        if (DebugConfig.isEnabled()) {
            Log.e("AnimChildHolder", "setGiftEntity:" + getPosition() + " title:" + (gift == null ? "null" : gift.getTitle()));
        }
        // The same non-null gift object returns early without rebinding, but null always rebinds,
        // restoring the defaults.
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

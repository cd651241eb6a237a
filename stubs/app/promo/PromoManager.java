// Stand-in for the maker's promo SDK (not served): it has no gifts to offer, shows no promotion
// and hands control straight back.
package app.promo;

import android.app.Activity;
import android.content.Context;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The promo SDK's entry: its settings, the list of promoted apps ("gifts") and their dialogs. The
 * stand-in is never given a gift list, so no gift is selected, counted or shown.
 */
public class PromoManager {
    private static final PromoManager INSTANCE = new PromoManager();

    /** Picks one gift of the list, or null. */
    public interface GiftSelector {
        GiftEntity select(List<GiftEntity> gifts);
    }

    /** The promoted apps. */
    public static class GiftSource {
        private final List<GiftEntity> gifts = new ArrayList<>();

        public GiftEntity selectGift(GiftSelector selector) {
            return gifts.isEmpty() ? null : selector.select(Collections.unmodifiableList(gifts));
        }
    }

    /** Which gifts the user has seen. */
    public static class GiftManager {
        public void setGiftRead(GiftEntity gift, boolean read) {
        }
    }

    /** The SDK's switches. */
    public static class Settings {
        private boolean giftEnabled;

        public boolean isGiftEnabled() {
            return giftEnabled;
        }
    }

    private final GiftSource giftSource = new GiftSource();
    private final GiftManager giftManager = new GiftManager();
    private final Settings settings = new Settings();
    private PromoConfig config = new PromoConfig();

    public static PromoManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PromoConfig config) {
        this.config = config;
        settings.giftEnabled = false;
    }

    public PromoConfig getConfig() {
        return config;
    }

    public Settings getSettings() {
        return settings;
    }

    public GiftSource getGiftSource() {
        return giftSource;
    }

    public GiftManager getGiftManager() {
        return giftManager;
    }

    /** Number of new gifts to show as a badge. */
    public int getCount() {
        return 0;
    }

    /** Listeners are told when the gift list changes; it never does here. */
    public void addListener(Object listener) {
    }

    public void removeListener(Object listener) {
    }

    public void showPromoDialog(Activity activity) {
    }

    /** Opens the gift wall; there is none here. */
    public void open(Activity activity) {
    }

    public void onGiftClick(GiftEntity gift) {
    }
}

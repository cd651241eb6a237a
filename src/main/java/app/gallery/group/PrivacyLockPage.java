/*
 * Hosts the privacy lock screen: a LockView whose authentication callbacks switch the
 * PrivacyActivity between its views. While shown, the page is registered on the event bus and on
 * the shared CountdownManager. Countdown ticks update the lock view, and lock, setup and password
 * events switch the activity's view. hide undoes both registrations and pauses the lock view. The
 * activity must be a PrivacyActivity for the casts in the callbacks.
 */
package app.gallery.group;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import app.core.CountdownManager;
import event.EventBus;
import event.ConfigurationEvent;
import event.PasswordResetEvent;
import event.ActivityResumeEvent;
import app.fingerprint.AuthLifecycleListener;
import menu.DataItem;
import event.LockPrivateEvent;
import event.FirstSetupCancelEvent;
import app.dialog.SecurityModeView;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIdsGroupG;
import util.AppContext;
import util.ScreenUtils;

import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SetEmailActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.view.lock.LockView;

import java.util.ArrayList;
import java.util.List;

import event.Subscribe;

public class PrivacyLockPage extends AddGroupFragment implements AuthLifecycleListener, CountdownManager.TickListener {
    private LockView lockView;

    public PrivacyLockPage(BaseGalleryActivity activity) {
        super(activity);
        this.initView();
    }

    private void initView() {
        // The countdown listener and event bus registration both follow show and hide.
        this.rootView = this.activity.getLayoutInflater().inflate(ResourceIdsGroupG.privacy_lock_page, null);
        this.lockView = (LockView) this.rootView.findViewById(ResourceIds2.lock_view);
        this.lockView.setListener(this);
    }

    public void refreshLockView() {
        if (this.lockView != null) {
            // Posting runs resume later from the view's message queue rather than inline.
            this.lockView.post(()-> PrivacyLockPage.this.lockView.resume());
        }
    }

    public void resetLockView() {
        if (this.lockView != null) {
            this.lockView.pause();
        }
    }

    @Override
    public void onCountdownTick(long millis) {
        // Exceptions from updating the view are caught here, so they do not propagate back to the
        // countdown manager that delivers the tick.
        try {
            if (this.lockView != null) {
                this.lockView.updateCountdown(millis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountdownFinished() {
        this.lockView.refresh();
        CountdownManager.getInstance().stop();
    }

    @Override
    public void onAuthStopped() {
        // Authentication stopping opens the first-time email setup, and the lock view refreshes
        // 500 ms later.
        SetEmailActivity.startForFirst(this.activity);

        this.lockView.postDelayed(() -> {
            PrivacyLockPage.this.lockView.refresh();
                }, 500);
    }

    @Override
    public void onAuthStarted() {
        // Pauses the lock view before the activity switches its view mode.
        this.resetLockView();
        ((PrivacyActivity) this.activity).toggleViewMode();
    }

    @Override
    public boolean onBackPressed() {
        // Back is never consumed by the lock page.
        return false;
    }

    @Override
    public void show(ViewGroup viewGroup) {
        EventBus.getInstance().register(this);
        CountdownManager.getInstance().addListener(this);
        super.show(viewGroup);
        // The lock view resumes only when this activity is the top one, so a lock page shown
        // behind another activity stays paused.
        if (this.activity == AppContext.getInstance().getTopActivity()) {
            this.refreshLockView();
        }
    }

    @Override
    public void hide() {
        EventBus.getInstance().unregister(this);
        CountdownManager.getInstance().removeListener(this);
        // Pausing here pairs with the resume in show.
        this.resetLockView();
        super.hide();
    }

    @Override
    public List<DataItem> createMoreItems() {
        List<DataItem> items = new ArrayList();
        items.add(DataItem.create(ResourceIds.lock_menu_first_icon, ResourceIds3.lock_menu_first_title));
        items.add(DataItem.create(ResourceIds.lock_menu_second_icon, ResourceIds3.lock_menu_second_title));
        return items;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onMenuClick(DataItem item, View view) {
        // Only the first menu entry has an action; a click on the second entry does nothing in
        // this method.
        if (item.getId() == ResourceIds3.lock_menu_first_title) {
            new SecurityModeView(this.activity).show();
        }
    }

    @Subscribe
    public void onFirstSetupFinished(FirstSetupCancelEvent message) {
        ((PrivacyActivity) this.activity).toggleViewMode();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent message) {
        ((PrivacyActivity) this.activity).resetView();
    }

    @Subscribe
    public void onPasswordReset(PasswordResetEvent message) {
        ((PrivacyActivity) this.activity).toggleViewMode();
    }

    @Subscribe
    public void onResume(ActivityResumeEvent message) {
        if (this.lockView != null) {
            // On resume the orientation is read from the screen, while configuration changes take
            // it from the event's Configuration.
            this.lockView.setLandscape(ScreenUtils.isLandscape(this.activity));
        }

    }

    @Subscribe
    public void onConfigChange(ConfigurationEvent message) {
        if (this.lockView != null) {
            this.lockView.setLandscape(message.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
}

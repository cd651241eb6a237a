/*
 * Shows a full-screen pager over a list of media items, with top and bottom panels, an action bar,
 * an info area and a slideshow mode. Each of the three public show methods calls init, which looks
 * up views (initViews), builds the pager adapter (initAdapter) and makes the layout visible and
 * subscribes it to the event bus (show2); close undoes this. The entities list and currentIndex
 * are shared by the page callback, the click and menu handlers and the event-bus subscribers,
 * which edit the list and then notify the adapter and reposition the pager. A main-thread handler
 * runs the auto-slideshow task; touches and regained focus restart its countdown, and lost focus
 * or an open popup cancels it. ignoreFocusChange is set before actions that open another window,
 * so the next focus loss decides whether the panels stay visible.
 */
package com.prisario.gallery.module.preview;

import app.core.AppPrefs;
import app.core.BrightnessUtil;
import app.core.DateFormatter;
import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.core.ImageActions;
import app.core.TimeFormatUtil;
import app.core.ViewUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import action.ActionOptions;

import gallery.adapter.PreviewPagerAdapter;

import anim.PreviewSlideHelper;

import app.base.BaseDialog;

import app.listener.ImageRotateListener;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.AddressInfo;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import database.MediaDatabase;

import app.dialog.ImageDetailDialog;
import app.dialog.PreviewDialog;
import app.dialog.RateDialog;
import app.dialog.SettingEntryDialog;
import app.dialog.TextInputDialog;

import drawable.LoadingDrawable;

import event.ActionEvent;
import event.CancelLockEvent;
import event.DataDeleteEvent;
import event.DataInsertEvent;
import event.EditDataSyncEvent;
import event.EditInsertEvent;
import event.EventBus;
import event.ExitAlbumEvent;
import event.ImageInfoChangeEvent;
import event.LockPrivateEvent;
import event.PreviewRefreshEvent;
import event.PreviewReloadEvent;
import event.PrivacyChangeEvent;
import event.RefreshEvent;
import event.SearchInsertEvent;

import favorite.FavoriteManager;

import feedback.ClickFeedback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;
import app.util.FileUtils;
import util.KeyboardUtils;
import util.ToastUtils;
import lib.VersionUtils;
import lib.WindowInsetsUtils;
import util.SystemBarUtils;

import menu.BottomMenuPopup;
import menu.DataItem;
import menu.DataSource;
import menu.ImagePopupMenu;
import menu.ListPopup;

import event.Subscribe;

import pending.PendingPathHolder;

import permission.StoragePermissionHelper;

import media.MediaIndexer;

import res.R;

import app.rotate.MediaRotator;

import app.theme.ThemeManager;

import slide.SlideShowHelper;

import app.storage.PathPermissionHelper;

import download.SubtitleDownloadEvent;

import app.filepaths.GlobalSwitches;
import app.filepaths.SelectionManager2;

import util.BackgroundExecutor;

import app.theme.ColorTheme;


public class PreviewLayout extends FrameLayout implements View.OnClickListener, ListPopup.SelectListener, PreviewSlideHelper.Listener, SlideUpLayout.Callback
{
    /**
     * Used only to post and cancel autoSlideTask, so every start and cancel of the auto-slideshow
     * countdown goes through this one main-thread queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Window in milliseconds for isFastClick: a call less than 500 ms after the last accepted one
     * counts as a fast repeat.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * 各区域的可见性
     * isShowing           preview是否显示
     * slideshowControls   非幻灯片播放模式此view为GONE
     * bottomBar           在隐私空间时始终为GONE
     */
    private BasePreviewActivity activity;
    /**
     * Built again on every initAdapter call and null before the first show; onPreviewRefresh and
     * the RefreshEvent handler check it for null before use.
     */
    private PreviewPagerAdapter adapter;
    private ViewPager2 viewPager;
    private SlideUpLayout slideUpLayout;
    private ViewGroup infoContainer;
    private ViewGroup controlsLayout;
    private ViewGroup bottomBar;
    private LinearLayout layoutContainer;
    private View topPanel;
    private View bottomPanel;
    private View bottomMenu;
    private View slideshowControls;
    private View slideshowBar;
    private View loadingOverlay;
    private LoadingDrawable loadingDrawable;
    private TextView nameText;
    private TextView sizeText;
    private TextView dateText;
    private TextView pathText;
    private ImageView favoriteButton;
    private ImageView rotateButton;
    private ImageView editButton;
    private View menuButton;
    private ImageView favoriteIcon;

    /**
     * Album the preview was opened from; showWithListener passes null, and several event handlers
     * take different branches when it is null.
     */
    private GroupEntity group;
    /**
     * Items shown by the pager, in page order; it is handed to the adapter, and handlers that
     * change it call notifyDataSetChanged afterwards so the pages match.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Slideshow driver, created lazily by initSlideTouch and set back to null by close, so the
     * next slideshow after a new show builds a fresh one.
     */
    private SlideShowHelper lockHelper;
    /**
     * Created once in init and kept across shows; show2 animates in with it and close uses it to
     * animate the dismissal.
     */
    private PreviewSlideHelper slideHelper;
    private ImageDetailDialog detailDialog;
    private ListPopup popup;
    private MediaRotator rotator;
    private SelectionManager2 selectionManager;

    /**
     * Index into entities of the page being shown; getPagerEntity and PageChangeListener copy it
     * from the pager, and the event handlers set it before moving the pager.
     */
    private int currentIndex;
    /**
     * Stays 15 unless keepScreenOn reads the system screen-off timeout, in milliseconds, into it;
     * scheduleAutoSlide never waits longer than this.
     */
    private int screenOffTimeout = 15;
    /**
     * Taken from the first entity's isEncrypted in initAdapter; when true the bottom bar,
     * favorite, rotate and edit buttons are hidden and auto-slideshow is not scheduled.
     */
    private boolean isPrivate;
    private boolean fromSearch;
    /**
     * Taken from the first entity's isPrivacy in initAdapter; the lock events and the delete
     * handling of onDataChange depend on it.
     */
    private boolean isPrivacyAlbum;
    /**
     * True from init until hide; init returns early while it is set, and it also stops the address
     * loader and the auto-slideshow task.
     */
    private boolean isShowing;
    private boolean isLandscape;
    /**
     * Read once per show from the auto-play preference; playVideoIfNeeded opens the player for a
     * video page only when it is set.
     */
    private boolean videoAutoPlay;
    /**
     * Last applied left and right system insets; the controls' padding is reset only when a new
     * inset pair differs from these.
     */
    private int leftInset;
    private int rightInset;
    /**
     * Reset to false in show2 and set to true once autoSlideTask has started a slideshow or the
     * slideshow overlay is shown, so the auto task starts at most one slideshow per show.
     */
    private boolean slideshowPaused;
    /**
     * Created on the first initAdapter call and reused; it is unregistered before each new adapter
     * is set so it is never registered twice.
     */
    private PageChangeListener pageChangeListener;
    /**
     * Set just before actions that open a dialog or another screen; the next focus loss in
     * onWindowFocusChanged reads and clears it.
     */
    private boolean ignoreFocusChange;
    /**
     * Spacer views padded by the window insets in the constructor; updateSystemBarsVisibility
     * hides them in landscape.
     */
    private View topInsetView;
    private View bottomInsetView;

    public PreviewLayout(Context context)
    {
        this(context, null);
    }

    public PreviewLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this view; only the two inset spacers are looked up here, all
        // other views are found on the first show in initViews.
        inflate(getContext(), R.layout.preview_layout, this);
        topInsetView = findViewById(R.id.preview_top_inset);
        bottomInsetView = findViewById(R.id.preview_bottom_inset);
        WindowInsetsUtils.applyWindowInsets(topInsetView);
        WindowInsetsUtils.applyWindowInsets(bottomInsetView);
    }

    /** Refresh current entity info and button states */
    private void refreshCurrentInfo()
    {
        // With no entities getPagerEntity would hand back an empty placeholder, so nothing is
        // refreshed.
        if (entities.isEmpty())
            return;
        ImageEntity entity = getPagerEntity();
        nameText.setText(FileUtils.getFileName(entity.getPath()));
        // A taken date of 0 means none is known: both text fields are cleared; otherwise sizeText
        // gets the formatted date and dateText the formatted time of the same timestamp.
        if (entity.getDateTaken() != 0)
        {
            sizeText.setText(new DateFormatter(activity).formatTimestamp(entity.getDateTaken(), false));
            dateText.setText(TimeFormatUtil.formatTime(entity.getDateTaken()));
        }
        else
        {
            sizeText.setText("");
            dateText.setText("");
        }
        if (!TextUtils.isEmpty(entity.getAddress()))
        {
            // Adds a space after every comma not already followed by whitespace, so "Paris,France,
            // EU" becomes "Paris, France, EU".
            String address = entity.getAddress().replaceAll(",(?!\\s)", ", ");
            pathText.setText(address);
        }
        else
        {
            pathText.setText("");
        }
        favoriteButton.setSelected(entity.isFavorite());
        // In selection mode the check icon mirrors whether the manager already holds the current
        // entity.
        if (selectionManager != null)
        {
            boolean isSelected = selectionManager.isSelected(entity);
            favoriteIcon.setSelected(isSelected);
        }
        // Cut is shown only for entities that are neither images nor privacy items; wallpaper only
        // for images that are not SVG.
        bottomBar.findViewById(R.id.preview_popup_cut).setVisibility((entity.isImage() || entity.isPrivacy()) ? GONE : VISIBLE);
        bottomBar.findViewById(R.id.preview_popup_wallpaper).setVisibility((!entity.isImage() || ImageFileUtils.isSvgEntity(entity)) ? GONE : VISIBLE);
        // Rotate needs an image that is not SVG, outside selection mode and outside an encrypted
        // list; this is re-evaluated on every page change, so it overrides the visibility that
        // initAdapter set.
        boolean supportRotate = !isPrivate && selectionManager == null &&
                entity.isImage() && !ImageFileUtils.isSvgEntity(entity);
        rotateButton.setVisibility(supportRotate ? VISIBLE : GONE);
        // Favorite is hidden for encrypted lists, in selection mode and for privacy entities,
        // again per page.
        favoriteButton.setVisibility((isPrivate || selectionManager != null || entity.isPrivacy()) ? GONE : VISIBLE);
    }

    private void updateDetailVisibility()
    {
        // Exactly one of the file name and the bottom menu is visible, chosen by the
        // display-file-name preference.
        if (AppPrefs.getInstance().isDisplayFileName())
        {
            nameText.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
        }
        else
        {
            nameText.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }

    private void updateSystemBarsVisibility()
    {
        if (topInsetView == null)
            return;

        // In landscape both inset spacers are removed so the content reaches the screen edges; in
        // portrait they take up the system bar space.
        if (isLandscape)
        {
            topInsetView.setVisibility(View.GONE);
            bottomInsetView.setVisibility(View.GONE);
        }
        else
        {
            topInsetView.setVisibility(View.VISIBLE);
            bottomInsetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A batch of more than 50 items closes the preview and returns false, so callers skip their
     * incremental update: 51 items close it, 50 pass.
     */
    private boolean isWithinLimit(int size)
    {
        if (size > 50)
        {
            close();
            return false;
        }
        return true;
    }

    /**
     * Creates the rotator on first use, so the adapter's rotate callbacks can use it right after
     * this returns; returns the entity at currentIndex without reading the pager, or null when the
     * index is out of range.
     */
    private ImageEntity getCurrentEntity()
    {
        if (rotator == null)
        {
            rotator = new MediaRotator(this.activity);
        }
        if (currentIndex >= 0 && currentIndex < entities.size())
        {
            return entities.get(currentIndex);
        }
        return null;
    }

    /**
     * Does nothing while the slideshow overlay is visible; the bottom bar becomes INVISIBLE,
     * keeping its space, except in selection mode where initAdapter has made it GONE.
     */
    private void hideControls()
    {
        if (slideshowControls != null && slideshowControls.getVisibility() == View.VISIBLE)
            return;

        if (selectionManager == null)
        {
            bottomBar.setVisibility(INVISIBLE);
        }
        controlsLayout.setVisibility(GONE);
        activity.setFullScreen(true);
    }

    /**
     * An empty list closes the preview at once, since there is no page to show.
     */
    private void initAdapter()
    {
        if (entities == null || entities.isEmpty())
        {
            close();
            return;
        }

        videoAutoPlay = AppPrefs.getInstance().isAutoPlayVideo();
        keepScreenOn();
        // Rotate and release requests from a page go to the shared rotator for the entity at
        // currentIndex; getCurrentEntity creates the rotator, so it exists whenever it is called
        // here.
        adapter = new PreviewPagerAdapter(activity, entities, new ImageRotateListener()
        {
            @Override
            public void onRotateRequested(int degrees)
            {
                ImageEntity current = getCurrentEntity();
                if (current != null)
                {
                    rotator.rotate(current, degrees);
                }
            }

            @Override
            public void onReleaseRequested()
            {
                if (getCurrentEntity() != null)
                {
                    rotator.release();
                }
            }
        });
        // The callback of an earlier show is taken off while the pager is reset, so it is told
        // of page changes once, and not of this reset.
        if (pageChangeListener != null)
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        viewPager.setAdapter(adapter);
        // Jumps straight to the starting index without a scroll animation; the index comes from
        // init.
        viewPager.setCurrentItem(currentIndex, false);
        if (pageChangeListener == null)
            pageChangeListener = new PageChangeListener(this);
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        // The privacy and encryption flags come from the first entity only, so the whole list is
        // treated like its first item.
        if (!entities.isEmpty())
        {
            ImageEntity entity = entities.get(0);
            isPrivacyAlbum = entity.isPrivacy();
            isPrivate = entity.isEncrypted();
            // An unencrypted privacy album swaps the main button group for the private one and
            // hides favorite.
            if (isPrivacyAlbum && !isPrivate)
            {
                findViewById(R.id.preview_buttons_main).setVisibility(View.GONE);
                findViewById(R.id.preview_buttons_private).setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.preview_buttons_main).setVisibility(View.VISIBLE);
                findViewById(R.id.preview_buttons_private).setVisibility(View.GONE);
                favoriteButton.setVisibility(View.VISIBLE);
            }
        }

        // Selection mode hides every action button and shows only the selection check; otherwise
        // buttons follow isPrivate, with the menu button shown only for encrypted lists.
        if (selectionManager != null)
        {
            controlsLayout.setVisibility(VISIBLE);
            bottomBar.setVisibility(GONE);
            favoriteButton.setVisibility(GONE);
            rotateButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
            menuButton.setVisibility(GONE);
            favoriteIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            controlsLayout.setVisibility(VISIBLE);
            bottomBar.setVisibility(isPrivate ? GONE : VISIBLE);
            favoriteButton.setVisibility(isPrivate ? GONE : VISIBLE);
            rotateButton.setVisibility(isPrivate ? GONE : VISIBLE);
            editButton.setVisibility(isPrivate ? GONE : VISIBLE);
            menuButton.setVisibility(isPrivate ? VISIBLE : GONE);
            favoriteIcon.setVisibility(View.GONE);
            // Auto-play is tried only outside selection mode, for the starting page.
            playVideoIfNeeded();
        }
        // Runs after all visibilities above are set, so showControls and refreshCurrentInfo see
        // the final button layout.
        showControls();
        activity.enterFullScreen();
        refreshCurrentInfo();

        // Show a dialog when the current file cannot be read
        if (Build.VERSION.SDK_INT >= 34 && StoragePermissionHelper.hasPermissions(activity, BaseActivity.partialMediaPermissions))
        {
            // Runs 100 ms later on the pager's queue; if the layout was hidden meanwhile it is
            // closed instead, and any exception from the readability check is dropped.
            viewPager.postDelayed(() -> {
                if (getVisibility() == View.GONE)
                {
                    close();
                }
                else
                {
                    final ImageEntity entity = getPagerEntity();
                    try
                    {
                        if (!new File(entity.getPath()).canRead())
                        {
                            // Set before the dialog opens so the focus loss it causes is handled
                            // by the ignoreFocusChange branch of onWindowFocusChanged.
                            ignoreFocusChange = true;
                            new RateDialog(activity).show();
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }, 100);
        }
        // Load address info in background
        BackgroundExecutor.getInstance().execute(new EntityInfoLoader());
    }

    /** Load address info into entities */
    class EntityInfoLoader implements Runnable
    {
        @Override
        public void run()
        {
            // The database query runs on the executor thread; the map is keyed by entity id, and
            // the entities are updated on the UI thread because the pager reads them there.
            androidx.collection.LongSparseArray<AddressInfo> addressMap = MediaDatabase.getInstance().queryLocationMap();
            activity.runOnUiThread(() -> {
                for (ImageEntity imageEntity : entities)
                {
                    // Stops copying as soon as the preview has been hidden; entities with no map
                    // entry keep their current location fields.
                    if (!isShowing)
                        break;
                    AddressInfo info = addressMap.get(imageEntity.getId());
                    if (info != null)
                    {
                        imageEntity.setAdminArea(info.getAdminArea());
                        imageEntity.setCountryName(info.getCountryName());
                        imageEntity.setSubLocality(info.getSubLocality());
                        imageEntity.setLocality(info.getLocality());
                        imageEntity.setThoroughfare(info.getThoroughfare());
                        imageEntity.setAddress(info.getAddress());
                        imageEntity.setLocationName(info.getLocationName());
                        imageEntity.setSubAdminArea(info.getSubAdminArea());
                    }
                }
                // Redraws the info area so the address of the current page appears once loaded.
                refreshCurrentInfo();
            });
        }
    }

    /**
     * Builds the slideshow driver once per show; a tap on the slide layout pauses the slideshow by
     * showing its controls.
     */
    private void initSlideTouch()
    {
        if (lockHelper == null)
        {
            SlideTouchLayout slideLayout = (SlideTouchLayout) findViewById(R.id.touch_layout);
            slideLayout.setSlideListener(() -> showSlideshowControls());
            // The helper reports an entity and the pager jumps to its index; if the overlay is
            // hidden, the settings startSlideshow changed (pan, adapter control flag, navigation
            // bar) are put back first.
            lockHelper = new SlideShowHelper(activity, slideLayout, entity -> {
                currentIndex = entities.indexOf(entity);
                viewPager.setCurrentItem(currentIndex, false);
                if (slideshowControls.getVisibility() == View.GONE)
                {
                    activity.setNavigationBar(0, false);
                    slideUpLayout.setPanEnabled(true);
                    adapter.setShowControls(false);
                    adapter.notifyDataSetChanged();
                }
                showControls();
            });
        }
    }

    private void initViews()
    {
        // View lookup and listener setup happen only on the first show; the lines after this block
        // run on every show.
        if (viewPager == null)
        {
            viewPager = findViewById(R.id.preview_pager);
            ViewUtil.disableItemAnimation(viewPager);
            slideUpLayout = findViewById(R.id.preview_slide_layout);
            slideUpLayout.setListener(this);
            slideUpLayout.setScrollTargets(findViewById(R.id.preview_edit_fragment), viewPager);
            infoContainer = findViewById(R.id.preview_slide_container);
            topPanel = findViewById(R.id.top_layout);
            bottomPanel = findViewById(R.id.navigation_bar);
            slideshowControls = findViewById(R.id.slideshow_main_layout);
            slideshowBar = findViewById(R.id.slideshow_bar);
            controlsLayout = findViewById(R.id.controls_layout);
            controlsLayout.setOnClickListener(this);
            bottomBar = findViewById(R.id.bottom_bar);
            layoutContainer = findViewById(R.id.preview_list_fragment);
            slideUpLayout.addExcludedView(controlsLayout);
            slideUpLayout.addExcludedView(bottomBar);

            // Bottom bar and popup menu handlers
            favoriteIcon = findViewById(R.id.bottom_bar_button_favorite);
            favoriteIcon.setOnClickListener(this);
            menuButton = findViewById(R.id.bottom_bar_button_menu);
            menuButton.setOnClickListener(this);
            bottomMenu = findViewById(R.id.preview_bottom_menu);
            nameText = findViewById(R.id.preview_bottom_menu_name);
            sizeText = findViewById(R.id.preview_bottom_menu_size);
            dateText = findViewById(R.id.preview_bottom_menu_date);
            pathText = findViewById(R.id.preview_bottom_menu_path);
            findViewById(R.id.preview_back).setOnClickListener(this);
            findViewById(R.id.preview_menu).setOnClickListener(this);
            findViewById(R.id.re_slide).setOnClickListener(this);

            favoriteButton = findViewById(R.id.preview_popup_favorite);
            favoriteButton.setOnClickListener(this);
            rotateButton = findViewById(R.id.preview_popup_rotate);
            rotateButton.setOnClickListener(this);
            // This lambda is the listener that remains on the rotate button, as a view keeps only
            // the last one set; taps within 200 ms of the previous accepted tap are ignored, GIFs
            // are rotated 90 degrees through ImageActions and other items in place by rotateImage.
            rotateButton.setOnClickListener(v -> {
                long time = System.currentTimeMillis();
                if (Math.abs(time - lastRotateClickTime) < 200)
                    return;
                lastRotateClickTime = time;
                if (ImageFileUtils.isGifEntity(getPagerEntity()))
                {
                    ImageActions.rotate(activity, getPagerEntity(), 90);
                    return;
                }
                rotateImage(getPagerEntity());
            });
            editButton = findViewById(R.id.preview_popup_edit);
            editButton.setOnClickListener(this);
            findViewById(R.id.preview_buttons_main).setOnClickListener(this);
            findViewById(R.id.preview_buttons_private).setOnClickListener(this);
            findViewById(R.id.preview_popup_cut).setOnClickListener(this);
            findViewById(R.id.preview_popup_wallpaper).setOnClickListener(this);
            findViewById(R.id.preview_popup_move).setOnClickListener(this);
            findViewById(R.id.preview_popup_share).setOnClickListener(this);
            findViewById(R.id.preview_popup_more).setOnClickListener(this);

            // The loading overlay is optional in the layout; its animated drawable is created only
            // when the overlay exists.
            loadingOverlay = findViewById(R.id.loading_overlay);
            if (loadingOverlay != null)
            {
                loadingDrawable = new LoadingDrawable();
                loadingOverlay.findViewById(R.id.loading_image).setBackground(loadingDrawable);
            }
        }
        // On every show the overlay starts hidden, the panels follow isPrivate and the info area
        // is hidden in landscape.
        loadingOverlay.setVisibility(GONE);
        topPanel.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        bottomPanel.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        infoContainer.setVisibility(isLandscape ? GONE : View.VISIBLE);
        updateSystemBarsVisibility();
        updateDetailVisibility();
        // The address line follows the show-address preference independently of the name and menu
        // swap.
        pathText.setVisibility(AppPrefs.getInstance().isShowPicAddress() ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so the fast-click window is shared by every instance, and likewise the rotate-tap
     * time below.
     */
    private static long lastClickTime;
    private static long lastRotateClickTime;

    /**
     * Only accepted calls move the timestamp: taps at 0, 300 and 600 ms give false, true, false,
     * since 600 is 600 ms after the last accepted tap.
     */
    public static boolean isFastClick()
    {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < MIN_CLICK_DELAY_TIME)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Returns a new empty entity when the list is empty, so callers need no null check; otherwise
     * reads the pager position, clamps it into the list and stores it in currentIndex, e.g.
     * position 5 in a 3-item list gives index 2.
     */
    private ImageEntity getPagerEntity()
    {
        if (entities == null || entities.isEmpty())
        {
            return new ImageEntity();
        }
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0)
        {
            currentIndex = 0;
        }
        else if (currentIndex >= entities.size())
        {
            currentIndex = entities.size() - 1;
        }
        return entities.get(currentIndex);
    }

    /**
     * The pager's first child is its internal RecyclerView; when present, only a visible
     * ScaleImageView of the page at currentIndex is rotated, and ImageActions is used only when
     * that RecyclerView is missing.
     */
    private void rotateImage(final ImageEntity entity)
    {
        final RecyclerView rc = (RecyclerView) viewPager.getChildAt(0);
        if (rc != null)
        {
            RecyclerView.ViewHolder holder = rc.findViewHolderForAdapterPosition(currentIndex);
            if (holder instanceof PreviewPagerAdapter.PreviewViewHolder)
            {
                PreviewPagerAdapter.PreviewViewHolder finalHolder = (PreviewPagerAdapter.PreviewViewHolder) holder;
                final ScaleImageView scaleImageView = finalHolder.scaleImage;
                if (scaleImageView != null && scaleImageView.getVisibility() == View.VISIBLE)
                {
                    scaleImageView.rotate();
                }
            }
            return;
        }
        ImageActions.rotate(activity, entity, 90);
    }

    /**
     * Skipped when auto-play is off or the preview came from search; exceptions, such as an index
     * outside the list, are printed and ignored.
     */
    private void playVideoIfNeeded()
    {
        if (!videoAutoPlay || fromSearch)
            return;
        try
        {
            final ImageEntity entity = entities.get(currentIndex);
            // Also skipped while a slideshow runs, for images, and while the player reports mode
            // 2.
            if (lockHelper != null && lockHelper.isRunning() || entity.isImage() || MediaIndexer.getInstance().getPlayState().getMode() == 2)
                return;

            // The player gets the adapter's filtered list with the current entity as the start,
            // then the player screen is opened.
            MediaIndexer.getInstance().playVideo(adapter.getFilteredItems(), entity, 0);
            OldVideoPlayActivity.open(activity, entity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The system insets become the container's side margins only when the display is rotated 90 or
     * 270 degrees; otherwise both margins are reset to 0.
     */
    private void setPageMargins(int left, int right, int rotation)
    {
        if (layoutContainer != null)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutContainer.getLayoutParams();
            if (params != null)
            {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                {
                    params.leftMargin = left;
                    params.rightMargin = right;
                }
                else
                {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                }
                layoutContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Keeps the screen on only for a search slideshow or when auto-slide is enabled, and reads the
     * system timeout that caps the auto-slide delay.
     */
    private void keepScreenOn()
    {
        if (fromSearch || AppPrefs.getInstance().isAutoSlide())
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            try
            {
                // The setting is in milliseconds; if it is missing, screenOffTimeout keeps its
                // previous value.
                screenOffTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void init(BasePreviewActivity previewActivity, List<ImageEntity> list, int index, SelectionManager2 manager, GroupEntity albumEntity, boolean isFromSearch)
    {
        // A second show while one is open is ignored; hide clears isShowing to allow the next one.
        if (this.isShowing)
            return;
        this.isShowing = true;
        this.activity = previewActivity;
        entities.clear();
        entities.addAll(list);
        if (slideHelper == null)
        {
            slideHelper = new PreviewSlideHelper(activity, this);
        }
        this.currentIndex = index;
        // The activity is told about the starting entity only when the index is above 0 and inside
        // the list.
        if (index > 0 && index < entities.size())
        {
            notifyActivityShow(entities.get(index));
        }
        this.selectionManager = manager;
        this.group = albumEntity;
        this.fromSearch = isFromSearch;

        // The order matters: initAdapter uses the views found by initViews, and show2 makes the
        // layout visible and subscribes to events only after the adapter exists.
        initViews();
        initAdapter();
        show2();

        // A search preview starts the slideshow right away instead of waiting for the auto-slide
        // delay.
        if (fromSearch)
            startSlideshow();

        if (GlobalSwitches.enabled)
        {
            BasePreviewActivity.setPreviewActive(true);
        }
        activity.setNavigationBar(0xFF131416, false);
        // Pads the controls by the left and right system insets, touching the padding only when
        // they change, and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (controlsLayout != null &&
                    (insets.getSystemWindowInsetLeft() != leftInset || insets.getSystemWindowInsetRight() != rightInset))
            {
                leftInset = insets.getSystemWindowInsetLeft();
                rightInset = insets.getSystemWindowInsetRight();
                controlsLayout.setPadding(leftInset, 0, rightInset, 0);
            }
            return insets;
        });
    }

    /** Show main controls and adjust fullscreen */
    private void showControls()
    {
        // Does nothing while the slideshow overlay is shown; the bottom bar returns only outside
        // selection mode and for unencrypted lists.
        if (slideshowControls != null && slideshowControls.getVisibility() == View.VISIBLE)
            return;

        if (selectionManager == null && !isPrivate)
        {
            bottomBar.setVisibility(VISIBLE);
        }
        controlsLayout.setVisibility(VISIBLE);
        if (isLandscape)
        {
            activity.setFullScreen(true);
        }
        else
        {
            activity.clearLightStatusBar();
        }
    }

    /** Start slideshow preview */
    private void startSlideshow()
    {
        // Aborts, with the toast from hasNoVisibleEntities, when the slideshow filters leave
        // nothing to show.
        if (hasNoVisibleEntities(activity, entities))
            return;
        initSlideTouch();
        // initSlideTouch must run first because lockHelper is used right after; the helper starts
        // from the pager's current entity.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lockHelper.prepare(entities, getPagerEntity());
        lockHelper.start();
        controlsLayout.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
        // Cancels a pending auto-slide so it cannot start a second slideshow; pan is disabled and
        // the adapter is told to show its controls, then all pages redraw.
        handler.removeCallbacks(autoSlideTask);
        slideshowControls.setVisibility(GONE);
        activity.enterFullScreen();
        activity.setFullScreen(true);
        slideshowBar.setVisibility(GONE);
        slideUpLayout.setPanEnabled(false);
        adapter.setShowControls(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a slideshow only while shown, not paused and with no slideshow running, then marks
     * itself paused so it does not fire again until show2 resets the flag.
     */
    private final Runnable autoSlideTask = () -> {
        if (isShowing && !slideshowPaused && (lockHelper == null || !lockHelper.isRunning()))
        {
            startSlideshow();
            slideshowPaused = true;
        }
    };

    /**
     * Requires a visible, unencrypted, non-selection preview with auto-slide enabled; removing the
     * pending task first makes each call restart the countdown.
     */
    private void scheduleAutoSlide()
    {
        if (isShowing && !isPrivate && getVisibility() == View.VISIBLE && selectionManager == null && AppPrefs.getInstance().isAutoSlide())
        {
            handler.removeCallbacks(autoSlideTask);
            // The delay is the smaller of the configured seconds in milliseconds and
            // screenOffTimeout: 5 seconds with a 60000 ms timeout waits 5000 ms, with a 3000 ms
            // timeout it waits 3000 ms.
            int delay = GalleryConstants.autoSlideTime * 1000 > screenOffTimeout ? screenOffTimeout : GalleryConstants.autoSlideTime * 1000;
            handler.postDelayed(autoSlideTask, delay);
        }
    }

    /**
     * Returns true and shows a toast only when a filter preference is on and every item is
     * filtered out; with both filters off it returns false even for an empty list. With videos
     * excluded, a list of two videos gives true.
     */
    public boolean hasNoVisibleEntities(BasePreviewActivity previewActivity, List<ImageEntity> list)
    {
        List<ImageEntity> visible = new ArrayList<>();
        boolean onlyImages = AppPrefs.getInstance().isSlideExcludeVideo();
        boolean skipGif = AppPrefs.getInstance().isSlideExcludeGif();
        if (onlyImages || skipGif)
        {
            for (ImageEntity entity : list)
            {
                if (onlyImages && !entity.isImage() || skipGif && ImageFileUtils.isGifEntity(entity))
                    continue;
                visible.add(entity);
            }
            if (visible.isEmpty())
            {
                ToastUtils.show(previewActivity, R.string.slide_no_media);
                return true;
            }
        }
        return false;
    }

    public void toggleControls()
    {
        if (controlsLayout.getVisibility() == View.VISIBLE)
        {
            // Hides the controls only when the window has focus, so a tap while a dialog holds
            // focus leaves them visible.
            if (hasWindowFocus())
            {
                hideControls();
            }
            return;
        }
        showControls();
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public GroupEntity getGroup()
    {
        return group;
    }

    /**
     * Returns the live list itself; changes made through it bypass the adapter notification.
     */
    public ArrayList<ImageEntity> getEntities()
    {
        return entities;
    }

    /**
     * Marks the next focus loss as expected, then hides the panels except in privacy albums and
     * encrypted lists.
     */
    public void hidePanels()
    {
        ignoreFocusChange = true;
        if (!isPrivacyAlbum && !isPrivate)
        {
            topPanel.setVisibility(INVISIBLE);
            bottomPanel.setVisibility(INVISIBLE);
        }
    }

    /**
     * Request codes match those sent from the cut button (2006) and the wallpaper button (2007) in
     * onClick, so the action is repeated once access is granted.
     */
    public void onPermissionResult(int requestCode)
    {
        ViewPager2 pager = this.viewPager;
        if (pager != null)
        {
            if (requestCode == 2006)
            {
                ImageActions.cutVideo(activity, entities.get(pager.getCurrentItem()));
                return;
            }
            if (requestCode == 2007)
            {
                ImageActions.editImage(activity, getPagerEntity());
            }
        }
    }

    public boolean onBackPressed()
    {
        // Back is swallowed while the loading overlay waits for the current file's rotation to
        // finish.
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE && MediaRotator.isRotating(getPagerEntity().getPath()))
            return true;
        // A repeat press within the fast-click window returns false, leaving the back press to the
        // caller.
        if (isFastClick())
            return false;
        // A running slideshow is paused and its overlay shown instead of leaving.
        if (lockHelper != null && lockHelper.isRunning())
        {
            showSlideshowControls();
            return true;
        }
        // With the overlay shown, back leaves slideshow mode by undoing startSlideshow's changes
        // and restoring the normal controls.
        if (slideshowControls != null && slideshowControls.getVisibility() == View.VISIBLE)
        {
            activity.setNavigationBar(0xFF131416, false);
            slideshowControls.setVisibility(GONE);
            slideshowBar.setVisibility(GONE);
            activity.enterFullScreen();
            slideUpLayout.setPanEnabled(true);
            adapter.setShowControls(false);
            adapter.notifyDataSetChanged();
            showControls();
            return true;
        }
        if (getVisibility() == View.VISIBLE)
        {
            close();
            return true;
        }
        return false;
    }

    /**
     * Reports the current entity to the activity, then dismisses with the slide animation when a
     * helper exists, the list is not empty and themeMode is not negative, otherwise hides at once.
     */
    public void close()
    {
        if (!entities.isEmpty() && currentIndex < entities.size())
        {
            notifyActivityShow(entities.get(currentIndex));
        }
        if (slideHelper != null && !entities.isEmpty() && activity.themeMode >= 0)
        {
            slideHelper.dismiss(viewPager);
        }
        else
        {
            hide();
        }
        // Resets the brightness that show2 and onActivityResume raise when the max-brightness
        // preference is on.
        if (AppPrefs.getInstance().isPreviewMaxBrightness())
        {
            BrightnessUtil.setBrightness(activity, -1f);
        }
        if (activity != null)
        {
            handler.removeCallbacks(autoSlideTask);
            ListPopup currentPopup = popup;
            if (currentPopup != null)
            {
                currentPopup.onDismiss();
            }
            try
            {
                EventBus.getInstance().unregister(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            activity.clearLightStatusBar();
            activity.exitImmersiveMode();
            BasePreviewActivity.setPreviewActive(false);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Restore the system bar colors of the current theme
            ColorTheme theme = (ColorTheme) ThemeManager.getInstance().getCurrentTheme();
            // Status and navigation bar colors are set from the theme only for light themes.
            if (theme.isLightMode())
            {
                SystemBarUtils.setStatusBarLight(activity, theme.isLightMode());
                activity.setNavigationBar(theme.getStatusBarColor(), theme.isLightMode());
            }
            // Dropping the slideshow driver makes the next slideshow build a new one through
            // initSlideTouch.
            lockHelper = null;
            activity.dismissAllDialogs();
        }
        // The rotator is released even when no activity was ever set.
        MediaRotator currentRotator = this.rotator;
        if (currentRotator != null)
        {
            currentRotator.release();
        }
    }

    /**
     * Undoes the max brightness while the preview is visible, using the same value as close.
     */
    public void restoreBrightness()
    {
        if (getVisibility() == View.VISIBLE && AppPrefs.getInstance().isPreviewMaxBrightness())
        {
            BrightnessUtil.setBrightness(activity, -1f);
        }
    }

    /**
     * Reapplies max brightness, then drops the current page if its path is empty or its file no
     * longer exists and redraws.
     */
    public void onActivityResume()
    {
        if (getVisibility() == View.VISIBLE && AppPrefs.getInstance().isPreviewMaxBrightness())
        {
            BrightnessUtil.setBrightness(activity, 1f);
        }
        if (!entities.isEmpty() && getVisibility() == View.VISIBLE && isShowing)
        {
            ImageEntity entity = entities.get(currentIndex);
            if (TextUtils.isEmpty(entity.getPath()) || !FileUtils.exists(entity.getPath()))
            {
                entities.remove(viewPager.getCurrentItem());
                adapter.notifyDataSetChanged();
                refreshCurrentInfo();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both guards come before the id switch: an empty list shows a toast and closes, and an
        // out-of-range pager position shows the toast only.
        if (ViewUtil.isDoubleClick())
            return;
        if (entities.isEmpty())
        {
            ToastUtils.show(activity, R.string.share_failed_without_file);
            close();
            return;
        }

        int position = viewPager.getCurrentItem();
        if (position >= entities.size() || position < 0)
        {
            ToastUtils.show(activity, R.string.share_failed_without_file);
            return;
        }
        int id = v.getId();
        if (id == R.id.preview_back)
        {
            // Back closes only when the loading overlay exists and is hidden, so it cannot close
            // while waiting for a rotation.
            if (this.loadingOverlay != null && this.loadingOverlay.getVisibility() != View.VISIBLE)
                close();
        }
        else if (id == R.id.preview_menu)
        {
            onBackPressed();
        }
        else if (id == R.id.re_slide)
        {
            startSlideshow();
        }
        else if (id == R.id.preview_popup_rotate)
        {
            rotateImage(getPagerEntity());
        }
        else if (id == R.id.preview_popup_favorite)
        {
            ClickFeedback.getInstance().perform(v);
            List<ImageEntity> list = new ArrayList<>(1);
            ImageEntity entity = entities.get(position);
            list.add(entity);
            // The button shows the toggled state, and markPrivate receives that new state.
            favoriteButton.setSelected(!entity.isFavorite());
            ImageActions.markPrivate(activity, list, !entity.isFavorite());
        }
        else if (id == R.id.preview_popup_more)
        {
            // The popup opens only with the controls visible; auto-slide is cancelled while it is
            // open and rescheduled when it is dismissed.
            if (controlsLayout.getVisibility() == View.VISIBLE)
            {
                popup = new ImagePopupMenu(activity, menuDataSource, this);
                popup.show(v);
                popup.setOnDismiss(this::scheduleAutoSlide);
                handler.removeCallbacks(autoSlideTask);
            }
        }
        else if (id == R.id.preview_buttons_main)
        {
            // Acts on the current item alone; when it is the last item the activity's dialog is
            // disabled, and the focus flag is set before the storage request.
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            if (entities.size() == 1)
                activity.setDialogEnabled(false);
            ActionOptions options = new ActionOptions(topPanel, bottomPanel, false);
            options.setApplyToAll(false);
            ignoreFocusChange = true;

            activity.requestStorageAccess(list, options, new ActionOptions(topPanel,
                    bottomPanel, true),
                    new ActionOptions(topPanel, bottomPanel, false),
                    new ActionOptions(topPanel, bottomPanel, false));
        }
        else if (id == R.id.preview_buttons_private)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            ImageActions.relocateFiles(activity, list, null);
        }
        else if (id == R.id.preview_popup_cut)
        {
            // On API 30 and above without all-files access, access is requested with code 2006 and
            // onPermissionResult repeats the cut once granted.
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager())
            {
                PathPermissionHelper.requestAccess(activity, 2006, GlobalSwitches.enabled);
                return;
            }
            ImageActions.cutVideo(activity, entities.get(position));
        }
        else if (id == R.id.preview_popup_wallpaper)
        {
            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager())
            {
                PathPermissionHelper.requestAccess(activity, 2007, GlobalSwitches.enabled);
                return;
            }
            final ImageEntity entity = getPagerEntity();
            // If the file is still being rotated, the overlay is shown and a background loop
            // checks every 100 ms until rotation ends, then opens the editor on the UI thread and
            // hides the overlay; back and slide-back are blocked meanwhile.
            if (MediaRotator.isRotating(entity.getPath()))
            {
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingDrawable.start();
                BackgroundExecutor.getInstance().execute(() -> {
                    while (MediaRotator.isRotating(entity.getPath()))
                    {
                        SystemClock.sleep(100);
                    }
                    activity.runOnUiThread(() -> {
                        loadingDrawable.stop();
                        ImageActions.editImage(activity, entity);
                        loadingOverlay.setVisibility(View.GONE);
                    });
                });
            }
            else
            {
                ImageActions.editImage(activity, entity);
            }
        }
        else if (id == R.id.preview_popup_share)
        {
            ignoreFocusChange = true;
            ImageActions.shareImage(activity, getPagerEntity());
        }
        else if (id == R.id.preview_popup_move)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entities.get(position));
            // The focus flag is set only when the move can go ahead without an access prompt:
            // below API 30 or with access granted.
            if (Build.VERSION.SDK_INT < 30 || PathPermissionHelper.hasAccess())
                ignoreFocusChange = true;
            ActionOptions options = new ActionOptions(topPanel, bottomPanel, false);
            options.setApplyToAll(false);
            ImageActions.moveWithPermission(activity, list, null, options);
        }
        else if (id == R.id.preview_popup_edit)
        {
            // Does not open a second detail dialog while one is still among the activity's popups.
            if (detailDialog != null && activity.containsPopup(detailDialog))
                return;
            detailDialog = ImageDetailDialog.newInstance(activity, getPagerEntity());
            detailDialog.setCallbacks(new ActionOptions(true));
            detailDialog.show(activity.getSupportFragmentManager(), ImageDetailDialog.class.getName());
        }
        else if (id == R.id.bottom_bar_button_favorite)
        {
            // Flips the check icon and reports the new state to the selection manager for the
            // pager's entity.
            boolean isSelected = !favoriteIcon.isSelected();
            if (selectionManager != null)
            {
                selectionManager.updateSingleSelection(getPagerEntity(), isSelected);
            }
            favoriteIcon.setSelected(isSelected);
        }
        else if (id == R.id.bottom_bar_button_menu)
        {
            new BottomMenuPopup(activity, menuDataSource, this).show(v);
        }
    }

    /**
     * Item ids are the string resource ids that menuDataSource puts in the menu; the entity is
     * read once from the pager for every branch.
     */
    @Override
    public void onItemClick(DataItem item, View view)
    {
        final ImageEntity entity = getPagerEntity();
        // Move and copy both use MoveToAlbumActivity, told apart by the boolean; copying a privacy
        // entity goes to the privacy album screen instead.
        if (item.getId() == R.string.menu_move_to)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            MoveToAlbumActivity.launch(activity, list, true);
        }
        else if (item.getId() == R.string.menu_copy_to)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            if (entity.isPrivacy())
            {
                MoveToPrivacyAlbumActivity.start(activity, list);
            }
            else
            {
                MoveToAlbumActivity.launch(activity, list, false);
            }
        }
        else if (item.getId() == R.string.menu_collage_and_edit)
        {
            ArrayList<ImageEntity> list = new ArrayList<>();
            list.add(entity);
            ignoreFocusChange = true;
            ImageActions.chooseCollageOrEdit(activity, list, new ActionOptions(true));
        }
        else if (item.getId() == R.string.menu_slide)
        {
            startSlideshow();
        }
        else if (item.getId() == R.string.menu_rename)
        {
            // On high versions the options carry no panels; otherwise top and bottom panels are
            // passed, and the info area is refreshed after the rename.
            ActionOptions opts = VersionUtils.isHighVersion() ?
                    new ActionOptions(false) :
                    new ActionOptions(topPanel, bottomPanel, false);
            ignoreFocusChange = true;
            activity.showRenameImageDialog(entity, opts, result -> refreshCurrentInfo());
        }
        else if (item.getId() == R.string.menu_save_as || item.getId() == R.string.menu_import_to)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            ActionOptions opts = VersionUtils.isHighVersion() ?
                    new ActionOptions(true) :
                    new ActionOptions(topPanel, bottomPanel, false);
            ignoreFocusChange = true;
            activity.saveOrImport(list, item.getId() == R.string.menu_save_as, null, opts);
        }
        else if (item.getId() == R.string.menu_set_as_wallpaper)
        {
            ignoreFocusChange = true;
            ImageActions.setWallpaperOrFallback(activity, entity, new ActionOptions(topPanel, bottomPanel, false));
        }
        else if (item.getId() == R.string.menu_create_shortcut)
        {
            ImageActions.createShortcut(activity, entity);
        }
        else if (item.getId() == R.string.menu_save_to_gallery)
        {
            ignoreFocusChange = true;
            ImageActions.viewImage(activity, entity);
        }
        else if (item.getId() == R.string.detail_menu_show_filepath)
        {
            // The two display items flip the file-name preference and swap the name text and
            // bottom menu at once.
            AppPrefs.getInstance().setDisplayFileName(false);
            updateDetailVisibility();
        }
        else if (item.getId() == R.string.detail_menu_show_filename)
        {
            AppPrefs.getInstance().setDisplayFileName(true);
            updateDetailVisibility();
        }
        else if (item.getId() == R.string.menu_add_to_private)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            // On success a toast with a count of 1 is shown and a PrivacyChangeEvent is posted,
            // which onPrivacyChange in this class also handles by dropping the current page.
            if (FavoriteManager.getInstance().moveToPrivacy(list, ""))
            {
                ToastUtils.show(activity, activity.getString(R.string.move_private_success, 1));
                EventBus.getInstance().post(new PrivacyChangeEvent());
            }
        }
        else if (item.getId() == R.string.menu_move_to_private)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            MoveToPrivacyAlbumActivity.start(activity, list);
        }
        else if (item.getId() == R.string.menu_export)
        {
            // Export and delete come from getSimpleItems and pass options with only the bottom
            // panel.
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            ActionOptions options = new ActionOptions(bottomPanel, false);
            ImageActions.exportWithOptions(activity, list, null, options);
        }
        else if (item.getId() == R.string.menu_delete)
        {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(getPagerEntity());
            ActionOptions options = new ActionOptions(bottomPanel, false);
            ImageActions.trashWithOptions(activity, list, null, options);
        }
    }

    /**
     * Makes the layout visible, animates in, clears the slideshow pause, sets up the bars and
     * brightness, then subscribes to the event bus; a subscription error is printed and ignored.
     */
    protected void show2()
    {
        setVisibility(View.VISIBLE);
        if (slideHelper != null)
        {
            slideHelper.show(findViewById(R.id.preview_edit_fragment), viewPager);
        }
        slideshowPaused = false;
        SystemBarUtils.setup(activity);
        if (AppPrefs.getInstance().isPreviewMaxBrightness())
        {
            BrightnessUtil.setBrightness(activity, 1f);
        }
        // Search previews skip this because init starts their slideshow directly.
        if (!fromSearch)
            scheduleAutoSlide();

        // Inside the search screen the layout takes focus and the soft keyboard is shown.
        if (activity instanceof SearchActivity)
        {
            requestFocus();
            KeyboardUtils.showSoftInput(this, activity);
        }
        try
        {
            EventBus.getInstance().register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the start of the slide gesture to the slide-up layout.
     */
    @Override
    public void onSlideStart()
    {
        if (slideUpLayout != null)
        {
            slideUpLayout.showSlide();
        }
    }

    /**
     * Closes when the loading overlay exists and is hidden; when it is visible or missing, the
     * slide is reversed instead.
     */
    @Override
    public void onSlideBack()
    {
        if (loadingOverlay != null && loadingOverlay.getVisibility() != View.VISIBLE)
        {
            close();
            return;
        }
        slideUpLayout.reverseSlide();
    }

    /**
     * Every touch restarts the auto-slide countdown; an exception from child dispatch is swallowed
     * and the event reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        scheduleAutoSlide();
        try
        {
            return super.dispatchTouchEvent(ev);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Passes the insets and display rotation to setPageMargins before the default inset handling.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        Activity activity = this.activity;
        if (activity != null)
        {
            setPageMargins(insets.left, insets.right, activity.getWindowManager().getDefaultDisplay().getRotation());
        }
        return super.fitSystemWindows(insets);
    }

    /**
     * Only an unencrypted privacy album reacts; onStorageReady is called on the activity.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event)
    {
        if (isPrivacyAlbum && !isPrivate)
        {
            activity.onStorageReady();
        }
    }

    /**
     * The same kind of preview closes when locking is cancelled.
     */
    @Subscribe
    public void onCancelLock(CancelLockEvent event)
    {
        if (isPrivacyAlbum && !isPrivate)
        {
            close();
        }
    }

    /**
     * The event carries no item, so the pager's current page is removed; an empty list closes the
     * preview.
     */
    @Subscribe
    public void onPrivacyChange(PrivacyChangeEvent event)
    {
        if (!entities.isEmpty())
        {
            entities.remove(viewPager.getCurrentItem());
        }
        if (entities.isEmpty())
        {
            close();
            return;
        }
        // The pager is repositioned only when currentIndex is above 0, then all pages redraw.
        if (currentIndex > 0)
        {
            viewPager.setCurrentItem(currentIndex, false);
        }
        adapter.notifyDataSetChanged();
        refreshCurrentInfo();
    }

    /**
     * New items are appended or put in front according to appendNewItems; in front, currentIndex
     * grows by their count so the same item stays shown: index 2 with 3 items added becomes 5.
     */
    @Subscribe
    public void onSearchInsert(SearchInsertEvent event)
    {
        if (entities != null && event.getEntities() != null && !event.getEntities().isEmpty())
        {
            if (GalleryConstants.appendNewItems)
            {
                entities.addAll(event.getEntities());
            }
            else
            {
                entities.addAll(0, event.getEntities());
                currentIndex += event.getEntities().size();
            }
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    /**
     * Finds the playing entity by equality, checks that the paths match ignoring case, and copies
     * its subtitle path into the list.
     */
    @Subscribe
    public void onSubtitleDownloadResult(SubtitleDownloadEvent event)
    {
        ImageEntity entity = MediaIndexer.getInstance().getPlayingEntity();
        int position = entities.indexOf(entity);
        if (position > -1 && entities.get(position).getPath().equalsIgnoreCase(entity.getPath()))
        {
            entities.get(position).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    /**
     * Same copy as onSubtitleDownloadResult, run for each RefreshEvent; onDataChange(RefreshEvent)
     * also receives that event.
     */
    @Subscribe
    public void onVideoSubtitleChange(RefreshEvent event)
    {
        ImageEntity entity = MediaIndexer.getInstance().getPlayingEntity();
        int position = entities.indexOf(entity);
        if (position > -1 && entities.get(position).getPath().equalsIgnoreCase(entity.getPath()))
        {
            entities.get(position).setSubtitlePath(entity.getSubtitlePath());
        }
    }

    @Subscribe
    public void onEditDataInSync(EditDataSyncEvent event)
    {
    }

    @Subscribe
    public void onDataChange(final ActionEvent event)
    {
        // Type 3 is ignored entirely; type 1 also redraws the info area.
        if (event.type != 3)
        {
            if (event.type == 1)
            {
                refreshCurrentInfo();
            }
            // These types remove the pager's current page; type 4 needs an album and type 1 an
            // album with id 2.
            if (event.type == 8 || event.type == 10 || event.type == 7
                    || event.type == 6 || (event.type == 4 && group != null)
                    || (event.type == 1 && group != null && group.getAlbumId() == 2))
            {

                // Type 4 in albums with ids 2, 3, 6 or 8 keeps the page, and type 7 keeps it
                // outside a privacy album; the checks below still run.
                if ((event.type != 4 || (group.getAlbumId() != 2
                        && group.getAlbumId() != 6
                        && group.getAlbumId() != 3
                        && group.getAlbumId() != 8))
                        &&
                        (event.type != 7 || isPrivacyAlbum))
                {
                    entities.remove(viewPager.getCurrentItem());
                }
                // Emptying the list closes the preview, first posting ExitAlbumEvent when no album
                // is set.
                if (entities.isEmpty())
                {
                    if (group == null)
                    {
                        EventBus.getInstance().post(new ExitAlbumEvent());
                    }
                    close();
                    return;
                }
                if (currentIndex > 0)
                {
                    viewPager.setCurrentItem(currentIndex, false);
                }
                adapter.notifyDataSetChanged();
                refreshCurrentInfo();
            }
            ImageEntity entity = event.getEntity();
            // Type 5 without an album inserts the event's entity before the current page, with the
            // index clamped into 0..size.
            if (event.type == 5 && group == null && entity != null)
            {
                if (currentIndex < 0)
                {
                    currentIndex = 0;
                }
                if (currentIndex > entities.size())
                {
                    currentIndex = entities.size();
                }
                // The index then moves up by one so the same page stays shown: at index 2 the
                // entity goes to slot 2 and the pager moves to 3, the former page 2.
                entities.add(currentIndex, entity);
                currentIndex++;
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(currentIndex, false);
            }
        }
    }

    @Subscribe
    public void onDataInsert(DataInsertEvent event)
    {
        List<ImageEntity> list = event.getEntities();
        ImageEntity extra = null;
        // Applies only when an album is open and the first new item shares its bucket; extra
        // becomes the last new item whose path matches the pending path.
        if (group != null && !list.isEmpty() && list.get(0).getBucketId() == group.getBucketId())
        {
            if (entities != null)
            {
                String path = PendingPathHolder.getInstance().getPath();
                for (ImageEntity e2 : list)
                    if (e2.getPath().equals(path))
                        extra = e2;
                if (isWithinLimit(list.size()))
                {
                    if (extra != null)
                    {
                        // A matching item moves the whole batch, without duplicates, to the front
                        // and jumps to the first page.
                        entities.removeAll(list);
                        entities.addAll(0, list);
                        currentIndex = 0;
                        adapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(currentIndex, false);
                    }
                    else if (GalleryConstants.appendNewItems)
                    {
                        entities.addAll(list);
                    }
                    else
                    {
                        // Prepending keeps the current item shown: if it was at index 4 and two
                        // new items go in front, it is found at 6 and the pager stays on it.
                        ImageEntity temp = entities.get(currentIndex);
                        entities.removeAll(list);
                        entities.addAll(0, list);
                        int location = entities.indexOf(temp);
                        if (location >= 0)
                            currentIndex = location;
                    }
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);
                }
            }
        }
        // Even outside the album branch, a found item is reported to the activity 500 ms later.
        if (extra != null)
        {
            final ImageEntity inserted = extra;
            viewPager.postDelayed(() -> activity.onImageEntityUpdated(inserted), 500);
        }
    }

    @Subscribe
    public void onEditInsert(EditInsertEvent event)
    {
        final ImageEntity entity = event.getEntity();
        // For album id 7, entities outside the two private buckets are skipped; other albums skip
        // entities from other buckets unless the album id is one of those listed; a privacy
        // mismatch with the album is skipped in every case.
        if ((group != null && group.getAlbumId() == 7
                ? (entity.getBucketId() != MediaDatabase.privateBucketId &&
                 entity.getBucketId() != MediaDatabase.privateFolderBucketId) : (group != null &&
                 entity.getBucketId() != group.getBucketId() && group.getAlbumId() != 3
                 && group.getAlbumId() != 2 && group.getAlbumId() != 6
                 && group.getAlbumId() != 15 && group.getAlbumId() != 14 && group.getAlbumId() != 9
                 && group.getAlbumId() != 8 && group.getAlbumId() != 17))
         || (isPrivacyAlbum && !entity.isPrivacy())
         || (!isPrivacyAlbum && entity.isPrivacy()))
            return;
        if (group != null && !TextUtils.isEmpty(group.getBucketName()))
        {
            entity.setAlbumName(group.getBucketName());
        }
        // A replace keeps the position and album name of the last equal entity; if none exists the
        // entity is appended or put in front according to appendNewItems and the pager jumps to
        // it.
        if (event.isReplace())
        {
            int index = entities.lastIndexOf(entity);
            if (index >= 0)
            {
                String last = entities.get(index).getAlbumName();
                if (last != null && !last.isEmpty())
                {
                    entity.setAlbumName(last);
                }
            }
            entities.remove(entity);
            if (index >= 0)
            {
                entities.add(index, entity);
                currentIndex = index;
            }
            else if (GalleryConstants.appendNewItems)
            {
                entities.add(entity);
                currentIndex = entities.size() - 1;
            }
            else
            {
                entities.add(0, entity);
                currentIndex = 0;
            }
        }
        else
        {
            // Otherwise the equal entity is taken out and the new one placed at currentIndex.
            entities.remove(entity);
            entities.add(currentIndex, entity);
        }
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentIndex, false);
        // 500 ms later the activity is told of the entity and the info area is redrawn.
        viewPager.postDelayed(() -> {
            activity.onImageEntityUpdated(entity);
            refreshCurrentInfo();
        }, 500);

    }

    /**
     * Batches of more than 50 close the preview through isWithinLimit.
     */
    @Subscribe
    public void onDataDelete(DataDeleteEvent event)
    {
        List<ImageEntity> list = event.getEntities();
        if (entities == null || !isWithinLimit(list.size()))
            return;
        // The current item is remembered so its new index can be found: at index 3, deleting items
        // 0 and 1 moves it to 1; if it was itself deleted the old index is kept.
        ImageEntity e2 = entities.get(currentIndex);
        entities.removeAll(list);
        if (entities.size() == 0)
        {
            close();
            return;
        }
        int index = entities.indexOf(e2);
        if (index >= 0)
            currentIndex = index;
        if (currentIndex > 0)
            viewPager.setCurrentItem(currentIndex, false);
        adapter.notifyDataSetChanged();
        refreshCurrentInfo();
    }

    /**
     * Matches the pager's entity by id and copies the new display name and path.
     */
    @Subscribe
    public void onImageInfoChange(ImageInfoChangeEvent event)
    {
        ImageEntity current = getPagerEntity();
        ImageEntity changed = event.getEntity();
        if (current.getId() == changed.getId())
        {
            current.setDisplayName(changed.getDisplayName());
            current.setPath(changed.getPath());
            refreshCurrentInfo();
        }
    }

    /**
     * Clearing isShowing stops the address loader and auto-slide and lets the next init run.
     */
    @Override
    public void hide()
    {
        this.isShowing = false;
        setVisibility(View.GONE);
        if (slideUpLayout != null)
        {
            slideUpLayout.hideSlide();
        }
    }

    /**
     * Dismisses the activity's dialogs and redraws all pages; PreviewReloadEvent below is handled
     * the same way.
     */
    @Subscribe
    public void onPreviewRefresh(PreviewRefreshEvent event)
    {
        if (adapter != null)
        {
            activity.dismissAllDialogs();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPreviewRefresh(PreviewReloadEvent event)
    {
        if (adapter != null)
        {
            activity.dismissAllDialogs();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies orientation-dependent state while visible; the full-screen and status bar calls
     * run only when the controls or the slideshow overlay are shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (activity != null && getVisibility() == View.VISIBLE)
        {
            isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            infoContainer.setVisibility(isLandscape ? GONE : View.VISIBLE);
            if (controlsLayout.getVisibility() == View.VISIBLE || (slideshowControls != null && slideshowControls.getVisibility() == View.VISIBLE))
            {
                if (isLandscape)
                {
                    activity.setFullScreen(true);
                }
                else
                {
                    activity.clearLightStatusBar();
                }
            }
            if (slideshowControls != null && slideshowControls.getVisibility() == View.VISIBLE)
            {
                slideshowBar.setVisibility(isLandscape ? GONE : View.VISIBLE);
            }
            updateBottomPadding();
            updateSystemBarsVisibility();
            // After layout, if the pager is on its last page and a fake drag can start, it is
            // dragged by -500 px and ended.
            viewPager.post(() -> {
                if (viewPager.getCurrentItem() == adapter.getItemCount() - 1 && viewPager.beginFakeDrag())
                {
                    viewPager.fakeDragBy(-500f);
                    viewPager.endFakeDrag();
                }
            });
        }
        // A running slideshow is told to relayout whether or not the preview is visible.
        if (lockHelper != null && lockHelper.isRunning())
        {
            lockHelper.relayout();
        }
    }

    /**
     * Gives the slideshow controls 48 dp side padding in landscape and none in portrait.
     */
    public void updateBottomPadding()
    {
        if (slideshowControls != null)
        {
            int margin = isLandscape ? DensityUtils.dp2px(activity, 48f) : 0;
            slideshowControls.setPadding(margin, 0, margin, 0);
        }
    }

    /** Redraw the current page */
    @Subscribe
    public void onDataChange(RefreshEvent event)
    {
        // Redraws only the page at currentIndex.
        if (adapter != null)
        {
            adapter.notifyItemChanged(currentIndex);
        }
    }

    /**
     * Normal album preview: no selection manager, no search mode.
     */
    public void showFromList(BasePreviewActivity previewActivity, List<ImageEntity> list, int index, GroupEntity albumEntity)
    {
        init(previewActivity, list, index, null, albumEntity, false);
    }

    /**
     * Selection-mode preview: a manager and no album.
     */
    public void showWithListener(BasePreviewActivity previewActivity, List<ImageEntity> list, int index, SelectionManager2 manager)
    {
        init(previewActivity, list, index, manager, null, false);
    }

    /**
     * Starts at the last item when the slide mode is 3 and at 0 otherwise, and aborts before init
     * when the slideshow filters leave nothing.
     */
    public void showFromSearch(BasePreviewActivity previewActivity, List<ImageEntity> list, GroupEntity albumEntity)
    {
        int index = (AppPrefs.getInstance().getSlideMode() == 3 && !list.isEmpty()) ? list.size() - 1 : 0;
        if (hasNoVisibleEntities(previewActivity, list))
            return;
        init(previewActivity, list, index, null, albumEntity, true);
    }

    /**
     * Any exception is swallowed, including a NullPointerException when no activity has been set
     * yet.
     */
    public void notifyActivityShow(ImageEntity entity)
    {
        try
        {
            activity.onImageEntityUpdated(entity);
        }
        catch (Exception ignored)
        {
        }
    }

    /** Show slideshow overlay controls */
    public void showSlideshowControls()
    {
        // Lets the screen turn off again and shows the overlay, its bar only in portrait;
        // lockHelper must already exist here.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setNavigationBar(0, false);
        controlsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        slideshowControls.setVisibility(VISIBLE);
        slideshowBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        activity.exitImmersiveMode();
        if (!isLandscape)
        {
            activity.clearLightStatusBar();
        }
        else
        {
            activity.setFullScreen(true);
        }
        updateBottomPadding();
        // Marking the slideshow paused also keeps autoSlideTask from restarting it.
        lockHelper.pause();
        slideshowPaused = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
        // On regaining focus while shown with the overlay hidden, full screen is restored;
        // auto-slide is rescheduled and the panels reappear except for encrypted lists.
        if (hasWindowFocus)
        {
            boolean isSlideHidden = slideshowControls != null && slideshowControls.getVisibility() == View.GONE;
            if (getVisibility() == View.VISIBLE && isShowing && isSlideHidden)
            {
                activity.enterFullScreen();
            }
            scheduleAutoSlide();

            if (!isPrivate && topPanel != null && (topPanel.getVisibility() != VISIBLE || bottomPanel.getVisibility() != VISIBLE))
            {
                topPanel.setVisibility(VISIBLE);
                bottomPanel.setVisibility(VISIBLE);
            }
        }
        else
        {
            // A settings-entry or text-input dialog on top hides the panels.
            if (topPanel != null)
            {
                BaseDialog topDialog = activity.getTopDialog();
                if (topDialog instanceof SettingEntryDialog || topDialog instanceof TextInputDialog)
                {
                    if (GlobalSwitches.enabled)
                    {
                        activity.exitImmersiveMode();
                    }
                    topPanel.setVisibility(INVISIBLE);
                    bottomPanel.setVisibility(INVISIBLE);
                }
            }
            // An expected focus loss is consumed: a PreviewDialog on top keeps the panels visible,
            // any other window hides them.
            if (topPanel != null && ignoreFocusChange)
            {
                ignoreFocusChange = false;
                if (activity.getTopDialog() instanceof PreviewDialog)
                {
                    topPanel.setVisibility(VISIBLE);
                    bottomPanel.setVisibility(VISIBLE);
                }
                else
                {
                    if (GlobalSwitches.enabled)
                    {
                        activity.exitImmersiveMode();
                    }
                    topPanel.setVisibility(INVISIBLE);
                    bottomPanel.setVisibility(INVISIBLE);
                }
            }
            // Any focus loss cancels the pending auto-slide.
            handler.removeCallbacks(autoSlideTask);
        }
    }

    /**
     * Same detail dialog as the edit button, also not reopened while already shown.
     */
    @Override
    public void showInfoDialog()
    {
        if (detailDialog != null && activity.containsPopup(detailDialog))
            return;
        detailDialog = ImageDetailDialog.newInstance(activity, getPagerEntity());
        detailDialog.setCallbacks(new ActionOptions(true));
        detailDialog.show(activity.getSupportFragmentManager(), ImageDetailDialog.class.getName());
    }

    /**
     * Static and holding the layout, so one instance can stay registered across shows.
     */
    static class PageChangeListener extends ViewPager2.OnPageChangeCallback
    {
        final PreviewLayout layout;

        PageChangeListener(PreviewLayout layout)
        {
            this.layout = layout;
        }

        @Override
        public void onPageSelected(int position)
        {
            int prev = layout.currentIndex;
            // The previous page is refreshed after the current message; prev is captured before
            // currentIndex is overwritten.
            layout.viewPager.post(() -> layout.adapter.refreshItem(prev));
            layout.currentIndex = position;
            layout.activity.onImageEntityUpdated(layout.entities.get(position));
            layout.refreshCurrentInfo();
            layout.playVideoIfNeeded();
        }
    }

    /**
     * Builds the popup items from the pager's current entity on each request.
     */
    private final DataSource menuDataSource = new DataSource()
    {
        @Override
        public List<DataItem> getItems()
        {
            // A non-SVG image that is not a privacy item gives eight items: rename, slideshow,
            // wallpaper, copy, move, shortcut, save to gallery and one display toggle.
            ImageEntity entity = getPagerEntity();
            List<DataItem> items = new ArrayList<>();
            if (!entity.isPrivacy())
            {
                items.add(DataItem.create(R.string.menu_rename));
            }
            items.add(DataItem.create(R.string.menu_slide));
            if (entity.isImage() && !ImageFileUtils.isSvgEntity(entity))
            {
                items.add(DataItem.create(R.string.menu_set_as_wallpaper));
            }
            if (!entity.isPrivacy())
            {
                items.add(DataItem.create(R.string.menu_copy_to));
                items.add(DataItem.create(R.string.menu_move_to));
            }
            if (entity.isImage() && !ImageFileUtils.isSvgEntity(entity))
            {
                items.add(DataItem.create(R.string.menu_create_shortcut));
            }
            // Privacy items with no note get move-to-private; with a note they get copy and
            // add-to-private instead.
            if (entity.isPrivacy())
            {
                if (TextUtils.isEmpty(entity.getNote()))
                {
                    items.add(DataItem.create(R.string.menu_move_to_private));
                }
                else
                {
                    items.add(DataItem.create(R.string.menu_copy_to));
                    items.add(DataItem.create(R.string.menu_add_to_private));
                }
            }
            items.add(DataItem.create(R.string.menu_save_to_gallery));
            if (AppPrefs.getInstance().isDisplayFileName())
            {
                items.add(DataItem.create(R.string.detail_menu_show_filepath));
            }
            else
            {
                items.add(DataItem.create(R.string.detail_menu_show_filename));
            }
            return items;
        }

        // Export and delete only; onItemClick handles both with bottom-panel options.
        @Override
        public List<DataItem> getSimpleItems()
        {
            List<DataItem> items = new ArrayList<>();
            items.add(DataItem.create(R.string.menu_export));
            items.add(DataItem.create(R.string.menu_delete));
            return items;
        }
    };
}

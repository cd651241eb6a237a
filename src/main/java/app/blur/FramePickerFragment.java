/*
 * Shows the photo editor's current bitmap and lets the user either draw a frame around it or place
 * it into a poster template, then hands the rendered result back to the activity. A frame tab and
 * a template tab, built according to the open tag, list the choices; a pick in either list, or a
 * select event, goes through selectFrame or selectTemplate. Those two methods keep at most one of
 * the two selections set and refresh every tab's check marks. Changing page toggles which of
 * FrameView and PosterView is visible, and the done button renders the visible one on a background
 * executor. The sizing helpers fit both views inside the container at the image's aspect ratio,
 * and they run again whenever the container changes size.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.view.EditFrameLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.prisario.photoeditor.view.template.PosterView;
import com.lfj.common.view.behavior.BottomSheetBehavior;
import com.lfj.common.view.tablayout.ExtendTabLayout;
import com.lfj.common.view.viewpager.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.Subscribe;
import base.BaseFragment;
import base.BaseTab;
import event.EventBus;
import app.download.CacheCleaner;
import util.BackgroundExecutor;
import app.data.Analytics;
import event.FrameRefreshEvent;
import event.FrameSelectEvent;
import event.FrameUpdateEvent;
import event.TemplateRefreshEvent;
import event.TemplateSelectEvent;
import event.TemplateUpdateEvent;
import app.picker.FrameAdapter;
import app.picker.TabPagerAdapter;
import app.picker.TemplateAdapter;
import app.prefs.AppPreferences;
import app.resources.R;
import util.AppContext;
import util.DensityUtils;
import indicator.TabIndicatorDrawable;

public class FramePickerFragment extends BaseFragment implements View.OnClickListener {

    private FrameView frameView;
    private PosterView posterView;

    private ExtendTabLayout tabLayout;
    private NoScrollViewPager pager;

    private PhotoEditorActivity activity;
    private EditFrameLayout frameLayout;
    private Bitmap sourceBitmap;
    /**
     * 0 builds both tabs, 1 only the frame tab, 2 only the template tab.
     */
    private int openTag;
    /**
     * selectFrame and selectTemplate each null the other field, so after either call at most one
     * of selectedFrame and selectedTemplate is set.
     */
    private FrameBean.Frame selectedFrame;
    private TemplateBean.Template selectedTemplate;

    private final List<BaseTab> tabs = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private FrameTab frameTab;
    private TemplateTab templateTab;
    /**
     * Tracks the page last reported by onPageSelected and is used only inside that callback.
     */
    private BaseTab currentTab;

    /**
     * The tag is read back in initView under the same key. Only 0, 1 and 2 build tabs.
     */
    public static FramePickerFragment newInstance(int tag) {
        FramePickerFragment result = new FramePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_open_tag", tag);
        result.setArguments(bundle);
        return result;
    }

    /**
     * Sizes posterView to the largest box inside frameLayout that has the poster's aspect ratio.
     * For example, a 1080x1920 container (0.5625) and a 4000x3000 bitmap (1.333) give width 1080
     * and height 1080/1.333 = 810. A 1080x1200 container (0.9) and a 600x1200 image (0.5) give
     * height 1200 and width 600.
     */
    private void applyPosterSize() {
        if (selectedTemplate == null) {
            // With no template, the poster takes the source bitmap's own aspect ratio and is drawn
            // without an overlay image.
            float layoutTargetAspect = (float) frameLayout.getWidth() / frameLayout.getHeight();
            float posterAspect = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
            if (layoutTargetAspect > posterAspect) {
                params.height = frameLayout.getHeight();
                params.width = (int) (frameLayout.getHeight() * posterAspect);
            } else {
                params.width = frameLayout.getWidth();
                params.height = (int) (frameLayout.getWidth() / posterAspect);
            }
            posterView.setLayoutParams(params);
            posterView.setBitmaps(sourceBitmap, null);
        } else {
            // With a template, the aspect ratio comes from the image file named "frame" inside the
            // template's unzip directory, and that image is passed as the second bitmap.
            Bitmap templateBitmap = BitmapFactory.decodeFile(selectedTemplate.getUnzipPath() + File.separator + "frame");

            float layoutTargetAspect = (float) frameLayout.getWidth() / frameLayout.getHeight();
            float posterAspect = (float) templateBitmap.getWidth() / templateBitmap.getHeight();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posterView.getLayoutParams();
            if (layoutTargetAspect > posterAspect) {
                params.height = frameLayout.getHeight();
                params.width = (int) (frameLayout.getHeight() * posterAspect);
            } else {
                params.width = frameLayout.getWidth();
                params.height = (int) (frameLayout.getWidth() / posterAspect);
            }
            posterView.setLayoutParams(params);
            posterView.setBitmaps(sourceBitmap, templateBitmap);
        }
    }

    /**
     * Uses the same fit as applyPosterSize but always follows the source bitmap's ratio, because a
     * frame only decorates the photo.
     */
    private void applyFrameSize() {
        // Posting defers the measurement to a later UI-thread turn, after the pending layout, so
        // the container's width and height are its measured size rather than still zero.
        frameView.post(() -> {
            float layoutTargetAspect = (float) frameLayout.getWidth() / frameLayout.getHeight();
            float posterAspect = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
            if (layoutTargetAspect > posterAspect) {
                params.height = frameLayout.getHeight();
                params.width = (int) (frameLayout.getHeight() * posterAspect);
            } else {
                params.width = frameLayout.getWidth();
                params.height = (int) (frameLayout.getWidth() / posterAspect);
            }
            frameView.setLayoutParams(params);
        });
    }

    /**
     * Used at setup and on size changes, where the container may not be laid out yet. selectFrame
     * and selectTemplate call applyPosterSize directly because the view is already laid out by
     * then.
     */
    private void applyPosterSizeLater() {
        posterView.post(this::applyPosterSize);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_frame;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Uses the key written by newInstance.
        openTag = getArguments().getInt("key_open_tag");

        // Relies on onAttach having already stored the activity.
        sourceBitmap = activity.getCurrentBitmap();

        frameLayout = view.findViewById(R.id.frame_layout);
        frameView = view.findViewById(R.id.frame_view);
        frameView.setImageBitmap(sourceBitmap);

        posterView = view.findViewById(R.id.poster_view);

        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.iv_done).setOnClickListener(this);

        // tabs and tabTitles are fields that outlive the view, so they are cleared before being
        // rebuilt; otherwise a recreated view would add duplicate tabs.
        tabs.clear();
        tabTitles.clear();
        if (openTag == 0) {
            frameTab = new FrameTab(activity);
            tabs.add(frameTab);
            tabTitles.add(activity.getString(R.string.frame));

            templateTab = new TemplateTab(activity);
            tabs.add(templateTab);
            tabTitles.add(activity.getString(R.string.template));

            // The initial visibility matches the first tab that was added, since page 0 is
            // selected at the end of initView.
            frameView.setVisibility(View.VISIBLE);
            posterView.setVisibility(View.GONE);
        } else if (openTag == 1) {
            frameTab = new FrameTab(activity);
            tabs.add(frameTab);
            tabTitles.add(activity.getString(R.string.frame));

            frameView.setVisibility(View.VISIBLE);
            posterView.setVisibility(View.GONE);
        } else if (openTag == 2) {
            templateTab = new TemplateTab(activity);
            tabs.add(templateTab);
            tabTitles.add(activity.getString(R.string.template));

            frameView.setVisibility(View.GONE);
            posterView.setVisibility(View.VISIBLE);
        }

        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setOnConfigureTabListener(new ExtendTabLayout.OnConfigureTabListener() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_tab_image, tab.view, false);
                TextView tx = view.findViewById(R.id.tx_name);
                tx.setText(tabTitles.get(position));

                // With one tab, the title reads as a plain heading: white, size 16, no background.
                // The indicator below is made transparent to match.
                if (tabs.size() == 1) {
                    tx.setTextColor(0xFFFFFFFF);
                    tx.setTextSize(16);
                    view.setBackground(null);
                }
                tab.setCustomView(view);
            }
        });

        if (tabs.size() > 1) {
            // The indicator is built from 60dp and 2dp converted to pixels.
            tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 2)));
        } else {
            tabLayout.setSelectedTabIndicator(new ColorDrawable(Color.TRANSPARENT));
        }

        pager = view.findViewById(R.id.view_pager);

        TabPagerAdapter pageAdapter = new TabPagerAdapter(activity, tabs, tabTitles);
        pager.setAdapter(pageAdapter);
        // Swiping is turned off, so pages change only when a tab is tapped.
        pager.setScrollEnabled(false);
        pager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the visible editor view in step with the selected tab type. A page change
                // does not clear an existing selection.
                currentTab = tabs.get(position);

                BottomSheetBehavior behavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet_layout));
                behavior.o(pager);

                if (currentTab instanceof FrameTab) {
                    frameView.setVisibility(View.VISIBLE);
                    posterView.setVisibility(View.GONE);
                } else if (currentTab instanceof TemplateTab) {
                    frameView.setVisibility(View.GONE);
                    posterView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both views are sized once now and again on every container size change reported by
        // EditFrameLayout.
        applyFrameSize();
        applyPosterSizeLater();

        frameLayout.setOnSizeChangedListener(new EditFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                applyFrameSize();
                applyPosterSizeLater();
            }
        });

        // Selects the first page without animation.
        pager.setCurrentItem(0, false);
    }

    public FrameBean.Frame getSelectedFrame() {
        return selectedFrame;
    }

    public TemplateBean.Template getSelectedTemplate() {
        return selectedTemplate;
    }

    /**
     * Applies the frame to FrameView and drops any template. applyPosterSize then resizes the
     * poster to the source bitmap's ratio, because selectedTemplate is now null. Every tab is
     * refreshed so that both lists show the new check state.
     */
    public void selectFrame(FrameBean.Frame frame) {
        selectedFrame = frame;
        selectedTemplate = null;
        frameView.applyFrame(frame);
        applyPosterSize();
        for (BaseTab tab : tabs) {
            tab.refresh();
        }
    }

    /**
     * Removes any frame from FrameView by passing null, then sizes the poster to the chosen
     * template's "frame" image before refreshing every tab.
     */
    public void selectTemplate(TemplateBean.Template template) {
        selectedFrame = null;
        selectedTemplate = template;
        frameView.applyFrame(null);
        applyPosterSize();
        for (BaseTab tab : tabs) {
            tab.refresh();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            close();
        } else if (id == R.id.iv_done) {
            // Renders whichever editor view is visible and has a selection of its own type. A
            // selection made on the hidden view is not applied.
            if (frameView.getVisibility() == View.VISIBLE && selectedFrame != null) {
                activity.showLoading(true);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread. The result is posted back with runOnUiThread
                        // because hiding the loading state, updating the bitmap and closing all
                        // touch the UI.
                        Bitmap bitmap = frameView.createFramedBitmap(sourceBitmap);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.updateBitmap(bitmap);
                                close();
                            }
                        });
                    }
                });
            } else if (posterView.getVisibility() == View.VISIBLE && selectedTemplate != null) {
                activity.showLoading(true);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Render the poster scaled to the configured output width
                        int bitmapW = AppPreferences.getInstance().getOutputWidth();
                        // The scale maps the on-screen poster to the configured output width, and
                        // the height follows at the same ratio. For example, an output width of
                        // 2048 and a 1024x1365 view give a scale of 2.0 and a height of 2730.
                        float scale = (float) bitmapW / posterView.getWidth();
                        int bitmapH = (int) (posterView.getHeight() * scale);
                        Bitmap bitmap = posterView.createPosterBitmap(scale, bitmapW, bitmapH);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.updateBitmap(bitmap);
                                close();
                            }
                        });
                    }
                });
            } else {
                // When nothing is selected for the visible view, the fragment closes and the
                // activity's bitmap is left unchanged.
                close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the download cache before the base class tears the view down.
        CacheCleaner.clear();
        super.onDestroyView();
    }

    @Subscribe
    public void onEventSelectedFrame(FrameSelectEvent event) {
        // Event-driven selections take the same path as list taps, with no visibility check.
        selectFrame(event.getFrame());
    }

    @Subscribe
    public void onEventSelectedTemplate(TemplateSelectEvent event) {
        selectTemplate(event.getTemplate());
    }

    /**
     * Page that lists frames. It subscribes to the event bus only between onAttach and onDetach.
     */
    private class FrameTab extends BaseTab {

        private RecyclerView recyclerView;
        private FrameAdapter adapter;
        /**
         * Holds the last non-null FrameBean that was loaded, which is also handed to the adapter.
         */
        private FrameBean selectedFrame;

        public FrameTab(AppCompatActivity context) {
            super(context);
            rootView = context.getLayoutInflater().inflate(R.layout.item_edit_pager_frame, null);
            recyclerView = rootView.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new FrameAdapter(context, new FrameAdapter.FrameListener() {
                @Override
                public void onFrameSelected(FrameBean.Frame frame) {
                    // List picks are ignored unless this fragment is visible and its activity is
                    // the top one.
                    if (FramePickerFragment.this.isVisible() && AppContext.getInstance().getTopActivity() == context) {
                        selectFrame(frame);
                    }
                }

                @Override
                public FrameBean.Frame getSelectedFrame() {
                    return FramePickerFragment.this.getSelectedFrame();
                }
            });
            recyclerView.setAdapter(adapter);

            // Calls the update handler directly, with no event, so the list starts loading as soon
            // as the tab is built.
            onFrameUpdate(null);
        }

        @Override
        protected Object loadData(Object params) {
            return Analytics.loadFrames();
        }

        @Override
        protected void onDataLoaded(Object key, Object data) {
            // A null load result keeps whatever list the adapter already shows.
            if (data == null) {
                return;
            }
            this.selectedFrame = (FrameBean) data;
            adapter.setFrame(this.selectedFrame);
        }

        @Override
        public void onAttach(ViewGroup parent) {
            super.onAttach(parent);
            EventBus.getInstance().register(this);
            // Asks for a frame update each time the tab is attached, after it has registered, so
            // the resulting update event can reach it.
            Analytics.requestFrameUpdate();
        }

        @Override
        public void onDetach() {
            EventBus.getInstance().unregister(this);
            super.onDetach();
        }

        /**
         * A refresh event only redraws check marks, while an update event reloads the data.
         */
        @Subscribe
        public void onFrameRefresh(FrameRefreshEvent event) {
            refresh();
        }

        @Subscribe
        public void onFrameUpdate(FrameUpdateEvent event) {
            reload();
        }

        @Override
        public void refresh() {
            adapter.refreshChecks();
        }

    }

    /**
     * Page that lists templates. It mirrors FrameTab, but it requests a template update once in
     * its constructor rather than on every attach.
     */
    private class TemplateTab extends BaseTab {

        private RecyclerView recyclerView;
        private TemplateAdapter adapter;
        /**
         * Holds the last non-null TemplateBean that was loaded, which is also passed to the
         * adapter.
         */
        private TemplateBean selectedTemplate;

        public TemplateTab(AppCompatActivity context) {
            super(context);
            rootView = context.getLayoutInflater().inflate(R.layout.item_edit_pager_template, null);
            recyclerView = rootView.findViewById(R.id.recycle_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new TemplateAdapter(context, new TemplateAdapter.TemplateListener() {
                @Override
                public void onTemplateSelected(TemplateBean.Template template) {
                    // Uses the same visibility and top-activity guard as the frame list.
                    if (FramePickerFragment.this.isVisible() && AppContext.getInstance().getTopActivity() == context) {
                        selectTemplate(template);
                    }
                }

                @Override
                public TemplateBean.Template getSelectedTemplate() {
                    return FramePickerFragment.this.getSelectedTemplate();
                }
            });
            recyclerView.setAdapter(adapter);

            // Starts the first load directly, before any update event arrives.
            onTemplateUpdate(null);

            Analytics.requestTemplateUpdate();
        }

        @Override
        protected Object loadData(Object params) {
            return Analytics.loadTemplates();
        }

        @Override
        protected void onDataLoaded(Object key, Object data) {
            // A null result leaves the adapter's current templates in place.
            if (data == null) {
                return;
            }
            this.selectedTemplate = (TemplateBean) data;
            adapter.setTemplate(this.selectedTemplate);
        }

        @Override
        public void onAttach(ViewGroup parent) {
            super.onAttach(parent);
            EventBus.getInstance().register(this);
        }

        @Override
        public void onDetach() {
            EventBus.getInstance().unregister(this);
            super.onDetach();
        }

        @Subscribe
        public void onTemplateRefresh(TemplateRefreshEvent event) {
            // Unlike FrameTab, a refresh event here reloads the data instead of only redrawing
            // checks.
            reload();
        }

        @Subscribe
        public void onTemplateUpdate(TemplateUpdateEvent event) {
            reload();
        }

        @Override
        public void refresh() {
            // Redraws check marks only; the template data stays as loaded.
            adapter.refreshChecks();
        }
    }

}

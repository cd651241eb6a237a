/*
 * Runs a blur editing screen on top of PhotoEditorActivity. It takes the activity's current
 * bitmap, feeds it to a BlurProcessor and a BlurView, and writes the finished result back through
 * activity.updateBitmap. Picking a filter, dragging the blur seek bar and tapping the view196
 * control all lead to applyFilter, which renders off the main thread and hands the bitmap to the
 * BlurView on the UI thread. The brush-size bar, the three shape buttons, the navigation tabs and
 * the overlay toggle only change settings on the BlurView. The activity field is set in onAttach,
 * so onAttach must run before initView and before any handler that uses it.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.blur.BlurView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import base.BaseFragment;

import app.resources.R;

import util.BackgroundExecutor;

import app.navigation.OnNavigationListener;

import decoration.SpaceItemDecoration;

import app.util.ColorUtil;
import util.DensityUtils;

import listener.OnSeekBarChangeListener;

import app.processing.BlurProcessor;

import helper.ImageLoader;

import app.filter.FilterItem;
import app.filter.FilterOne;
import app.filter.FilterTwo;
import app.filter.FilterThree;
import app.filter.FilterFour;
import app.filter.FilterFive;
import app.filter.FilterSix;

import java.util.ArrayList;
import java.util.List;

public class BlurFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, BlurView.UndoRedoListener {
    private Bitmap bitmap;
    private PhotoEditorActivity activity;

    private BlurProcessor blurProcessor;
    /**
     * Holds six FilterItem entries, built in initView. The adapter and FilterHolder look them up
     * by position, so the list order is the order shown on screen.
     */
    private List filterItems;
    /**
     * The filter that the blur seek bar and applyFilter act on. It is set by applyFilter and by
     * FilterHolder.onClick, and compared with equals to mark the selected thumbnail. It stays null
     * until the applyFilter call at the end of initView.
     */
    private FilterItem currentFilter;

    private View contentView;
    private CustomSeekBar blurSeekBar;
    private TextView blurValueText;
    private Group controlGroup;
    private ImageView undoButton;
    private ImageView redoButton;

    private View adjustPanel;
    private CustomSeekBar intensitySeekBar;
    private TextView intensityText;

    private ImageView modeButtonOne;
    private ImageView modeButtonTwo;
    private ImageView modeButtonThree;

    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private NavigationLayout navigationLayout;
    private BlurView blurView;

    /**
     * Stores the filter first because the background task reads currentFilter, not the argument.
     * BlurProcessor.apply and render run on the BackgroundExecutor. Only setBlurBitmap and hiding
     * the loading indicator are posted back, because views must be touched on the UI thread.
     */
    private void applyFilter(FilterItem filterItem) {
        currentFilter = filterItem;
        activity.showLoading(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                blurProcessor.apply(currentFilter);
                Bitmap renderedBitmap = blurProcessor.render();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blurView.setBlurBitmap(renderedBitmap);
                        activity.showLoading(false);
                    }
                });
            }
        });
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // 防止穿透下面的 View
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The same bitmap object goes to the processor and to the BlurView.
        bitmap = activity.getCurrentBitmap();
        filterItems = new ArrayList<>();
        filterItems.add(new FilterOne(activity, R.drawable.resource2131230798));
        filterItems.add(new FilterTwo(activity, R.drawable.resource2131230799));
        filterItems.add(new FilterThree(activity, R.drawable.resource2131230800));
        filterItems.add(new FilterFour(activity, R.drawable.resource2131230801));
        filterItems.add(new FilterFive(activity, R.drawable.resource2131230802));
        filterItems.add(new FilterSix(activity, R.drawable.resource2131230803));

        blurProcessor = new BlurProcessor(activity);
        // The processor must be given the bitmap before the applyFilter call at the end of this
        // method runs apply and render.
        blurProcessor.init(bitmap);

        rootView.findViewById(R.id.view145).setOnClickListener(this);
        rootView.findViewById(R.id.view246).setOnClickListener(this);
        rootView.findViewById(R.id.view235).setOnClickListener(this);
        // view30 gets a touch listener instead of a click listener, so onTouch can show the
        // original image only while a finger is down.
        rootView.findViewById(R.id.view30).setOnTouchListener(this);

        blurView = (BlurView) rootView.findViewById(R.id.view61);
        blurView.setUndoRedoListener(this);
        // Registering this fragment lets the BlurView report its undo and redo counts through
        // updateUndoRedo.
        blurView.setSourceBitmap(bitmap);

        contentView = rootView.findViewById(R.id.view99);

        rootView.findViewById(R.id.view196).setOnClickListener(this);
        blurSeekBar = (CustomSeekBar) rootView.findViewById(R.id.view310);
        blurValueText = (TextView) rootView.findViewById(R.id.view380);
        blurSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the filter's intensity. Progress set from code,
                // such as in the view196 branch of onClick, only updates the label.
                if (fromUser) {
                    currentFilter.setIntensity(progress);
                }
                blurValueText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rendering waits until the drag ends, so each gesture causes one background
                // render instead of one per progress step.
                applyFilter(currentFilter);
            }
        });

        controlGroup = (Group) rootView.findViewById(R.id.view2628);

        undoButton = (ImageView) rootView.findViewById(R.id.view130);
        undoButton.setOnClickListener(this);
        // Both history buttons start disabled at 0.4 alpha. updateUndoRedo turns them on once the
        // BlurView has history.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        redoButton = (ImageView) rootView.findViewById(R.id.view228);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        adjustPanel = rootView.findViewById(R.id.view97);
        intensitySeekBar = (CustomSeekBar) rootView.findViewById(R.id.view2525);
        intensityText = (TextView) rootView.findViewById(R.id.view1423);
        intensitySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This bar sets the brush size, not the filter intensity. The size preview is
                // shown only while the thumb is held.
                if (fromUser)  blurView.setBrushSize(progress);
                intensityText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                blurView.showBrushSizePreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                blurView.hideBrushSizePreview();
            }
        });

        modeButtonOne = (ImageView) rootView.findViewById(R.id.view152);
        modeButtonTwo = (ImageView) rootView.findViewById(R.id.view149);
        modeButtonThree = (ImageView) rootView.findViewById(R.id.view150);

        modeButtonOne.setOnClickListener(this);
        modeButtonTwo.setOnClickListener(this);
        modeButtonThree.setOnClickListener(this);

        // All three shape buttons share one two-color state list, so calling setSelected is enough
        // to switch their look.
        ImageViewCompat.setImageTintList(modeButtonOne, ColorUtil.createColorStateList(0xFFFFFFFF, ContextCompat.getColor(activity, R.color.color2132017596)));
        ImageViewCompat.setImageTintList(modeButtonTwo, ColorUtil.createColorStateList(0xFFFFFFFF, ContextCompat.getColor(activity, R.color.color2132017596)));
        ImageViewCompat.setImageTintList(modeButtonThree, ColorUtil.createColorStateList(0xFFFFFFFF, ContextCompat.getColor(activity, R.color.color2132017596)));
        modeButtonOne.setSelected(true);

        int spacing = DensityUtils.dp2px(activity, 8.0f);
        filterList = (RecyclerView) rootView.findViewById(R.id.view140);
        // The spacing is 8 dp converted to pixels, so the gap keeps the same physical size on
        // screens of any density.
        filterList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        filterList.setHasFixedSize(true);
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);

        navigationLayout = (NavigationLayout) rootView.findViewById(R.id.view909);
        navigationLayout.setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onItemSelected(int position) {
                navigationLayout.setSelectedPosition(position);
                // Tab position 1 turns on erase mode in the BlurView; every other tab turns it
                // off.
                blurView.setEraseMode(position == 1);
            }
        });

        rootView.findViewById(R.id.view162).setOnClickListener(this);
        // Renders the first filter right away. This also sets currentFilter, so the seek bar
        // listeners and the list's selection mark have a filter to use.
        applyFilter((FilterItem) filterItems.get(0));
    }

    @Override
    public boolean onBackPressed() {
        // 0 is View.VISIBLE. While the adjust panel opened by the third shape button is showing,
        // back closes it and brings contentView back. Returning true consumes the back press.
        if (adjustPanel.getVisibility() == 0) {
            contentView.setVisibility(View.VISIBLE);
            controlGroup.setVisibility(View.GONE);
            adjustPanel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void updateUndoRedo(int undoCount, int redoCount) {
        // A button is opaque and enabled only when its count is above zero. At zero it returns to
        // the 0.4 alpha set in initView.
        undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        undoButton.setEnabled(undoCount > 0);
        redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        redoButton.setEnabled(redoCount > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout176;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view145) {
            close();

        } else if (id == R.id.view246) {
            // If the adjust panel was open, this tap only closes it, and the result is built on a
            // later tap.
            if (onBackPressed()) {
                return;
            }
            activity.showLoading(true);
            // Preview mode 0 is set before createResultBitmap runs in the background. Afterwards
            // the result goes to the activity and the fragment closes, all on the UI thread.
            blurView.setPreviewMode(0);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = blurView.createResultBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.updateBitmap(result);
                            close();
                        }
                    });
                }
            });

        } else if (id == R.id.view235) {
            // Flips the toggle's own selected state, passes the new value to setOverlayEnabled,
            // and then applies erase mode again from the current tab.
            boolean selected = v.isSelected();
            v.setSelected(!selected);
            blurView.setOverlayEnabled(!selected);
            blurView.setEraseMode(navigationLayout.getSelectedPosition() == 1);

        } else if (id == R.id.view196) {
            // Writes the filter's current intensity back into the seek bar so the bar and the
            // filter agree, then renders again with that value.
            int previousIntensity = currentFilter.getIntensity();
            blurSeekBar.setProgress(previousIntensity);
            currentFilter.setIntensity(previousIntensity);
            applyFilter(currentFilter);

        } else if (id == R.id.view152) {
            // The shape buttons act as a radio group: each branch sets shape index 0, 1 or 2 and
            // selects only its own button.
            blurView.setBlurShape(0);
            modeButtonOne.setSelected(true);
            modeButtonTwo.setSelected(false);
            modeButtonThree.setSelected(false);

        } else if (id == R.id.view149) {
            blurView.setBlurShape(1);
            modeButtonOne.setSelected(false);
            modeButtonTwo.setSelected(true);
            modeButtonThree.setSelected(false);

        } else if (id == R.id.view150) {
            blurView.setBlurShape(2);
            modeButtonOne.setSelected(false);
            modeButtonTwo.setSelected(false);
            modeButtonThree.setSelected(true);
            // Shape 2 also hides contentView and shows the control group and adjust panel.
            // onBackPressed reverses this.
            contentView.setVisibility(View.GONE);
            controlGroup.setVisibility(View.VISIBLE);
            adjustPanel.setVisibility(View.VISIBLE);

        } else if (id == R.id.view130) {
            blurView.undo();

        } else if (id == R.id.view228) {
            blurView.redo();

        } else if (id == R.id.view162) {
            close();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.view30) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                blurView.showOriginal(true);
                v.setPressed(true);

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                blurView.showOriginal(false);
                v.setPressed(false);
            }
            // Touches on view30 are always consumed, so the up or cancel event that hides the
            // original still arrives here. Other views return false.
            return true;
        }
        return false;
    }

    /**
     * Shows filterItems as a horizontal row. Item views are inflated from layout225 and filled in
     * by FilterHolder.
     */
    class FilterAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return filterItems.size();
        }

        public void refreshChecks() {
            // The "check" payload makes RecyclerView call the three-argument onBindViewHolder.
            // That call only repaints the selection frame and does not reload thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        public void bindHolderPayload(FilterHolder holder, int position, List payloads) {
            // With no payload this falls back to the default three-argument bind, which calls the
            // two-argument onBindViewHolder and so bindHolder. Any payload only refreshes the
            // selection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection();
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(activity).inflate(R.layout.layout225, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FilterHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindHolderPayload((FilterHolder) holder, position, payloads);
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnailView;
        private FilterItem filter;

        public FilterHolder(View itemView) {
            super(itemView);
            this.thumbnailView = (ImageView) itemView.findViewById(R.id.view797);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the FilterItem so updateSelection can compare it later without a position.
         * Thumbnails load with a corner-radius argument of 8.
         */
        public void bind(int position) {
            filter = (FilterItem) filterItems.get(position);
            ImageLoader.loadRounded(activity, filter.getThumbnail(), thumbnailView, 8);
            updateSelection();
        }

        public void updateSelection() {
            // The item view is cast to FrameLayout. The selected filter gets a foreground drawable
            // and every other row has it cleared, so recycled rows don't keep an old mark.
            if (filter.equals(currentFilter)) {
                ((FrameLayout) itemView).setForeground(ContextCompat.getDrawable(activity, R.drawable.resource2131232070));
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The seek bar's current value carries over to the newly picked filter before
            // rendering. Every row then refreshes its mark, so the old selection loses its frame.
            int adapterPosition = getAdapterPosition();
            currentFilter = (FilterItem) filterItems.get(adapterPosition);
            currentFilter.setIntensity(blurSeekBar.getProgress());
            applyFilter(currentFilter);
            filterAdapter.refreshChecks();
        }
    }
}

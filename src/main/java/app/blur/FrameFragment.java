/*
 * Lets the user pick a frame for a host activity that is a CollageActivity, FreestyleActivity or
 * MultiFitActivity. getCurrentFrame reads the frame and applyFrame writes it by checking the host
 * type. Frame data comes from createData lazily and is pushed to the adapter in onDataLoaded, and
 * update events trigger a reload. The frame in use at open time is kept in selectedFrame: confirm
 * replaces it, and back restores it if the frame changed. New frames arrive from adapter taps, an
 * activity result with request code 36, and FrameSelectEvent.
 */
package app.blur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;

import app.data.Analytics;
import base.BaseFragment;
import event.Subscribe;
import app.download.CacheCleaner;
import event.FrameRefreshEvent;
import event.FrameSelectEvent;
import event.FrameUpdateEvent;
import app.picker.FrameAdapter;
import app.resources.R;
import util.AppContext;

public class FrameFragment extends BaseFragment implements View.OnClickListener {

    private BaseActivity activity;
    private LinearLayout bottomSheet;
    private RecyclerView frameList;

    private FrameAdapter frameAdapter;
    /**
     * Last FrameBean delivered to onDataLoaded and given to the adapter.
     */
    private FrameBean selectedBean;
    // Frame in use when the fragment opened or was last confirmed; restored on back
    private FrameBean.Frame selectedFrame;

    @Override
    protected Object createData(Object data) {
        // Returns the frame data that onDataLoaded later casts to FrameBean.
        return Analytics.loadFrames();
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        bottomSheet = (LinearLayout) view.findViewById(R.id.bottom_sheet);
        view.findViewById(R.id.frame_cancel).setOnClickListener(this);
        view.findViewById(R.id.frame_confirm).setOnClickListener(this);

        frameList = (RecyclerView) view.findViewById(R.id.frame_list);
        frameList.setLayoutManager(new LinearLayoutManager(activity));
        frameAdapter = new FrameAdapter(activity, new FrameAdapter.FrameListener() {
            @Override
            public void onFrameSelected(FrameBean.Frame frame) {
                // Adapter taps are applied only while this fragment is visible and its host is the
                // top activity reported by AppContext.
                if (FrameFragment.this.isVisible() && AppContext.getInstance().getTopActivity() == activity) {
                    applyFrame(frame);
                }
            }

            @Override
            public FrameBean.Frame getSelectedFrame() {
                return getCurrentFrame();
            }
        });
        frameList.setAdapter(frameAdapter);

        // Snapshot taken before any change, so back can revert. onFrameUpdate ignores its
        // argument, so passing null just triggers an immediate reload.
        selectedFrame = getCurrentFrame();
        onFrameUpdate(null);
        Analytics.requestFrameUpdate();
    }

    @Override
    protected void onDataLoaded(Object host, Object data) {
        // A null result leaves the adapter's current data in place.
        if (data == null) {
            return;
        }
        selectedBean = (FrameBean) data;
        frameAdapter.setFrame(selectedBean);
    }

    @Override
    protected boolean isLazy() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Reference comparison: if the host's frame changed since the snapshot and was not
        // confirmed, the snapshot is applied back.
        if (selectedFrame != getCurrentFrame()) {
            applyFrame(selectedFrame);
        }
        return super.onBackPressed();
    }

    /**
     * Returns null for any other host type.
     */
    public FrameBean.Frame getCurrentFrame() {
        if (activity instanceof CollageActivity) {
            return ((CollageActivity) activity).getFrame();
        } else if (activity instanceof FreestyleActivity) {
            return ((FreestyleActivity) activity).getFrame();
        } else if (activity instanceof MultiFitActivity) {
            return ((MultiFitActivity) activity).getFrame();
        }
        return null;
    }

    public void applyFrame(FrameBean.Frame frame) {
        if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).setFrame(frame);
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).setFrame(frame);
        } else if (activity instanceof MultiFitActivity) {
            ((MultiFitActivity) activity).setFrame(frame);
        }
        // Runs for every host type, so the adapter's checks are refreshed even when no setter
        // matched.
        frameAdapter.refreshChecks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A missing intent or a missing "key_use_frame" extra leaves the frame unchanged.
        if (requestCode == 36 && Activity.RESULT_OK == resultCode && intent != null) {
            FrameBean.Frame frame = intent.getParcelableExtra("key_use_frame");
            if (frame != null) {
                applyFrame(frame);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, otherwise the cast throws ClassCastException.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.frame_cancel) {
            close();
        } else if (id == R.id.frame_confirm) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(this.bottomSheet);
            // An expanded sheet is collapsed first instead of confirming
            if (behavior.getState() == 3) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            // Records the confirmed frame so the back-press check in onBackPressed finds no change
            // to revert.
            this.selectedFrame = getCurrentFrame();
            close();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the CacheCleaner caches before the view is torn down.
        CacheCleaner.clear();
        super.onDestroyView();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent frameRefreshEvent) {
        // Only redraws the adapter's check marks and does not reload data.
        frameAdapter.refreshChecks();
    }

    @Subscribe
    public void onFrameUpdate(FrameUpdateEvent frameUpdateEvent) {
        reloadData();
    }

    @Subscribe
    public void onSelectedFrame(FrameSelectEvent frameSelectEvent) {
        // Unlike adapter taps, event frames are applied without the visibility and top-activity
        // check.
        applyFrame(frameSelectEvent.getFrame());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ps_fragment_pip_frames;
    }
}

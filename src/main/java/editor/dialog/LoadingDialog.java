/*
 * Shows a spinner tinted with the loading color and listens to LoadingManager from onCreateView
 * until onDestroyView; onLoadFinished is the signal that closes it.
 */
package editor.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.gallery.view.loadingview.LoadingView;

import app.resources.ColorIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import util.RoundDrawables;

import loading.LoadingListener;
import loading.LoadingManager;

public class LoadingDialog extends BaseDialogFragment<BActivity> implements LoadingListener {
    @Override
    public void onLoadFinished() {
        dismiss();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public void onLoadProgress(int progress) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = LayoutInflater.from(getContext()).inflate(LayoutIds.layoutLoading, null);
        ((LoadingView) inflate.findViewById(ViewIds.loadingView)).setColor(getResources().getColor(ColorIds.loadingColor));
        // Together with isCanceledOnTouchOutside returning false, neither Back nor an outside
        // tap can close it; only onLoadFinished does.
        setCancelable(false);
        // Pairs with removeListener in onDestroyView, so this dialog is off LoadingManager's list
        // once its view is gone.
        LoadingManager.getInstance().addListener(this);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        LoadingManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected Drawable createBackground() {
        // Corner radius is passed as 8.0 directly, with no dp conversion like the download dialogs
        // use.
        return RoundDrawables.create(8.0f, -1);
    }
}

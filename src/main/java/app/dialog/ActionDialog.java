/*
 * Shows a bottom sheet with a single edit action and a close control. The click listener does not
 * travel through the fragment: create stores it in an ActionViewModel held by the activity's
 * ViewModelStore, and createContentView fetches that same instance back. So create must run before
 * the view is built for the listener to be found. The edit click runs the listener, if any, then
 * dismisses; close only dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prisario.base.activity.BActivity;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.base.BaseSheetDialogFragment;

public class ActionDialog extends BaseSheetDialogFragment {

    private View.OnClickListener listener;

    @Override
    public int getThemeId() {
        return -14868700;
    }

    public static ActionDialog create(BActivity activity, View.OnClickListener listener) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // One ActionViewModel exists per activity store, so a later create call replaces the
        // listener for any dialog that builds its view afterwards.
        ActionViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ActionViewModel.class);
        viewModel.setListener(listener);

        return new ActionDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        ActionViewModel viewModel = new ViewModelProvider(activity.getViewModelStore(), factory).get(ActionViewModel.class);
        listener = viewModel.getListener();

        View view = inflater.inflate(Layouts.dialog_action, null);

        ((TextView)view.findViewById(Ids.title)).setText(activity.getString(Strings.edit));

        view.findViewById(Ids.edit).setOnClickListener(v -> {
            // A null listener, such as when no create call preceded this, just skips the callback;
            // the sheet still closes.
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });

        view.findViewById(Ids.choose_source_close).setOnClickListener(v -> dismiss());
        return view;
    }

    public static class ActionViewModel extends ViewModel {

        View.OnClickListener listener;

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }


}

/*
 * A draggable bottom sheet with cancel and OK buttons. OK calls the registered OnConfirmListener,
 * and either button then dismisses the sheet. The factory methods store two boolean flags in the
 * fragment arguments, and createContentView reads them back before inflating the layout.
 */
package editor.dialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.base.BaseActivity;

import app.base.sheet.BottomSheetBaseFragment;
import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsGroupG;

public class DraftOptionDialog extends BottomSheetBaseFragment<BaseActivity> implements View.OnClickListener {
    private boolean draftOption;
    private OnConfirmListener confirmListener;
    private boolean nativeAd;

    /**
     * Stores false for both the native-ad flag and the draft flag.
     */
    public static DraftOptionDialog newInstance() {
        return createInstance(false, false);
    }

    /**
     * Stores true for the native-ad flag and the given value for the draft flag.
     */
    public static DraftOptionDialog newInstance(boolean draftOption) {
        return createInstance(true, draftOption);
    }

    /**
     * The flags go into the arguments Bundle, which Android keeps when it re-creates the fragment.
     */
    private static DraftOptionDialog createInstance(boolean nativeAd, boolean draftOption) {
        Bundle args = new Bundle();
        args.putBoolean("key_native_ad", nativeAd);
        args.putBoolean("key_draft_option", draftOption);
        DraftOptionDialog fragment = new DraftOptionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getThemeId() {
        return ContextCompat.getColor(activity, ColorIds.dialog_background);
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(ContextCompat.getColor(activity, ColorIds.dialog_background));
    }

    @Override
    public boolean isDraggable() {
        return true;
    }


    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments both flags keep their default of false.
        if (getArguments() != null) {
            nativeAd = getArguments().getBoolean("key_native_ad");
            draftOption = getArguments().getBoolean("key_draft_option");
        }
        View view = LayoutInflater.from(getContext()).inflate(ResourceIdsGroupG.dialog_draft_option, null);
        view.findViewById(ResourceIds2.btn_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The test comes down to the OK button alone. Cancel and any other id skip the listener
        // and only dismiss.
        if (id != ResourceIds2.btn_cancel && id == ResourceIds2.btn_ok) {
            if (confirmListener != null) confirmListener.onConfirm();
        }
        dismiss();

    }

}

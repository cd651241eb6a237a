/*
 * Defines showing and hiding a loading indicator inside an activity's ConstraintLayout.
 */
package app.bridge;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

public interface LoadingOverlay {

	void show(Activity activity, ConstraintLayout rootLayout);

	void hide(Activity activity, ConstraintLayout rootLayout);

}

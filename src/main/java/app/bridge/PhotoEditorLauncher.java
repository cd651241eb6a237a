/*
 * Holds the editor's shared configuration in static state and opens each editor screen. initialize
 * stores the config and passes its config source to AppConfig. It initializes the
 * GalleryController only when the gallery data is the built-in DefaultGalleryData, so other
 * gallery sources skip that step. Each start method forwards the activity, request code and params
 * unchanged to the matching screen's openActivity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import app.core.AppConfig;
import app.configfile.EditorConfig;
import app.controller.GalleryController;

public abstract class PhotoEditorLauncher {

	private static EditorConfig config;

	public static boolean enabled = true;

	/**
	 * Lazily creates a default EditorConfig when initialize has not run. A later initialize
	 * replaces the static field, so callers that kept the earlier default still hold that old
	 * object.
	 */
	public static EditorConfig getConfig() {
		if (config == null) {
			config = new EditorConfig();
		}
		return config;
	}

	public static void initialize(Context context, EditorConfig config) {
		PhotoEditorLauncher.config = config;
		AppConfig.init(context, config.getConfigSource());
		// This is an instanceof check, so subclasses of DefaultGalleryData also trigger controller
		// initialization.
		if (config.getGalleryData() instanceof DefaultGalleryData) {
			GalleryController.getInstance().initialize(context);
		}
	}

	public static void startPhotoSelect(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
		PhotoSelectActivity.openActivity(activity, requestCode, callback, params);
	}

	public static void startCollage(Activity activity, int requestCode, CollageParams params) {
		CollageActivity.openActivity(activity, requestCode, params);
	}

	public static void startFreestyle(Activity activity, int requestCode, FreestyleParams params) {
		FreestyleActivity.openActivity(activity, requestCode, params);
	}

	public static void startMultiFit(Activity activity, int requestCode, MultiFitParams params) {
		MultiFitActivity.openActivity(activity, requestCode, params);
	}

	public static void startStitch(Activity activity, int requestCode, StitchParams params) {
		StitchActivity.openActivity(activity, requestCode, params);
	}

	public static void startEditor(Activity activity, int requestCode, EditorParams params) {
		PhotoEditorActivity.openActivity(activity, requestCode, params);
	}

}

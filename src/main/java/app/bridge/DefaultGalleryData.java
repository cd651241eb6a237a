/*
 * Implements the gallery data source by forwarding each call to the GalleryManager or
 * GalleryController singletons, so callers reach the app's own gallery through the interface.
 */
package app.bridge;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.controller.GalleryController;
import app.gallery.GalleryManager;

import java.io.File;
import java.util.List;

public class DefaultGalleryData implements GalleryDataSource {

	@Override
	public List getAllImages() {
		return GalleryManager.getInstance().getAllImages(true);
	}

	@Override
	public List getImagesInGroup(GroupEntity group) {
		return GalleryManager.getInstance().getImagesInGroup(group);
	}

	@Override
	public List getGroups() {
		return GalleryManager.getInstance().getGroups();
	}

	@Override
	public boolean isHidden() {
		return GalleryController.hidden;
	}

	@Override
	public void refresh() {
		GalleryController.getInstance().refresh();
	}

	@Override
	public void removeImage(ImageEntity imageEntity, boolean deleteFile) {
		// The entry is dropped from the manager before the file is touched, and the boolean result
		// of File.delete is not checked, so a failed delete raises no error.
		GalleryManager.getInstance().removeImage(imageEntity);
		if (deleteFile) {
			new File(imageEntity.getPath()).delete();
		}
	}

}

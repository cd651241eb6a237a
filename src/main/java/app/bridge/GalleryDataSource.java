/*
 * Defines the gallery queries, the hidden flag, refreshing and image removal that gallery screens
 * rely on.
 */
package app.bridge;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public interface GalleryDataSource {

	List getAllImages();

	List getImagesInGroup(GroupEntity group);

	List getGroups();

	boolean isHidden();

	void refresh();

	void removeImage(ImageEntity imageEntity, boolean deleteFile);

}

/*
 * Runnable that loads the images of the fragment's current group on whichever thread runs it, then
 * passes them to showSelectList on the UI thread.
 */
package app.gallery.group;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import database.MediaDatabase;

class LoadTask implements Runnable {

  final GroupImageFragment fragment;

  LoadTask(GroupImageFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Group and media type are read when run starts, so the latest loadGroup value is used.
    List<ImageEntity> images = MediaDatabase.getInstance()
        .queryAlbumImagesGrouped(GroupImageFragment.getGroup(fragment),
            GroupImageFragment.getPosition(fragment));
    fragment.activity.runOnUiThread(
        () -> GroupImageFragment.showSelectList(fragment, images));
  }
}

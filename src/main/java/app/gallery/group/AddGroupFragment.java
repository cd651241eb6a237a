/*
 * Base page for choosing or creating a target album. It offers a dialog that proposes a new album
 * name, builds a GroupEntity from the confirmed path and opens the picture-selection screen with
 * it. While the page is shown it is registered with ThemeManager and retints the check icon on
 * each theme change; hide unregisters it. The click, empty-click and list methods here do nothing
 * or return empty results, so subclasses supply the real views and behaviour.
 */
package app.gallery.group;

import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.dialog.CreateFolderDialog;
import callbacks.FolderCreateCallback;
import app.resources.ColorIds;
import app.theme.ColorTheme;
import app.theme.ThemeColors;
import app.theme.ThemeListener;
import app.theme.ThemeManager;
import app.util.ColorUtil;
import util.KeyboardUtils;

import androidx.core.widget.ImageViewCompat;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AddGroupFragment extends BasePage
    implements View.OnClickListener, ThemeListener {

  protected View contentView;
  protected View emptyView;
  protected TextView titleView;
  protected ImageView iconView;
  protected ImageView checkView;
  protected boolean hasImages;
  /**
   * Group built by the most recent confirmed create dialog; null until a dialog is confirmed.
   */
  protected GroupEntity createdGroup;
  /**
   * Passed on unchanged to AddSelectPictureActivity.start when a new album is confirmed.
   */
  protected int mediaType;

  public AddGroupFragment(BaseActivity activity) {
    // Falls back to GalleryConstants.defaultMediaType as the media type.
    this(activity, GalleryConstants.defaultMediaType);
  }

  public AddGroupFragment(BaseActivity activity, int position) {
    super(activity);
    mediaType = position;
  }

  public View getContentView() {
    return contentView;
  }

  public boolean isCheckable() {
    return false;
  }

  public void showCreateDialog() {
    CreateFolderDialog dialog = new CreateFolderDialog(activity, new FolderCreateCallback() {
      @Override
      public void onInit(EditText input) {
        // The field starts with a generated album name and selects it all on focus, so typing
        // replaces the whole name.
        input.setText(ImageFileUtils.newAlbumName(activity));
        input.setSelectAllOnFocus(true);
        // The selection highlight follows the dark-mode flag of the theme current at the moment
        // the dialog opens.
        if (ThemeManager.getInstance().getCurrentTheme().isDarkMode()) {
          input.setHighlightColor(
              activity.getResources().getColor(ColorIds.highlightDark));
        } else {
          input.setHighlightColor(
              activity.getResources().getColor(ColorIds.highlightLight));
        }
        KeyboardUtils.showSoftInput(input, activity);
      }

      @Override
      public void onConfirm(Dialog dialog, String path) {
        GroupEntity newGroup = new GroupEntity();
        newGroup.setAlbumPath(path);
        // The path is lowercased before hashing, so "/A/B" and "/a/b" get the same bucket id.
        newGroup.setBucketId(path.toLowerCase().hashCode());
        newGroup.setBucketName(ImageFileUtils.getFileName(path));
        // Stored before the selection screen starts, so it is set even if the dialog dismissal
        // that follows fails.
        createdGroup = newGroup;
        AddSelectPictureActivity.start(activity, newGroup, mediaType);
        dialog.dismiss();
      }
    });
    // Any exception from showing the dialog is printed and swallowed, leaving the page as it was.
    try {
      dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onEmptyClick() {
  }

  @Override
  public void onSkinChanged(ThemeColors theme) {
    // The cast requires the listener callback to deliver a ColorTheme; any other ThemeColors
    // throws ClassCastException.
    ColorTheme colorTheme = (ColorTheme) theme;
    // Skipped until a subclass assigns checkView; the tint pairs the theme's hint and accent
    // colors.
    if (checkView != null) {
      ColorStateList colorStateList = ColorUtil.createColorStateList(
          colorTheme.getHintColor(), colorTheme.getAccentColor());
      ImageViewCompat.setImageTintList(checkView, colorStateList);
    }
  }

  @Override
  public void show(ViewGroup container) {
    super.show(container);
    ThemeManager.getInstance().addListener(this);
    // Applies the current theme at once, so the icon is correct without waiting for the next theme
    // change.
    onSkinChanged(ThemeManager.getInstance().getCurrentTheme());
  }

  @Override
  public void hide() {
    super.hide();
    // Unregistering here stops theme callbacks reaching a page that is no longer shown.
    ThemeManager.getInstance().removeListener(this);
  }

  @Override
  public void onClick(View v) {
  }

  public View getEmptyLayout() {
    return emptyView;
  }

  public List<ImageEntity> getItemList() {
    // A new empty list is returned on each call.
    return new ArrayList<>();
  }

}

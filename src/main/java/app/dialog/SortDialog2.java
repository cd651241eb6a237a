/*
 * Lets the user choose a sort type, a direction and, for a single album's grid, whether that album
 * keeps its own sort. Building the view copies the current setting into working fields; each tap
 * only changes those fields and redraws through updateSelection, and nothing is saved until
 * confirm. Confirm writes either the album entity, on a background thread through MediaDatabase,
 * or one of three AppPrefs pairs chosen by mode, then posts an event.
 */
package app.dialog;

import app.core.AppPrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.GroupEntity;

import event.ActionEvent;
import event.EventBus;
import event.SettingEvent;

import database.MediaDatabase;

import util.BackgroundExecutor;

import res.Ids;
import res.Layouts;
import res.Strings;

import app.base.BaseSheetDialogFragment;

public class SortDialog2 extends BaseSheetDialogFragment implements View.OnClickListener {

	private GroupEntity album;
	/**
	 * Mode 0 uses the all-albums preferences, 2 the grid image preferences or the album's own
	 * sort, and any other value the album list preferences.
	 */
	private int mode;
	private int sortType;
	private boolean sortDesc;
	/**
	 * True when the album's own sort type is used instead of the shared grid preference.
	 */
	private boolean customSort;

	private View sortRowTop;
	private View sortRowBottom;
	private ImageView manualSortIcon;
	private ImageView sortNameIcon;
	private ImageView sortOtherIcon;
	private ImageView sortDateIcon;
	private ImageView sortSizeIcon;
	private ImageView sortType7Icon;
	private ImageView sortType3Icon;
	private ImageView sortType6Icon;
	private ImageView ascIcon;
	private ImageView descIcon;
	private ImageView customSortIcon;

	/**
	 * Values go in the arguments Bundle so the framework can restore them if the fragment is
	 * recreated.
	 */
	public static SortDialog2 newInstance(GroupEntity album, int type) {
		SortDialog2 dialog = new SortDialog2();
		Bundle args = new Bundle();
		args.putParcelable("album", album);
		args.putInt("type", type);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Clears every type icon, then selects the one matching sortType; type 1 and any unlisted
	 * value select the sort_type1 icon through the default branch.
	 */
	private void updateSelection() {
		manualSortIcon.setSelected(false);
		sortNameIcon.setSelected(false);
		sortOtherIcon.setSelected(false);
		sortDateIcon.setSelected(false);
		sortSizeIcon.setSelected(false);
		sortType7Icon.setSelected(false);
		sortType3Icon.setSelected(false);
		sortType6Icon.setSelected(false);
		ascIcon.setSelected(!sortDesc);
		descIcon.setSelected(sortDesc);
		customSortIcon.setSelected(customSort);
		switch (sortType) {
			case 0:
				manualSortIcon.setSelected(true);
				break;
			case 2:
				sortSizeIcon.setSelected(true);
				break;
			case 3:
				sortType3Icon.setSelected(true);
				break;
			case 4:
				sortNameIcon.setSelected(true);
				break;
			case 5:
				sortDateIcon.setSelected(true);
				break;
			case 6:
				sortType6Icon.setSelected(true);
				break;
			case 7:
				sortType7Icon.setSelected(true);
				break;
			default:
				sortOtherIcon.setSelected(true);
				break;
		}
		// ascending/descending only applies to sort types other than 0 and 4
		boolean otherSortable = sortType != 0 && sortType != 4;
		sortRowTop.setEnabled(otherSortable);
		sortRowTop.setAlpha(otherSortable ? 1f : 0.3f);
		sortRowBottom.setEnabled(otherSortable);
		sortRowBottom.setAlpha(otherSortable ? 1f : 0.3f);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean showCustomSort;
		Bundle args = getArguments();
		// Without arguments all working fields keep their defaults, so mode and sortType are 0 and
		// sortDesc is false.
		if (args != null) {
			album = args.getParcelable("album");
			mode = args.getInt("type");
			if (album != null) {
				// An album forces mode 2 whatever type was passed; an album sort type above 0
				// means it has its own sort, so type 5 descending loads as customSort true,
				// sortType 5, sortDesc true.
				mode = 2;
				if (album.getImageSortType() > 0) {
					customSort = true;
					sortType = album.getImageSortType();
					sortDesc = album.isImageSortDesc();
				} else {
					sortType = AppPrefs.getInstance().getGridImageSortType();
					sortDesc = AppPrefs.getInstance().isGridImageSortDesc();
				}
			} else if (mode == 2) {
				sortType = AppPrefs.getInstance().getGridImageSortType();
				sortDesc = AppPrefs.getInstance().isGridImageSortDesc();
			} else if (mode == 0) {
				sortType = AppPrefs.getInstance().getAllAlbumSortType();
				sortDesc = AppPrefs.getInstance().isAllAlbumSortDesc();
			} else {
				sortType = AppPrefs.getInstance().getAlbumSortType();
				sortDesc = AppPrefs.getInstance().isAlbumSortDesc();
			}
		}

		View view = inflater.inflate(Layouts.dialog_sort, null);
		view.findViewById(Ids.sort_type0).setOnClickListener(this);
		// Only mode 0 forces the sort_type0 row visible; mode 2 hides sort_type4 and relabels two
		// rows.
		if (mode == 0) {
			view.findViewById(Ids.sort_type0).setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			view.findViewById(Ids.sort_type4).setVisibility(View.GONE);
			((TextView) view.findViewById(Ids.sort_type2_text)).setText(Strings.sort_by_create_date);
			((TextView) view.findViewById(Ids.sort_type1_text)).setText(Strings.sort_by_size);
		}
		view.findViewById(Ids.sort_type4).setOnClickListener(this);
		view.findViewById(Ids.sort_type1).setOnClickListener(this);
		view.findViewById(Ids.sort_type5).setOnClickListener(this);
		view.findViewById(Ids.sort_type2).setOnClickListener(this);
		view.findViewById(Ids.sort_type7).setOnClickListener(this);
		view.findViewById(Ids.sort_type3).setOnClickListener(this);
		view.findViewById(Ids.sort_type6).setOnClickListener(this);
		sortRowTop = view.findViewById(Ids.sort_top);
		sortRowTop.setOnClickListener(this);
		sortRowBottom = view.findViewById(Ids.sort_bottom);
		sortRowBottom.setOnClickListener(this);
		// The custom toggle appears only for mode 2 with an album whose id is not 8, 17 or 6;
		// hidden views get no taps, so customSort can only turn true when an album is present.
		showCustomSort = mode == 2 && album != null
				&& album.getAlbumId() != 8
				&& album.getAlbumId() != 17
				&& album.getAlbumId() != 6;
		view.findViewById(Ids.custom_sort).setVisibility(showCustomSort ? View.VISIBLE : View.GONE);
		view.findViewById(Ids.custom_sort).setOnClickListener(this);
		view.findViewById(Ids.divider_custom).setVisibility(showCustomSort ? View.VISIBLE : View.GONE);
		view.findViewById(Ids.sort_confirm).setOnClickListener(this);
		view.findViewById(Ids.sort_cancel).setOnClickListener(this);
		manualSortIcon = (ImageView) view.findViewById(Ids.sort_type0_selectable);
		sortNameIcon = (ImageView) view.findViewById(Ids.sort_type4_selectable);
		sortOtherIcon = (ImageView) view.findViewById(Ids.sort_type1_selectable);
		sortDateIcon = (ImageView) view.findViewById(Ids.sort_type5_selectable);
		sortSizeIcon = (ImageView) view.findViewById(Ids.sort_type2_selectable);
		sortType7Icon = (ImageView) view.findViewById(Ids.sort_type7_selectable);
		sortType3Icon = (ImageView) view.findViewById(Ids.sort_type3_selectable);
		sortType6Icon = (ImageView) view.findViewById(Ids.sort_type6_selectable);
		ascIcon = (ImageView) view.findViewById(Ids.top_selectable);
		descIcon = (ImageView) view.findViewById(Ids.bottom_selectable);
		customSortIcon = (ImageView) view.findViewById(Ids.custom_sort_selectable);
		// Must come after every icon and row lookup, since updateSelection touches them all.
		updateSelection();
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Ids.sort_type0) {
			sortType = 0;
			updateSelection();
		} else if (id == Ids.sort_type4) {
			sortType = 4;
			updateSelection();
		} else if (id == Ids.sort_type1) {
			sortType = 1;
			updateSelection();
		} else if (id == Ids.sort_type5) {
			sortType = 5;
			updateSelection();
		} else if (id == Ids.sort_type2) {
			sortType = 2;
			updateSelection();
		} else if (id == Ids.sort_type7) {
			sortType = 7;
			updateSelection();
		} else if (id == Ids.sort_type3) {
			sortType = 3;
			updateSelection();
		} else if (id == Ids.sort_type6) {
			sortType = 6;
			updateSelection();
		} else if (id == Ids.sort_top) {
			sortDesc = false;
			updateSelection();
		} else if (id == Ids.sort_bottom) {
			sortDesc = true;
			updateSelection();
		} else if (id == Ids.custom_sort) {
			customSort = !customSort;
			updateSelection();
		} else {
			if (id == Ids.sort_confirm) {
				if (mode == 2) {
					// album is non-null here: customSort is set true only while loading an album
					// or by the toggle, which is shown only when an album exists.
					if (customSort) {
						// Type 6 is saved and announced even when nothing changed; any other type
						// is saved only if the type or the direction differs.
						if (sortType != album.getImageSortType() || sortDesc != album.isImageSortDesc() || sortType == 6) {
							album.setImageSortType(sortType);
							album.setImageSortDesc(sortDesc);
							// The database write runs on the background executor, and the refresh
							// event is posted from that thread after the write.
							BackgroundExecutor.getInstance().execute(() -> {
								MediaDatabase.getInstance().updateGroup(album);
								EventBus.getInstance().post(ActionEvent.create(0));
							});
						}
					} else {
						boolean shouldRefresh = false;
						boolean albumReset = false;
						// Turning custom sort off clears the album's own sort back to 0 ascending
						// and persists that, then still saves the chosen type to the grid
						// preference.
						if (album != null && album.getImageSortType() > 0) {
							album.setImageSortType(0);
							album.setImageSortDesc(false);
							BackgroundExecutor.getInstance().execute(() -> {
								MediaDatabase.getInstance().updateGroup(album);
								EventBus.getInstance().post(ActionEvent.create(0));
							});
							albumReset = true;
						}
						if (sortType != AppPrefs.getInstance().getGridImageSortType() || sortDesc != AppPrefs.getInstance().isGridImageSortDesc()
								|| sortType == 6) {
							AppPrefs.getInstance().setGridImageSortType(sortType);
							AppPrefs.getInstance().setGridImageSortDesc(sortDesc);
							shouldRefresh = true;
						}
						// When the album was reset, its background task already posts the same
						// event, so posting here would send it twice.
						if (shouldRefresh && !albumReset) {
							EventBus.getInstance().post(ActionEvent.create(0));
						}
					}
				} else if (mode == 0) {
					// Album-level modes post a SettingEvent instead of an ActionEvent.
					if (sortType != AppPrefs.getInstance().getAllAlbumSortType() || sortDesc != AppPrefs.getInstance().isAllAlbumSortDesc()
							|| sortType == 6) {
						AppPrefs.getInstance().setAllAlbumSortType(sortType);
						AppPrefs.getInstance().setAllAlbumSortDesc(sortDesc);
						EventBus.getInstance().post(SettingEvent.create());
					}
				} else if (sortType != AppPrefs.getInstance().getAlbumSortType() || sortDesc != AppPrefs.getInstance().isAlbumSortDesc()
						|| sortType == 6) {
					AppPrefs.getInstance().setAlbumSortType(sortType);
					AppPrefs.getInstance().setAlbumSortDesc(sortDesc);
					EventBus.getInstance().post(SettingEvent.create());
				}
				// Confirm always closes the dialog, whether or not anything was saved.
				dismiss();
				return;
			}
			// Cancel discards the working fields; nothing was persisted before confirm.
			if (id == Ids.sort_cancel) {
				dismiss();
			}
		}
	}
}

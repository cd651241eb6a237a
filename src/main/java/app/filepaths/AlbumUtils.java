/*
 * Builds and orders the gallery's album and image lists from MediaStore rows, the app's media
 * database and stored preferences. Most album loaders start from createDefaultAlbums and append
 * bucket albums. They then overlay stored metadata with applyAlbumInfo, order the result with
 * sortAlbums according to AppPrefs and finish with movePinnedToTop. Several of them reach the
 * instance methods getChildAlbums, fillCoverAlbums and findMatchingAlbum through the lazily
 * created singleton. Image-side helpers group and sort ImageEntity lists into header-plus-item
 * lists, derive search keys, and read entities from cursors or content URIs. The static
 * bucketGroups cache is written by the combined-list loaders and read by isBucketNameUsed, so one
 * of those loaders must run before any name check.
 */
package app.filepaths;

import app.core.AppPrefs;
import app.core.DateFormatter;
import app.core.ImageFileUtils;
import app.core.GalleryConstants;
import app.resources.ResourceIds3;
import app.storage.AlbumPathHelper;
import database.MediaDatabase;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import util.AppContext;
import app.util.FileUtils;
import util.IoUtils;
import util.ListUtils;

import favorite.FavoriteManager;

import app.rotate.MediaRotator;

import locale.LocaleHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class AlbumUtils {
    /**
     * Built once at class load from the external storage root and not final, so any caller may
     * reassign them; isBuiltInAlbum compares album paths to these ignoring case, and
     * createDefaultAlbums uses the camera, screenshots, downloads and collages paths as album
     * paths.
     */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    public static String pictureScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    /**
     * Taken from the public Downloads directory with getPath rather than built from the storage
     * root like the paths above.
     */
    public static String downloadsPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    public static List groupList;
    /**
     * Snapshot of all groups from the database, replaced by loadCombinedList and
     * loadCombinedListSimple after they save albums; isBucketNameUsed reads it.
     */
    public static List bucketGroups;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile AlbumUtils instance = null;

    /**
     * Returns a flat list in which each ImageGroupEntity header is followed by its images, each
     * image linked back to its header and given its position within it. The caller's list is
     * sorted in place. When the private sort type is 2, images go newest dateTaken first and a
     * header starts whenever the formatted time label changes; otherwise images are grouped by
     * bucket.
     */
    public static ArrayList buildImageGroupList(List<ImageEntity> imageList) {
        int sortType = AppPrefs.getInstance().getPrivateSortType();
        ArrayList arrayList = new ArrayList();
        if (imageList == null || imageList.isEmpty()) {
            return arrayList;
        }
        ImageGroupEntity currentGroup = null;
        String label = null;
        if (sortType == 2) {
            // Descending by dateTaken, so the first group holds the newest images.
            Collections.sort(imageList, (a, b) -> Long.compare(b.getDateTaken(), a.getDateTaken()));
            DateFormatter formatter = new DateFormatter(AppContext.getInstance().getContext());
            for (ImageEntity image : imageList) {
                String timeLabel = formatter.formatTimestamp(image.getDateTaken(), true);
                // Only consecutive labels are compared, so the grouping depends on the sort just
                // done.
                if (currentGroup == null || !timeLabel.equals(label)) {
                    currentGroup = new ImageGroupEntity();
                    currentGroup.setTitle(timeLabel);
                    arrayList.add(currentGroup);
                    label = timeLabel;
                }
                image.setTitle(timeLabel);
                image.setGroup(currentGroup);
                // The index is read before the add, so the first image of a group gets 0, the next
                // 1, and so on.
                image.setIndexInGroup(currentGroup.getImages().size());
                currentGroup.getImages().add(image);
                arrayList.add(image);
            }
        } else {
            // The bucket-id sort runs first and the name sort second; Collections.sort is stable,
            // so images whose bucket names compare equal stay ordered by bucket id and each
            // bucket's images stay together.
            Collections.sort(imageList, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(b.getBucketId()));
            final Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(imageList, (a, b) -> compareBucketNames(a, b, collator));
            int previousGroup = 0;
            for (ImageEntity image : imageList) {
                int groupValue = image.getBucketId();
                // previousGroup starts at 0, and a bucket id of 0 counts as no group, so each
                // image in bucket 0 gets its own header. Example: ids 5, 5, 0, 0, 7 produce four
                // headers, for 5, 0, 0 and 7.
                if (currentGroup == null || previousGroup == 0 || groupValue != previousGroup) {
                    currentGroup = new ImageGroupEntity();
                    currentGroup.setTitle(image.getBucketName());
                    arrayList.add(currentGroup);
                    previousGroup = groupValue;
                }
                image.setTitle(image.getBucketName());
                image.setGroup(currentGroup);
                image.setIndexInGroup(currentGroup.getImages().size());
                currentGroup.getImages().add(image);
                arrayList.add(image);
            }
        }
        return arrayList;
    }

    /**
     * True as soon as one entry is not an image, is a GIF or is an SVG; only still images of other
     * formats are passed over. An empty list gives false.
     */
    public static boolean hasUnfilteredImage(List<ImageEntity> imageList) {
        for (ImageEntity image : imageList) {
            if (image.isImage() && !ImageFileUtils.isGifEntity(image) && !ImageFileUtils.isSvgEntity(image)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True if any image has a null or empty note; an empty list gives false.
     */
    public static boolean hasUnnamedImage(List<ImageEntity> imageList) {
        for (ImageEntity image : imageList) {
            if (TextUtils.isEmpty(image.getNote())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts in place. Sort type 2 puts larger counts first, with equal counts by bucket name
     * descending ignoring case. Sort type 7 puts newer lastModify first, with ties by name
     * descending. Any other value orders by name ascending ignoring case. Example for type 2:
     * counts 3, 9, 3 for names b, x, a give x, b, a.
     */
    public static void sortGroups(List<GroupEntity> groupList, int sortType) {
        Collections.sort(groupList, (a, b) -> {
            if (sortType != 2) {
                if (sortType != 7) {
                    return a.getBucketName().compareToIgnoreCase(b.getBucketName());
                }
                if (b.getLastModify() == a.getLastModify()) {
                    return b.getBucketName().compareToIgnoreCase(a.getBucketName());
                }
                return Long.compare(b.getLastModify(), a.getLastModify());
            }
            if (b.getCount() == a.getCount()) {
                return b.getBucketName().compareToIgnoreCase(a.getBucketName());
            }
            return b.getCount() - a.getCount();
        });
    }

    /**
     * A null list gives false; otherwise true when any entry reports isGroup.
     */
    public static boolean hasGroup(List<GroupEntity> groupList) {
        if (groupList != null) {
            for (GroupEntity group : groupList) {
                if (group.isGroup()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null or empty gives false, so an empty selection is never treated as all videos; otherwise
     * true only when no entry isImage.
     */
    public static boolean allVideos(List<ImageEntity> imageList) {
        if (imageList == null || imageList.isEmpty()) {
            return false;
        }
        for (ImageEntity image : imageList) {
            if (image.isImage()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty list gives true, because the loop never finds an unpinned group.
     */
    public static boolean allPinned(List<GroupEntity> groupList) {
        for (GroupEntity group : groupList) {
            if (!group.isPin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends in a fixed order: up to three folder keys of kind 1, up to three address keys of
     * kind 2, then media-type keys of kinds 4, 3 and 5. The address step sorts the caller's list
     * in place by address, so the list comes back reordered.
     */
    public static List buildSearchKeys(List<ImageEntity> imageList) {
        List arrayList = new ArrayList();
        addFolderSearchKeys(imageList, arrayList);
        addAddressSearchKeys(imageList, arrayList);
        addMediaTypeSearchKeys(imageList, arrayList);
        return arrayList;
    }

    /**
     * Depth-first: each child is added before its own descendants, and recursion only enters
     * children that are groups; flattenGroups drives it.
     */
    private void addChildGroups(List<GroupEntity> result, GroupEntity parent) {
        for (GroupEntity group : (List<GroupEntity>) MediaDatabase.getInstance().getChildren(parent)) {
            result.add(group);
            if (group.isGroup()) {
                addChildGroups(result, group);
            }
        }
    }

    /**
     * Groups runs of consecutive images sharing a year-month label from formatYearMonth, so the
     * caller's order decides the runs. Groups are then ranked by size, largest first, and their
     * titles become keys until the shared list holds three. Because this step runs first in
     * buildSearchKeys, that means at most three keys here.
     */
    private static void addFolderSearchKeys(List<ImageEntity> images, List<SearchKeyEntity> keys) {
        List<ImageGroupEntity> groups = new ArrayList<>();
        DateFormatter formatter = new DateFormatter(AppContext.getInstance().getContext());
        ImageGroupEntity currentGroup = null;
        String label = null;
        for (ImageEntity image : images) {
            String timeLabel = formatter.formatYearMonth(image.getDateTaken());
            if (currentGroup == null || !timeLabel.equals(label)) {
                currentGroup = new ImageGroupEntity();
                groups.add(currentGroup);
                label = timeLabel;
            }
            currentGroup.setTitle(timeLabel);
            currentGroup.getImages().add(image);
        }
        // Stable sort by descending image count; groups of equal size keep the order in which they
        // appeared.
        Collections.sort(groups, (a, b) -> Integer.compare(b.getImages().size(), a.getImages().size()));
        for (ImageGroupEntity group : groups) {
            if (keys.size() >= 3) return;
            SearchKeyEntity key = new SearchKeyEntity(1, group.getTitle());
            key.setValue(group.getTitle());
            keys.add(key);
        }
    }

    /**
     * Sorts the passed list in place by address ignoring case, then groups runs of equal
     * addresses. Every image needs a non-null address, because both the sort and the grouping
     * dereference it; entities from fillImageFromCursor always have one.
     */
    private static void addAddressSearchKeys(List<ImageEntity> images, List<SearchKeyEntity> keys) {
        Collections.sort(images, (a, b) -> a.getAddress().compareToIgnoreCase(b.getAddress()));
        List<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity currentGroup = null;
        String address = null;
        for (ImageEntity image : images) {
            String address2 = image.getAddress();
            if (currentGroup == null || !address2.equals(address)) {
                currentGroup = new ImageGroupEntity();
                groups.add(currentGroup);
                address = address2;
            }
            currentGroup.setTitle(address2);
            currentGroup.getImages().add(image);
        }
        Collections.sort(groups, (a, b) -> Integer.compare(b.getImages().size(), a.getImages().size()));
        int added = 0;
        for (ImageGroupEntity group : groups) {
            // Empty addresses and the placeholder set by fillImageFromCursor are skipped without
            // counting toward the limit of three. Up to three real addresses are therefore added
            // even when the placeholder group is the largest.
            if (group.getTitle().isEmpty() || group.getTitle().equals("unknow_address")) continue;
            if (added >= 3) return;
            SearchKeyEntity key = new SearchKeyEntity(2, group.getTitle());
            key.setValue(group.getTitle());
            keys.add(key);
            added++;
        }
    }

    /**
     * Scans for up to three kinds, and each image sets at most one flag because of the else-if
     * chain. hasFavorite is set by the first image, hasOther by the first non-image, and hasGif by
     * a GIF path on an image that set neither of those. Keys are added only when at least two
     * kinds were seen. Example: one still image and one video give typeCount 2, which adds the
     * photos key (kind 4) and the videos key (kind 3) but no GIF key.
     */
    private static void addMediaTypeSearchKeys(List<ImageEntity> images, List<SearchKeyEntity> keys) {
        int typeCount = 0;
        boolean hasFavorite = false;
        boolean hasOther = false;
        boolean hasGif = false;
        for (ImageEntity image : images) {
            if (!hasFavorite && image.isImage()) {
                typeCount++;
                hasFavorite = true;
            } else if (!hasOther && !image.isImage()) {
                typeCount++;
                hasOther = true;
            } else if (!hasGif && ImageFileUtils.isGifPath(image.getPath())) {
                typeCount++;
                hasGif = true;
            }
            // Stops early once all three kinds are known.
            if (typeCount >= 3) break;
        }
        if (typeCount > 1 && hasFavorite) {
            keys.add(new SearchKeyEntity(4, AppContext.getInstance().getContext().getResources().getString(ResourceIds3.searchPhotos)));
        }
        if (typeCount > 1 && hasOther) {
            keys.add(new SearchKeyEntity(3, AppContext.getInstance().getContext().getResources().getString(ResourceIds3.searchVideos)));
        }
        if (typeCount > 1 && hasGif) {
            keys.add(new SearchKeyEntity(5, AppContext.getInstance().getContext().getResources().getString(ResourceIds3.searchGifs)));
        }
    }

    /**
     * Copies one MediaStore row into the entity. The cursor must already be positioned on a row
     * and contain every column named here.
     */
    public static void fillImageFromCursor(Cursor cursor, ImageEntity image) {
        image.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        image.setPath(cursor.getString(cursor.getColumnIndex("_data")));
        image.setSize(cursor.getLong(cursor.getColumnIndex("_size")));

        // A stored size of 0 falls back to the file's length on disk, which File.length reports as
        // 0 for a missing file.
        if (image.getSize() == 0) {
            image.setSize(new File(image.getPath()).length());
        }
        // date_modified is in seconds, so it is multiplied up to milliseconds; a non-positive
        // result falls back to the file's last-modified time.
        long modifiedDate = cursor.getLong(cursor.getColumnIndex("date_modified")) * 1000;
        if (modifiedDate <= 0) {
            modifiedDate = new File(image.getPath()).lastModified();
        }
        // Values too large for milliseconds are scaled down
        if (modifiedDate > 0 && modifiedDate / 1000000000000L > 1000) {
            // Example: 2,000,000,000,000,000 divided by 10^12 is 2000, above 1000, so the value
            // becomes 2,000,000,000,000; a millisecond value such as 1,500,000,000,000 gives 1 and
            // is kept.
            modifiedDate = modifiedDate / 1000;
        }
        image.setDateModified(modifiedDate);

        // datetaken is read as is and gets the same scaling. A missing or non-positive value takes
        // the modified time computed above, which is why that step comes first.
        long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
        if (dateTaken > 0 && dateTaken / 1000000000000L > 1000) {
            dateTaken = dateTaken / 1000;
        }
        if (dateTaken <= 0) {
            dateTaken = modifiedDate;
        }
        image.setDateTaken(dateTaken);

        // Every entity read from a cursor starts with this placeholder address, which
        // addAddressSearchKeys skips.
        image.setAddress("unknow_address");

        int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
        image.setMediaType(mediaType);

        int bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"));
        image.setBucketId(bucketId);

        // An empty display name falls back to the parent folder name taken from the file path.
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        if (!TextUtils.isEmpty(bucketName)) {
            image.setBucketName(bucketName);
        } else {
            image.setBucketName(AlbumPathHelper.getParentFolderName(image.getPath()));
        }

        int width = cursor.getInt(cursor.getColumnIndex("width"));
        image.setWidth(width);

        int height = cursor.getInt(cursor.getColumnIndex("height"));
        image.setHeight(height);

        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        image.setDuration(duration);
    }

    /**
     * Creates an album record for dirPath under the given name, with a bucket id from the hash of
     * the lower-cased path, so paths differing only in case share an id. The group's images are
     * read before updateAlbum runs and before the group's own bucket id and path are overwritten,
     * so the query still sees the old values. The images are then moved to the new album and
     * moveImages' result is returned.
     */
    public static List createSubAlbum(GroupEntity group, String dirPath, String name) {
        int bucketId = dirPath.toLowerCase().hashCode();
        GroupEntity newAlbum = new GroupEntity(0, name, dirPath);
        newAlbum.setBucketId(bucketId);
        List images = MediaDatabase.getInstance().getAlbumImages(group, GalleryConstants.TYPE_ALL);
        MediaDatabase.getInstance().updateAlbum(group, newAlbum);
        group.setBucketId(bucketId);
        group.setAlbumPath(dirPath);
        List result = MediaDatabase.getInstance().moveImages(images, newAlbum);
        return result;
    }

    /**
     * Builds one GroupEntity per distinct album name among the images from
     * FavoriteManager.getImages(false), skipping images with an empty album name. After a
     * case-insensitive sort, consecutive images whose name equals the current album's bucket name
     * add to its count; any other image starts a new album. Each new album takes its cover path,
     * orientation and last-modified time from its first image. Stored metadata and the private
     * folder sort are applied last.
     */
    public static List buildAlbumsFromImages() {
        List<ImageEntity> imageList = FavoriteManager.getInstance().getImages(false);
        List<ImageEntity> albumImages = new ArrayList<>();
        List<GroupEntity> groups = new ArrayList<>();
        for (ImageEntity image : imageList) {
            if (!TextUtils.isEmpty(image.getAlbumName())) {
                albumImages.add(image);
            }
        }
        Collections.sort(albumImages, (a, b) -> a.getAlbumName().compareToIgnoreCase(b.getAlbumName()));
        GroupEntity currentAlbum = null;
        int imageCount = 0;
        for (ImageEntity image : albumImages) {
            if (currentAlbum != null && image.getAlbumName().equals(currentAlbum.getBucketName())) {
                imageCount++;
            } else {
                currentAlbum = new GroupEntity();
                // A sort value of -1 stays unless applyStoredAlbumInfo finds a stored entry with
                // the same bucket name.
                currentAlbum.setSort(-1);
                currentAlbum.setBucketName(image.getAlbumName());
                currentAlbum.setOrientation(image.getOrientation());
                currentAlbum.setPath(image.getPath());
                currentAlbum.setAlbumPath(currentAlbum.getPath());
                currentAlbum.setLastModify(new File(image.getPath()).lastModified());
                groups.add(currentAlbum);
                imageCount = 1;
            }
            // The count is written on every image, so the album holds the final total when its run
            // ends.
            currentAlbum.setCount(imageCount);
        }
        applyStoredAlbumInfo(groups);
        return groups;
    }

    /**
     * With exactly one country group, returns the flat location list sorted by the address sort
     * preference. Otherwise returns each country followed by the city groups whose album path
     * equals that country's bucket name. Those cities get their album path replaced by their own
     * bucket name, and cities that match no country are left out.
     */
    public static List loadSortedGroups(int sortType) {
        List allGroups = new ArrayList();
        int albumSortType = AppPrefs.getInstance().getAddressSortType();
        List<GroupEntity> countryGroups = MediaDatabase.getInstance().getCountryGroups(sortType);
        if (countryGroups.size() == 1) {
            List countries = MediaDatabase.getInstance().getLocationGroups(sortType);
            sortGroups(countries, albumSortType);
            return countries;
        }
        List<GroupEntity> addressGroups = new ArrayList<GroupEntity>(MediaDatabase.getInstance().getCityGroups(sortType));
        sortGroups(countryGroups, albumSortType);
        sortGroups(addressGroups, albumSortType);
        for (GroupEntity country : countryGroups) {
            allGroups.add(country);
            for (GroupEntity address : addressGroups) {
                // The match uses the city's album path before the next line overwrites it.
                if (!Objects.equals(address.getAlbumPath(), country.getBucketName())) continue;
                address.setAlbumPath(address.getBucketName());
                allGroups.add(address);
            }
        }
        return allGroups;
    }

    /**
     * Private-album list from FavoriteManager, with stored metadata applied and sorted in place by
     * the private folder sort preference.
     */
    public static List loadStoredAlbums() {
        List list = FavoriteManager.getInstance().getAlbums();
        applyStoredAlbumInfo(list);
        return list;
    }

    /**
     * For TYPE_ALL the list keeps default albums first and then drops the all-photos entry, which
     * is id 14 in createDefaultAlbums; other types go through loadBasicList.
     */
    public static List loadMediaList(Context context, int sortType) {
        if (sortType == GalleryConstants.TYPE_ALL) {
            List list = loadListWithoutLocations(context, sortType);
            ListUtils.removeIf(list, groupEntity -> ((GroupEntity) groupEntity).getAlbumId() == 14);
            return list;
        }
        return loadBasicList(context, sortType);
    }

    /**
     * Same as getSortedImages without the rotation size refresh.
     */
    public static List getGroupImages(GroupEntity group, int sortType) {
        return getSortedImages(group, sortType, false);
    }

    /**
     * Reads the group's images from the database and sorts them by the group's own image sort type
     * when that is positive, otherwise by the grid preference. The list is reversed afterwards
     * when the chosen descending flag is set. Sort type 6 shuffles and is never reversed.
     */
    public static List getSortedImages(GroupEntity group, int sortType, boolean sortRotate) {
        List<ImageEntity> images = MediaDatabase.getInstance().queryAlbumImages(group, sortType, true);
        int imageSortType;
        boolean reverse;
        if (group.getImageSortType() > 0) {
            imageSortType = group.getImageSortType();
            reverse = group.isImageSortDesc();
        } else {
            imageSortType = AppPrefs.getInstance().getGridImageSortType();
            reverse = AppPrefs.getInstance().isGridImageSortDesc();
        }
        // With sortRotate and sort type 2, sizes of images listed by MediaRotator replace the
        // stored sizes before sorting, so rotated files sort by their new size. Matching uses
        // indexOf, which relies on ImageEntity equality.
        if (sortRotate && imageSortType == 2) {
            List<ImageEntity> rotatedImages = MediaRotator.getRotatedImages();
            if (!rotatedImages.isEmpty()) {
                for (ImageEntity rotatedImage : rotatedImages) {
                    int index = images.indexOf(rotatedImage);
                    if (index >= 0) {
                        ((ImageEntity) images.get(index)).setSize(rotatedImage.getSize());
                    }
                }
            }
        }
        if (imageSortType == 6) {
            Collections.shuffle(images);
        } else {
            // Copied into an effectively final local so the lambda can capture it.
            int finalImageSortType = imageSortType;
            // Types 1, 2, 5 and 7 order by file name ignoring case, size, full path ignoring case,
            // and modified time, all ascending before the optional reverse.
            Collections.sort(images, (a, b) -> {
                if (finalImageSortType != 1) {
                    if (finalImageSortType != 2) {
                        if (finalImageSortType != 5) {
                            if (finalImageSortType != 7) {
                                return -1;
                            }
                            return Long.compare(a.getDateModified(), b.getDateModified());
                        }
                        return a.getPath().compareToIgnoreCase(b.getPath());
                    }
                    return Long.compare(a.getSize(), b.getSize());
                }
                return AlbumPathHelper.getFileName(a.getPath()).compareToIgnoreCase(AlbumPathHelper.getFileName(b.getPath()));
            });
        }
        if (reverse && imageSortType != 6) {
            Collections.reverse(images);
        }
        return images;
    }

    /**
     * Photo-type default albums plus bucket albums, with stored info applied, sorted with the
     * all-albums preferences and pinned entries first. The videos album, id 3 in
     * createDefaultAlbums, is removed at the end.
     */
    public static List loadAllAlbums(Context context) {
        List albums = createDefaultAlbums(context, GalleryConstants.TYPE_PHOTO);
        albums.addAll(MediaDatabase.getInstance().getBucketAlbums(GalleryConstants.TYPE_PHOTO));
        applyAlbumInfo(albums);
        sortAlbums(albums, GalleryConstants.TYPE_ALL);
        movePinnedToTop(albums);
        ListUtils.removeIf(albums, groupEntity -> ((GroupEntity) groupEntity).getAlbumId() == 3);
        return albums;
    }

    public static List loadAlbums(Context context) {
        return loadAllAlbums(context);
    }

    /**
     * Every album from getAllAlbums(true), sorted with the all-albums preferences; no default
     * albums are added and no pinning is applied.
     */
    public static List loadAlbumsForSelect(Context context) {
        List result = MediaDatabase.getInstance().getAllAlbums(true);
        sortAlbums(result, GalleryConstants.TYPE_ALL);
        return result;
    }

    /**
     * Sorts in place. TYPE_ALL reads the all-albums sort type and direction; any other type reads
     * the album preferences. Mode 0 moves default and pictures albums to the front in their
     * current order and stamps album types. Mode 4 orders by the stored sort field matching the
     * type, mode 6 shuffles, and other modes use the comparator below.
     */
    public static void sortAlbums(List<GroupEntity> albums, int sortType) {
        int albumSortType;
        boolean reverse;
        if (sortType == GalleryConstants.TYPE_ALL) {
            albumSortType = AppPrefs.getInstance().getAllAlbumSortType();
            reverse = AppPrefs.getInstance().isAllAlbumSortDesc();
        } else {
            albumSortType = AppPrefs.getInstance().getAlbumSortType();
            reverse = AppPrefs.getInstance().isAlbumSortDesc();
        }
        if (albumSortType == 0) {
            List<GroupEntity> topAlbums = new ArrayList<>();
            for (GroupEntity album : albums) {
                // Defaults get album type 2 and the pictures album type 1, and both go to the
                // front; every other album gets type 1. isDefaultAlbum is checked first, so an
                // album matching both is treated as a default.
                if (isDefaultAlbum(album)) {
                    album.setAlbumType(2);
                    topAlbums.add(album);
                    continue;
                } else if (isPicturesAlbum(album)) {
                    topAlbums.add(album);
                    album.setAlbumType(1);
                    continue;
                }
                album.setAlbumType(1);
            }
            // removeAll followed by addAll at index 0 moves the collected albums to the head
            // without changing the order of the rest.
            albums.removeAll(topAlbums);
            albums.addAll(0, topAlbums);
        } else if (albumSortType == 4) {
            // Name order comes first so that the stable sort by the stored field that follows
            // breaks ties by name, with empty names first through compareNames.
            Collections.sort(albums, (a, b) -> compareNames(a.getBucketName(), b.getBucketName(), String::compareToIgnoreCase));
            if (sortType == GalleryConstants.TYPE_PHOTO) {
                Collections.sort(albums, (a, b) -> Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort()));
            } else if (sortType == GalleryConstants.TYPE_VIDEO) {
                Collections.sort(albums, (a, b) -> Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort()));
            } else {
                Collections.sort(albums, (a, b) -> Long.compare(a.getSort(), b.getSort()));
            }
        } else if (albumSortType == 6) {
            Collections.shuffle(albums);
        } else {
            // Modes 2, 3, 5 and 7 compare count, dateTaken, album path ignoring case and
            // lastModify, all ascending; any other mode falls back to bucket name ignoring case.
            Collections.sort(albums, (a, b) -> {
                if (albumSortType != 2) {
                    if (albumSortType != 3) {
                        if (albumSortType != 5) {
                            if (albumSortType != 7) {
                                return a.getBucketName().compareToIgnoreCase(b.getBucketName());
                            }
                            return Long.compare(a.getLastModify(), b.getLastModify());
                        }
                        return a.getAlbumPath().compareToIgnoreCase(b.getAlbumPath());
                    }
                    return Long.compare(a.getDateTaken(), b.getDateTaken());
                }
                return a.getCount() - b.getCount();
            });
        }
        // Modes 0 and 4 keep their fixed order; every other mode, the shuffle included, is
        // reversed when descending is set.
        if (reverse && albumSortType != 0 && albumSortType != 4) {
            Collections.reverse(albums);
        }
    }

    /** "Camera" first, then the images without a bucket name, then the others by the collator. */
    private static int compareBucketNames(ImageEntity a, ImageEntity b, Collator collator) {
        // The literal is matched with exact case, and two Camera names return 0, leaving their
        // order to any earlier stable sort.
        if ("Camera".equals(b.getBucketName())) {
            return "Camera".equals(a.getBucketName()) ? 0 : 1;
        }
        if ("Camera".equals(a.getBucketName())) {
            return -1;
        }
        return compareNames(a.getBucketName(), b.getBucketName(), collator);
    }

    /** Empty names before the others, which the given comparison orders. */
    private static int compareNames(String a, String b, Comparator<? super String> byName) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            // Boolean.compare puts false before true. With a empty and b named, false against true
            // gives -1, so a comes first; two empty names give 0.
            return Boolean.compare(!TextUtils.isEmpty(a), !TextUtils.isEmpty(b));
        }
        return byName.compare(a, b);
    }

    /**
     * Sorts in place and returns at once for null or empty input. Mode 6 shuffles without
     * reversing, and mode 1 uses compareBucketNames with the default-locale collator. Modes 3, 4
     * and 5 compare size, modified time and taken time ascending, reversed afterwards when
     * requested.
     */
    public static void sortImages(List<ImageEntity> images, int sortType, boolean reverse) {
        if (images == null || images.isEmpty()) {
            return;
        }
        if (sortType == 6) {
            Collections.shuffle(images);
        } else if (sortType == 1) {
            final Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(images, (a, b) -> compareBucketNames(a, b, collator));
        } else {
            Collections.sort(images, (a, b) -> {
                if (sortType != 3) {
                    if (sortType != 4) {
                        if (sortType != 5) {
                            return -1;
                        }
                        return Long.compare(a.getDateTaken(), b.getDateTaken());
                    }
                    return Long.compare(a.getDateModified(), b.getDateModified());
                }
                return Long.compare(a.getSize(), b.getSize());
            });
        }
        if (reverse && sortType != 6) {
            Collections.reverse(images);
        }
    }

    /**
     * Groups by bucket id. Images are sorted in place by bucket id, and a header titled with the
     * bucket name starts at each change. As in buildImageGroupList, bucket id 0 starts a new
     * header for every image.
     */
    public static List groupImagesByDate(List<ImageEntity> images) {
        List result = new ArrayList();
        Collections.sort(images, (a, b) -> Integer.valueOf(a.getBucketId()).compareTo(b.getBucketId()));
        ImageGroupEntity currentGroup = null;
        int groupValue = 0;
        for (ImageEntity image : images) {
            int value = image.getBucketId();
            if (currentGroup == null || groupValue == 0 || value != groupValue) {
                currentGroup = new ImageGroupEntity();
                currentGroup.setTitle(image.getBucketName());
                result.add(currentGroup);
                groupValue = value;
            }
            image.setTitle(image.getBucketName());
            image.setGroup(currentGroup);
            image.setIndexInGroup(currentGroup.getImages().size());
            currentGroup.getImages().add(image);
            result.add(image);
        }
        return result;
    }

    /**
     * Builds the albums and sub-groups shown inside parent. Default and bucket albums are loaded
     * with stored info, and parent's sub-groups, with covers filled, are placed before them. Under
     * mode 4 the combined list is ordered by the stored sort field for the type instead. Entries
     * whose parent id differs from parent's group id are dropped, as are the all-photos, videos,
     * favorites and locations ids, and pinned entries move to the front.
     */
    public static List loadGroupContent(Context context, GroupEntity parent, int sortType) {
        int albumSortType;
        if (sortType == GalleryConstants.TYPE_ALL) {
            albumSortType = AppPrefs.getInstance().getAllAlbumSortType();
        } else {
            albumSortType = AppPrefs.getInstance().getAlbumSortType();
        }
        List<GroupEntity> albums = new ArrayList<>();
        List albumList = createDefaultAlbums(context, sortType);
        albumList.addAll(MediaDatabase.getInstance().getBucketAlbums(sortType));
        applyAlbumInfo(albumList);
        // Snapshot used for cover matching. It is taken before sorting and filtering, so
        // sub-groups can take covers from albums that are later filtered out of this list.
        Set albumSet = new HashSet(albumList);
        List children = getInstance().getChildAlbums(parent, albumSet, sortType);
        if (albumSortType != 4) {
            sortAlbums(albumList, sortType);
            sortAlbums(children, sortType);
            albums.addAll(children);
            albums.addAll(albumList);
        } else {
            albums.addAll(children);
            albums.addAll(albumList);
            if (sortType == GalleryConstants.TYPE_PHOTO) {
                Collections.sort(albums, (a, b) -> Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort()));
            } else if (sortType == GalleryConstants.TYPE_VIDEO) {
                Collections.sort(albums, (a, b) -> Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort()));
            } else {
                Collections.sort(albums, (a, b) -> Long.compare(a.getSort(), b.getSort()));
            }
        }
        if (sortType == GalleryConstants.TYPE_ALL || sortType == GalleryConstants.TYPE_VIDEO) {
            ListUtils.removeIf(albums, groupEntity -> {
                GroupEntity group = (GroupEntity) groupEntity;
                return group.getParentId() != parent.getGroupId()
                    || group.getAlbumId() == 14
                    || group.getAlbumId() == 3
                    || group.getAlbumId() == 2
                    || group.getAlbumId() == 6;
            });
        } else {
            ListUtils.removeIf(albums, groupEntity -> {
                GroupEntity group = (GroupEntity) groupEntity;
                return group.getParentId() != parent.getGroupId()
                    || group.getAlbumId() == 14
                    || group.getAlbumId() == 3
                    || group.getAlbumId() == 2
                    || group.getAlbumId() == 6;
            });
        }
        movePinnedToTop(albums);
        return albums;
    }

    /**
     * Same pipeline as loadGroupContent, except that the sub-groups are appended after the albums
     * instead of before and the album list itself is returned.
     */
    public static List loadGroupChildren(Context context, GroupEntity parent, int sortType) {
        int albumSortType;
        if (sortType == GalleryConstants.TYPE_ALL) {
            albumSortType = AppPrefs.getInstance().getAllAlbumSortType();
        } else {
            albumSortType = AppPrefs.getInstance().getAlbumSortType();
        }
        List<GroupEntity> albumList = createDefaultAlbums(context, sortType);
        albumList.addAll(MediaDatabase.getInstance().getBucketAlbums(sortType));
        applyAlbumInfo(albumList);
        Set set = new HashSet(albumList);
        List children = getInstance().getChildAlbums(parent, set, sortType);
        if (albumSortType != 4) {
            sortAlbums(albumList, sortType);
            sortAlbums(children, sortType);
            albumList.addAll(children);
        } else {
            albumList.addAll(children);
            if (sortType == GalleryConstants.TYPE_PHOTO) {
                Collections.sort(albumList, (a, b) -> Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort()));
            } else if (sortType == GalleryConstants.TYPE_VIDEO) {
                Collections.sort(albumList, (a, b) -> Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort()));
            } else {
                Collections.sort(albumList, (a, b) -> Long.compare(a.getSort(), b.getSort()));
            }
        }
        if (sortType == GalleryConstants.TYPE_ALL || sortType == GalleryConstants.TYPE_VIDEO) {
            ListUtils.removeIf(albumList, groupEntity -> {
                GroupEntity group = (GroupEntity) groupEntity;
                return group.getParentId() != parent.getGroupId()
                    || group.getAlbumId() == 14
                    || group.getAlbumId() == 3
                    || group.getAlbumId() == 2
                    || group.getAlbumId() == 6;
            });
        } else {
            ListUtils.removeIf(albumList, groupEntity -> {
                GroupEntity group = (GroupEntity) groupEntity;
                return group.getParentId() != parent.getGroupId()
                    || group.getAlbumId() == 14
                    || group.getAlbumId() == 3
                    || group.getAlbumId() == 2
                    || group.getAlbumId() == 6;
            });
        }
        movePinnedToTop(albumList);
        return albumList;
    }

    /**
     * For each group, gathers its sub-groups and sub-albums and drops sub-albums not present in
     * sourceAlbums; for types other than TYPE_ALL and TYPE_VIDEO it also drops id 3. The rest are
     * ordered as the loaders do, and the group's count is set to the size of filterAlbums' result.
     * Up to four cover entries are then appended to the group's cover list.
     */
    public void fillCoverAlbums(List<GroupEntity> albums, Set<GroupEntity> sourceAlbums, int sortType) {
        int albumSortType;
        if (sortType == GalleryConstants.TYPE_ALL) {
            albumSortType = AppPrefs.getInstance().getAllAlbumSortType();
        } else {
            albumSortType = AppPrefs.getInstance().getAlbumSortType();
        }
        for (GroupEntity album : albums) {
            List<GroupEntity> children = new ArrayList<>();
            List defaultAlbums = MediaDatabase.getInstance().getSubGroups(album);
            List customAlbums = MediaDatabase.getInstance().getSubAlbums(album);
            if (sortType == GalleryConstants.TYPE_ALL || sortType == GalleryConstants.TYPE_VIDEO) {
                ListUtils.removeIf(customAlbums, groupEntity ->
                    ((GroupEntity) groupEntity).isAlbum() && !sourceAlbums.contains(groupEntity));
            } else {
                ListUtils.removeIf(customAlbums, groupEntity ->
                    (((GroupEntity) groupEntity).isAlbum() && !sourceAlbums.contains(groupEntity))
                        || ((GroupEntity) groupEntity).getAlbumId() == 3);
            }
            if (albumSortType != 4) {
                sortAlbums(customAlbums, sortType);
                sortAlbums(defaultAlbums, sortType);
                children.addAll(customAlbums);
                children.addAll(defaultAlbums);
            } else {
                children.addAll(customAlbums);
                children.addAll(defaultAlbums);
                if (sortType == GalleryConstants.TYPE_PHOTO) {
                    Collections.sort(children, (a, b) -> Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort()));
                } else if (sortType == GalleryConstants.TYPE_VIDEO) {
                    Collections.sort(children, (a, b) -> Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort()));
                } else {
                    Collections.sort(children, (a, b) -> Long.compare(a.getSort(), b.getSort()));
                }
            }
            movePinnedToTop(children);
            album.setCount(MediaDatabase.getInstance().filterAlbums(children, sortType).size());
            List<GroupEntity> coverAlbums = album.getCoverAlbumList();
            for (GroupEntity child : children) {
                // The cap counts entries already in the cover list, so a group that already holds
                // four gets none; continue skips the remaining children without ending the loop.
                if (coverAlbums.size() >= 4) continue;
                GroupEntity matched = findMatchingAlbum(child, sourceAlbums);
                // A child with no matching source album still fills a slot with an empty
                // GroupEntity, which keeps covers aligned with the child order.
                if (matched == null) {
                    matched = new GroupEntity();
                }
                coverAlbums.add(matched);
            }
        }
    }

    /**
     * Depth-first search. A group recurses into its database children and returns the first match
     * found. An album matches the first candidate with an equal album path, in the set's iteration
     * order. An entry that is neither, or has no match, yields null.
     */
    public GroupEntity findMatchingAlbum(GroupEntity child, Set<GroupEntity> candidates) {
        if (child.isGroup()) {
            List<GroupEntity> grandchildren = MediaDatabase.getInstance().getChildren(child);
            for (GroupEntity grandchild : grandchildren) {
                GroupEntity matched = findMatchingAlbum(grandchild, candidates);
                if (matched != null) {
                    return matched;
                }
            }
        } else if (child.isAlbum()) {
            for (GroupEntity candidate : candidates) {
                if (child.getAlbumPath().equals(candidate.getAlbumPath())) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Locations album with id 6. When location groups exist, its count is their number and its
     * cover and orientation come from the first one; otherwise it keeps the constructor's values.
     */
    public GroupEntity createLocationsAlbum(Context context, int sortType) {
        GroupEntity locations = new GroupEntity(6, context.getString(ResourceIds3.locations), "Locations");
        List addressGroups = MediaDatabase.getInstance().getLocationGroups(sortType);
        if (addressGroups.size() > 0) {
            locations.setCount(addressGroups.size());
            locations.setPath(((GroupEntity) addressGroups.get(0)).getPath());
            locations.setOrientation(((GroupEntity) addressGroups.get(0)).getOrientation());
        }
        return locations;
    }

    /**
     * Sub-groups of parent from the database; covers are filled in place only when a source set is
     * given.
     */
    public List getChildAlbums(GroupEntity parent, Set<GroupEntity> sourceAlbums, int sortType) {
        List childAlbums = MediaDatabase.getInstance().getSubGroups(parent);
        if (sourceAlbums != null) {
            fillCoverAlbums(childAlbums, sourceAlbums, sortType);
        }
        return childAlbums;
    }

    /**
     * Creates the seven built-in albums, fills their counts from the database for the given type,
     * and keeps only those with a positive count. Each kept album except collages gets album type
     * 2 and a sort index in creation order.
     */
    public static List createDefaultAlbums(Context context, int sortType) {
        List albums = new ArrayList();
        GroupEntity allPhotos = new GroupEntity(14, context.getString(ResourceIds3.allPhotos), "AllPhotos");
        GroupEntity camera = new GroupEntity(1, context.getString(ResourceIds3.camera), cameraPath);
        GroupEntity favorites = new GroupEntity(2, context.getString(ResourceIds3.favorites), "Favorites");
        GroupEntity videos = new GroupEntity(3, context.getString(ResourceIds3.videos), "Videos");
        GroupEntity screenshots = new GroupEntity(7, context.getString(ResourceIds3.screenshots), screenshotsPath);
        GroupEntity downloads = new GroupEntity(5, context.getString(ResourceIds3.downloads), downloadsPath);
        GroupEntity collages = new GroupEntity(4, context.getString(ResourceIds3.collages), collagesPath);
        MediaDatabase.getInstance().fillAlbumCount(allPhotos, sortType);
        MediaDatabase.getInstance().fillAlbumCount(camera, sortType);
        MediaDatabase.getInstance().fillAlbumCount(favorites, sortType);
        MediaDatabase.getInstance().fillAlbumCount(videos, sortType);
        MediaDatabase.getInstance().fillAlbumCount(screenshots, sortType);
        MediaDatabase.getInstance().fillAlbumCount(downloads, sortType);
        MediaDatabase.getInstance().fillAlbumCount(collages, sortType);
        // All-photos takes sort 0 and camera is fixed at 1; later albums count up from the last
        // kept index. Example: all-photos kept, camera empty, favorites and videos kept and
        // collages kept give sorts 0, 1, 2 and 3.
        int systemIndex = 0;
        if (allPhotos.getCount() > 0) {
            allPhotos.setAlbumType(2);
            allPhotos.setSort(systemIndex);
            albums.add(allPhotos);
        }
        if (camera.getCount() > 0) {
            systemIndex = 1;
            camera.setAlbumType(2);
            camera.setSort(1);
            albums.add(camera);
        }
        if (favorites.getCount() > 0) {
            systemIndex++;
            favorites.setAlbumType(2);
            favorites.setSort(systemIndex);
            albums.add(favorites);
        }
        if (videos.getCount() > 0) {
            systemIndex++;
            videos.setAlbumType(2);
            videos.setSort(systemIndex);
            albums.add(videos);
        }
        if (screenshots.getCount() > 0) {
            systemIndex++;
            screenshots.setAlbumType(2);
            screenshots.setSort(systemIndex);
            albums.add(screenshots);
        }
        if (downloads.getCount() > 0) {
            systemIndex++;
            downloads.setAlbumType(2);
            downloads.setSort(systemIndex);
            albums.add(downloads);
        }
        // Collages gets album type 1 and the next index without advancing systemIndex, since
        // nothing is added after it.
        if (collages.getCount() > 0) {
            collages.setAlbumType(1);
            collages.setSort(systemIndex + 1);
            albums.add(collages);
        }
        return albums;
    }

    /**
     * Root-level list. Default albums, the locations album and bucket albums get stored info and
     * are saved to the database before the group cache is refreshed. The source set is taken
     * before filtering, so root sub-groups can use any of them as covers. Entries with a nonzero
     * parent id and the all-photos and videos ids are removed. The remaining albums are then
     * combined with the sub-groups, the sub-groups last, and ordered with the album sort
     * preference; pinned entries go first.
     */
    public static List loadCombinedList(Context context, int sortType) {
        List<GroupEntity> list = createDefaultAlbums(context, sortType);
        list.add(getInstance().createLocationsAlbum(context, sortType));
        list.addAll(MediaDatabase.getInstance().getBucketAlbums(sortType));
        applyAlbumInfo(list);
        MediaDatabase.getInstance().saveAlbums(list);
        // Read after saveAlbums, so the cache reflects the database once this call's albums are
        // stored.
        bucketGroups = MediaDatabase.getInstance().getAllGroups();
        Set sourceAlbums = new HashSet(list);
        List childAlbums = getInstance().getChildAlbums(new GroupEntity(), sourceAlbums, sortType);
        ListUtils.removeIf(list, groupEntity -> {
            GroupEntity group = (GroupEntity) groupEntity;
            return group.getParentId() != 0
                || group.getAlbumId() == 14
                || group.getAlbumId() == 3;
        });
        if (AppPrefs.getInstance().getAlbumSortType() != 4) {
            sortAlbums(list, sortType);
            sortAlbums(childAlbums, sortType);
            list.addAll(childAlbums);
        } else {
            list.addAll(childAlbums);
            if (sortType == GalleryConstants.TYPE_PHOTO) {
                Collections.sort(list, (a, b) -> Long.compare(a.getPhotoAlbumSort(), b.getPhotoAlbumSort()));
            } else if (sortType == GalleryConstants.TYPE_VIDEO) {
                Collections.sort(list, (a, b) -> Long.compare(a.getVideoAlbumSort(), b.getVideoAlbumSort()));
            } else {
                Collections.sort(list, (a, b) -> Long.compare(a.getSort(), b.getSort()));
            }
        }
        movePinnedToTop(list);
        return list;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the check inside the lock keeps two threads from each creating one.
     */
    public static AlbumUtils getInstance() {
        if (instance == null) {
            synchronized (AlbumUtils.class) {
                if (instance == null) {
                    instance = new AlbumUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Like loadCombinedList, but it keeps the all-photos and videos albums, reads the all-albums
     * sort preference, and in mode 4 passes the combined list to sortAlbums.
     */
    public static List loadCombinedListSimple(Context context, int sortType) {
        List list = createDefaultAlbums(context, sortType);
        list.add(getInstance().createLocationsAlbum(context, sortType));
        list.addAll(MediaDatabase.getInstance().getBucketAlbums(sortType));
        applyAlbumInfo(list);
        MediaDatabase.getInstance().saveAlbums(list);
        bucketGroups = MediaDatabase.getInstance().getAllGroups();
        Set sourceAlbums = new HashSet(list);
        List childAlbums = getInstance().getChildAlbums(new GroupEntity(), sourceAlbums, sortType);
        ListUtils.removeIf(list, groupEntity -> ((GroupEntity) groupEntity).getParentId() != 0);
        if (AppPrefs.getInstance().getAllAlbumSortType() != 4) {
            sortAlbums(list, sortType);
            sortAlbums(childAlbums, sortType);
            list.addAll(childAlbums);
        } else {
            list.addAll(childAlbums);
            sortAlbums(list, sortType);
        }
        movePinnedToTop(list);
        return list;
    }

    public static int getUnlimitedCount() {
        return 9999;
    }

    /**
     * Resolves a URI to a file path. A file URI gives its path directly; any other URI is queried
     * and the first row's _data value is used. Null is returned when the query yields no row,
     * lacks the needed columns or throws, and the finally block closes the cursor on every path.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            try {
                String scheme = uri.getScheme();
                if ("file".equals(scheme)) {
                    return uri.getPath();
                }
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int columnIndex = cursor.getColumnIndex("_data");
                if (columnIndex != -1) {
                    return cursor.getString(columnIndex);
                }
                // Without a data column, look the file up by its name and size
                int nameIndex = cursor.getColumnIndex("_display_name");
                int sizeIndex = cursor.getColumnIndex("_size");
                // The fallback lookup needs both the name and the size column.
                if (nameIndex == -1 || sizeIndex == -1) {
                    return null;
                }
                String displayName = cursor.getString(nameIndex);
                long size = cursor.getLong(sizeIndex);
                String pathByNameAndSize = getPathByNameAndSize(context, displayName, size);
                return pathByNameAndSize;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Queries external MediaStore files for a row with exactly this display name and size and
     * returns the first row's _data. Several files sharing both would yield whichever row comes
     * first. Null on no match or on any exception.
     */
    private static String getPathByNameAndSize(Context context, String displayName, long size) {
        Cursor cursor = null;
        try {
            try {
                Uri uri = MediaStore.Files.getContentUri("external");
                String[] selectionArgs = {displayName, String.valueOf(size)};
                cursor = context.getContentResolver().query(uri, new String[]{"_data"}, "_display_name=? and _size = ?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * Resolves the URI to a path, then reads the matching MediaStore file row, limited to
     * media_type 1 or 3, into a new entity through fillImageFromCursor. The null projection
     * requests every column, which fillImageFromCursor needs. Null when the path cannot be found,
     * no row matches, or the query throws.
     */
    public static ImageEntity getImageFromUri(Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (path == null) {
            return null;
        }
        ImageEntity image = null;
        try {
            String[] projection = null;
            String selection = "_data=? AND media_type in (1, 3)";
            String[] selectionArgs = {path};
            Uri contentUri = MediaStore.Files.getContentUri("external");
            Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    image = new ImageEntity();
                    fillImageFromCursor(cursor, image);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Overlays stored album info onto albums with an equal album path. When the stored cover path
     * is empty or no longer exists, only coverLastModify is taken, from the stored path. Otherwise
     * the cover replaces the album's path and supplies its modified time and orientation. Sort
     * fields, pin time, album type, image sort settings and group and parent ids are copied in
     * both cases; if several stored entries share a path, the last one wins.
     */
    public static void applyAlbumInfo(List<GroupEntity> albums) {
        List<GroupEntity> albumInfoList = MediaDatabase.getInstance().getAlbumInfoList();
        for (GroupEntity album : albums) {
            for (GroupEntity albumInfo : albumInfoList) {
                if (!albumInfo.getAlbumPath().equals(album.getAlbumPath())) continue;
                if (TextUtils.isEmpty(albumInfo.getCoverPath()) || !FileUtils.exists(albumInfo.getCoverPath())) {
                    if (!TextUtils.isEmpty(albumInfo.getPath())) {
                        album.setCoverLastModify(new File(albumInfo.getPath()).lastModified());
                    }
                } else {
                    album.setPath(albumInfo.getCoverPath());
                    album.setCoverPath(albumInfo.getCoverPath());
                    album.setLastModify(new File(albumInfo.getCoverPath()).lastModified());
                    album.setOrientation(MediaDatabase.getInstance().getImageOrientation(albumInfo.getCoverPath()));
                    album.setCoverLastModify(new File(albumInfo.getCoverPath()).lastModified());
                }
                album.setSort(albumInfo.getSort());
                album.setPhotoAlbumSort(albumInfo.getPhotoAlbumSort());
                album.setVideoAlbumSort(albumInfo.getVideoAlbumSort());
                album.setDefaultSort(albumInfo.getDefaultSort());
                album.setPinTime(albumInfo.getPinTime());
                album.setAlbumType(albumInfo.getAlbumType());
                album.setImageSortType(albumInfo.getImageSortType());
                album.setImageSortDesc(albumInfo.isImageSortDesc());
                album.setGroupId(albumInfo.getGroupId());
                album.setParentId(albumInfo.getParentId());
            }
        }
    }

    /**
     * Copies stored private-album fields onto albums with the same bucket name, then sorts the
     * list in place by the private folder sort preference. Mode 3 sorts by dateTaken, 1 by name
     * with a collator, 2 by count and 4 by the stored sort field; other values keep the order. The
     * reverse preference applies to every mode but 4.
     */
    private static void applyStoredAlbumInfo(List<GroupEntity> albums) {
        List<GroupEntity> storedAlbums = FavoriteManager.getInstance().getAlbumInfoList();
        for (GroupEntity album : albums) {
            for (GroupEntity storedAlbum : storedAlbums) {
                if (!storedAlbum.getBucketName().equals(album.getBucketName())) continue;
                album.setDateTaken(storedAlbum.getDateTaken());
                album.setSort(storedAlbum.getSort());
                album.setCoverPath(storedAlbum.getCoverPath());
                album.setImageSortType(storedAlbum.getImageSortType());
                album.setImageSortDesc(storedAlbum.isImageSortDesc());
            }
        }
        int folderSortType = AppPrefs.getInstance().getPrivateFolderSortType();
        if (folderSortType == 3) {
            Collections.sort(albums, (a, b) -> Long.compare(a.getDateTaken(), b.getDateTaken()));
        } else if (folderSortType == 1) {
            // The collator uses English when the app is set to English and LocaleHelper's locale
            // otherwise; empty names sort first through compareNames.
            Collator collator = Collator.getInstance(AppPrefs.getInstance().isUseEnglish() ? Locale.ENGLISH : LocaleHelper.getLocale());
            Collections.sort(albums, (a, b) -> compareNames(a.getBucketName(), b.getBucketName(), collator));
        } else if (folderSortType == 2) {
            Collections.sort(albums, (a, b) -> a.getCount() - b.getCount());
        } else if (folderSortType == 4) {
            Collections.sort(albums, (a, b) -> Long.compare(a.getSort(), b.getSort()));
        }
        if (AppPrefs.getInstance().isPrivacyFolderSortReverse() && folderSortType != 4) {
            Collections.reverse(albums);
        }
    }

    /**
     * True for null, for any of the listed album ids, or when the album path equals one of the
     * five static paths ignoring case. The album path must be non-null once the id checks fail.
     */
    public static boolean isBuiltInAlbum(GroupEntity album) {
        return album == null
            || album.getAlbumId() == 17
            || album.getAlbumId() == 14
            || album.getAlbumId() == 3
            || album.getAlbumId() == 7
            || album.getAlbumId() == 2
            || album.getAlbumId() == 4
            || album.getAlbumId() == 1
            || album.getAlbumId() == 5
            || album.getAlbumId() == 8
            || album.getAlbumId() == 6
            || album.getAlbumId() == 9
            || album.getAlbumPath().equalsIgnoreCase(cameraPath)
            || album.getAlbumPath().equalsIgnoreCase(collagesPath)
            || album.getAlbumPath().equalsIgnoreCase(downloadsPath)
            || album.getAlbumPath().equalsIgnoreCase(screenshotsPath)
            || album.getAlbumPath().equalsIgnoreCase(pictureScreenshotsPath);
    }

    /**
     * Checks album id 17 or whether the bucket id equals one of the bucket ids held by
     * MediaDatabase. Unlike isBuiltInAlbum it compares ids rather than paths and does not accept
     * null.
     */
    public static boolean isSystemBucket(GroupEntity album) {
        int bucketId = album.getBucketId();
        return album.getAlbumId() == 17
            || bucketId == MediaDatabase.cameraBucketId
            || bucketId == MediaDatabase.collagesBucketId
            || bucketId == MediaDatabase.downloadsBucketId
            || bucketId == MediaDatabase.screenshotsBucketId
            || bucketId == MediaDatabase.pictureScreenshotsBucketId;
    }

    /**
     * Matches by group id only; a null list or null target gives false.
     */
    public static boolean containsGroup(List<GroupEntity> groups, GroupEntity target) {
        if (groups == null || target == null) {
            return false;
        }
        for (GroupEntity group : groups) {
            if (group.getGroupId() == target.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null counts as default. The ids are the ones createDefaultAlbums gives all-photos, videos,
     * screenshots, favorites, camera and downloads, which leaves out collages (4).
     */
    public static boolean isDefaultAlbum(GroupEntity album) {
        return album == null
            || album.getAlbumId() == 14
            || album.getAlbumId() == 3
            || album.getAlbumId() == 7
            || album.getAlbumId() == 2
            || album.getAlbumId() == 1
            || album.getAlbumId() == 5;
    }

    /**
     * Null, the collages id 4, or an album whose path equals picturesPath exactly when the
     * replace-collage-path preference is on.
     */
    public static boolean isPicturesAlbum(GroupEntity album) {
        return album == null
            || album.getAlbumId() == 4
            || (AppPrefs.getInstance().isReplaceCollagePathVersion() && album.getAlbumPath().equals(picturesPath));
    }

    /**
     * Exact, case-sensitive path comparison.
     */
    public static boolean containsAlbumPath(List<GroupEntity> albums, String path) {
        for (GroupEntity album : albums) {
            if (album.getAlbumPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads all albums with getAllAlbums(false) on every call.
     */
    public static boolean isAlbumPathPresent(String path) {
        List albums = MediaDatabase.getInstance().getAllAlbums(false);
        return containsAlbumPath(albums, path);
    }

    /**
     * A null list, or one with no entry reporting isAlbum, gives true; groups alone do not count.
     */
    public static boolean hasNoAlbums(List<GroupEntity> albums) {
        if (albums == null) {
            return true;
        }
        for (GroupEntity album : albums) {
            if (album.isAlbum()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans a copy of the static cache. bucketGroups must have been set by loadCombinedList or
     * loadCombinedListSimple, since copying a null list throws NullPointerException. The
     * comparison is exact and case-sensitive.
     */
    public static boolean isBucketNameUsed(String name) {
        List<GroupEntity> groups = new ArrayList<GroupEntity>(bucketGroups);
        for (GroupEntity group : groups) {
            if (group.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same exact comparison over a caller-supplied list.
     */
    public static boolean containsBucketName(String name, List<GroupEntity> groups) {
        for (GroupEntity group : groups) {
            if (group.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the new-album label with suffixes 1 to 999 and returns the first unused one. If the
     * label with " 1" and " 2" is taken, it returns the one with " 3"; if all 999 are used, it
     * returns an empty string.
     */
    public static String createUniqueAlbumName(Context context) {
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(ResourceIds3.newAlbumName) + " " + i;
            if (!isBucketNameUsed(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Same search with the new-folder label, checked against the given groups instead of the
     * cache.
     */
    public static String createUniqueBucketName(Context context, List<GroupEntity> groups) {
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(ResourceIds3.newFolderName) + " " + i;
            if (!containsBucketName(name, groups)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Each value is followed by a comma, so [a, b] is stored as "a,b,"; getSavedStringList
     * reverses this.
     */
    public static void saveStringList(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(value);
            builder.append(",");
        }
        AppPrefs.getInstance().setSearchHistory(builder.toString());
    }

    /**
     * Splits on commas and drops empty pieces. The trailing separator and any empty value
     * therefore vanish, and a saved value containing a comma comes back as several entries.
     */
    public static List getSavedStringList() {
        List list = new ArrayList();
        String history = AppPrefs.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(history)) {
            for (String item : history.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Pinned groups get album type 2 and move to the front, most recent pin time first; unpinned
     * groups keep their relative order after them.
     */
    private static void movePinnedToTop(List<GroupEntity> groupEntities) {
        List<GroupEntity> pinnedGroups = new ArrayList<>();
        for (GroupEntity groupEntity : groupEntities) {
            if (groupEntity.isPin()) {
                groupEntity.setAlbumType(2);
                pinnedGroups.add(groupEntity);
            }
        }
        if (!pinnedGroups.isEmpty()) {
            groupEntities.removeAll(pinnedGroups);
            Collections.sort(pinnedGroups, (a, b) -> Long.compare(b.getPinTime(), a.getPinTime()));
        }
        if (!pinnedGroups.isEmpty()) {
            groupEntities.addAll(0, pinnedGroups);
        }
    }

    /**
     * Bucket albums come first and default albums after, minus all-photos and videos, followed by
     * stored info, sorting and pinning as in the other loaders.
     */
    private static List loadBasicList(Context context, int sortType) {
        List allAlbums = MediaDatabase.getInstance().getBucketAlbums(sortType);
        allAlbums.addAll(createDefaultAlbums(context, sortType));
        ListUtils.removeIf(allAlbums, groupEntity ->
            ((GroupEntity) groupEntity).getAlbumId() == 14 || ((GroupEntity) groupEntity).getAlbumId() == 3);
        applyAlbumInfo(allAlbums);
        sortAlbums(allAlbums, sortType);
        movePinnedToTop(allAlbums);
        return allAlbums;
    }

    /**
     * Default and bucket albums without the locations album, with stored info, sorting and pinning
     * applied; loadMediaList then removes all-photos from the result.
     */
    private static List loadListWithoutLocations(Context context, int sortType) {
        List allAlbums = createDefaultAlbums(context, sortType);
        allAlbums.addAll(MediaDatabase.getInstance().getBucketAlbums(sortType));
        applyAlbumInfo(allAlbums);
        sortAlbums(allAlbums, sortType);
        movePinnedToTop(allAlbums);
        return allAlbums;
    }

    /**
     * Pre-order flattening: each group is followed by all of its descendants from the database,
     * added through addChildGroups.
     */
    public List flattenGroups(List<GroupEntity> groups) {
        List result = new ArrayList();
        for (GroupEntity group : groups) {
            result.add(group);
            addChildGroups(result, group);
        }
        return result;
    }
}

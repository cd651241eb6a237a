/*
 * Fills in location data for gallery media in two background stages. resolveEntities starts an
 * ExifScanTask, which reads coordinates and dates from EXIF for images or from the media retriever
 * for videos and writes them to MediaDatabase in batches. It passes located entities to
 * requestAddresses, which queues GeocodeTask runs on one worker thread; each run turns coordinates
 * into address text through the Geocoder, stores it and posts events. The processing flag is set
 * before a scan is submitted and cleared when it finishes, so a second scan cannot start while one
 * runs.
 */
package app.filepaths;

import app.core.AppPrefs;
import app.core.DateFormatter;
import app.core.ImageMetadataReader;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;

import database.MediaDatabase;

import util.AppContext;

import event.ActionEvent;
import event.AddressResolvedEvent;
import event.EventBus;

import util.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocationResolver {
    private boolean processing = false;
    /**
     * True until the first resolveEntities call, which then scans the database's own list instead
     * of the caller's.
     */
    private boolean firstRun = true;
    private final Geocoder geocoder;
    private final ConnectivityManager connectivityManager;
    private Executor executor;

    /**
     * Runs on the single address thread; requestType decides which AddressResolvedEvent, if any,
     * is posted once all entities are handled.
     */
    class GeocodeTask implements Runnable {
        List entities = new ArrayList();
        RequestType requestType;

        public GeocodeTask(RequestType requestType) {
            this.requestType = requestType;
        }

        /**
         * Copies the entities into the task's own list, which matters because callers clear their
         * list right after queueing.
         */
        public void addEntities(List list) {
            this.entities.addAll(list);
        }

        @Override
        public void run() {
            for (ImageEntity entity : (List<ImageEntity>) this.entities) {
                try {
                    // Asks for at most one address per coordinate pair. An exception for one
                    // entity is swallowed, so the rest of the batch still runs.
                    List<Address> list = LocationResolver.this.geocoder.getFromLocation(entity.getLatitude(), entity.getLongitude(), 1);
                    if (list == null || list.isEmpty()) {
                    } else {
                        Address address = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        String areaName = null;
                        String countryName = address.getCountryName();
                        String adminArea = address.getAdminArea();
                        String subAdminArea = address.getSubAdminArea();
                        String locality = address.getLocality();
                        String subLocality = address.getSubLocality();
                        String thoroughfare = address.getThoroughfare();
                        // areaName takes the first usable value in the order subAdminArea,
                        // locality, adminArea, countryName. The first test is only for null, so an
                        // empty subAdminArea is replaced by the later checks.
                        if (subAdminArea != null) {
                            areaName = subAdminArea;
                        }
                        if (TextUtils.isEmpty(areaName) && locality != null) {
                            areaName = locality;
                        }
                        if (TextUtils.isEmpty(areaName) && adminArea != null) {
                            areaName = adminArea;
                        }
                        if (TextUtils.isEmpty(areaName) && countryName != null) {
                            areaName = countryName;
                        }
                        // Builds a comma-joined address from most to least specific part, skipping
                        // empty ones and storing each used part on the entity: with only locality
                        // A, adminArea B and country C set, the text is A,B,C and areaName is A.
                        if (!TextUtils.isEmpty(thoroughfare)) {
                            sb.append(thoroughfare);
                            entity.setThoroughfare(thoroughfare);
                        }
                        if (!TextUtils.isEmpty(subLocality)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(subLocality);
                            entity.setSubLocality(subLocality);
                        }
                        if (!TextUtils.isEmpty(locality)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(locality);
                            entity.setLocality(locality);
                        }
                        if (!TextUtils.isEmpty(subAdminArea)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(subAdminArea);
                            entity.setSubAdminArea(subAdminArea);
                        }
                        if (!TextUtils.isEmpty(adminArea)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(adminArea);
                            entity.setAdminArea(adminArea);
                        }
                        if (!TextUtils.isEmpty(countryName)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(countryName);
                            entity.setCountryName(countryName);
                        }
                        // Saves only when some text was built and it differs from that exact
                        // literal; the location name is set only if a fallback was found.
                        if (!TextUtils.isEmpty(sb) && !"unknow_address".equals(sb.toString())) {
                            entity.setAddress(sb.toString());
                            if (!TextUtils.isEmpty(areaName)) {
                                entity.setLocationName(areaName);
                            }
                            MediaDatabase.getInstance().updateImageLocation(entity);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // REQUEST_FOR_FIRST posts no AddressResolvedEvent, STORY posts it with false and FINAL
            // with true; ActionEvent(0) follows in every case.
            if (this.requestType == RequestType.REQUEST_FOR_STORY) {
                EventBus.getInstance().post(AddressResolvedEvent.create(false));
            } else if (this.requestType == RequestType.REQUEST_FOR_FINAL) {
                EventBus.getInstance().post(AddressResolvedEvent.create(true));
            }
            EventBus.getInstance().post(ActionEvent.create(0));
        }
    }

    /**
     * Extends Thread but is passed to BackgroundExecutor.execute, so it is used there as a
     * Runnable.
     */
    class ExifScanTask extends Thread {
        List entities;

        public ExifScanTask(List list) {
            this.entities = list;
        }

        @Override
        public void run() {
            List pending = new ArrayList();
            List withLocation = new ArrayList();
            DateFormatter dateFormatter = new DateFormatter(AppContext.getInstance().getContext());
            // Read once before the loop; a nonzero count means addresses are already stored, which
            // changes the early requests below.
            int countImagesWithAddress = MediaDatabase.getInstance().countImagesWithAddress();
            int locatedCount = 0;
            for (ImageEntity entity : (List<ImageEntity>) this.entities) {
                if (processing) {
                    if (entity.isImage()) {
                        try {
                            ExifInterface exifInterface = new ExifInterface(entity.getPath());
                            // Coordinates are read only while both are still 0, so values already
                            // on the entity are kept; the date is read every time.
                            if (entity.getLongitude() == 0.0 && entity.getLatitude() == 0.0) {
                                ImageMetadataReader.readExifLatLong(entity, exifInterface);
                            }
                            ImageMetadataReader.readExifDate(entity, exifInterface, dateFormatter);
                        } catch (Exception e) {
                            // -360 marks a file whose location cannot be read
                            if (entity.getLongitude() == 0.0 && entity.getLatitude() == 0.0) {
                                entity.setLatitude(-360.0);
                                entity.setLongitude(-360.0);
                            }
                        }
                    } else {
                        // Videos go through MediaMetadataRetriever, which is released in finally
                        // whether or not reading failed; errors from release are ignored.
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(entity.getPath());
                            if (entity.getLongitude() == 0.0 && entity.getLatitude() == 0.0) {
                                ImageMetadataReader.readVideoLocation(entity, mediaMetadataRetriever);
                            }
                            ImageMetadataReader.readVideoDuration(entity, mediaMetadataRetriever);
                        } catch (Exception e) {
                            if (entity.getLongitude() == 0.0 && entity.getLatitude() == 0.0) {
                                entity.setLatitude(-360.0);
                                entity.setLongitude(-360.0);
                            }
                        } finally {
                            try {
                                mediaMetadataRetriever.release();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Every scanned entity is queued for a database write and flushed 200 at a
                    // time, so a large library is saved in chunks rather than per file.
                    pending.add(entity);
                    if (pending.size() == 200) {
                        MediaDatabase.getInstance().updateImagesLocation(pending);
                        pending.clear();
                    }
                    if (entity.getLatitude() != -360.0 && entity.getLongitude() != -360.0) {
                        withLocation.add(entity);
                        locatedCount++;
                        // Early address requests: after the first 100 located files and once 500 are known
                        if ((locatedCount == 100) && countImagesWithAddress == 0) {
                            requestAddresses(withLocation, RequestType.REQUEST_FOR_FIRST);
                            withLocation.clear();
                        }
                        // With 300 addresses already stored this fires when locatedCount reaches
                        // 200; with none stored the first request fires at 100 and this one at
                        // 500. It needs an exact sum of 500 and only fires while
                        // canParseAddressStory is false.
                        if ((locatedCount + countImagesWithAddress == 500) && !AppPrefs.getInstance().canParseAddressStory()) {
                            requestAddresses(withLocation, RequestType.REQUEST_FOR_STORY);
                            withLocation.clear();
                        }
                    }
                } else {
                    break;
                }
            }
            // Flushes the last partial batch, e.g. 30 entities when 430 were scanned.
            if (!pending.isEmpty()) {
                MediaDatabase.getInstance().updateImagesLocation(pending);
            }
            EventBus.getInstance().post(ActionEvent.create(0));
            // Located entities not yet sent go out as the final request; if there are none but
            // addresses already existed, completion is posted right away with true.
            if (!withLocation.isEmpty()) {
                requestAddresses(withLocation, RequestType.REQUEST_FOR_FINAL);
                withLocation.clear();
            } else if (countImagesWithAddress > 0) {
                EventBus.getInstance().post(AddressResolvedEvent.create(true));
            }
            // Clearing the flag last lets the next resolveEntities call start a new scan.
            setProcessing(false);
        }
    }

    public LocationResolver(Context context) {
        // Uses the locale of the current resource configuration, so the Geocoder returns address
        // parts in that locale.
        this.geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Reports true if any network is in the CONNECTED state; a null manager counts as offline.
     */
    private boolean hasNetwork() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager == null) {
            return false;
        }
        for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    // Flag that keeps the scan loop running; cleared when the scan ends
    private synchronized boolean isProcessing() {
        return processing;
    }

    private synchronized void setProcessing(boolean processing) {
        this.processing = processing;
    }

    /**
     * The list argument is ignored on the first call. Later lists are sorted in place, newest
     * dateTaken first, so recent media are located before older ones.
     */
    public void resolveEntities(List list) {
        if (this.firstRun) {
            list = MediaDatabase.getInstance().queryImagesWithoutFullAddress();
            this.firstRun = false;
        } else {
            Collections.sort(list, (obj1, obj2) -> {
                ImageEntity entity1 = (ImageEntity) obj1;
                ImageEntity entity2 = (ImageEntity) obj2;
                return Long.compare(entity2.getDateTaken(), entity1.getDateTaken());
            });
        }
        // A scan starts when there is something to scan or story parsing is not enabled yet, and
        // only if none is running; an empty list can still start one, so the end-of-scan events
        // are posted.
        if ((!list.isEmpty() || !AppPrefs.getInstance().canParseAddressStory()) && !isProcessing()) {
            setProcessing(true);
            BackgroundExecutor.getInstance().execute(new ExifScanTask(list));
        }
    }

    public void requestAddresses(List list, RequestType requestType) {
        if (this.executor == null) {
            // One core and one maximum thread with an unbounded queue, so address tasks run one at
            // a time in submission order.
            this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new LinkedBlockingQueue());
        }
        // With no network or an empty list nothing is queued, and no event is posted for that
        // request.
        if (!list.isEmpty() && hasNetwork()) {
            try {
                GeocodeTask task = new GeocodeTask(requestType);
                task.addEntities(list);
                this.executor.execute(task);
            } catch (Exception e) {
            }
        }
    }

    public enum RequestType {
        REQUEST_FOR_FIRST,
        REQUEST_FOR_STORY,
        REQUEST_FOR_FINAL
    }
}

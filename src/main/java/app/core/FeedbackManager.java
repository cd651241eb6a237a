/*
 * Collects a feedback message, picked images and a dump of this process's recent log, and hands
 * them to a mail app through a chooser. Callers set the recipient, app name, version, content and
 * FileProvider authority with the chained setters, and may add to the lists from getImages and
 * getCategories before calling sendEmail. sendEmail checks the fields, builds the body and
 * attachments on a background thread, and opens the chooser back on the main thread. pickImages
 * starts a picker whose result the host activity must pass to handleImagePickResult, which turns
 * the picked file into a shareable URI for a callback. The two request codes let the activity
 * route onActivityResult back here.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import app.ids.StringIds;

import app.util.AppInstallChecker;
import utils.FeedbackCallbacks;
import app.util.FileUtils;
import util.LogUtils;
import util.MainThreadExecutor;
import util.ScreenUtils;
import util.ToastUtils;

import util.BackgroundExecutor;

import picker.ImagePickerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackManager {
    /**
     * Request codes for startActivityForResult; handleImagePickResult and isEmailResult match
     * incoming results against them.
     */
    private static final int  REQUEST_IMAGE_PICK = 12309;
    private static final int REQUEST_EMAIL_SEND = 12310;
    private final Activity activity;
    private String feedbackEmail;
    private String appName;
    private String appVersion;
    private String feedbackContent;
    /**
     * Raw lists that callers fill through getCategories and getImages; whatever they hold at send
     * time goes into the mail.
     */
    private final List categories;
    private final List images;
    private String fileProviderAuthority;
    private String otherInfo;
    /**
     * Set when a send starts and cleared on the main thread just before the chooser opens, so taps
     * while attachments are still being collected are ignored.
     */
    private boolean sending;

    public FeedbackManager(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList();
        this.images = new ArrayList();
    }

    /**
     * Writes the log to log/recent_app.log under the app root and returns a share URI for that
     * file. It starts a child process and blocks until it exits, so it runs only on the background
     * thread of sendEmail via collectAttachments. A failure is only logged and the URI is still
     * returned, so the attached file may be empty or left from an earlier run.
     */
    private Uri createRecentLogUri() {
        String path = FileUtils.getRootDir() + "log/recent_app.log";
        FileUtils.prepareFile(path, true);
        try {
            // Dump the last 200 log lines of this process into the file
            int pid = android.os.Process.myPid();
            Process process = Runtime.getRuntime().exec("logcat -d -t 200 --pid=" + pid + " -f " + path);
            try {
                // Waiting makes sure logcat has finished writing before the file is attached.
                process.waitFor();
            } finally {
                // The finally block destroys the process and closes its three streams even when
                // waitFor is interrupted, so no file descriptors are left open.
                process.destroy();
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        } catch (Exception e) {
            LogUtils.error("FeedbackManager", e);
        }
        return this.toShareUri(new File(path));
    }

    /**
     * Checks the required fields in this order and stops at the first null one with a toast naming
     * it; empty strings pass. It also rejects more than six images, so seven fail and six pass.
     */
    private boolean validateFeedback() {
        if (this.feedbackEmail == null) {
            ToastUtils.show(this.activity, "Error : Feedback email is null");
            return false;
        }
        if (this.appName == null) {
            ToastUtils.show(this.activity, "Error : App name is null");
            return false;
        }
        if (this.appVersion == null) {
            ToastUtils.show(this.activity, "Error : App version is null");
            return false;
        }
        if (this.feedbackContent == null) {
            ToastUtils.show(this.activity, "Error : Feedback content is null");
            return false;
        }
        if (this.fileProviderAuthority == null) {
            ToastUtils.show(this.activity, "Error : FileProviderAuthority content is null");
            return false;
        }
        if (this.images.size() > 6) {
            ToastUtils.show(this.activity, "Error : Feedback images is too many");
            return false;
        }
        return true;
    }

    /**
     * Builds the mail body: the user's text, three blank lines, then one parenthesised line such
     * as "System info(version 1.2, model X, android v13, screen 1080x2400_sw411dp, memory 7.6
     * GB/3.1 GB, language eng)". Memory is total then available. The other info and a category
     * line are added only when present.
     */
    private String buildFeedbackText() {
        StringBuilder body = new StringBuilder();
        int[] screenSize = {ScreenUtils.getScreenWidth(this.activity), ScreenUtils.getScreenHeight(this.activity)};
        int sw = this.activity.getResources().getConfiguration().smallestScreenWidthDp;
        long totalMem = getMemoryInfo(this.activity).totalMem;
        long availMem = getMemoryInfo(this.activity).availMem;
        body.append(this.feedbackContent).append("\n\n\n\n");
        body.append("System info(")
                .append("version ").append(this.appVersion).append(", ")
                .append("model ").append(Build.MODEL).append(", ")
                .append("android v").append(Build.VERSION.RELEASE).append(", ")
                .append("screen ").append(screenSize[0]).append("x").append(screenSize[1])
                .append("_sw").append(sw).append("dp").append(", ")
                .append("memory ").append(this.formatSize(totalMem)).append("/").append(this.formatSize(availMem)).append(", ")
                .append("language ").append(Locale.getDefault().getISO3Language());
        if (this.otherInfo != null) {
            body.append(", ").append("other ").append(this.otherInfo);
        }
        body.append(")");
        if (!this.categories.isEmpty()) {
            body.append("\n\n");
            body.append("Category : ");
            for (Object category : this.categories) {
                body.append(category).append(",");
            }
            // Removes the trailing comma, so categories A and B give "Category : A,B".
            body.deleteCharAt(body.length() - 1);
        }
        return body.toString();
    }

    /**
     * Copies the images into a new list, so appending the log URI leaves the caller's images list
     * unchanged; the log is always the last attachment.
     */
    private ArrayList collectAttachments() {
        ArrayList uris = new ArrayList(this.images);
        Uri logUri = this.createRecentLogUri();
        if (logUri != null) {
            uris.add(logUri);
        }
        return uris;
    }

    private static android.app.ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * On API 24 and later, a content URI from FileProvider is used, because file URIs handed to
     * other apps throw there; the authority must already be set. Older versions use a plain file
     * URI.
     */
    private Uri toShareUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this.activity, this.fileProviderAuthority, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Formats a byte count with the platform formatter and upper-cases it, so a unit suffix such
     * as kB shows as KB.
     */
    public String formatSize(long size) {
        String formatted = Formatter.formatFileSize(this.activity, size);
        return formatted != null ? formatted.toUpperCase() : formatted;
    }

    public List getImages() {
        return this.images;
    }

    public List getCategories() {
        return this.categories;
    }

    /**
     * Returns true for any result carrying the pick request code, so the activity stops routing
     * it.
     */
    public boolean handleImagePickResult(int requestCode, int resultCode, Intent data, FeedbackCallbacks.ImageCallback callback) {
        if (requestCode == REQUEST_IMAGE_PICK) {
            // Any result with this request code, cancel included, is reported as handled. The pick
            // runs off the main thread; the callback runs on the main thread and only on success.
            if (resultCode == Activity.RESULT_OK) {
                BackgroundExecutor.getInstance().execute(() -> {
                    ImagePickerUtils.PickResult result = ImagePickerUtils.pickFromIntent(this.activity, data, null);
                    if (result.isSuccess()) {
                        // The picked item's local path is turned into a share URI with the same
                        // rules as the log file.
                        Uri uri = this.toShareUri(new File(result.getPath()));
                        MainThreadExecutor.getInstance().post(() -> {
                            callback.onImagePicked(uri);
                        });
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Decides by request code only; the result code and data are not looked at, so a cancelled
     * chooser also counts as an email result.
     */
    public boolean isEmailResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_EMAIL_SEND;
    }

    /**
     * Tries three pickers in turn: the system photo picker, then GET_CONTENT, then PICK. A launch
     * that throws, for example when no activity handles the intent, is logged and the next one is
     * tried. If none starts, a toast says there is no picker.
     */
    public void pickImages() {
        boolean launched = false;
        // The PICK_IMAGES action is only available from R when the R SDK extension level is at
        // least 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
            try {
                Intent intent = new Intent("android.provider.action.PICK_IMAGES");
                intent.setType("image/*");
                this.activity.startActivityForResult(intent, REQUEST_IMAGE_PICK);
                launched = true;
            } catch (Exception e) {
                LogUtils.error("FeedbackManager", e);
            }
        }
        if (!launched) {
            try {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                // The OPENABLE category limits results to items that can be opened as a stream.
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                this.activity.startActivityForResult(intent, REQUEST_IMAGE_PICK);
                launched = true;
            } catch (Exception e) {
                LogUtils.error("FeedbackManager", e);
            }
        }
        if (!launched) {
            try {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                this.activity.startActivityForResult(intent, REQUEST_IMAGE_PICK);
                launched = true;
            } catch (Exception e) {
                LogUtils.error("FeedbackManager", e);
            }
        }
        if (!launched) {
            ToastUtils.show(this.activity, StringIds.noImagePicker);
        }
    }

    /**
     * Does nothing while a send is in progress, on a double click, or when validation fails. The
     * log dump and the memory and screen queries run on the background executor; only the chooser
     * launch is posted to the main thread, because activities must be started there.
     */
    public void sendEmail() {
        if (!this.sending && !ViewUtil.isDoubleClick() && this.validateFeedback()) {
            this.sending = true;
            BackgroundExecutor.getInstance().execute(() -> {
                Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                // The message/rfc822 type narrows the receiving apps to mail clients.
                intent.setType("message/rfc822");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{this.feedbackEmail});
                intent.putExtra("android.intent.extra.SUBJECT", this.appName + " Feedback");
                intent.putExtra("android.intent.extra.TEXT", this.buildFeedbackText());
                // When that package is installed, the intent is pinned to it, so the chooser
                // offers only that app.
                if (AppInstallChecker.isInstalled(this.activity, "com.google.android.gm")) {
                    intent.setPackage("com.google.android.gm");
                }
                ArrayList attachments = this.collectAttachments();
                if (!attachments.isEmpty()) {
                    // Attachments travel as EXTRA_STREAM, which SEND_MULTIPLE reads as a list of
                    // URIs.
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachments);
                }
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the mail app read
                // the FileProvider content URIs.
                intent.addFlags(1);
                MainThreadExecutor.getInstance().post(() -> {
                    // Cleared before the launch, so a new send is possible as soon as the chooser
                    // is shown.
                    this.sending = false;
                    Intent chooser = Intent.createChooser(intent, "Send Email");
                    this.activity.startActivityForResult(chooser, REQUEST_EMAIL_SEND);
                });
            });
        }
    }

    /**
     * Each setter returns this, so calls can be chained; validateFeedback requires every setter
     * except setContent's peers to be set, and setContent as well.
     */
    public FeedbackManager setAppName(String name) {
        this.appName = name;
        return this;
    }

    public FeedbackManager setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    public FeedbackManager setContent(String content) {
        this.feedbackContent = content;
        return this;
    }

    public FeedbackManager setEmail(String email) {
        this.feedbackEmail = email;
        return this;
    }

    public FeedbackManager setFileProviderAuthority(String authority) {
        this.fileProviderAuthority = authority;
        return this;
    }
}

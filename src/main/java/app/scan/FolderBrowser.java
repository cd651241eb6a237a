/*
 * Browses storage as a tree of FolderFile entries filtered by a FileFilter, starting from a root
 * level that lists each storage volume. loadRoots builds the volume list and resets to the root.
 * enterFolder moves down one level and goToParent moves up, and both update currentFolder and
 * currentFiles in place. listChildren lists and sorts one directory into a shared buffer that
 * callers copy from. Volumes have depth 1, and each child is its parent's depth plus one.
 */
package app.scan;

import android.content.Context;

import app.resources.ResourceIds3;
import app.util.FileUtils;

import com.prisario.gallery.module.video.subtitle.entity.FolderFile;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderBrowser {
    private final FileFilter fileFilter;
    private final String rootPath;
    private final List rootFolders;
    /**
     * A reused buffer filled by listChildren; its content is replaced on every call.
     */
    private final List childFiles;
    private final List currentFiles;
    /**
     * Maps a volume path to its display label, so moving back up to a volume shows its storage
     * label rather than its directory name.
     */
    private final Map nameMap;
    private final FolderFile rootFolder;
    /**
     * Mutated in place and returned by getCurrentFolder, so a caller holding it sees each
     * navigation.
     */
    private final FolderFile currentFolder;
    // Files before folders, then by name ignoring case
    private final Comparator folderComparator = (Comparator<FolderFile>) (o1, o2) -> {
        if (o1.isDirectory() && !o2.isDirectory()) {
            return 1;
        } else {
            return !o1.isDirectory() && o2.isDirectory() ? -1 : o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    public FolderBrowser(Context context, FileFilter fileFilter) {
        this(context, fileFilter, "");
    }

    public FolderBrowser(Context context, FileFilter fileFilter, String rootPath) {
        this.fileFilter = fileFilter;
        this.rootFolders = new ArrayList();
        this.childFiles = new ArrayList();
        this.currentFiles = new ArrayList();
        this.nameMap = new HashMap();
        this.rootFolder = new FolderFile();
        this.currentFolder = new FolderFile();
        this.rootPath = rootPath;
        this.loadRoots(context);
    }

    private List listChildren(FolderFile parent) {
        // Locks the shared buffer. The returned list is that buffer, so callers copy it before the
        // next call clears it.
        synchronized (this.childFiles) {
            this.childFiles.clear();
            int depth = parent.getDepth() + 1;
            File fileDir = new File(parent.getPath());
            // An unreadable or non-directory path, or a null listFiles result, gives an empty
            // list.
            if (fileDir.isDirectory() && fileDir.canRead()) {
                File[] files = fileDir.listFiles(this.fileFilter);
                if (files != null) {
                    for (File file : files) {

                        FolderFile folderFile = new FolderFile(file);
                        folderFile.setExternal(parent.isExternal());
                        folderFile.setDepth(depth);
                        this.childFiles.add(folderFile);
                    }
                }
            }

            if (!this.childFiles.isEmpty()) {
                Collections.sort(this.childFiles, this.folderComparator);
            }

            return this.childFiles;
        }
    }

    /**
     * Returns false at the root level, where depth is 0 or less. From a volume at depth 1 it
     * restores the root listing. Deeper down it rebuilds currentFolder from the given folder's
     * parent path at depth minus one and lists it again. For example, a folder at depth 2 yields
     * its volume at depth 1, named from nameMap.
     */
    public boolean goToParent(FolderFile folder) {
        if (folder.getDepth() > 0) {
            File file;
            if (folder.getDepth() == 1) {
                this.currentFolder.copyFrom(this.rootFolder);
                this.currentFiles.clear();
                this.currentFiles.addAll(this.rootFolders);
            } else {
                file = new File(folder.getParentPath());
                this.currentFolder.setDepth(folder.getDepth() - 1);
                this.currentFolder.setPath(file.getAbsolutePath());
                this.currentFolder.setParentPath(file.getParent());
                this.currentFolder.setDirectory(file.isDirectory());
                String name = (String) this.nameMap.get(this.currentFolder.getPath());
                if (name != null) {
                    this.currentFolder.setName(name);
                } else {
                    this.currentFolder.setName(file.getName());
                }

                this.currentFolder.setExternal(folder.isExternal());
                this.currentFiles.clear();
                this.currentFiles.addAll(this.listChildren(this.currentFolder));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists the folder's children first and moves into it only when that list is nonempty or
     * canSelectEmpty is true; a non-directory always returns false. A rejected attempt still
     * replaces the childFiles buffer but leaves the current folder and files unchanged.
     */
    public boolean enterFolder(FolderFile folder, boolean canSelectEmpty) {
        if (folder.isDirectory()) {
            List folders = this.listChildren(folder);
            if (!folders.isEmpty() || canSelectEmpty) {
                this.currentFolder.copyFrom(folder);
                this.currentFiles.clear();
                this.currentFiles.addAll(folders);
                return true;
            }
        }

        return false;
    }

    public FolderFile getCurrentFolder() {
        return this.currentFolder;
    }

    public List getFiles() {
        return this.currentFiles;
    }

    public void loadRoots(Context context) {
        this.rootFolders.clear();
        this.currentFiles.clear();
        List<String> roots = FileUtils.getStoragePaths(context);
        if (roots.size() >= 1) {
            for (int i = 0; i < roots.size(); ++i) {
                FolderFile folderFile = new FolderFile(roots.get(i));
                folderFile.setDepth(1);
                if (i == 0) {
                    folderFile.setName(context.getString(ResourceIds3.internal_storage));
                    folderFile.setExternal(false);
                } else if (i == 1) {
                    folderFile.setName(context.getString(ResourceIds3.external_storage));
                    folderFile.setExternal(true);
                } else {
                    // The third and later volumes get the external label plus a number: index 2
                    // gives suffix 1, and index 3 gives suffix 2.
                    folderFile.setName(context.getString(ResourceIds3.external_storage) + (i - 1));
                    folderFile.setExternal(true);
                }

                this.nameMap.put(folderFile.getPath(), folderFile.getName());
                this.rootFolders.add(folderFile);
            }

            this.rootFolder.setName(this.rootPath);
            // The root entry's name and path are both rootPath; with no volumes, its parent path
            // is also set to an empty string.
            this.rootFolder.setPath(this.rootFolder.getName());
        } else {
            this.rootFolder.setName(this.rootPath);
            this.rootFolder.setParentPath("");
            this.rootFolder.setPath(this.rootPath);
        }

        this.currentFolder.copyFrom(this.rootFolder);
        // currentFiles was cleared at the start, so after this it holds exactly the volume
        // entries.
        this.currentFiles.addAll(this.rootFolders);
    }
}

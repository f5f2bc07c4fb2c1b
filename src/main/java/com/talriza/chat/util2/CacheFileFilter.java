/*
 * FileFilter for File.listFiles. accept() first drops folders when withDirs is false, then
 * compares whether the file matches any entry in names with listed.
 */
package com.talriza.chat.util2;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Picks the cache files of a folder by a list of names, paths or URLs. With listed true it
 * accepts the entries in the list (the files of one video); with false, the entries not in it (a
 * bulk clean keeps the files of pending uploads). Folders are accepted only when withDirs is
 * true.
 */
public class CacheFileFilter implements FileFilter {

    private final boolean listed;
    private final boolean withDirs;
    private final List<String> names;

    public CacheFileFilter(boolean listed, List<String> names) {
        this(listed, true, names);
    }

    public CacheFileFilter(boolean listed, boolean withDirs, List<String> names) {
        this.listed = listed;
        this.withDirs = withDirs;
        this.names = names;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory() && !withDirs) {
            return false;
        }
        return isListed(file) == listed;
    }

    /**
     * A null names list matches nothing, so listed true accepts nothing and listed false accepts
     * everything.
     */
    private boolean isListed(File file) {
        if (names == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        String name = file.getName();
        for (String entry : names) {
            // Empty entries are skipped, because an empty prefix would match every name.
            if (entry == null || entry.isEmpty()) {
                continue;
            }
            // Matches on full path, exact name, name prefix, or an entry ending in /name. Example:
            // entry v12 matches v12_cover.jpg, and entry dir/b.mp4 matches b.mp4.
            if (entry.equals(path) || entry.equals(name) || name.startsWith(entry) || entry.endsWith("/" + name)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps one store per folder under the app cache directory, shared through a static map keyed by
 * absolute path. Every get with the same name therefore returns the same object and the same lock.
 * Each key maps to one file: strings are written as raw UTF-8 bytes and objects by Java
 * serialization, so a key should be read back with the getter matching how it was written. All
 * access synchronizes on the store, and every I/O failure is swallowed: writes do nothing and
 * reads return null.
 */
package com.talriza.chat.util2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache of strings and serializable objects, one file per key, in a folder of the
 * app's cache directory.
 */
public final class KeyValueStore {

    private static final String DEFAULT_NAME = "KeyValueStore";
    /**
     * Guarded by the static synchronized get(). Entries are never removed, so a store lives as
     * long as the process.
     */
    private static final Map<String, KeyValueStore> INSTANCES = new HashMap<>();

    private final File dir;

    private KeyValueStore(File dir) {
        this.dir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static KeyValueStore get(Context context) {
        return get(context, DEFAULT_NAME);
    }

    /**
     * Keyed by absolute path, so two names that resolve to the same folder share one instance. The
     * context must not be null.
     */
    public static synchronized KeyValueStore get(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        String key = dir.getAbsolutePath();
        KeyValueStore store = INSTANCES.get(key);
        if (store == null) {
            store = new KeyValueStore(dir);
            INSTANCES.put(key, store);
        }
        return store;
    }

    public static KeyValueStore getInstance(Context context) {
        return get(context);
    }

    private File file(String key) {
        // The key must not be null. For example, key "a" has hashCode 97 and is stored in a file
        // named "97".
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // A null value deletes the entry instead of writing, so getAsString then returns null.
        if (value == null) {
            remove(key);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // The buffer is sized from the file length up front. The loop keeps reading because
            // one read may return fewer bytes than asked, and only the off bytes actually read are
            // decoded.
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String key) {
        return getAsString(key);
    }

    /**
     * A String argument goes to put(String, String), the more specific overload, not to this one,
     * so a String is never serialized as an object.
     */
    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception ignored) {
        }
    }

    public void saveObject(String key, Serializable value) {
        put(key, value);
    }

    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        // Returns null for a missing file, for data that is not a serialized object, or for an
        // unknown class. Callers must cast the result.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public Object readObject(String key) {
        return getAsObject(key);
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }
}

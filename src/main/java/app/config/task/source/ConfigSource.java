/*
 * Keeps config texts in a concurrent map and can mirror them to one file per key in a directory.
 * The constructor loads any existing .json files, put writes to memory and then to disk and bumps
 * a counter, and snapshot hands out a copy. File errors are swallowed, so the in-memory copy is
 * updated even when disk fails.
 */
package app.config.task.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where fetched configs are kept, one JSON text per key; with a directory each key is also written
 * to "&lt;key&gt;.json" there and read back on creation. The state counts the saves, so a listener
 * can tell that something changed.
 */
public class ConfigSource {
    /**
     * Built with no directory, so its constructor loads nothing and its saves never touch disk.
     */
    private static final ConfigSource DEFAULT = new ConfigSource(null);

    private final File dir;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private final AtomicInteger state = new AtomicInteger();

    /**
     * The process-wide source kept in memory only.
     */
    public static ConfigSource getDefault() {
        return DEFAULT;
    }

    public ConfigSource(File dir) {
        this.dir = dir;
        // listFiles returns null for a missing or unreadable directory, which leaves the map
        // empty.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".json")) {
                String text = read(file);
                if (text != null) {
                    // Strips the five-character ".json" suffix; "app_3.json", for example, becomes
                    // the key "app_3".
                    configs.put(name.substring(0, name.length() - 5), text);
                }
            }
        }
    }

    public int getState() {
        return state.get();
    }

    public String get(String key) {
        return configs.get(key);
    }

    public void put(String key, String json) {
        // A null key or value is ignored without touching the state counter; ConcurrentHashMap
        // would reject nulls anyway.
        if (key == null || json == null) {
            return;
        }
        configs.put(key, json);
        // The directory is created on the first save if needed; when that fails, only memory is
        // updated.
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".json"))) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
        // Counted even when the file write failed and when the text equals the previous one.
        state.incrementAndGet();
    }

    public Map<String, String> snapshot() {
        return new HashMap<>(configs);
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // Reads until the buffer is full or the stream ends early; a file that shrank after
            // length() yields only the bytes actually read.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

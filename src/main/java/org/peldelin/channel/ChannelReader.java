/*
 * Looks up a build-time value by opening the APK as a zip. A META-INF file with the key's exact
 * name wins. Otherwise, the first entry whose name extends the key with an underscore supplies the
 * value as the rest of its name.
 */
package org.peldelin.channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads a value the build wrote into the APK under META-INF: either the file META-INF/&lt;key&gt;
 * (its first line is the value) or an empty marker entry META-INF/&lt;key&gt;_&lt;value&gt;.
 */
public class ChannelReader {

    /**
     * The value, or null when the APK holds none or cannot be read.
     */
    public static String readValue(File apkFile, String key) {
        if (apkFile == null || key == null || !apkFile.isFile()) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkFile);
            ZipEntry entry = zip.getEntry("META-INF/" + key);
            if (entry != null && !entry.isDirectory()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8));
                String line = reader.readLine();
                reader.close();
                // Only the first line counts, and it is trimmed; an empty file yields null.
                return line == null ? null : line.trim();
            }
            String prefix = "META-INF/" + key + "_";
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The length check skips a bare prefix entry; for example, with key channel, the
                // entry META-INF/channel_store gives store.
                if (name.startsWith(prefix) && name.length() > prefix.length()) {
                    return name.substring(prefix.length());
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when neither form is present, or when a zip or read failure was swallowed above;
        // the finally block has already closed the zip.
        return null;
    }
}

package com.talriza.chat.camera.template;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** A template asset copied to the templates folder (TemplateAssets.copyStream, as copyTemplates calls it). */
public class TemplateAssetsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A compressed asset's stream tells of fewer bytes available than it holds: the copy still holds them all. */
    @Test
    public void compressedTemplateIsCopiedWhole() throws Exception {
        byte[] template = new byte[100 * 1024];
        Arrays.fill(template, (byte) 'a');
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
            out.write(template);
        }
        File copy = new File(folder.getRoot(), "data.json");
        TemplateAssets.copyStream(new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())), copy);
        assertArrayEquals(template, Files.readAllBytes(copy.toPath()));
    }
}

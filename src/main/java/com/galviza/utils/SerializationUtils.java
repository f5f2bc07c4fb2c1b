/*
 * Deep-copies an object by writing it to an in-memory byte stream with ObjectOutputStream and
 * reading it back.
 */
package com.galviza.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies through Java serialization.
 */
public class SerializationUtils {

    private SerializationUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(T object) {
        // Null in gives null out, without touching the streams.
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            // The output stream is closed, which flushes it, before toByteArray reads the bytes.
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A field that cannot be serialized, or a class that cannot be loaded, comes out as
            // this unchecked exception.
            throw new IllegalStateException("clone failed: " + e.getMessage(), e);
        }
    }
}

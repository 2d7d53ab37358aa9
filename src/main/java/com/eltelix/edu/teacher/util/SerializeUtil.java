/*
 * Uses Java object serialization into a byte array, then Base64 text. deSerialization reverses
 * both steps and returns an Object that the caller must cast.
 */
package com.eltelix.edu.teacher.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a Base64 string, for storing in preferences, and back.
 */
public class SerializeUtil {

    public static String serialize(Serializable object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes the object stream's buffered bytes before the array is read.
        oos.close();
        // DEFAULT wraps lines every 76 characters; decode with DEFAULT accepts them.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        // Malformed Base64 makes decode throw IllegalArgumentException, not IOException.
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}

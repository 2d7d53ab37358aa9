// Stands in for the app's backend: the in-memory state of the stub server, seeded from stubs/server/seed.json.
package com.eltelix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/** Collections of JSON objects by name, plus the files of the chunked file service. */
public final class Store {
    /** 1x1 PNG served for seeded images without own bytes. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOI6jkBAALyAa/7JoUyAAAAAElFTkSuQmCC");

    private final JsonObject db;
    private final Map<String, FileEntry> files = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(5000);
    /** Chunk size the file service announces (bytes). */
    public int chunkSize = 1 << 20;

    /** A file of the file service: registered by SAVEFILE, filled chunk by chunk. */
    public static final class FileEntry {
        public final String id, name, md5;
        public final long size;
        public String type = "application/octet-stream";
        final Map<Integer, byte[]> chunks = new TreeMap<>();
        final int chunkSize;

        FileEntry(String id, String name, String md5, long size, int chunkSize) {
            this.id = id; this.name = name; this.md5 = md5; this.size = size; this.chunkSize = chunkSize;
        }

        public int chunkCount() { return (int) Math.ceil(size / (double) chunkSize); }

        public synchronized boolean finished() {
            long got = 0;
            for (byte[] c : chunks.values()) got += c.length;
            return chunks.size() >= chunkCount() && got >= size;
        }

        public synchronized JsonArray chunkNos() {
            JsonArray a = new JsonArray();
            for (Integer i : chunks.keySet()) a.add(i);
            return a;
        }

        public synchronized byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] c : chunks.values()) out.write(c, 0, c.length);
            return out.toByteArray();
        }
    }

    /**
     * Seed dates follow the run day: "{today}" is its date, and "{day+N HH:mm}" (quoted) is the time of day N days
     * on, in epoch seconds (e.g. an open course's startTime).
     */
    Store(String seedJson) {
        seedJson = Pattern.compile("\"\\{day([+-]\\d+) (\\d\\d:\\d\\d)\\}\"").matcher(seedJson).replaceAll(m -> String.valueOf(
                LocalDate.now().plusDays(Integer.parseInt(m.group(1))).atTime(LocalTime.parse(m.group(2))).atZone(ZoneId.systemDefault()).toEpochSecond()));
        db = JsonParser.parseString(seedJson.replace("{today}", LocalDate.now().toString())).getAsJsonObject();
        JsonArray seeded = list("files");
        for (JsonElement e : seeded) {
            JsonObject f = e.getAsJsonObject();
            byte[] b = f.has("base64") ? Base64.getDecoder().decode(f.get("base64").getAsString())
                    : f.has("text") ? f.get("text").getAsString().getBytes(java.nio.charset.StandardCharsets.UTF_8) : PNG;
            FileEntry fe = putFile(f.get("id").getAsString(), f.get("name").getAsString(), b);
            if (f.has("type")) fe.type = f.get("type").getAsString();
        }
    }

    /** The named collection (created empty when absent). */
    public synchronized JsonArray list(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray()) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** A seeded object that is not a list (e.g. moduleConfig). */
    public synchronized JsonObject object(String name) {
        if (!db.has(name)) db.add(name, new JsonObject());
        return db.getAsJsonObject(name);
    }

    /** First item of the collection whose field equals value (compared as text), or null. */
    public synchronized JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    public synchronized JsonObject add(String name, JsonObject item) {
        list(name).add(item);
        return item;
    }

    public String nextId(String prefix) { return prefix + seq.incrementAndGet(); }

    public JsonObject user(String account) { return find("users", "Account", account); }

    public JsonObject userById(String uid) { return find("users", "ID", uid); }

    /** A file by id, else by name or by the last segment of a path. */
    public FileEntry file(String key) {
        if (key == null) return null;
        FileEntry f = files.get(key);
        if (f != null) return f;
        String last = key.substring(key.lastIndexOf('/') + 1);
        for (FileEntry e : files.values()) if (e.name.equals(key) || e.name.equals(last) || e.id.equals(last)) return e;
        return null;
    }

    public FileEntry fileByMd5(String md5) {
        for (FileEntry e : files.values()) if (e.md5.equalsIgnoreCase(md5)) return e;
        return null;
    }

    FileEntry register(String name, String md5, long size) {
        FileEntry f = new FileEntry(nextId("f"), name, md5, size, chunkSize);
        files.put(f.id, f);
        return f;
    }

    /** Stores whole bytes as a finished file. */
    public FileEntry putFile(String id, String name, byte[] bytes) {
        FileEntry f = new FileEntry(id == null ? nextId("f") : id, name, md5(bytes), bytes.length, Math.max(bytes.length, 1));
        f.chunks.put(0, bytes);
        files.put(f.id, f);
        return f;
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

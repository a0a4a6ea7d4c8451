/*
 * Drives the backend's REST API straight from the tests, outside the app. Each request carries the
 * application id and the master key, and the JSON reply is parsed. png() uploads generated images,
 * count() and find() query rows, and photos() combines them to seed a category and its photos, so
 * that a test can rely on a minimum amount of data.
 */
package com.peldalia.noloc;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

/** The running backend (stubs/backend), reached through its REST API with the master key. */
public class Backend {

    private static final String URL = "http://localhost:1337/parse/";
    /**
     * The master key comes from the PARSE_MASTER_KEY environment variable, with a fallback when it
     * is unset.
     */
    private static final String MASTER_KEY = System.getenv().getOrDefault("PARSE_MASTER_KEY", "noloc-master-key");

    /**
     * Sends one request and parses the reply as a JSON object; a body, when given, is written with
     * the given content type, and null sends none. An error status makes getInputStream throw, so
     * failed calls surface as exceptions.
     */
    public static JSONObject call(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.getOutputStream().write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /** Uploads a one-colour PNG of that size; returns the file's JSON, with its name and url. */
    public static JSONObject png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        // The upload reply is tagged with "__type": "File" so that it can be stored as a file
        // pointer in a row's column.
        return call("POST", "files/photo.png", "image/png", out.toByteArray()).put("__type", "File");
    }

    /** The rows of the class that match the JSON constraint, ordered by the given key. */
    public static JSONArray find(String className, String where, String order) throws Exception {
        // Asks for up to 1000 rows; the where constraint is URL-encoded JSON.
        return call("GET", "classes/" + className + "?limit=1000&order=" + order + "&where="
                + URLEncoder.encode(where, "UTF-8"), null, null).getJSONArray("results");
    }

    public static int count(String className, String where) throws Exception {
        // count=1 with limit=0 returns only the number of matches, no rows.
        return call("GET", "classes/" + className + "?count=1&limit=0&where="
                + URLEncoder.encode(where, "UTF-8"), null, null).getInt("count");
    }

    /** Makes sure that the category has a row and at least n photos (2048x1536, thumbnails 200x150). */
    public static void photos(String category, int n) throws Exception {
        String named = new JSONObject().put("categoryName", category).toString();
        if (count("Category", named) == 0) {
            call("POST", "classes/Category", "application/json", named.getBytes(UTF_8));
        }
        // Example: asking for 5 photos when 3 exist posts 2 more; with 5 or more stored nothing is
        // posted.
        int missing = n - count("Photo", new JSONObject().put("photoCategory", category).toString());
        if (missing <= 0) return;
        // Both PNGs are uploaded once, and every new row points at the same two files.
        JSONObject photo = new JSONObject().put("photoCategory", category)
                .put("photoFile", png(2048, 1536)).put("photoThumbnail", png(200, 150));
        for (int i = 0; i < missing; i++) {
            call("POST", "classes/Photo", "application/json", photo.toString().getBytes(UTF_8));
        }
    }
}

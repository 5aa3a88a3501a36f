// Stand-in for the Ximalaya Open SDK request entry
// (com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest). Instead of Ximalaya's servers it
// serves a small catalogue (categories of albums of tracks) from a JSON file: the path in the
// Java system property "sleepdetector.catalogue", by default stubs/ximalaya-catalogue.json under
// the working directory. Relative cover and play paths in it are taken from the file's folder.
// Results are worked out on a background thread and handed to the callback on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CommonRequest {

    private static final String CATALOGUE_PROPERTY = "sleepdetector.catalogue";

    private static final String DEFAULT_CATALOGUE = "stubs/ximalaya-catalogue.json";

    private static CommonRequest instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int defaultPagesize = 20;

    /** Album id -> album object of the catalogue, loaded on first use. */
    private Map<String, JsonObject> albums;

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /** The catalogue needs no app secret; the call is kept for the app's set-up order. */
    public void init(Context context, String appSecret) {
    }

    public void setDefaultPagesize(int pagesize) {
        this.defaultPagesize = pagesize;
    }

    /**
     * One page of an album's tracks. Params: album_id (required), sort ("asc", the file's order,
     * or "desc"), page (from 1, default 1); the page size is the default page size.
     */
    public static void getTracks(final Map<String, String> params, final IDataCallBack<TrackList> callback) {
        final CommonRequest request = getInstanse();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TrackList trackList = request.trackPage(params);
                    request.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(trackList);
                        }
                    });
                } catch (final RequestException e) {
                    request.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.code, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public static synchronized void release() {
        instance = null;
    }

    private TrackList trackPage(Map<String, String> params) throws RequestException {
        JsonObject album = loadAlbums().get(params.get("album_id"));
        if (album == null) {
            throw new RequestException(404, "no album " + params.get("album_id"));
        }
        int page;
        try {
            page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        } catch (NumberFormatException e) {
            throw new RequestException(400, "bad page " + params.get("page"));
        }
        JsonArray all = album.getAsJsonArray("tracks");
        JsonArray ordered = new JsonArray();
        boolean desc = "desc".equals(params.get("sort"));
        for (int i = 0; i < all.size(); i++) {
            ordered.add(all.get(desc ? all.size() - 1 - i : i));
        }
        int totalCount = ordered.size();
        int totalPage = (totalCount + defaultPagesize - 1) / defaultPagesize;
        JsonArray tracks = new JsonArray();
        for (int i = (page - 1) * defaultPagesize; i >= 0 && i < Math.min(totalCount, page * defaultPagesize); i++) {
            tracks.add(ordered.get(i));
        }

        JsonObject trackList = new JsonObject();
        trackList.add("albumId", album.get("id"));
        trackList.add("albumTitle", album.get("albumTitle"));
        trackList.add("albumIntro", album.get("albumIntro"));
        trackList.addProperty("currentPage", page);
        trackList.addProperty("totalPage", totalPage);
        trackList.addProperty("totalCount", totalCount);
        trackList.add("tracks", tracks);
        return new Gson().fromJson(trackList, TrackList.class);
    }

    private synchronized Map<String, JsonObject> loadAlbums() throws RequestException {
        if (albums != null) {
            return albums;
        }
        File file = new File(System.getProperty(CATALOGUE_PROPERTY, DEFAULT_CATALOGUE)).getAbsoluteFile();
        JsonObject catalogue;
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new RequestException(500, "catalogue " + file + " unreadable: " + e);
        }
        File folder = file.getParentFile();
        Map<String, JsonObject> loaded = new HashMap<>();
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("albums")) {
                JsonObject album = element.getAsJsonObject();
                for (JsonElement track : album.getAsJsonArray("tracks")) {
                    JsonObject t = track.getAsJsonObject();
                    t.addProperty("coverUrlLarge", resolve(folder, t.get("coverUrlLarge").getAsString(), true));
                    t.addProperty("playUrl", resolve(folder, t.get("playUrl").getAsString(), false));
                }
                loaded.put(album.get("id").getAsString(), album);
            }
        }
        albums = loaded;
        return albums;
    }

    /** A path relative to the catalogue's folder becomes absolute; images get a file:// URL. */
    private static String resolve(File folder, String path, boolean asUrl) {
        if (path.contains("://")) {
            return path;
        }
        String absolute = new File(folder, path).getAbsolutePath();
        return asUrl ? "file://" + absolute : absolute;
    }

    private static class RequestException extends Exception {
        final int code;

        RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

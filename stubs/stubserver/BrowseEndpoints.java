package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's favourites and watch list scripts (get_, add_ and delete_
 * favourite/watchlist.php), keeping each user's lists per (app_id, user_email) and starting from
 * the lists in data/browse.json, and for the app builder's FAQ and support pages
 * (data/files/appbuilder.example/faq.html and support.html).
 */
public class BrowseEndpoints implements StubServer.Endpoints {

    private static final String SCRIPTS = "/app.example/manage_your_apps_dev/";
    private static final String[] LISTS = {"favourite", "watchlist"};

    /**
     * The lists by list name, then by user ("app_id\nemail").
     */
    private final Map<String, Map<String, List<Map<String, Object>>>> lists = new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();

    @Override
    public void register(StubServer server) {
        Map<String, Object> saved = Json.object(DataFolder.readFile("browse.json"));
        for (final String list : LISTS) {
            lists.put(list, usersOf(Json.object(saved.get(list))));
            server.handle(SCRIPTS + "get_" + list + (list.equals("favourite") ? "s" : "") + ".php", new StubServer.Handler() {
                @Override
                public StubServer.Response handle(StubServer.Request request) {
                    return answer(entriesOf(list, request));
                }
            });
            server.handle(SCRIPTS + "add_" + list + ".php", new StubServer.Handler() {
                @Override
                public StubServer.Response handle(StubServer.Request request) {
                    return add(list, request);
                }
            });
            server.handle(SCRIPTS + "delete_" + list + ".php", new StubServer.Handler() {
                @Override
                public StubServer.Response handle(StubServer.Request request) {
                    return delete(list, request);
                }
            });
        }
        for (final String page : new String[]{"faq", "support"}) {
            server.handle("/appbuilder.example/" + page, new StubServer.Handler() {
                @Override
                public StubServer.Response handle(StubServer.Request request) throws IOException {
                    File file = new File(StubServer.dataDir(), "files/appbuilder.example/" + page + ".html");
                    return new StubServer.Response(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
                }
            });
        }
    }

    /**
     * Stores the video in the list (once per video_id); answers with the whole list.
     */
    private StubServer.Response add(String list, StubServer.Request request) {
        if (!request.method.equals("POST")) {
            return StubServer.Response.status(405, "Method not allowed");
        }
        String videoId = request.param("video_id");
        if (request.param("user_email").isEmpty() || !videoId.matches("\\d{1,9}")) {
            return StubServer.Response.status(400, "Missing user_email or video_id");
        }
        List<Map<String, Object>> entries = entriesOf(list, request);
        if (indexOf(entries, videoId) < 0) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("videoId", Long.valueOf(videoId));
            String sourceId = request.param("source_video_id");
            entry.put("sourceVideoId", sourceId.isEmpty() ? null : sourceId);
            entries.add(entry);
        }
        return answer(entries);
    }

    /**
     * Takes the video off the list, if it is there.
     */
    private StubServer.Response delete(String list, StubServer.Request request) {
        if (!request.method.equals("POST")) {
            return StubServer.Response.status(405, "Method not allowed");
        }
        List<Map<String, Object>> entries = entriesOf(list, request);
        int index = indexOf(entries, request.param("video_id"));
        if (index >= 0) {
            entries.remove(index);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("deleted", index >= 0 ? 1 : 0);
        return StubServer.Response.json(answer);
    }

    private static int indexOf(List<Map<String, Object>> entries, String videoId) {
        for (int i = 0; i < entries.size(); i++) {
            if (String.valueOf(entries.get(i).get("videoId")).equals(videoId)) {
                return i;
            }
        }
        return -1;
    }

    private static StubServer.Response answer(List<Map<String, Object>> entries) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("responses", entries);
        return StubServer.Response.json(answer);
    }

    /**
     * The user's list; a request without an email has an empty one of its own.
     */
    private List<Map<String, Object>> entriesOf(String list, StubServer.Request request) {
        String user = request.param("app_id") + "\n" + request.param("user_email").trim().toLowerCase();
        Map<String, List<Map<String, Object>>> users = lists.get(list);
        List<Map<String, Object>> entries = users.get(user);
        if (entries == null) {
            entries = new ArrayList<Map<String, Object>>();
            users.put(user, entries);
        }
        return entries;
    }

    /**
     * The saved lists of one kind, {"app": {"email": [entry...]}}, keyed by user.
     */
    private static Map<String, List<Map<String, Object>>> usersOf(Map<String, Object> apps) {
        Map<String, List<Map<String, Object>>> users = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Map.Entry<String, Object> app : apps.entrySet()) {
            for (Map.Entry<String, Object> user : Json.object(app.getValue()).entrySet()) {
                List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
                for (Object entry : Json.list(user.getValue())) {
                    entries.add(new LinkedHashMap<String, Object>(Json.object(entry)));
                }
                users.put(app.getKey() + "\n" + user.getKey().toLowerCase(), entries);
            }
        }
        return users;
    }
}

package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Pivotshare API (api.pivotshare.com/v1): each channel of data/pivotshare/ with
 * its settings, home carousel, media (latest first), collections, categories and authors, the
 * media of each of those, and the details of one media (files, chapters, resources).
 */
public class PivotshareEndpoints implements StubServer.Endpoints {

    private static final String[] SUMMARY = {"videoId", "sourceId", "title", "description", "durationSeconds",
            "productId", "thumbnailSource", "thumbnails", "pivotSharePreviewVideoUrl"};
    private static final Pattern LIST_MEDIA = Pattern.compile("/api\\.pivotshare\\.com/v1/(collections|categories|authors)/([^/]+)/media");

    private final List<Map<String, Object>> channels = DataFolder.read("pivotshare");
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.handlePrefix("/api.pivotshare.com/v1/", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                if (!request.method.equals("GET")) {
                    return StubServer.Response.status(405, "Method not allowed");
                }
                return answer(request);
            }
        });
    }

    private StubServer.Response answer(StubServer.Request request) {
        String[] path = request.path.substring("/api.pivotshare.com/v1/".length()).split("/");
        Matcher listMedia = LIST_MEDIA.matcher(request.path);
        if (path[0].equals("channels") && path.length >= 2) {
            Map<String, Object> channel = channel(path[1]);
            if (channel == null) {
                return notFound("No such channel");
            }
            String part = path.length == 2 ? "" : path[2];
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            if (part.equals("")) {
                answer.put("properties", channel.get("properties"));
            } else if (part.equals("features")) {
                answer.put("features", channel.get("features"));
            } else if (part.equals("media")) {
                answer.put("media", summaries(channelMedia(channel, request.param("order").equals("latest"))));
            } else if (part.equals("lists")) {
                answer.put("lists", lists(channel));
            } else {
                return notFound("Not found");
            }
            return DataFolder.answer(server, 200, answer);
        } else if (listMedia.matches()) {
            for (Map<String, Object> channel : channels) {
                for (Object list : Json.list(channel.get("lists"))) {
                    Map<String, Object> tab = Json.object(list);
                    if (kind(tab).equals(listMedia.group(1)) && tab.get("sourceId").equals(listMedia.group(2))) {
                        List<Map<String, Object>> media = new ArrayList<Map<String, Object>>();
                        for (Object id : Json.list(tab.get("media"))) {
                            media.add(media(channel, String.valueOf(id)));
                        }
                        return DataFolder.answer(server, 200, Collections.singletonMap("media", summaries(media)));
                    }
                }
            }
            return notFound("No such " + listMedia.group(1));
        } else if (path[0].equals("media") && path.length == 2) {
            for (Map<String, Object> channel : channels) {
                Map<String, Object> media = media(channel, path[1]);
                if (media != null) {
                    return DataFolder.answer(server, 200, Collections.singletonMap("media", media));
                }
            }
            return notFound("No such media");
        }
        return notFound("Not found");
    }

    private Map<String, Object> channel(String id) {
        for (Map<String, Object> channel : channels) {
            if (channel.get("channel").equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * The channel's media, newest first when asked for the latest.
     */
    private static List<Map<String, Object>> channelMedia(Map<String, Object> channel, boolean latestFirst) {
        List<Map<String, Object>> media = new ArrayList<Map<String, Object>>();
        for (Object entry : Json.list(channel.get("media"))) {
            media.add(Json.object(entry));
        }
        if (latestFirst) {
            Collections.sort(media, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> one, Map<String, Object> two) {
                    return String.valueOf(two.get("published")).compareTo(String.valueOf(one.get("published")));
                }
            });
        }
        return media;
    }

    private static Map<String, Object> media(Map<String, Object> channel, String id) {
        for (Object media : Json.list(channel.get("media"))) {
            if (Json.object(media).get("videoId").equals(id)) {
                return Json.object(media);
            }
        }
        return null;
    }

    /**
     * Media as the lists give them: without files, chapters and resources.
     */
    private static List<Object> summaries(List<Map<String, Object>> media) {
        List<Object> summaries = new ArrayList<Object>();
        for (Map<String, Object> entry : media) {
            Map<String, Object> summary = new LinkedHashMap<String, Object>();
            for (String key : SUMMARY) {
                if (entry.containsKey(key)) {
                    summary.put(key, entry.get(key));
                }
            }
            summaries.add(summary);
        }
        return summaries;
    }

    /**
     * The channel's collections, categories and authors as tabs without items, each counting its
     * media.
     */
    private static List<Object> lists(Map<String, Object> channel) {
        List<Object> lists = new ArrayList<Object>();
        for (Object entry : Json.list(channel.get("lists"))) {
            Map<String, Object> list = new LinkedHashMap<String, Object>(Json.object(entry));
            list.put("mediaCount", Json.list(list.remove("media")).size());
            lists.add(list);
        }
        return lists;
    }

    private static String kind(Map<String, Object> list) {
        String type = String.valueOf(list.get("pivotShareType"));
        return type.equals("category") ? "categories" : type + "s";
    }

    private StubServer.Response notFound(String text) {
        return DataFolder.answer(server, 404, DataFolder.message(text));
    }
}

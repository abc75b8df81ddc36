package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the comments of videos: the VHX API's comments (GET and POST
 * /api.vhx.tv/comments) of each VHX site in data/comments.json, found by the site's API key in the
 * Authorization header (Basic, "key:"), newest first; and the Kajabi host's comments of a post
 * with their responses (GET /kajabi.example/api/comments), per app.
 */
public class CommentEndpoints implements StubServer.Endpoints {

    private static final String VIDEOS = "https://api.vhx.tv/videos/";
    private static final String CUSTOMERS = "https://api.vhx.tv/customers/";

    private final Map<String, Object> data = Json.object(DataFolder.readFile("comments.json"));
    private int lastCommentId = 1000;

    @Override
    public void register(final StubServer server) {
        server.handle("/api.vhx.tv/comments", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                Map<String, Object> site = vhxSiteOf(request);
                if (site == null) {
                    return StubServer.Response.json(401, message("Unauthorized"));
                }
                StubServer.Response answer = request.method.equals("POST") ? post(site, request) : list(site, request);
                return StubServer.Response.json(answer.status, server.localize(new String(answer.body, StandardCharsets.UTF_8)));
            }
        });
        server.handle("/kajabi.example/api/comments", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                Map<String, Object> posts = Json.object(Json.object(data.get("kajabi")).get(request.param("app_id")));
                Object comments = posts == null ? null : posts.get(request.param("post_id"));
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("comments", comments == null ? new ArrayList<Object>() : comments);
                return StubServer.Response.json(server.localize(Json.write(answer)));
            }
        });
    }

    /**
     * One page of the video's comments, newest first.
     */
    private StubServer.Response list(Map<String, Object> site, StubServer.Request request) {
        List<Object> all = commentsOf(site, request.param("video"));
        int page = number(request.param("page"), 1);
        int perPage = number(request.param("per_page"), 50);
        List<Object> shown = new ArrayList<Object>();
        for (int i = (page - 1) * perPage; i >= 0 && i < all.size() && i < page * perPage; i++) {
            shown.add(comment(site, Json.object(all.get(i))));
        }
        Map<String, Object> embedded = new LinkedHashMap<String, Object>();
        embedded.put("comments", shown);
        Map<String, Object> self = new LinkedHashMap<String, Object>();
        self.put("href", "https://api.vhx.tv/comments?video=" + request.param("video") + "&page=" + page);
        Map<String, Object> links = new LinkedHashMap<String, Object>();
        links.put("self", self);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links);
        answer.put("count", shown.size());
        answer.put("total", all.size());
        answer.put("_embedded", embedded);
        return StubServer.Response.json(answer);
    }

    /**
     * Stores the customer's comment as the video's newest and answers it.
     */
    private StubServer.Response post(Map<String, Object> site, StubServer.Request request) {
        String video = request.param("video");
        String content = request.param("content").trim();
        String customerHref = request.param("customer");
        String customerId = customerHref.startsWith(CUSTOMERS) ? customerHref.substring(CUSTOMERS.length()) : "";
        if (!video.startsWith(VIDEOS) || video.length() == VIDEOS.length() || content.isEmpty()) {
            return StubServer.Response.json(422, message("A comment needs a video and its content"));
        }
        if (Json.object(site.get("customers")).get(customerId) == null) {
            return StubServer.Response.json(422, message("No such customer"));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("id", String.valueOf(++lastCommentId));
        comment.put("content", content);
        comment.put("created_at", iso.format(new Date()));
        comment.put("customer", customerId);
        commentsOf(site, video).add(0, comment);
        return StubServer.Response.json(201, comment(site, comment));
    }

    /**
     * The site's stored comments of the video named by its href; a video without comments gets
     * an empty list of its own.
     */
    private static List<Object> commentsOf(Map<String, Object> site, String videoHref) {
        String videoId = videoHref.substring(videoHref.lastIndexOf('/') + 1);
        Map<String, Object> videos = Json.object(site.get("videos"));
        if (videos.get(videoId) == null) {
            videos.put(videoId, new ArrayList<Object>());
        }
        return Json.list(videos.get(videoId));
    }

    /**
     * A stored comment as VHX answers it, with its customer's name and picture embedded.
     */
    private static Map<String, Object> comment(Map<String, Object> site, Map<String, Object> stored) {
        Map<String, Object> customer = Json.object(Json.object(site.get("customers")).get(String.valueOf(stored.get("customer"))));
        Map<String, Object> embedded = new LinkedHashMap<String, Object>();
        embedded.put("customer", customer);
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("id", stored.get("id"));
        comment.put("content", stored.get("content"));
        comment.put("created_at", stored.get("created_at"));
        comment.put("_embedded", embedded);
        return comment;
    }

    /**
     * The VHX site whose API key the request's Basic credentials carry, or null.
     */
    private Map<String, Object> vhxSiteOf(StubServer.Request request) {
        String credentials = request.basicCredentials();
        if (credentials == null) {
            return null;
        }
        String key = credentials.contains(":") ? credentials.substring(0, credentials.indexOf(':')) : credentials;
        for (Object site : Json.list(data.get("vhx"))) {
            if (Json.object(site).get("apiKey").equals(key)) {
                return Json.object(site);
            }
        }
        return null;
    }

    private static int number(String text, int otherwise) {
        return text.matches("\\d{1,6}") && Integer.parseInt(text) > 0 ? Integer.parseInt(text) : otherwise;
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("message", text);
        return message;
    }
}

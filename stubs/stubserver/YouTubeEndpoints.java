/*
 * Answers video look-ups from the catalogue whose apiKeys list holds the request's key, building
 * each matched video's kind, id and requested parts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the YouTube Data API's video look-up (www.googleapis.com/youtube/v3/videos):
 * the videos of data/youtube/ by id, with the parts asked for (snippet, contentDetails), for the
 * API keys listed there.
 */
public class YouTubeEndpoints implements StubServer.Endpoints {

    private final List<Map<String, Object>> catalogues = DataFolder.read("youtube");
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.handle("/www.googleapis.com/youtube/v3/videos", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return videos(request);
            }
        });
    }

    private StubServer.Response videos(StubServer.Request request) {
        String key = request.param("key");
        if (key.isEmpty()) {
            return error(400, "The request is missing a valid API key.");
        }
        Map<String, Object> catalogue = null;
        for (Map<String, Object> candidate : catalogues) {
            if (Json.list(candidate.get("apiKeys")).contains(key)) {
                catalogue = candidate;
            }
        }
        if (catalogue == null) {
            return error(403, "API key not valid.");
        }
        // The real API rejects a request without part, but here an empty part gives items with
        // only kind and id.
        List<String> parts = Arrays.asList(request.param("part").split(","));
        List<Object> items = new ArrayList<Object>();
        for (String id : request.param("id").split(",")) {
            for (Object entry : Json.list(catalogue.get("videos"))) {
                Map<String, Object> video = Json.object(entry);
                if (video.get("id").equals(id)) {
                    items.add(item(video, parts));
                }
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("kind", "youtube#videoListResponse");
        answer.put("items", items);
        return DataFolder.answer(server, 200, answer);
    }

    private static Map<String, Object> item(Map<String, Object> video, List<String> parts) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("kind", "youtube#video");
        item.put("id", video.get("id"));
        if (parts.contains("snippet")) {
            Map<String, Object> snippet = new LinkedHashMap<String, Object>();
            snippet.put("title", video.get("title"));
            snippet.put("description", video.get("description"));
            Map<String, Object> thumbnails = new LinkedHashMap<String, Object>();
            // Each thumbnail gets only a url, whereas the real API also returns width and height.
            for (Map.Entry<String, Object> thumbnail : Json.object(video.get("thumbnails")).entrySet()) {
                Map<String, Object> url = new LinkedHashMap<String, Object>();
                url.put("url", thumbnail.getValue());
                thumbnails.put(thumbnail.getKey(), url);
            }
            snippet.put("thumbnails", thumbnails);
            item.put("snippet", snippet);
        }
        if (parts.contains("contentDetails")) {
            Map<String, Object> contentDetails = new LinkedHashMap<String, Object>();
            contentDetails.put("duration", video.get("duration"));
            item.put("contentDetails", contentDetails);
        }
        return item;
    }

    private StubServer.Response error(int status, String text) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", status);
        error.put("message", text);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error", error);
        return DataFolder.answer(server, status, answer);
    }
}

package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Kajabi host's comments of a post with their responses (GET
 * /kajabi.example/api/comments), per app, from data/comments.json. The VHX comments are
 * VhxEndpoints'.
 */
public class CommentEndpoints implements StubServer.Endpoints {

    private final Map<String, Object> data = Json.object(DataFolder.readFile("comments.json"));

    @Override
    public void register(final StubServer server) {
        server.handle("/kajabi.example/api/comments", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                Map<String, Object> posts = Json.object(Json.object(data.get("kajabi")).get(request.param("app_id")));
                Object comments = posts == null ? null : posts.get(request.param("post_id"));
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("comments", comments == null ? new ArrayList<Object>() : comments);
                return DataFolder.answer(server, 200, answer);
            }
        });
    }
}

package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's own server's app data script (get_app_data.php): answers each app's
 * whole catalogue (properties, tabs with items, videos, products) from data/apps/&lt;file&gt;.json,
 * found by the app id in its appBasicInfo.
 */
public class AppDataEndpoints implements StubServer.Endpoints {

    private final Map<String, Map<String, Object>> apps;

    /**
     * The apps are those of {@link #loadApps()}.
     */
    AppDataEndpoints(Map<String, Map<String, Object>> apps) {
        this.apps = apps;
    }

    @Override
    public void register(StubServer server) {
        final Map<String, String> answers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Map<String, Object>> app : apps.entrySet()) {
            answers.put(app.getKey(), server.localize(Json.write(app.getValue())));
        }
        server.handle("/app.example/manage_your_apps_dev/get_app_data.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                String answer = answers.get(request.param("app_id"));
                if (answer == null) {
                    return StubServer.Response.status(404, "No app " + request.param("app_id"));
                }
                return StubServer.Response.json(answer);
            }
        });
    }

    /**
     * Every app of data/apps by its app id, as parsed JSON.
     */
    public static Map<String, Map<String, Object>> loadApps() {
        Map<String, Map<String, Object>> apps = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> app : DataFolder.read("apps")) {
            apps.put(String.valueOf(Json.object(app.get("appBasicInfo")).get("AppId")), app);
        }
        return apps;
    }
}

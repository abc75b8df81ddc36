package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's look-up of a member of the app's Kajabi (or DAP) site
 * (get_kajabi_customer.php): the members of each site in data/kajabi/, by e-mail without case.
 */
public class KajabiEndpoints implements StubServer.Endpoints {

    private final List<Map<String, Object>> sites = DataFolder.read("kajabi");

    @Override
    public void register(final StubServer server) {
        server.handle("/app.example/manage_your_apps_dev/get_kajabi_customer.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                for (Map<String, Object> site : sites) {
                    if (site.get("appId").equals(request.param("app_id")) && site.get("dataSource").equals(request.param("data_source"))) {
                        return DataFolder.answer(server, 200, member(site, request.param("email").trim()));
                    }
                }
                Map<String, Object> error = new LinkedHashMap<String, Object>();
                error.put("error", "No " + request.param("data_source") + " site for app " + request.param("app_id"));
                return DataFolder.answer(server, 404, error);
            }
        });
    }

    private static Map<String, Object> member(Map<String, Object> site, String email) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        for (Object entry : Json.list(site.get("members"))) {
            Map<String, Object> member = Json.object(entry);
            if (!email.isEmpty() && String.valueOf(member.get("email")).equalsIgnoreCase(email)) {
                answer.put("found", true);
                answer.put("customerId", member.get("customerId"));
                answer.put("name", member.get("name"));
                return answer;
            }
        }
        answer.put("found", false);
        return answer;
    }
}

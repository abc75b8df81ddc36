package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's schedule and tracking scripts (get_events.php, save_event.php,
 * delete_event.php): keeps each user's "watched" and "scheduled" events per (app_id, user_email)
 * and answers with the user's events of the month asked for.
 */
public class ScheduleEndpoints implements StubServer.Endpoints {

    private static final String SCRIPTS = "/app.example/manage_your_apps_dev/";

    private final Map<String, List<Map<String, Object>>> eventsByUser = new LinkedHashMap<String, List<Map<String, Object>>>();

    @Override
    public void register(StubServer server) {
        server.handle(SCRIPTS + "get_events.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return monthOf(request);
            }
        });
        server.handle(SCRIPTS + "save_event.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return change(request, true);
            }
        });
        server.handle(SCRIPTS + "delete_event.php", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return change(request, false);
            }
        });
    }

    /**
     * Stores the event (once per item, type and day) or deletes the user's events of that item,
     * item type and event type on that day; answers with the events of the month asked for.
     */
    private StubServer.Response change(StubServer.Request request, boolean save) {
        if (!request.method.equals("POST")) {
            return StubServer.Response.status(405, "Method not allowed");
        }
        String itemId = request.param("item_id");
        String day = request.param("event_date");
        if (request.param("user_email").isEmpty() || !itemId.matches("\\d{1,9}")) {
            return StubServer.Response.status(400, "Missing user_email or item_id");
        }
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}") || request.param("event_type").isEmpty()) {
            return StubServer.Response.status(400, "Missing event_type or event_date");
        }
        List<Map<String, Object>> events = eventsOf(request);
        boolean found = false;
        for (Iterator<Map<String, Object>> it = events.iterator(); it.hasNext(); ) {
            Map<String, Object> event = it.next();
            if (event.get("itemId").equals(Long.valueOf(itemId))
                    && event.get("itemType").equals(request.param("item_type"))
                    && event.get("eventType").equals(request.param("event_type"))
                    && event.get("eventDate").equals(day)) {
                found = true;
                if (!save) {
                    it.remove();
                }
            }
        }
        if (save && !found) {
            Map<String, Object> event = new LinkedHashMap<String, Object>();
            event.put("itemId", Long.valueOf(itemId));
            event.put("itemType", request.param("item_type"));
            event.put("dataSource", request.param("data_source"));
            event.put("eventType", request.param("event_type"));
            event.put("eventDate", day);
            events.add(event);
        }
        return monthOf(request);
    }

    /**
     * {"events": [...]}: the user's events whose day lies in the month ("yyyy-MM") asked for.
     */
    private StubServer.Response monthOf(StubServer.Request request) {
        String month = request.param("month");
        if (!month.matches("\\d{4}-\\d{2}")) {
            return StubServer.Response.status(400, "Missing month");
        }
        List<Object> inMonth = new ArrayList<Object>();
        for (Map<String, Object> event : eventsOf(request)) {
            if (((String) event.get("eventDate")).startsWith(month + "-")) {
                inMonth.add(event);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("events", inMonth);
        return StubServer.Response.json(answer);
    }

    private List<Map<String, Object>> eventsOf(StubServer.Request request) {
        String user = request.param("app_id") + "\n" + request.param("user_email").toLowerCase();
        List<Map<String, Object>> events = eventsByUser.get(user);
        if (events == null) {
            events = new ArrayList<Map<String, Object>>();
            eventsByUser.put(user, events);
        }
        return events;
    }
}

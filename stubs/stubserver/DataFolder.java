package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The JSON documents of the stub server's data (a file, or a folder with one per site, channel or
 * app), and JSON answers whose addresses name the stub server.
 */
final class DataFolder {

    private DataFolder() {
    }

    /**
     * Every .json file of data/&lt;name&gt;, parsed, in file name order.
     */
    static List<Map<String, Object>> read(String name) {
        List<Map<String, Object>> documents = new ArrayList<Map<String, Object>>();
        File[] files = new File(StubServer.dataDir(), name).listFiles();
        if (files == null) {
            return documents;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith(".json")) {
                continue;
            }
            documents.add(Json.object(parse(file)));
        }
        return documents;
    }

    /**
     * The JSON file data/&lt;name&gt;, parsed.
     */
    static Object readFile(String name) {
        return parse(new File(StubServer.dataDir(), name));
    }

    private static Object parse(File file) {
        try {
            return Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /**
     * A JSON answer with the known hosts' addresses in it turned into the server's, dated as an
     * HTTP server dates its answers.
     */
    static StubServer.Response answer(StubServer server, int status, Object value) {
        StubServer.Response response = StubServer.Response.json(status, server.localize(Json.write(value)));
        response.headers.put("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        return response;
    }

    /**
     * {"message": text}, the error body of the platforms' APIs.
     */
    static Map<String, Object> message(String text) {
        Map<String, Object> answer = new java.util.LinkedHashMap<String, Object>();
        answer.put("message", text);
        return answer;
    }
}

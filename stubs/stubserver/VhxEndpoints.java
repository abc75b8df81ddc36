package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the VHX API (api.vhx.tv) and its e-mail sign-in (www.vhx.tv): the products,
 * collections, collection items, videos, video files, customers and video comments (newest first)
 * of each site in data/vhx/, found by the site's API key in the Authorization header (Basic,
 * "key:"). The e-mail sign-in of a site with a client id sends a link (GET
 * /www.vhx.tv/login/confirm/&lt;token&gt;); its status answers 202 until the link is opened, then 200.
 */
public class VhxEndpoints implements StubServer.Endpoints {

    private static final String API = "https://api.vhx.tv/";
    private static final String VIDEOS = API + "videos/";
    private static final String CUSTOMERS = API + "customers/";
    private static final int PER_PAGE = 50;
    private static final Pattern SIGN_IN_LINK = Pattern.compile("/www\\.vhx\\.tv/login/(status|confirm)/(.+)");
    private static final Pattern ID_AT_END = Pattern.compile("(\\d+)/?$");

    private final List<Map<String, Object>> sites = DataFolder.read("vhx");
    private final Map<String, Boolean> signInLinksOpened = new LinkedHashMap<String, Boolean>();
    private StubServer server;
    private int lastCommentId = 1000;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.handlePrefix("/api.vhx.tv/", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                Map<String, Object> site = siteOf(request);
                if (site == null) {
                    return json(401, DataFolder.message("Unauthorized"));
                }
                return api(site, request);
            }
        });
        server.handle("/www.vhx.tv/login.json", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return sendSignInLink(request);
            }
        });
        server.handlePrefix("/www.vhx.tv/login/", new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return signInLink(request);
            }
        });
    }

    private StubServer.Response api(Map<String, Object> site, StubServer.Request request) {
        String[] path = request.path.substring("/api.vhx.tv/".length()).split("/");
        if (path[0].equals("products") && path.length == 1) {
            List<Object> products = new ArrayList<Object>();
            for (Object product : Json.list(site.get("products"))) {
                products.add(product(Json.object(product)));
            }
            return json(page(products, "products", API + "products", request));
        } else if (path[0].equals("collections") && path.length == 1) {
            Map<String, Object> product = find(site, "products", idFromHref(request.param("product")));
            if (product == null) {
                return json(404, DataFolder.message("No such product"));
            }
            List<Object> collections = new ArrayList<Object>();
            for (Object id : Json.list(product.get("collections"))) {
                collections.add(collection(find(site, "collections", String.valueOf(id))));
            }
            return json(page(collections, "collections",
                    API + "collections?product=" + encode(API + "products/" + product.get("id")), request));
        } else if (path[0].equals("collections") && path.length == 3 && path[2].equals("items")) {
            Map<String, Object> collection = find(site, "collections", path[1]);
            if (collection == null) {
                return json(404, DataFolder.message("No such collection"));
            }
            return json(page(videos(site, Json.list(collection.get("items"))), "items",
                    API + "collections/" + path[1] + "/items", request));
        } else if (path[0].equals("videos") && path.length == 1) {
            Map<String, Object> product = find(site, "products", idFromHref(request.param("product")));
            if (product == null) {
                return json(404, DataFolder.message("No such product"));
            }
            return json(page(videos(site, Json.list(product.get("videos"))), "videos",
                    API + "videos?product=" + encode(API + "products/" + product.get("id")), request));
        } else if (path[0].equals("videos") && (path.length == 2 || (path.length == 3 && path[2].equals("files")))) {
            Map<String, Object> video = find(site, "videos", path[1]);
            if (video == null) {
                return json(404, DataFolder.message("No such video"));
            }
            if (path.length == 2) {
                return json(video(video));
            }
            // Every video's files are answered here as a single entry fixed at 540p and mp4, with
            // the stored file as its source, whatever the video holds; the real VHX API lists the
            // files a video actually has.
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            file.put("quality", "540p");
            file.put("format", "mp4");
            file.put("_links", links("source", video.get("file")));
            List<Object> files = new ArrayList<Object>();
            files.add(file);
            return json(files);
        } else if (path[0].equals("customers") && path.length == 1) {
            List<Object> customers = new ArrayList<Object>();
            Map<String, Object> customer = customerByEmail(site, request.param("email"));
            if (customer != null) {
                customers.add(customer(site, customer));
            }
            return json(page(customers, "customers", API + "customers", request));
        } else if (path[0].equals("customers") && path.length == 2) {
            Map<String, Object> customer = find(site, "customers", path[1]);
            if (customer == null) {
                return json(404, DataFolder.message("No such customer"));
            }
            return json(customer(site, customer));
        } else if (path[0].equals("comments") && path.length == 1) {
            return request.method.equals("POST") ? postComment(site, request) : comments(site, request);
        }
        return json(404, DataFolder.message("Not found"));
    }

    /**
     * The e-mail sign-in: the site's client checks out and the customer exists, so a link is
     * "sent" and its status address handed back.
     */
    private StubServer.Response sendSignInLink(StubServer.Request request) {
        if (!request.method.equals("POST")) {
            return StubServer.Response.status(405, "Method not allowed");
        }
        Map<String, Object> body;
        try {
            body = Json.object(Json.parse(request.bodyText()));
        } catch (RuntimeException e) {
            return json(400, DataFolder.message("Body is not JSON"));
        }
        for (Map<String, Object> site : sites) {
            if (site.get("clientId") != null && site.get("clientId").equals(body.get("client_id")) && site.get("clientSecret").equals(body.get("client_secret"))) {
                Map<String, Object> customer = customerByEmail(site, String.valueOf(body.get("email")));
                if (customer == null) {
                    return json(404, DataFolder.message("No customer with that email"));
                }
                String token = site.get("clientId") + "-" + customer.get("id") + "-" + (signInLinksOpened.size() + 1);
                signInLinksOpened.put(token, false);
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("status_url", "/login/status/" + token);
                return json(answer);
            }
        }
        return json(401, DataFolder.message("Unknown client"));
    }

    private StubServer.Response signInLink(StubServer.Request request) {
        Matcher matcher = SIGN_IN_LINK.matcher(request.path);
        if (!matcher.matches() || !signInLinksOpened.containsKey(matcher.group(2))) {
            return json(404, DataFolder.message("No such sign-in"));
        }
        if (matcher.group(1).equals("confirm")) {
            signInLinksOpened.put(matcher.group(2), true);
        }
        boolean opened = signInLinksOpened.get(matcher.group(2));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", opened ? "complete" : "pending");
        return json(opened ? 200 : 202, answer);
    }

    private Map<String, Object> siteOf(StubServer.Request request) {
        String credentials = request.basicCredentials();
        for (Map<String, Object> site : sites) {
            if ((site.get("apiKey") + ":").equals(credentials)) {
                return site;
            }
        }
        return null;
    }

    /**
     * One page of the video's comments, newest first.
     */
    private StubServer.Response comments(Map<String, Object> site, StubServer.Request request) {
        List<Object> comments = new ArrayList<Object>();
        for (Object comment : commentsOf(site, request.param("video"))) {
            comments.add(comment(site, Json.object(comment)));
        }
        return json(page(comments, "comments", API + "comments?video=" + encode(request.param("video")), request));
    }

    /**
     * Stores the customer's comment as the video's newest and answers it.
     */
    private StubServer.Response postComment(Map<String, Object> site, StubServer.Request request) {
        String video = request.param("video");
        String content = request.param("content").trim();
        String customerHref = request.param("customer");
        String customerId = customerHref.startsWith(CUSTOMERS) ? customerHref.substring(CUSTOMERS.length()) : "";
        if (!video.startsWith(VIDEOS) || video.length() == VIDEOS.length() || content.isEmpty()) {
            return json(422, DataFolder.message("A comment needs a video and its content"));
        }
        if (find(site, "customers", customerId) == null) {
            return json(422, DataFolder.message("No such customer"));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("id", String.valueOf(++lastCommentId));
        comment.put("content", content);
        comment.put("created_at", iso.format(new Date()));
        comment.put("customer", customerId);
        commentsOf(site, video).add(0, comment);
        return json(201, comment(site, comment));
    }

    /**
     * The site's stored comments of the video named by its href; a video without comments gets
     * an empty list of its own.
     */
    private static List<Object> commentsOf(Map<String, Object> site, String videoHref) {
        String videoId = videoHref.substring(videoHref.lastIndexOf('/') + 1);
        Map<String, Object> videos = Json.object(site.get("comments"));
        if (videos.get(videoId) == null) {
            videos.put(videoId, new ArrayList<Object>());
        }
        return Json.list(videos.get(videoId));
    }

    /**
     * A stored comment as VHX answers it, with its customer's name and picture embedded.
     */
    private static Map<String, Object> comment(Map<String, Object> site, Map<String, Object> stored) {
        Map<String, Object> customer = find(site, "customers", String.valueOf(stored.get("customer")));
        Map<String, Object> commenter = new LinkedHashMap<String, Object>();
        commenter.put("name", customer.get("name"));
        commenter.put("thumbnail", customer.get("thumbnail"));
        Map<String, Object> embedded = new LinkedHashMap<String, Object>();
        embedded.put("customer", commenter);
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("id", stored.get("id"));
        comment.put("content", stored.get("content"));
        comment.put("created_at", stored.get("created_at"));
        comment.put("_embedded", embedded);
        return comment;
    }

    /**
     * One page of a list in the VHX shape; the next link is null on the last page.
     */
    private static Map<String, Object> page(List<Object> all, String name, String address, StubServer.Request request) {
        int perPage = number(request.param("per_page"), PER_PAGE);
        int page = number(request.param("page"), 1);
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        String separator = address.contains("?") ? "&" : "?";
        Map<String, Object> links = new LinkedHashMap<String, Object>();
        links.put("self", href(address + separator + "page=" + page + "&per_page=" + perPage));
        links.put("next", href(to < all.size() ? address + separator + "page=" + (page + 1) + "&per_page=" + perPage : null));
        Map<String, Object> embedded = new LinkedHashMap<String, Object>();
        embedded.put(name, new ArrayList<Object>(all.subList(from, to)));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links);
        answer.put("count", to - from);
        answer.put("total", all.size());
        answer.put("_embedded", embedded);
        return answer;
    }

    private static Map<String, Object> product(Map<String, Object> product) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links("self", API + "products/" + product.get("id")));
        for (String key : new String[]{"id", "name", "description", "is_active", "price", "thumbnail"}) {
            answer.put(key, product.get(key));
        }
        return answer;
    }

    private static Map<String, Object> collection(Map<String, Object> collection) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links("items", API + "collections/" + collection.get("id") + "/items"));
        for (String key : new String[]{"id", "name", "description", "type", "thumbnail"}) {
            answer.put(key, collection.get(key));
        }
        answer.put("items_count", Json.list(collection.get("items")).size());
        return answer;
    }

    private static List<Object> videos(Map<String, Object> site, List<Object> ids) {
        List<Object> videos = new ArrayList<Object>();
        for (Object id : ids) {
            videos.add(video(find(site, "videos", String.valueOf(id))));
        }
        return videos;
    }

    private static Map<String, Object> video(Map<String, Object> video) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links("files", API + "videos/" + video.get("id") + "/files"));
        for (String key : new String[]{"id", "title", "description", "is_free", "is_commenting_enabled", "thumbnail"}) {
            answer.put(key, video.get(key));
        }
        answer.put("type", "video");
        Map<String, Object> duration = new LinkedHashMap<String, Object>();
        duration.put("seconds", video.get("seconds"));
        answer.put("duration", duration);
        return answer;
    }

    /**
     * A customer with the products the customer has access to.
     */
    private static Map<String, Object> customer(Map<String, Object> site, Map<String, Object> customer) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("_links", links("self", API + "customers/" + customer.get("id")));
        for (String key : new String[]{"id", "name", "email"}) {
            answer.put(key, customer.get(key));
        }
        List<Object> products = new ArrayList<Object>();
        for (Object id : Json.list(customer.get("products"))) {
            products.add(product(find(site, "products", String.valueOf(id))));
        }
        Map<String, Object> embedded = new LinkedHashMap<String, Object>();
        embedded.put("products", products);
        answer.put("_embedded", embedded);
        return answer;
    }

    private static Map<String, Object> customerByEmail(Map<String, Object> site, String email) {
        for (Object customer : Json.list(site.get("customers"))) {
            if (String.valueOf(Json.object(customer).get("email")).equalsIgnoreCase(email.trim())) {
                return Json.object(customer);
            }
        }
        return null;
    }

    private static Map<String, Object> find(Map<String, Object> site, String kind, String id) {
        for (Object entry : Json.list(site.get(kind))) {
            if (String.valueOf(Json.object(entry).get("id")).equals(id)) {
                return Json.object(entry);
            }
        }
        return null;
    }

    /**
     * The id at the end of an href such as https://api.vhx.tv/products/3001.
     */
    private static String idFromHref(String href) {
        Matcher matcher = ID_AT_END.matcher(href);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Map<String, Object> links(String name, Object address) {
        Map<String, Object> links = new LinkedHashMap<String, Object>();
        links.put(name, href(address));
        return links;
    }

    private static Map<String, Object> href(Object address) {
        Map<String, Object> href = new LinkedHashMap<String, Object>();
        href.put("href", address);
        return href;
    }

    private StubServer.Response json(Object value) {
        return json(200, value);
    }

    private StubServer.Response json(int status, Object value) {
        return DataFolder.answer(server, status, value);
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String encode(String text) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

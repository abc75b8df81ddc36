package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stands in for the app server's customer scripts: sign-in (api2_customer_login.php), account
 * creation (api2_save_customer.php), subscriber logins (api2_save_subscriber_login.php), Google
 * Play purchases (api2_save_purchase.php) and a customer's rentals (get_purchase_details.php).
 * Customers are kept per (app id, email without case), starting from data/accounts.json; a
 * customer's access is active while the store says so or while a subscription of theirs runs.
 * Rental days come from the app's products in data/apps.
 */
public class AccountEndpoints implements StubServer.Endpoints {

    private static final String FOLDER = "/appbuilder.example/manage_your_apps_dev/";
    private static final String ACTIVE = "vidapp_user_active";
    private static final String INACTIVE = "vidapp_user_inactive";
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Customers by app id, then by lower-case email.
     */
    private final Map<String, Map<String, Customer>> customers = new LinkedHashMap<String, Map<String, Customer>>();
    private final Map<String, Map<String, Object>> apps;
    private int lastCustomerId = 4800;

    /**
     * A customer: credentials, the access the store grants, purchases and recorded logins.
     */
    private static final class Customer {
        String id;
        String email;
        String name;
        String secret;
        boolean active;
        final List<Map<String, Object>> purchases = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> logins = new ArrayList<Map<String, Object>>();
    }

    /**
     * The apps are those of {@link AppDataEndpoints#loadApps()}.
     */
    AccountEndpoints(Map<String, Map<String, Object>> apps) {
        this.apps = apps;
    }

    @Override
    public void register(StubServer server) {
        loadCustomers();
        StubServer.Handler handler = new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request request) {
                return answer(request);
            }
        };
        for (String script : new String[]{"api2_customer_login.php", "api2_save_customer.php",
                "api2_save_subscriber_login.php", "api2_save_purchase.php"}) {
            server.handle(FOLDER + script, handler);
        }
        server.handle("/app.example/manage_your_apps_dev/get_purchase_details.php", handler);
    }

    private StubServer.Response answer(StubServer.Request request) {
        String script = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (script.equals("api2_customer_login.php")) {
            return login(request);
        } else if (script.equals("api2_save_customer.php")) {
            return saveCustomer(request);
        } else if (script.equals("api2_save_subscriber_login.php")) {
            return saveSubscriberLogin(request);
        } else if (script.equals("api2_save_purchase.php")) {
            return savePurchase(request);
        }
        return purchaseDetails(request);
    }

    private StubServer.Response login(StubServer.Request request) {
        Customer customer = find(request.param("appId"), request.param("email"));
        if (customer == null) {
            return error("There is no user with that email address");
        }
        String secret = request.param("secret");
        if (!secret.isEmpty() && !secret.equals(customer.secret)) {
            return error("The password is incorrect");
        }
        Map<String, Object> answer = access(request.param("appId"), customer);
        answer.put("customer_id", customer.id);
        answer.put("name", customer.name);
        return StubServer.Response.json(answer);
    }

    private StubServer.Response saveCustomer(StubServer.Request request) {
        String email = request.param("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            return error(400, "Please enter a valid email address");
        }
        if (find(request.param("appId"), email) != null) {
            return error(409, "An account with this email address already exists");
        }
        Customer customer = create(request.param("appId"), email, request.param("name"), request.param("secret"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "created");
        answer.put("customer_id", customer.id);
        return StubServer.Response.json(answer);
    }

    private StubServer.Response saveSubscriberLogin(StubServer.Request request) {
        String appId = request.param("appId");
        Customer customer = find(appId, request.param("email"));
        if (customer == null) {
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("status", INACTIVE);
            return StubServer.Response.json(answer);
        }
        Map<String, Object> login = new LinkedHashMap<String, Object>();
        login.put("dataSource", request.param("dataSource"));
        login.put("externalId", request.param("externalId"));
        login.put("name", request.param("name"));
        login.put("time", System.currentTimeMillis());
        customer.logins.add(login);
        return StubServer.Response.json(access(appId, customer));
    }

    private StubServer.Response savePurchase(StubServer.Request request) {
        String appId = request.param("appId");
        String email = request.param("email").trim();
        String productId = request.param("productId").trim();
        if (email.isEmpty() || productId.isEmpty()) {
            return error(400, "Missing email or productId");
        }
        Customer customer = find(appId, email);
        if (customer == null) {
            customer = create(appId, email, request.param("name"), request.param("secret"));
        }
        String orderId = request.param("orderId");
        boolean known = false;
        for (Map<String, Object> purchase : customer.purchases) {
            known |= !orderId.isEmpty() && orderId.equals(purchase.get("orderId"));
        }
        if (!known) {
            Map<String, Object> purchase = new LinkedHashMap<String, Object>();
            purchase.put("productId", productId);
            purchase.put("orderId", orderId);
            purchase.put("token", request.param("token"));
            purchase.put("time", parseTime(request.param("purchaseTime")));
            customer.purchases.add(purchase);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "saved");
        answer.put("customer_id", customer.id);
        return StubServer.Response.json(answer);
    }

    /**
     * The customer's rentals in every app, one "productId|yyyy-M-dd HH:mm:ss|rentalDays" row each.
     */
    private StubServer.Response purchaseDetails(StubServer.Request request) {
        String email = request.param("user_email").trim().toLowerCase(Locale.US);
        StringBuilder rows = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.US);
        for (Map.Entry<String, Map<String, Customer>> app : customers.entrySet()) {
            Customer customer = app.getValue().get(email);
            if (customer == null) {
                continue;
            }
            for (Map<String, Object> purchase : customer.purchases) {
                Map<String, Object> product = product(app.getKey(), (String) purchase.get("productId"));
                if (product == null || !"rental".equals(product.get("productType"))) {
                    continue;
                }
                rows.append(purchase.get("productId")).append('|')
                        .append(format.format(new Date((Long) purchase.get("time")))).append('|')
                        .append(product.get("rentalDays")).append('\n');
            }
        }
        return StubServer.Response.status(200, rows.toString());
    }

    /**
     * The customer's status: active while the store says so or while a subscription of theirs
     * runs.
     */
    private Map<String, Object> access(String appId, Customer customer) {
        boolean active = customer.active;
        for (Map<String, Object> purchase : customer.purchases) {
            Map<String, Object> product = product(appId, (String) purchase.get("productId"));
            active |= product != null && "subscription".equals(product.get("productType"));
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", active ? ACTIVE : INACTIVE);
        return answer;
    }

    private Map<String, Object> product(String appId, String productId) {
        Map<String, Object> app = apps.get(appId);
        if (app == null || app.get("products") == null) {
            return null;
        }
        for (Object value : Json.list(app.get("products"))) {
            Map<String, Object> product = Json.object(value);
            if (String.valueOf(product.get("productId")).equalsIgnoreCase(productId)) {
                return product;
            }
        }
        return null;
    }

    private Customer find(String appId, String email) {
        Map<String, Customer> appCustomers = customers.get(appId);
        return appCustomers == null ? null : appCustomers.get(email.trim().toLowerCase(Locale.US));
    }

    private Customer create(String appId, String email, String name, String secret) {
        Customer customer = new Customer();
        customer.id = String.valueOf(++lastCustomerId);
        customer.email = email.trim();
        customer.name = name.trim();
        customer.secret = secret;
        put(appId, customer);
        return customer;
    }

    private void put(String appId, Customer customer) {
        Map<String, Customer> appCustomers = customers.get(appId);
        if (appCustomers == null) {
            appCustomers = new LinkedHashMap<String, Customer>();
            customers.put(appId, appCustomers);
        }
        appCustomers.put(customer.email.toLowerCase(Locale.US), customer);
    }

    private static long parseTime(String millis) {
        try {
            return Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    private static StubServer.Response error(String message) {
        return error(200, message);
    }

    private static StubServer.Response error(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error", message);
        return StubServer.Response.json(status, answer);
    }

    /**
     * data/accounts.json: per app id, its customers with their purchases ("daysAgo" dates a
     * purchase back from now).
     */
    private void loadCustomers() {
        Map<String, Object> data = Json.object(DataFolder.readFile("accounts.json"));
        for (Map.Entry<String, Object> app : data.entrySet()) {
            for (Object value : Json.list(app.getValue())) {
                Map<String, Object> entry = Json.object(value);
                Customer customer = new Customer();
                customer.id = String.valueOf(entry.get("customerId"));
                customer.email = String.valueOf(entry.get("email"));
                customer.name = String.valueOf(entry.get("name"));
                customer.secret = String.valueOf(entry.get("secret"));
                customer.active = Boolean.TRUE.equals(entry.get("active"));
                if (entry.get("purchases") != null) {
                    for (Object bought : Json.list(entry.get("purchases"))) {
                        Map<String, Object> purchase = new LinkedHashMap<String, Object>(Json.object(bought));
                        long daysAgo = ((Number) purchase.remove("daysAgo")).longValue();
                        purchase.put("time", System.currentTimeMillis() - daysAgo * DAY_MS);
                        customer.purchases.add(purchase);
                    }
                }
                put(app.getKey(), customer);
            }
        }
    }
}

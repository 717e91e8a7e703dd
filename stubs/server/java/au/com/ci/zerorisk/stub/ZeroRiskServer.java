// Stand-in for the app's own web server, which can't be had here: a small HTTP/1.1 server (JDK
// sockets, with gson; it writes header names as web servers do, "Set-Cookie") that does the work of every path the app calls, from the seeded data in
// server-seed.json (stubs/server/data). Users and sessions (the IPhoneAppCookie cookie), company
// users validated by their company (GET stub/validateDevice?email=... stands for the link in the
// company's e-mail), places near a point, reports, check-ins, SOS, contacts, news, tips, training,
// subscriptions, the pages and files under stores/, and the Places autocomplete and details paths
// in Google's JSON shape. Every request is recorded, for tests to read.
// Run alone: java ... au.com.ci.zerorisk.stub.ZeroRiskServer [port]
package au.com.ci.zerorisk.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ZeroRiskServer {

    public static final String COOKIE = "IPhoneAppCookie";
    private static final DateTimeFormatter ALERT_DATE = DateTimeFormatter.ofPattern("dd/MM/yy hh:mm a", Locale.ENGLISH);
    private static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");

    /** One request as the server saw it: path, parameters and the session's user, if any. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String user;

        Request(String path, Map<String, String> params, String user) {
            this.path = path;
            this.params = params;
            this.user = user;
        }

        @Override
        public String toString() {
            return path + " " + params + (user != null ? " (" + user + ")" : "");
        }
    }

    private static final class Session {
        final String email;
        boolean validated;

        Session(String email, boolean validated) {
            this.email = email;
            this.validated = validated;
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "server stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JsonObject> alerts = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextAlertId = 1000;

    public ZeroRiskServer(int port) throws IOException {
        try (InputStream in = ZeroRiskServer.class.getResourceAsStream("/server-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject().deepCopy());
        }
        for (JsonElement alert : seed.getAsJsonArray("alerts")) {
            JsonObject copy = alert.getAsJsonObject().deepCopy();
            copy.addProperty("createdAt", System.currentTimeMillis() - copy.get("ageHours").getAsLong() * 3_600_000);
            alerts.add(copy);
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws Exception {
        ZeroRiskServer server = new ZeroRiskServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Server stand-in at " + server.url());
        Thread.currentThread().join();
    }

    public void start() {
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    try {
                        workers.execute(() -> serve(connection));
                    } catch (java.util.concurrent.RejectedExecutionException e) {
                        connection.close();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        // requests already accepted are still answered
        workers.shutdown();
    }

    /** The base URL the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** One GET a connection: the request line and headers in, the reply out, then closed. */
    private void serve(Socket connection) {
        try (Socket open = connection) {
            BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            Reply reply = handle(requestLine.split(" ")[1], headers.get("host"), headers.get("cookie"));
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.code).append(reply.code == 200 ? " OK" : " Not Found").append("\r\n");
            head.append("Content-Type: ").append(reply.type).append("\r\nContent-Length: ").append(reply.body.length).append("\r\nConnection: close\r\n");
            if (reply.cookie != null) {
                head.append("Set-Cookie: ").append(COOKIE).append('=').append(reply.cookie).append("; Path=/\r\n");
            }
            OutputStream out = open.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the app went away
        }
    }

    private Reply handle(String raw, String host, String cookieHeader) throws IOException {
        int query = raw.indexOf('?');
        String path = URLDecoder.decode(query < 0 ? raw : raw.substring(0, query), "UTF-8").replaceAll("/+", "/").replaceFirst("^/", "");
        Map<String, String> params = new LinkedHashMap<>();
        if (query >= 0) {
            for (String pair : raw.substring(query + 1).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        synchronized (this) {
            Session session = sessions.get(cookie(cookieHeader));
            requests.add(new Request(path, params, session != null ? session.email : null));
            try {
                return answer(path, params, session, "http://" + host + "/");
            } catch (RuntimeException e) {
                return fail("The request could not be read: " + e.getMessage());
            }
        }
    }

    private static String cookie(String header) {
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(COOKIE)) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    private Reply answer(String path, Map<String, String> p, Session session, String base) {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        JsonObject user = users.get(email);
        JsonObject company = companyOf(email);
        switch (path) {
            case "mob/preLogin":
                return preLogin(user, company, email, p);
            case "zero_risk/mobile/isDeviceActive":
                return isDeviceActive(session);
            case "stub/validateDevice":
                for (Session s : sessions.values()) {
                    if (s.email.equals(email)) {
                        s.validated = true;
                    }
                }
                return html("<p>Your device has been validated.</p>");
            case "mob/isCompanyUser":
                return company != null && user != null ? ok(company.get("name")) : fail("This is not a company e-mail address.");
            case "mob/emailExists":
                return user != null ? fail("An account already exists for this e-mail address.") : ok(null);
            case "mob/registerPublicUser":
                return register(user, company, email, p);
            case "mob/getUserData":
                return userData(user);
            case "mob/getUserStartupInfo":
                if (user == null) {
                    return fail("No account exists for this e-mail address.");
                }
                JsonObject info = new JsonObject();
                info.addProperty("userType", user.get("userType").getAsString());
                info.addProperty("emergencyContactNumber", company != null ? company.get("emergencyContactNumber").getAsString() : "");
                return ok(info);
            case "mob/updateUserEmergencyContacts":
                if (session == null || p.getOrDefault("contacts", "").trim().isEmpty()) {
                    return fail("The contact could not be added.");
                }
                JsonObject me = users.get(session.email);
                if (!me.has("contacts")) {
                    me.add("contacts", new JsonArray());
                }
                me.getAsJsonArray("contacts").add(p.get("contacts").trim());
                return ok(null);
            case "mob/getListCorporateUsersManagedByEmail":
                return managedUsers(session);
            case "mob/setUserState":
                if (session == null || user == null || !session.email.equals(managerOf(user))) {
                    return fail("You do not manage this user.");
                }
                user.addProperty("live", "true".equals(p.get("live")) ? "1" : "0");
                return ok(null);
            case "mob/healthRequestLogin":
                return company != null && user != null ? ok(null) : fail("Health forms are sent to company users only.");
            case "mob/getAlertsNearbyRecent":
                return ok(nearbyAlerts(p));
            case "mob/getNearbyHospitals":
                return ok(nearby("hospitals", p));
            case "mob/getNearbyHotels":
                return ok(nearby("hotels", p));
            case "mob/getNearbyAirports":
                return ok(nearby("airports", p));
            case "mob/getNearbyEmbassies":
                return ok(nearby("embassies", p));
            case "zero_risk/mobile/getEmergencyContactsByLatLng":
                return ok(contacts(countryAt(p.get("lat"), p.get("lng"))));
            case "mob/getCurrentRegion":
                JsonObject country = countryAt(p.get("latitude"), p.get("longitude"));
                if (country == null) {
                    return fail("No region is known for this location.");
                }
                JsonObject region = new JsonObject();
                region.add("country", country.get("country"));
                region.add("countryCode", country.get("countryCode"));
                return ok(region);
            case "mob/getEmergencyContactsCountriesWorldwide":
                JsonArray worldwide = new JsonArray();
                for (JsonElement c : seed.getAsJsonArray("countries")) {
                    JsonObject numbers = new JsonObject();
                    for (String key : new String[]{"country", "Ambulance", "Police", "Fire"}) {
                        numbers.add(key, c.getAsJsonObject().get(key));
                    }
                    worldwide.add(numbers);
                }
                return ok(worldwide);
            case "mob/getNewsFeed":
                JsonArray news = new JsonArray();
                for (JsonElement n : seed.getAsJsonArray("news")) {
                    JsonObject post = n.getAsJsonObject().deepCopy();
                    if (post.has("videoLink")) {
                        post.addProperty("videoLink", base + post.get("videoLink").getAsString());
                    }
                    news.add(post);
                }
                return ok(news);
            case "zero_risk/mobile/safetyTips":
                JsonArray tips = new JsonArray();
                for (JsonElement t : seed.getAsJsonArray("safetyTips")) {
                    JsonObject tip = new JsonObject();
                    tip.add("title", t.getAsJsonObject().get("title"));
                    tip.addProperty("url", base + "zero_risk/mobile/public/tips/" + t.getAsJsonObject().get("page").getAsString() + ".html");
                    tips.add(tip);
                }
                return ok(tips);
            case "zero_risk/mobile/trainingContent":
                JsonArray training = seed.getAsJsonArray("training").deepCopy();
                for (JsonElement course : training) {
                    for (JsonElement video : course.getAsJsonObject().getAsJsonArray("details")) {
                        video.getAsJsonObject().addProperty("url", base + video.getAsJsonObject().get("url").getAsString());
                    }
                }
                return ok(training);
            case "zero_risk/mobile/alertCategories":
                return ok(seed.get("categories"));
            case "zero_risk/mobile/reportIncident":
                return reportIncident(session, p);
            case "zero_risk/mobile/requestCheckIn":
            case "zero_risk/mobile/requestSOS":
            case "zero_risk/mobile/reportLocation":
            case "mob/reportPublicUserLocation":
                return session != null && p.containsKey("latitude") ? ok(null) : fail("Please log in again.");
            case "zero_risk/mobile/setPushToken":
                if (session == null) {
                    return fail("Please log in again.");
                }
                users.get(session.email).addProperty("pushToken", p.get("pushToken"));
                return ok(null);
            case "mob/notificationTapped":
                return ok(null);
            case "mob/android/registerSubscription":
                return registerSubscription(user, p.get("signedData"));
            case "zero_risk/mobile/public/appEULA.jsp":
                return html(seed.get("eulaHtml").getAsString());
            case "maps/api/place/autocomplete/json":
                return placePredictions(p.getOrDefault("input", ""));
            case "maps/api/place/details/json":
                return placeDetails(p.get("reference"));
            default:
                return file(path);
        }
    }

    private Reply preLogin(JsonObject user, JsonObject company, String email, Map<String, String> p) {
        if (company != null) {
            if (user == null) {
                return fail("This e-mail address is not registered with " + company.get("name").getAsString() + ".");
            }
            return withSession(ok(null), email, false);
        }
        if (user == null) {
            return fail("No account exists for this e-mail address. Please register.");
        }
        if (!user.get("password").getAsString().equals(p.get("password"))) {
            return fail("The e-mail address or password is incorrect.");
        }
        if (!user.has("subscription")) {
            return fail("Your account has no active subscription. Please subscribe to continue.");
        }
        return withSession(ok(null), email, true);
    }

    private Reply withSession(Reply reply, String email, boolean validated) {
        reply.cookie = UUID.randomUUID().toString();
        sessions.put(reply.cookie, new Session(email, validated));
        return reply;
    }

    private Reply isDeviceActive(Session session) {
        if (session == null) {
            return fail("Your session has expired. Please log in again.");
        }
        if ("0".equals(users.get(session.email).get("live").getAsString())) {
            JsonObject blocked = new JsonObject();
            blocked.addProperty("status", "BLOCKED");
            blocked.addProperty("friendlyReason", "Your account has been blocked by your company. Please contact your manager.");
            return json(blocked);
        }
        return session.validated ? ok(null) : fail("Awaiting validation from your company.");
    }

    private Reply register(JsonObject user, JsonObject company, String email, Map<String, String> p) {
        if (user != null) {
            return fail("An account already exists for this e-mail address.");
        }
        if (company != null) {
            return fail("Company users are registered by their company.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || p.getOrDefault("password", "").isEmpty()) {
            return fail("An e-mail address and a password are needed.");
        }
        JsonObject created = new JsonObject();
        created.addProperty("email", email);
        created.addProperty("password", p.get("password"));
        created.addProperty("firstName", p.getOrDefault("firstName", ""));
        created.addProperty("lastName", p.getOrDefault("lastName", ""));
        created.addProperty("userType", "Public_Normal");
        created.addProperty("live", "1");
        users.put(email, created);
        return ok(null);
    }

    private Reply userData(JsonObject user) {
        if (user == null) {
            return fail("No account exists for this e-mail address.");
        }
        JsonObject data = new JsonObject();
        data.add("attr_email", user.get("email"));
        data.add("attr_firstname", user.get("firstName"));
        data.add("attr_lastname", user.get("lastName"));
        data.addProperty("attrmulti_checkinpubliccontacts", gson.toJson(user.has("contacts") ? user.get("contacts") : new JsonArray()));
        JsonArray array = new JsonArray();
        array.add(data);
        return ok(array);
    }

    private Reply managedUsers(Session session) {
        String type = session != null ? users.get(session.email).get("userType").getAsString() : "";
        if (!type.equals("Corp_Manager") && !type.equals("Corp_ZeroRisk")) {
            return fail("Only company managers can see the users they manage.");
        }
        List<Map<String, String>> managed = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if (session.email.equals(managerOf(user))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("attr_headline", user.get("email").getAsString());
                row.put("live", user.get("live").getAsString());
                row.put("attrdrop_usertype", user.get("userType").getAsString());
                managed.add(row);
            }
        }
        JsonArray data = new JsonArray();
        data.add(gson.toJson(managed));
        return ok(data);
    }

    private static String managerOf(JsonObject user) {
        return user.has("manager") ? user.get("manager").getAsString() : null;
    }

    private JsonObject companyOf(String email) {
        String domain = email.substring(email.indexOf('@') + 1);
        for (JsonElement company : seed.getAsJsonArray("companies")) {
            if (company.getAsJsonObject().get("domain").getAsString().equals(domain)) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray nearbyAlerts(Map<String, String> p) {
        long oldest = System.currentTimeMillis() - seed.get("recentAlertDays").getAsLong() * 86_400_000;
        List<JsonObject> recent = new ArrayList<>();
        for (JsonObject alert : alerts) {
            long createdAt = alert.get("createdAt").getAsLong();
            if (createdAt > oldest) {
                String created = Instant.ofEpochMilli(createdAt).atZone(SYDNEY).format(ALERT_DATE);
                JsonObject out = new JsonObject();
                for (String key : new String[]{"alertId", "category", "content", "rating", "country", "address", "latitude", "longitude", "radiusInKm"}) {
                    out.addProperty(key, alert.get(key).getAsString());
                }
                out.addProperty("fromCommunity", alert.has("fromCommunity") ? alert.get("fromCommunity").getAsString() : "false");
                out.addProperty("riskAssessmentUrl", "");
                out.addProperty("createDate", created);
                out.addProperty("lastUpdateDate", created);
                recent.add(out);
            }
        }
        return near(recent, p.get("latitude"), p.get("longitude"));
    }

    private JsonArray nearby(String kind, Map<String, String> p) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement place : seed.getAsJsonArray(kind)) {
            all.add(place.getAsJsonObject());
        }
        return near(all, p.get("latitude"), p.get("longitude"));
    }

    /** The places within the seeded radius of the point, nearest first. */
    private JsonArray near(List<JsonObject> places, String latitude, String longitude) {
        final double lat = Double.parseDouble(latitude);
        final double lng = Double.parseDouble(longitude);
        double radius = seed.get("radiusKm").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            if (km(lat, lng, place) <= radius) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> km(lat, lng, place)));
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        return array;
    }

    private static double km(double lat, double lng, JsonObject place) {
        double lat2 = place.get("latitude").getAsDouble();
        double lng2 = place.get("longitude").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject countryAt(String latitude, String longitude) {
        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            JsonArray box = c.getAsJsonObject().getAsJsonArray("box");
            if (lat >= box.get(0).getAsDouble() && lat <= box.get(1).getAsDouble()
                    && lng >= box.get(2).getAsDouble() && lng <= box.get(3).getAsDouble()) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The country's contacts by type: its emergency numbers, its embassies and hospitals, and its other advice. */
    private JsonArray contacts(JsonObject country) {
        JsonArray data = new JsonArray();
        if (country == null) {
            return data;
        }
        String name = country.get("country").getAsString();
        JsonArray types = new JsonArray();
        for (String service : new String[]{"Police", "Ambulance", "Fire"}) {
            types.add(type(service, item(service, country.get(service).getAsString(), null)));
        }
        JsonArray embassies = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("embassies")) {
            JsonObject embassy = e.getAsJsonObject();
            if (embassy.get("country").getAsString().equals(name)) {
                embassies.add(item(embassy.get("embassyName").getAsString(), embassy.get("content").getAsString(), embassy));
            }
        }
        if (embassies.size() > 0) {
            types.add(type("Embassy", embassies));
        }
        JsonArray hospitals = new JsonArray();
        for (JsonElement h : seed.getAsJsonArray("hospitals")) {
            JsonObject hospital = h.getAsJsonObject();
            if (hospital.get("country").getAsString().equals(name)) {
                hospitals.add(item(hospital.get("hospitalName").getAsString(),
                        hospital.get("address1").getAsString() + ", " + hospital.get("city").getAsString() + ". " + hospital.get("tel1").getAsString(), hospital));
            }
        }
        if (hospitals.size() > 0) {
            types.add(type("Hospitals", hospitals));
        }
        for (Map.Entry<String, JsonElement> other : country.getAsJsonObject("other").entrySet()) {
            types.add(type(other.getKey(), item(other.getKey(), other.getValue().getAsString(), null)));
        }
        JsonObject datum = new JsonObject();
        datum.addProperty("country", name);
        datum.add("types", types);
        data.add(datum);
        return data;
    }

    private static JsonObject type(String name, JsonElement items) {
        JsonObject type = new JsonObject();
        type.addProperty("type", name);
        if (items.isJsonArray()) {
            type.add("items", items);
        } else {
            JsonArray one = new JsonArray();
            one.add(items);
            type.add("items", one);
        }
        return type;
    }

    private static JsonObject item(String name, String content, JsonObject place) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        item.addProperty("content", content);
        if (place != null) {
            item.add("latitude", place.get("latitude"));
            item.add("longitude", place.get("longitude"));
        }
        return item;
    }

    private Reply reportIncident(Session session, Map<String, String> p) {
        if (session == null) {
            return fail("Please log in again.");
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("Please describe the incident.");
        }
        String category = p.getOrDefault("category", "").trim();
        JsonObject alert = new JsonObject();
        alert.addProperty("alertId", nextAlertId++);
        alert.addProperty("category", category.isEmpty() ? "Incident" : category);
        alert.addProperty("content", content);
        alert.addProperty("rating", "Medium");
        alert.addProperty("radiusInKm", 0);
        alert.addProperty("latitude", Double.parseDouble(p.get("latitude")));
        alert.addProperty("longitude", Double.parseDouble(p.get("longitude")));
        JsonObject country = countryAt(p.get("latitude"), p.get("longitude"));
        alert.addProperty("country", country != null ? country.get("country").getAsString() : "");
        alert.addProperty("address", "Reported by a ZeroRisk user");
        alert.addProperty("fromCommunity", "true");
        alert.addProperty("createdAt", System.currentTimeMillis());
        alerts.add(alert);
        return ok(null);
    }

    private Reply registerSubscription(JsonObject user, String signedData) {
        if (user == null) {
            return fail("No account exists for this e-mail address.");
        }
        JsonObject purchase = JsonParser.parseString(signedData).getAsJsonObject();
        List<String> products = new ArrayList<>();
        if (purchase.has("productId")) {
            products.add(purchase.get("productId").getAsString());
        }
        if (purchase.has("productIds")) {
            purchase.getAsJsonArray("productIds").forEach(id -> products.add(id.getAsString()));
        }
        for (String product : products) {
            if (seed.getAsJsonArray("subscriptions").contains(new com.google.gson.JsonPrimitive(product))) {
                user.addProperty("subscription", product);
                return ok(null);
            }
        }
        return fail("The purchase names no ZeroRisk subscription.");
    }

    /**
     * Unlike Google's Places Autocomplete web service, which refuses a request without a valid key
     * with status REQUEST_DENIED, this stub ignores every parameter but input. It returns the
     * seeded places whose description contains the trimmed input, ignoring case, in seed order,
     * each with only a description and a reference. Blank input gives ZERO_RESULTS.
     */
    private Reply placePredictions(String input) {
        JsonArray predictions = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("places")) {
            JsonObject place = p.getAsJsonObject();
            if (!input.trim().isEmpty() && place.get("description").getAsString().toLowerCase(Locale.ROOT).contains(input.trim().toLowerCase(Locale.ROOT))) {
                JsonObject prediction = new JsonObject();
                prediction.add("description", place.get("description"));
                prediction.add("reference", place.get("reference"));
                predictions.add(prediction);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return json(answer);
    }

    /**
     * Google's Place Details service returns a result with many more fields, such as the name and
     * address components. This stub ignores any key and returns only formatted_address and
     * geometry for the seeded place whose reference matches. Any other reference, including a
     * missing one, gives NOT_FOUND.
     */
    private Reply placeDetails(String reference) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "NOT_FOUND");
        for (JsonElement p : seed.getAsJsonArray("places")) {
            JsonObject place = p.getAsJsonObject();
            if (place.get("reference").getAsString().equals(reference)) {
                JsonArray box = place.getAsJsonArray("viewport");
                JsonObject viewport = new JsonObject();
                viewport.add("southwest", latLng(box.get(0).getAsDouble(), box.get(1).getAsDouble()));
                viewport.add("northeast", latLng(box.get(2).getAsDouble(), box.get(3).getAsDouble()));
                JsonObject geometry = new JsonObject();
                geometry.add("location", latLng(place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
                geometry.add("viewport", viewport);
                JsonObject result = new JsonObject();
                result.add("formatted_address", place.get("description"));
                result.add("geometry", geometry);
                answer.add("result", result);
                answer.addProperty("status", "OK");
            }
        }
        return json(answer);
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        return point;
    }

    /** Pages and files: safety tip pages, videos, news images and the PDFs under stores/. */
    private Reply file(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (path.startsWith("zero_risk/mobile/public/tips/")) {
            for (JsonElement t : seed.getAsJsonArray("safetyTips")) {
                if (t.getAsJsonObject().get("page").getAsString().equals(stem)) {
                    return html(t.getAsJsonObject().get("html").getAsString());
                }
            }
        } else if (path.startsWith("stores/videos/")) {
            return html("<h1>" + stem.replace('-', ' ') + "</h1><video controls src=\"" + stem + ".mp4\"></video>");
        } else if (path.startsWith("stores/") && name.endsWith(".png")) {
            return new Reply(200, "image/png", png(new Color(Math.abs(stem.hashCode()) % 0xFFFFFF)));
        } else if (path.startsWith("stores/") && name.endsWith(".pdf")) {
            return new Reply(200, "application/pdf", pdf(stem.endsWith("PP") ? "ZeroRisk Privacy Policy" : "ZeroRisk End User Licence Agreement"));
        }
        Reply missing = fail("Nothing is at " + path + ".");
        return new Reply(404, missing.type, missing.body);
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF showing the title. */
    private static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 770 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private Reply ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        if (data != null) {
            answer.add("data", data);
        }
        return json(answer);
    }

    private Reply fail(String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "FAILURE");
        answer.addProperty("friendlyReason", reason);
        return json(answer);
    }

    private Reply json(JsonObject answer) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}

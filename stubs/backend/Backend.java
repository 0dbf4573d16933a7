// Stands in for the app's REST server (ApiConstant.BASE_URL_WEB): the API under /admin/public/v2/ and the
// uploaded images under /admin/public/upload/image/, all kept in memory. Start: java stubs/backend/Backend.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final String API = "/admin/public/v2/", IMG = "/admin/public/upload/image/";
    /** Setting keys held as whole numbers; distance goes out as text, as Setting.distance is a String. */
    static final String[] INT_KEYS = {"distance", "dist_unit", "min_age", "max_age", "notifications", "userGender",
            "covid_vaccine", "personal_children", "personal_smoking", "personal_drinking", "personal_drugs", "personal_marijuana",
            "preference_children", "preference_smoking", "preference_drinking", "preference_drugs", "preference_marijuana"};
    static final String[] STR_KEYS = {"location", "work", "job_title", "school", "home_town", "preference_gender",
            "personal_height", "preference_height", "personal_ethinicity", "preference_ethinicity", "never_have_ever", "one_thing_I_love"};
    static final int MAX_PHOTOS = 6, KM = 1;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    record Plan(int id, String name, int duration, String durationType, double price, String newPrice, String product) {}

    /** The plan catalogue; product ids are the Play subscription ids UpgradeActivity queries. The six-month one is the finished trial. */
    static final List<Plan> PLANS = List.of(
            new Plan(1, "Monthly", 1, "month", 9.99, "$9.99 / month", "com.stars.dating.monthly"),
            new Plan(2, "Yearly", 1, "year", 59.99, "$59.99 / year", "com.stars.dating.yearly"),
            new Plan(3, "Six months", 6, "month", 0, "Free trial", "com.stars.dating.sixmonth"));

    static class Sub { int id; Plan plan; ZonedDateTime start, end; String platform; }
    static class Pic { int id; String file; }

    static class U {
        int id, coverId;
        String email, username, password, birthdate, aboutme;
        Integer chatId;
        Double lat, lon;
        boolean deactivated;
        Sub sub;
        final Map<String, Object> settings = new LinkedHashMap<>();
        final List<Pic> pics = new ArrayList<>();
        final Set<Integer> liked = new LinkedHashSet<>(), disliked = new LinkedHashSet<>(), favs = new LinkedHashSet<>();
        final Map<Integer, String> blocked = new LinkedHashMap<>();
        /** Liked and disliked ids as of the last first page of around me, so later pages keep their offsets. */
        Set<Integer> swiped = Set.of();
    }

    static class Req {
        String method, path;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final Map<Integer, U> users = new LinkedHashMap<>();
    static final Map<String, Integer> sessions = new HashMap<>();
    static Path imgDir;
    static int nextUser = 1, nextPic = 1, nextFile = 1, nextSub = 1;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        imgDir = Files.createTempDirectory("backend-images");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("backend listening on " + port);
    }

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String body;
        try {
            String path = x.getRequestURI().getRawPath();
            if (path.startsWith(IMG) && x.getRequestMethod().equals("GET")) {
                image(x, path.substring(IMG.length()));
                return;
            }
            if (!path.startsWith(API)) throw new Fail(404, "Not found");
            Req r = read(x, path.substring(API.length()));
            body = json(route(r));
        } catch (Fail e) {
            code = e.code;
            body = json(map("status", "error", "message", e.getMessage()));
        } catch (IOException | RuntimeException e) {
            code = 500;
            body = json(map("status", "error", "message", "Server error: " + e));
        }
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(x, code, body.getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, byte[] bytes) throws IOException {
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = x.getResponseBody()) { out.write(bytes); }
    }

    static void image(HttpExchange x, String name) throws IOException {
        Path p = imgDir.resolve(name);
        if (!name.matches("[\\w.-]+") || !Files.isRegularFile(p)) throw new Fail(404, "No such image");
        String ext = name.substring(name.lastIndexOf('.') + 1);
        x.getResponseHeaders().set("Content-Type", "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        send(x, 200, Files.readAllBytes(p));
    }

    // ---- request parsing: query string, form body, multipart body ----

    static Req read(HttpExchange x, String path) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        r.path = path;
        form(x.getRequestURI().getRawQuery(), r.fields);
        byte[] b = x.getRequestBody().readAllBytes();
        String type = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        if (type.startsWith("application/x-www-form-urlencoded")) form(new String(b, UTF_8), r.fields);
        else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(b, m.group(1), r);
        }
        return r;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length + 2, next = indexOf(b, delim, start);
            if (start > b.length || b[start - 2] == '-' || next < 0) break;
            int headEnd = indexOf(b, gap, start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher m = name.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) r.files.put(m.group(1), content);
                else r.fields.put(m.group(1), new String(content, UTF_8));
            }
            i = next;
        }
    }

    static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String str(Req r, String k) {
        String v = r.fields.get(k);
        return v == null || v.isBlank() ? null : v.trim();
    }

    static String need(Req r, String k) {
        String v = str(r, k);
        if (v == null) throw new Fail(400, k + " is required");
        return v;
    }

    /** A whole number from text such as "25" or "25.0"; null when absent. */
    static Integer whole(String v, String k) {
        if (v == null || v.isBlank()) return null;
        try {
            return (int) Math.round(Double.parseDouble(v.trim()));
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + k + ": " + v);
        }
    }

    static int num(Req r, String k, int absent) {
        Integer v = whole(r.fields.get(k), k);
        return v == null ? absent : v;
    }

    static Double real(String v, String k) {
        if (v == null || v.isBlank()) return null;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Invalid " + k + ": " + v);
        }
    }

    // ---- routes ----

    static Object route(Req r) throws IOException {
        String p = r.path;
        switch (r.method + " " + p) {
            case "POST auth/register": return register(r);
            case "POST auth/login": return login(r);
            case "POST auth/logout": auth(r); sessions.remove(r.fields.get("token")); return ok("Logged out");
            case "POST auth/forgotpassword": {
                U u = find(need(r, "email"));
                if (u == null) throw new Fail(404, "No account with that e-mail or username");
                return ok("Password reset instructions were sent to " + u.email);
            }
            case "GET user/profile-new": return ok("Profile", "profile", user(auth(r)));
            case "POST user/location": {
                U u = auth(r);
                Double lat = real(need(r, "lat"), "lat"), lon = real(need(r, "lon"), "lon");
                if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Fail(400, "Location out of range");
                u.lat = lat;
                u.lon = lon;
                return ok("Location updated");
            }
            case "GET user/aroundme-new": return ok("Users around you", "users", aroundMe(auth(r), r));
            case "GET user/search-new": return ok("Search results", "users", search(auth(r), r));
            case "GET user/profile-by-username-new": {
                U me = auth(r), u = find(need(r, "username"));
                if (u == null || !visible(me, u) && u != me) throw new Fail(404, "User not found");
                return ok("Profile", "data", person(me, u));
            }
            case "POST like": {
                U me = auth(r), u = other(r, "likeuser_id", me);
                me.disliked.remove(u.id);
                me.liked.add(u.id);
                return ok(u.liked.contains(me.id) ? "It's a match with " + u.username : "You liked " + u.username);
            }
            case "POST dislike": {
                U me = auth(r), u = other(r, "dislikeuser_id", me);
                me.liked.remove(u.id);
                me.disliked.add(u.id);
                return ok("You passed on " + u.username);
            }
            case "POST favorite": {
                U me = auth(r), u = other(r, "favoriteuser_id", me);
                me.favs.add(u.id);
                return ok(u.username + " added to favourites");
            }
            case "POST unfavorite": {
                U me = auth(r), u = other(r, "favoriteuser_id", me);
                me.favs.remove(u.id);
                return ok(u.username + " removed from favourites");
            }
            case "POST user/block-users": {
                U me = auth(r), u = other(r, "blocked_user_id", me);
                me.blocked.put(u.id, Objects.toString(str(r, "reason"), ""));
                return ok(u.username + " is blocked");
            }
            case "POST user/aboutme": {
                U u = auth(r);
                u.aboutme = str(r, "aboutme");
                return ok("About me updated");
            }
            case "POST user/chatid": {
                U u = auth(r);
                u.chatId = whole(need(r, "chat_id"), "chat_id");
                return ok("Chat id saved");
            }
            case "POST user/profilepicture/add": return addPhoto(auth(r), r);
            case "POST user/profilepicture/update": {
                U u = auth(r);
                Pic pic = pic(u, num(r, "picture_id", 0));
                byte[] data = picture(r);
                Files.deleteIfExists(imgDir.resolve(pic.file));
                pic.file = store(u, pic, data);
                return ok("Photo updated", "pictures", pics(u));
            }
            case "POST user/profilepicture/cover": {
                U u = auth(r);
                u.coverId = pic(u, num(r, "picture_id", 0)).id;
                return ok("Cover photo set", "pictures", pics(u));
            }
            case "GET user/setting-new": return ok("Settings", "setting", setting(auth(r)));
            case "POST user/setting-new": return ok("Settings saved", "setting", setting(saveSettings(auth(r), r)));
            case "PUT user/deactivate": {
                U u = auth(r);
                u.deactivated = true;
                sessions.values().removeIf(id -> id == u.id);
                return ok("Your account is deactivated; log in again to reactivate it");
            }
            case "DELETE user/delete": {
                U u = auth(r);
                for (Pic pic : u.pics) Files.deleteIfExists(imgDir.resolve(pic.file));
                users.remove(u.id);
                sessions.values().removeIf(id -> id == u.id);
                return ok("Your account is deleted");
            }
            case "POST user/getSubscriptions": return subscriptions(auth(r), "Subscription plans");
            case "POST user/updateSubscription": return updateSubscription(auth(r), r);
        }
        Matcher m = Pattern.compile("user/profilepicture/(\\d+)").matcher(p);
        if (r.method.equals("DELETE") && m.matches()) return removePhoto(auth(r), Integer.parseInt(m.group(1)));
        m = Pattern.compile("users/([^/]+)/favorites-new").matcher(p);
        if (r.method.equals("GET") && m.matches()) return favorites(auth(r), m.group(1), r);
        throw new Fail(404, "No such API: " + r.method + " " + p);
    }

    // ---- accounts ----

    static Object register(Req r) {
        String username = need(r, "username"), email = need(r, "email").toLowerCase(Locale.ROOT), password = need(r, "password");
        String birthdate = need(r, "birthdate");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Invalid e-mail address");
        if (username.contains("@")) throw new Fail(400, "A username cannot contain @");
        if (age(birthdate) == null) throw new Fail(400, "Birthdate must be yyyy-MM-dd");
        if (age(birthdate) < 18) throw new Fail(400, "You must be at least 18");
        int gender = num(r, "gender", -1);
        if (gender < 0) throw new Fail(400, "Choose a gender");
        for (U u : users.values()) {
            if (u.email.equals(email)) throw new Fail(409, "This e-mail is already registered");
            if (u.username.equalsIgnoreCase(username)) throw new Fail(409, "This username is taken");
        }
        U u = new U();
        u.id = nextUser++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.birthdate = birthdate;
        u.aboutme = str(r, "aboutme");
        for (String k : STR_KEYS) u.settings.put(k, k.equals("location") ? null : "");
        for (String k : INT_KEYS) u.settings.put(k, 0);
        u.settings.putAll(map("distance", 50, "dist_unit", KM, "min_age", 18, "max_age", 80, "notifications", 1, "userGender", gender));
        users.put(u.id, u);
        return ok("Your account is created; you can log in now");
    }

    /** Logs in by e-mail or username with the plain password; verify_token is passed through unread. A deactivated account comes back. */
    static Object login(Req r) {
        U u = find(need(r, "email"));
        String password = need(r, "password");
        if (u == null || !u.password.equals(password)) throw new Fail(401, "Wrong e-mail, username or password");
        boolean back = u.deactivated;
        u.deactivated = false;
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return ok(back ? "Welcome back, your account is active again" : "Logged in", "token", token, "profile", user(u));
    }

    static U find(String emailOrName) {
        for (U u : users.values())
            if (u.email.equalsIgnoreCase(emailOrName) || u.username.equalsIgnoreCase(emailOrName)) return u;
        return null;
    }

    static U auth(Req r) {
        Integer id = sessions.get(Objects.toString(r.fields.get("token"), ""));
        U u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(401, "Your session has expired; please log in again");
        return u;
    }

    static U other(Req r, String key, U me) {
        U u = users.get(num(r, key, 0));
        if (u == null || u.deactivated) throw new Fail(404, "User not found");
        if (u == me) throw new Fail(400, "That is your own account");
        return u;
    }

    // ---- settings ----

    static U saveSettings(U u, Req r) {
        Map<String, Object> changes = new HashMap<>();
        for (String k : INT_KEYS) {
            Integer v = whole(r.fields.get(k), k);
            if (v != null) changes.put(k, v);
        }
        for (String k : STR_KEYS) if (r.fields.containsKey(k)) changes.put(k, r.fields.get(k).trim());
        // The request carries the preferred genders under "gender"; they are read back as preference_gender.
        if (r.fields.containsKey("gender")) changes.put("preference_gender", r.fields.get("gender").trim());
        Object pref = changes.getOrDefault("preference_gender", "");
        if (!pref.toString().matches("(\\d+(,\\d+)*)?")) throw new Fail(400, "Invalid preferred genders: " + pref);
        int min = (int) changes.getOrDefault("min_age", u.settings.get("min_age")), max = (int) changes.getOrDefault("max_age", u.settings.get("max_age"));
        if (min < 18 || min > max) throw new Fail(400, "Invalid age range " + min + "-" + max);
        if ((int) changes.getOrDefault("distance", 0) < 0) throw new Fail(400, "Invalid distance");
        Double lat = real(r.fields.get("location_lat"), "location_lat"), lon = real(r.fields.get("location_lon"), "location_lon");
        u.settings.putAll(changes);
        if (lat != null && lon != null) {
            u.lat = lat;
            u.lon = lon;
        }
        return u;
    }

    static Map<String, Object> setting(U u) {
        Map<String, Object> m = new LinkedHashMap<>(u.settings);
        m.put("distance", String.valueOf(u.settings.get("distance")));
        m.put("location_lat", u.lat);
        m.put("location_lon", u.lon);
        return m;
    }

    // ---- people ----

    static Map<String, Object> user(U u) {
        Sub s = active(u);
        Map<String, Object> m = map("id", u.id, "email", u.email, "username", u.username, "birthdate", u.birthdate,
                "aboutme", u.aboutme, "role", 1,
                "violation", users.values().stream().filter(o -> o.blocked.containsKey(u.id)).count(),
                "chat_id", u.chatId, "rating", users.values().stream().filter(o -> o.liked.contains(u.id)).count(),
                "active", u.deactivated ? 0 : 1, "IsPaidUser", s == null ? 0 : 1,
                "profilepictures", pics(u), "activeSubscription", s == null ? null : sub(s));
        m.putAll(setting(u));
        return m;
    }

    /** Another user as the viewer sees them: distance from the viewer (in the viewer's unit), online state and favourite flag. */
    static Map<String, Object> person(U me, U u) {
        Map<String, Object> m = user(u);
        m.remove("location_lat");
        m.remove("location_lon");
        m.remove("activeSubscription");
        Long d = distance(me, u);
        m.put("distance", String.valueOf(d == null ? 0 : d));
        m.put("is_online", sessions.containsValue(u.id) ? 1 : 0);
        m.put("isFavorite", me.favs.contains(u.id));
        return m;
    }

    static boolean visible(U me, U u) {
        return u != me && !u.deactivated && !me.blocked.containsKey(u.id) && !u.blocked.containsKey(me.id);
    }

    /** Haversine distance, whole km or miles as the viewer's dist_unit says; null without both locations. */
    static Long distance(U a, U b) {
        if (a.lat == null || a.lon == null || b.lat == null || b.lon == null) return null;
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
        return Math.round(a.settings.get("dist_unit").equals(KM) ? km : km / 1.609344);
    }

    static Integer age(String birthdate) {
        try {
            return Period.between(LocalDate.parse(birthdate), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether u fits the viewer's preferred genders, age range and maximum distance. */
    static boolean wanted(U me, U u) {
        String pref = (String) me.settings.get("preference_gender");
        if (!pref.isEmpty() && !Arrays.asList(pref.split(",")).contains(String.valueOf(u.settings.get("userGender")))) return false;
        Integer age = age(u.birthdate);
        if (age != null && (age < (int) me.settings.get("min_age") || age > (int) me.settings.get("max_age"))) return false;
        Long d = distance(me, u);
        int max = (int) me.settings.get("distance");
        return d == null || max <= 0 || d <= max;
    }

    static List<Map<String, Object>> page(U me, List<U> list, int count, int index) {
        if (count <= 0) count = 10;
        int from = Math.max(index, 0) * count;
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())).stream()
                .map(u -> person(me, u)).collect(Collectors.toList());
    }

    /** Pages from 0, nearest first; leaves out those the caller liked or disliked before its first page. */
    static List<Map<String, Object>> aroundMe(U me, Req r) {
        int index = num(r, "pagenumber", 0);
        if (index <= 0) {
            me.swiped = new HashSet<>(me.liked);
            me.swiped.addAll(me.disliked);
        }
        List<U> list = users.values().stream()
                .filter(u -> visible(me, u) && !me.swiped.contains(u.id) && wanted(me, u))
                .sorted(Comparator.comparing((U u) -> distance(me, u), Comparator.nullsLast(Comparator.naturalOrder()))
                        .thenComparingInt(u -> u.id))
                .collect(Collectors.toList());
        return page(me, list, num(r, "itemcount", 0), index);
    }

    static boolean matches(U u, String q) {
        return q == null || u.username.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    /** Pages from 0, as SearchViewModel's default page says. */
    static List<Map<String, Object>> search(U me, Req r) {
        String q = str(r, "querystring");
        List<U> list = users.values().stream().filter(u -> visible(me, u) && matches(u, q)).collect(Collectors.toList());
        return page(me, list, num(r, "itemcount", 0), num(r, "pagenumber", 0));
    }

    /** Pages from 1, as FavoriteFragment counts them. */
    static Object favorites(U me, String userId, Req r) {
        if (!userId.equals(String.valueOf(me.id))) throw new Fail(403, "You can only list your own favourites");
        String q = str(r, "querystring");
        List<U> list = me.favs.stream().map(users::get)
                .filter(u -> u != null && visible(me, u) && matches(u, q)).collect(Collectors.toList());
        return ok("Favourites", "favorites", page(me, list, num(r, "itemcount", 0), num(r, "pagenumber", 1) - 1));
    }

    // ---- photos ----

    static List<Map<String, Object>> pics(U u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Pic p : u.pics) l.add(map("id", p.id, "is_cover", p.id == u.coverId ? 1 : 0, "url", p.file));
        return l;
    }

    static Pic pic(U u, int id) {
        for (Pic p : u.pics) if (p.id == id) return p;
        throw new Fail(404, "Photo not found");
    }

    static byte[] picture(Req r) {
        byte[] data = r.files.get("picture");
        if (data == null || data.length == 0) throw new Fail(400, "picture is required");
        return data;
    }

    /** Writes the image under a new name, so a changed photo gets a new URL. */
    static String store(U u, Pic p, byte[] d) throws IOException {
        String head = new String(d, 0, Math.min(12, d.length), ISO_8859_1), ext;
        if (head.startsWith("\u00ff\u00d8")) ext = "jpg";
        else if (head.startsWith("\u0089PNG")) ext = "png";
        else if (head.startsWith("GIF8")) ext = "gif";
        else if (head.startsWith("RIFF") && head.endsWith("WEBP")) ext = "webp";
        else throw new Fail(400, "The picture must be a JPEG, PNG, GIF or WebP image");
        String name = "u" + u.id + "_p" + p.id + "_" + nextFile++ + "." + ext;
        Files.write(imgDir.resolve(name), d);
        return name;
    }

    static Object addPhoto(U u, Req r) throws IOException {
        byte[] data = picture(r);
        if (u.pics.size() >= MAX_PHOTOS) throw new Fail(400, "You can have at most " + MAX_PHOTOS + " photos");
        Pic p = new Pic();
        p.id = nextPic++;
        p.file = store(u, p, data);
        u.pics.add(p);
        if (u.pics.size() == 1) u.coverId = p.id;
        return ok("Photo added", "pictures", pics(u));
    }

    static Object removePhoto(U u, int id) throws IOException {
        Pic p = pic(u, id);
        u.pics.remove(p);
        Files.deleteIfExists(imgDir.resolve(p.file));
        if (u.coverId == id) u.coverId = u.pics.isEmpty() ? 0 : u.pics.get(0).id;
        return ok("Photo removed");
    }

    // ---- subscriptions ----

    static Sub active(U u) {
        return u.sub != null && u.sub.end.isAfter(ZonedDateTime.now(ZoneOffset.UTC)) ? u.sub : null;
    }

    static Map<String, Object> plan(Plan p, Sub s) {
        return map("packId", p.id, "packName", p.name, "duration", p.duration, "durationType", p.durationType,
                "price", p.price, "new_price", p.newPrice, "appleIdentifier", p.product, "isActive", s != null && s.plan == p ? 1 : 0);
    }

    static Map<String, Object> sub(Sub s) {
        Map<String, Object> m = plan(s.plan, s);
        m.putAll(map("userSubscriptionId", s.id, "startDate", TIME.format(s.start), "endDate", TIME.format(s.end), "platform", s.platform));
        return m;
    }

    static Object subscriptions(U u, String message) {
        Sub s = active(u);
        return ok(message, "plans", PLANS.stream().map(p -> plan(p, s)).collect(Collectors.toList()), "active", s == null ? null : sub(s));
    }

    /** Activates a plan only when the purchase JSON sent names that plan's product id. */
    static Object updateSubscription(U u, Req r) {
        int id = num(r, "newPackId", 0);
        Plan plan = PLANS.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new Fail(404, "No such plan"));
        if (plan.price == 0) throw new Fail(400, "The trial has ended and cannot be bought");
        String purchase = str(r, "verifySubscriptionResult");
        if (purchase == null || !purchase.contains("\"" + plan.product + "\"")) throw new Fail(400, "No purchase of this plan was sent");
        Sub s = new Sub();
        s.id = nextSub++;
        s.plan = plan;
        s.platform = Objects.toString(str(r, "platform"), "android");
        s.start = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
        s.end = plan.durationType.equals("year") ? s.start.plusYears(plan.duration) : s.start.plusMonths(plan.duration);
        u.sub = s;
        return subscriptions(u, "Subscription updated");
    }

    // ---- JSON ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = map("status", "success", "message", message);
        m.putAll(map(kv));
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) return c.stream().map(Backend::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }
}

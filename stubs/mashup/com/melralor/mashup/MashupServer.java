/*
 * Stand-in for the university's "mashup" backend (test classpath only: the tests and the start command).
 * A JDK HttpServer on 127.0.0.1 answers POST /mashup/<clientName> (body = JSON object of the params) from the
 * data in /mashup-data.json, with one small handler per client name that the app calls. GET /pay/<token> is the
 * payment page the payment URLs point to; it takes no payment and sends the browser back to the app unpaid.
 */
package com.melralor.mashup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The mashup backend stand-in: start(), baseUrl(), stop() and data() for the tests. */
public class MashupServer {
    /** Date-time format of the answers (what MelralorDate parses); date-only values use "yyyy/MM/dd". */
    public static final String DATE = "yyyy/MM/dd HH:mm:ss Z";
    private static final String[] DAYS = {"", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String NO_SESSION = "Your session is not valid. Please log in again.";

    interface Handler { JSONObject on(Req r) throws Exception; }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final JSONObject data;
    private final HttpServer server;

    /** Binds 127.0.0.1 on a free port and starts, with a fresh copy of the data. */
    public static MashupServer start() {
        try {
            return new MashupServer();
        } catch (IOException e) {
            throw new IllegalStateException("mashup stand-in did not start", e);
        }
    }

    private MashupServer() throws IOException {
        try (InputStream in = MashupServer.class.getResourceAsStream("/mashup-data.json")) {
            data = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        resolveDates(data);
        register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mashup/", this::serve);
        server.createContext("/pay/", this::payPage);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject data() {
        return data;
    }

    /** Records the notification a push announces (nId, type, title, message, cId), as the backend that sends it has; dated now, to the second rounded up. */
    public void addNotification(Map<String, String> push) {
        synchronized (data) {
            if (!push.containsKey("nId") || find("notifications", "id", push.get("nId")) != null) return;
            data.optJSONArray("notifications").put(J("id", push.get("nId"), "type", push.getOrDefault("type", "gnr"), "elementId", "",
                    "courseId", push.getOrDefault("cId", ""), "title", push.getOrDefault("title", ""), "message", push.getOrDefault("message", ""),
                    "date", new SimpleDateFormat(DATE, Locale.US).format(new Date(System.currentTimeMillis() + 999))));
        }
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/mashup/".length());
        Handler h = handlers.get(name);
        int code = 200;
        JSONObject out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject p = body.isEmpty() || body.equals("null") ? new JSONObject() : parse(body);
            if (h == null) {
                code = 404;
                out = J("error", "Unknown client: " + name);
            } else {
                synchronized (data) {
                    out = h.on(new Req(p));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = J("error", String.valueOf(e));
        }
        send(ex, code, out.toString(), "application/json; charset=utf-8");
    }

    private void payPage(HttpExchange ex) throws IOException {
        JSONObject order;
        synchronized (data) {
            order = find("paymentOrders", "token", ex.getRequestURI().getPath().substring("/pay/".length()));
        }
        // unpaid: only a test, by its own code, sets "paymentsAccepted" in data() to check the paid path
        boolean paid = order != null && data.optBoolean("paymentsAccepted");
        if (paid) synchronized (data) {
            pay(order);
        }
        String back = "intent://payment#Intent;scheme=ueMobile;S.status=" + (paid ? "OK;S.message=The%20payment%20has%20been%20completed" : "NOK;S.message=The%20payment%20was%20not%20completed") + ";end";
        send(ex, order == null ? 404 : 200, order == null ? "<html><body><p>Unknown payment order.</p></body></html>"
                : "<html><body><h1>Payment</h1><p>" + order.optString("concept") + "</p><p>Total: " + order.optString("total")
                + "</p><p>" + (paid ? "Paid." : "Online payment is not available here.") + "</p><p><a href=\"" + back + "\">Back to the app</a></p></body></html>",
                "text/html; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One request: its params, the user they name (or null) and the profile it runs under. */
    final class Req {
        final JSONObject p;
        final JSONObject u;
        final String uid;
        final String role;

        Req(JSONObject p) {
            this.p = p;
            JSONObject byId = find("users", "userId", s("userId"));
            u = byId != null ? byId : find("users", "userNC", s("userNC"));
            uid = u == null ? s("userId") : u.optString("userId");
            role = roleOf(s("roleId"), u);
        }

        String s(String k) {
            Object v = p.opt(k);
            return v == null || v == JSONObject.NULL ? "" : v.toString().trim();
        }

        /** A param documented as JSON: a nested object or its text. */
        JSONObject o(String k) {
            Object v = p.opt(k);
            if (v instanceof JSONObject) return (JSONObject) v;
            try {
                return new JSONObject(s(k));
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        /** A param documented as a JSON array: a nested array, its text or a comma list. */
        JSONArray a(String k) {
            Object v = p.opt(k);
            if (v instanceof JSONArray) return (JSONArray) v;
            try {
                return new JSONArray(s(k));
            } catch (JSONException e) {
                return arr(Arrays.stream(s(k).split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList()));
            }
        }
    }

    private void h(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** A handler that needs a known user: without one it answers NOK under root. */
    private void hu(String name, String root, Handler handler) {
        handlers.put(name, r -> r.u == null ? nok(root, NO_SESSION) : handler.on(r));
    }

    // ---------------------------------------------------------------- handlers

    private void register() {
        // session
        h("authLoginClientV3", r -> login(r, false));
        h("authLoginLightClient", r -> login(r, true));
        h("authLoginHelp", r -> ok("helpResponse", "information", data.optString("howToLogin")));
        h("passwordRecoverClient", r -> {
            JSONObject u = userByName(r.s("username").isEmpty() ? r.s("email") : r.s("username"));
            return u == null ? nok("response", "No account matches that username or e-mail.")
                    : ok("response", "message", "We have sent the instructions to reset your password to " + u.optString("email") + ".");
        });

        // profile
        hu("profileGetPrivateProfileClientV2", "profileResponse", r -> ok("profileResponse", "detail", r.u.optJSONObject("profile")));
        hu("profileUpdateClientV2", "profileResponse", r -> {
            JSONObject pd = r.o("profileData"), pr = r.u.optJSONObject("profile");
            if (!pd.optString("email").contains("@")) return nok("profileResponse", "The e-mail address is not valid.");
            for (String k : new String[]{"email", "postcode", "floor", "town", "address", "addressNumber"}) set(pr, k, pd.optString(k));
            set(pr, "phone", pd.optString("phone1"));
            set(pr, "alternativePhone", pd.optString("phone2"));
            for (String k : new String[]{"vial", "country", "province"}) {
                JSONObject idName = pd.optJSONObject(k + "Data");
                if (idName != null) set(set(pr, k + "Id", idName.optString("id")), k, idName.optString("name"));
            }
            return ok("profileResponse", "message", "Your profile has been updated.");
        });
        hu("profileShareMyLocationChangeStatusClient", "shareMyLocationPreferenceResponse", r -> {
            boolean on = "T".equals(r.s("shouldShare"));
            set(r.u.optJSONObject("profile"), "amISharingMyLocation", on ? "T" : "F");
            if (on) set(set(r.u.optJSONObject("profile"), "lat", r.s("lat")), "long", r.s("long"));
            return ok("shareMyLocationPreferenceResponse", "message", on ? "Your classmates can now see where you are." : "You no longer share your location.");
        });
        h("profileGetDataLists", r -> { // names in the language asked for (name_<lang>), else in English
            JSONObject lists = new JSONObject();
            for (String k : keys(data.optJSONObject("profileLists"))) lists.put(k, arr(map(list(data.optJSONObject("profileLists").optJSONArray(k)),
                    e -> J("id", e.optString("id"), "name", e.optString("name_" + r.s("lang"), e.optString("name"))))));
            return ok("profileData", "detail", lists);
        });

        // notifications (framework-internal and settings)
        h("notificationGetCategoriesClient", r -> ok("catNotification", "list", arr(map(visible(all("notificationCategories"), r.role),
                c -> J("id", c.optString("id"), "name", c.optString("name"), "checked", checked(r, c.optString("id")) ? "1" : "0")))));
        hu("notificationSaveCategoriesClient", "catNotification", r -> {
            set(data.optJSONObject("notificationPrefs"), r.s("userNC") + "/" + r.role,
                    arr(map(list(r.o("itemsSel").optJSONArray("categories")), c -> c.optString("id"))));
            return ok("catNotification", "message", "Your preferences have been saved.");
        });
        h("notificationGetListClient", r -> {
            long since = parseLong(r.s("dateSync"));
            JSONArray read = reads(r);
            List<JSONObject> l = filter(visible(all("notifications"), r.role), n -> (!n.has("users") || has(n.optJSONArray("users"), r.uid))
                    && millis(n.optString("date")) > since && categoryChecked(r, n.optString("type")));
            return ok("notificationResponse", "dateSync", String.valueOf(System.currentTimeMillis()), "list", arr(map(sortBy(l, "date", true),
                    n -> set(pick(n, "id", "type", "elementId", "courseId", "title", "message", "date"), "read", has(read, n.optString("id"))))));
        });
        h("notificationMarkReadClient", r -> {
            JSONArray read = reads(r);
            for (String id : strs(r.a("ids"))) if (!has(read, id)) read.put(id);
            return ok("notificationResponse");
        });
        h("notificationDeregisterClient", r -> {
            data.optJSONObject("deviceRegistrations").remove(r.s("userNC"));
            return ok("notificationResponse", "registered", false);
        });

        // course members, files, messages
        hu("participantGetListClient", "recipentResponse", r -> {
            JSONObject c = course(r);
            List<String> ids = new ArrayList<>();
            for (JSONObject mc : c != null ? List.of(c) : myCourses(r))
                for (String id : members(mc)) if (!ids.contains(id)) ids.add(id);
            return ok("recipentResponse", "list", arr(map(ids, id -> participant(user(id), c))));
        });
        hu("filesBBGetList", "files", r -> {
            JSONObject c = myCourse(r);
            return c == null ? nok("files", "You are not a member of this course.") : ok("files", "list", arr(inCourse("files", c)));
        });
        hu("msgBBGetListClient", "messageListResponse", this::messageList);
        hu("msgBBListCourseClient", "messageListResponse", this::messageList);
        hu("msgBBMarkReadClient", "messageMarkReadResponse", r -> {
            for (String id : ids(r, "messageId", "id", "ids")) {
                JSONObject m = find("messages", "id", id);
                if (m != null && !has(m.optJSONArray("readBy"), r.uid)) m.optJSONArray("readBy").put(r.uid);
            }
            return ok("messageMarkReadResponse");
        });
        hu("msgBBNewClient", "newMessageResponse", r -> {
            List<String> to = ids(r, "messageTo", "messageRecipients", "recepients", "users_array", "partnerId");
            if (to.isEmpty()) return nok("newMessageResponse", "Choose at least one recipient.");
            JSONObject c = course(r);
            return ok("newMessageResponse", "message", "Your message has been sent.", "id", sendMessage(r, to, c == null ? "" : c.optString("courseNC"),
                    first(r, "title", "desc", "subject"), first(r, "content", "messageText", "message_text", "message")));
        });
        Handler reply = r -> {
            JSONObject m = find("messages", "id", first(r, "messageId", "id"));
            List<String> to = ids(r, "messageRecipients", "messageTo", "partnerId");
            if (to.isEmpty() && m != null) {
                to.add(m.optString("sender"));
                if ("true".equals(r.s("replyToAll"))) to.addAll(strs(m.optJSONArray("recipients")));
            }
            to.remove(r.uid);
            if (to.isEmpty()) return nok("replyResponse", "The message you reply to does not exist.");
            String desc = !first(r, "desc", "title").isEmpty() ? first(r, "desc", "title") : m == null ? "" : "RE: " + m.optString("desc");
            return ok("replyResponse", "message", "Your reply has been sent.", "id", sendMessage(r, to, m == null ? "" : m.optString("courseNC"),
                    desc, first(r, "messageText", "content", "message_text", "message")));
        };
        hu("msgBBReplyClient", "replyResponse", reply);
        hu("msgReplyClient", "replyResponse", reply);
        hu("msgConversationClient", "conversationResponse", r -> {
            String partner = first(r, "partnerId", "conversationId");
            List<JSONObject> mine = sortBy(filter(all("messages"), m -> m.optString("sender").equals(r.uid) || has(m.optJSONArray("recipients"), r.uid)), "dateTime", false);
            if (!partner.isEmpty()) {
                List<JSONObject> l = filter(mine, m -> m.optString("sender").equals(partner) && has(m.optJSONArray("recipients"), r.uid)
                        || m.optString("sender").equals(r.uid) && has(m.optJSONArray("recipients"), partner));
                l.forEach(m -> { if (!has(m.optJSONArray("readBy"), r.uid)) m.optJSONArray("readBy").put(r.uid); });
                return ok("conversationResponse", "conversationId", partner, "list", arr(map(l, m -> J("messageId", m.optString("id"),
                        "user_id_from", m.optString("sender"), "user_name_from", name(m.optString("sender")), "message_text", m.optString("content"),
                        "message_date", m.optString("dateTime"), "sent", m.optString("sender").equals(r.uid) ? "true" : "false"))));
            }
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject m : mine) {
                String other = m.optString("sender").equals(r.uid) ? m.optJSONArray("recipients").optString(0) : m.optString("sender");
                last.put(other, m);
            }
            return ok("conversationResponse", "users_array", arr(map(new ArrayList<>(last.keySet()), o -> J("conversationId", o, "partnerId", o,
                    "user_id_from", o, "user_name_from", name(o), "message_text", last.get(o).optString("content"), "message_date", last.get(o).optString("dateTime"),
                    "hasBeenRead", String.valueOf(has(last.get(o).optJSONArray("readBy"), r.uid) || last.get(o).optString("sender").equals(r.uid))))));
        });

        // alumni network
        hu("colleaguesInTheWorldClient", "colleaguesResponse", r -> {
            List<JSONObject> mineC = list(r.o("courses").optJSONArray("list"));
            return ok("colleaguesResponse", "secondsToRefresh", "300", "list", arr(map(filter(all("users"), u -> !u.optString("userId").equals(r.uid)
                    && "T".equals(u.optJSONObject("profile").optString("amISharingMyLocation")) && list(u.optJSONArray("courses")).stream()
                    .anyMatch(c -> mineC.stream().anyMatch(w -> w.optString("courseID").equals(c.optString("courseID"))
                            && w.optString("graduationID").equals(c.optString("generation"))))),
                    u -> set(set(set(person(u, true), "description", u.optJSONObject("profile").optString("description")),
                            "lat", u.optJSONObject("profile").optString("lat")), "long", u.optJSONObject("profile").optString("long")))));
        });
        hu("directoryGetFilterClient", "directoryResponse", r -> {
            Map<String, JSONObject> courses = new LinkedHashMap<>();
            for (JSONObject p : directory()) for (JSONObject c : list(p.optJSONArray("courseList")))
                courses.putIfAbsent(c.optString("courseID"), J("courseID", c.optString("courseID"), "course", c.optString("course")));
            return ok("directoryResponse", "filters", J("courseList", arr(courses.values()), "graduationRange", data.optJSONObject("graduationRange")));
        });
        h("directorySearchFilterClient", r -> ok("searchResult", "list", arr(filter(directory(), p -> norm(p.optString("fullName")).contains(norm(r.s("name")))
                && list(p.optJSONArray("courseList")).stream().anyMatch(c -> (r.s("courseID").isEmpty() || r.s("courseID").equals(c.optString("courseID")))
                && (r.s("graduationID").isEmpty() || r.s("graduationID").equals(c.optString("generation"))))))));
        h("directorySendInvitationClient", r -> {
            if (!r.s("email").contains("@")) return nok("response", "This person has no e-mail address to invite.");
            data.optJSONArray("invitations").put(J("senderName", r.s("senderName"), "recipientName", r.s("recipientName"), "email", r.s("email"), "date", now()));
            return ok("response", "message", "An invitation has been sent to " + r.s("recipientName") + ".");
        });

        // information lists
        h("contactUsClientV2", r -> ok("contactUs", "list", arr(filter(visible(all("contactUs"), r.role),
                c -> has(c.optJSONArray("types"), r.s("type").isEmpty() ? "PUBLIC" : r.s("type"))))));
        h("filterList", r -> ok("response", "secondsToRefresh", "300", "filters", J("Area", arr(visible(all("newsAreas"), r.role)))));
        h("newsGetNewsClient", r -> {
            String type = r.s("type").isEmpty() ? "NEWS" : r.s("type");
            List<String> areas = strs(r.a("filters"));
            List<JSONObject> l = filter(visible(all("news"), r.role), n -> n.optString("type").equals(type) && (areas.isEmpty() || areas.contains(n.optString("areaId"))));
            return ok("responseNews", "list", arr(map(sortBy(l, "pubDate", type.equals("NEWS")), n -> {
                JSONObject c = parse(n.toString());
                c.remove("subscribers");
                return set(c, "subscribed", String.valueOf(has(n.optJSONArray("subscribers"), r.uid)));
            })));
        });
        hu("newsSuscribeEvent", "responseNews", r -> {
            JSONObject n = find("news", "slug", r.s("slug"));
            if (n == null || !"true".equals(n.optString("registerable"))) return nok("responseNews", "This event does not take registrations.");
            if (!has(n.optJSONArray("subscribers"), r.uid)) n.optJSONArray("subscribers").put(r.uid);
            return ok("responseNews", "message", "You are registered for \"" + n.optString("title") + "\".");
        });
        h("socialGetListClientV2", r -> ok("socialResponse", "list", arr(visible(all("social"), r.role))));
        for (String name : new String[]{"servicesGetListClient", "aboutUsClient", "scholarshipClient", "openDaysClient"})
            h(name, r -> ok("servicesResponse", "list", arr(visible(list(data.optJSONObject("services").optJSONArray(name)), r.role))));
        h("professionalDevelopmentClient", r -> ok("response", "list", data.optJSONArray("professionalDevelopment")));
        h("mapsCampusListClient", r -> ok("mapsResponseClient", "maps", data.optJSONArray("campuses")));
        hu("staffGetStaffClient", "filtroStaff", r -> ok("filtroStaff", "list", data.optJSONArray("staff")));

        // queues
        hu("queueGetCategoriesClient", "response", r -> {
            JSONObject q = data.optJSONObject("queues");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : filter(all("queueTickets"), t -> t.optString("userId").equals(r.uid))) l.add(queueRow(t.optString("siteId"), t.optString("categoryId"), t));
            for (JSONObject site : list(q.optJSONArray("sites"))) {
                l.add(set(pick(site, "id", "name", "latitude", "longitude"), "cellId", "site"));
                for (JSONObject c : list(site.optJSONArray("categories"))) l.add(queueRow(site.optString("id"), c.optString("id"), null));
            }
            return ok("response", "detail", J("notifMessage", q.optString("notifMessage"), "secondsToRefreshCategories", 300, "secondsToRefreshTicket", 30, "list", arr(l)));
        });
        hu("queueGetTicketClient", "response", r -> {
            JSONObject c = queueCategory(r.s("siteId"), r.s("categoryId")), t = myTicket(r);
            if (c == null) return nok("response", "This queue does not exist.");
            if (t == null && !"Open".equals(c.optString("status"))) return nok("response", "This queue is closed now. Please come back during opening hours.");
            if (t == null) {
                set(c, "lastIssued", c.optInt("lastIssued") + 1);
                data.optJSONArray("queueTickets").put(t = J("userId", r.uid, "siteId", r.s("siteId"), "categoryId", r.s("categoryId"), "number", c.optInt("lastIssued")));
            }
            return ok("response", "detail", queueRow(r.s("siteId"), r.s("categoryId"), t));
        });
        hu("queueGetCategoryClient", "response", r -> queueCategory(r.s("siteId"), r.s("categoryId")) == null ? nok("response", "This queue does not exist.")
                : ok("response", "detail", queueRow(r.s("siteId"), r.s("categoryId"), myTicket(r))));

        // academic record
        hu("historicalRecordsGetListClient", "historicalRecordsResponse", r -> historical(r, "subjects"));
        hu("historicalRecordsGetCreditsListClient", "historicalRecordsResponse", r -> historical(r, "credits"));
        hu("historicalRecordsGetActivitiesClient", "historicalRecordsResponse", r -> historical(r, "activities"));

        // courses and what hangs from them
        hu("courseGetListClient", "courseListResponse", r -> ok("courseListResponse", "courseList", arr(map(myCourses(r), c -> J("courseNC", c.optString("courseNC"),
                "courseIdLMS", c.optString("courseIdLMS"), "courseName", c.optString("courseName"), "courseCodeDisplay", c.optString("courseCodeDisplay"),
                "typeId", c.optString("typeId"), "type", c.optString("type"), "courseData", c.optJSONObject("courseData"),
                "professorList", arr(map(strs(c.optJSONArray("professors")), id -> J("userId", id, "professorName", name(id), "professorEmail",
                        user(id).optString("email"), "imageUrl", "", "typeDescription", c.optJSONArray("professors").optString(0).equals(id) ? "Coordinator" : "Lecturer"))))))));
        hu("gradesGetGradesByCourse", "gradeListByCourseResponse", r -> {
            JSONObject c = myCourse(r);
            String sid = r.s("studentId").isEmpty() ? r.uid : r.s("studentId");
            if (c == null || !sid.equals(r.uid) && !has(c.optJSONArray("professors"), r.uid))
                return nok("gradeListByCourseResponse", "You cannot see these grades.");
            List<JSONObject> l = new ArrayList<>();
            String section = null;
            for (JSONObject g : inCourse("grades", c)) {
                if (!g.optString("section").equals(section))
                    l.add(J("cellId", "section", "gradeName", section = g.optString("section"), "grade", "", "courseId", c.optString("courseNC")));
                String grade = g.optJSONObject("grades").optString(sid, "-");
                l.add(J("cellId", "grade", "gradeName", g.optString("activityName"), "grade", grade, "gradeColor", color(grade), "courseId", c.optString("courseNC")));
            }
            return ok("gradeListByCourseResponse", "list", arr(l));
        });
        hu("gradesGetActivitiesAndGrades", "gradesActivityListResponse", r -> {
            JSONObject c = taughtCourse(r);
            if (c == null) return nok("gradesActivityListResponse", "Only the professors of this course can see its grades.");
            List<JSONObject> l = new ArrayList<>();
            String section = null;
            for (JSONObject g : inCourse("grades", c)) {
                if (!g.optString("section").equals(section)) l.add(J("cellId", "section", "activityId", "", "activityName", section = g.optString("section")));
                l.add(J("cellId", "component", "activityId", g.optString("activityId"), "activityName", g.optString("activityName"), "list",
                        arr(map(strs(c.optJSONArray("students")), id -> {
                            String grade = g.optJSONObject("grades").optString(id, "-"), n = name(id);
                            return J("studentFullName", n, "givenName", n.split(" ")[0], "familyName", n.substring(n.indexOf(' ') + 1), "userName",
                                    user(id).optString("username"), "grade", grade, "gradeColor", color(grade), "attempts", grade.equals("-") ? "0" : "1", "image", "");
                        }))));
            }
            return ok("gradesActivityListResponse", "list", arr(l));
        });
        hu("gradesGetStudentList", "gradesStudentListResponse", r -> {
            JSONObject c = taughtCourse(r);
            return c == null ? nok("gradesStudentListResponse", "Only the professors of this course can see its students.")
                    : ok("gradesStudentListResponse", "list", arr(map(strs(c.optJSONArray("students")), id -> J("studentId", id, "userFullName", name(id), "imageURLSmall", ""))));
        });
        hu("scheduleGetWeeklyClient", "scheduleResponse", r -> ok("scheduleResponse", "list", arr(schedule(course(r) != null ? List.of(course(r)) : myCourses(r)))));
        hu("scheduleGetCourseScheduleClient", "scheduleResponse", r -> ok("scheduleResponse", "list", arr(schedule(course(r) != null ? List.of(course(r)) : myCourses(r)))));
        hu("scheduleGridClient", "scheduleResponse", r -> {
            Calendar monday = Calendar.getInstance();
            try {
                monday.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(r.s("week")));
            } catch (ParseException e) {
                // no week (or not a date): the current one
            }
            monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            List<JSONObject> l = schedule(filter(myCourses(r), c -> r.s("programId").isEmpty() || r.s("programId").equals(c.optString("programId"))));
            List<String> starts = l.stream().map(e -> e.optString("startTime")).distinct().sorted().collect(Collectors.toList());
            l.forEach(e -> set(e, "row", String.valueOf(starts.indexOf(e.optString("startTime")) + 1)));
            JSONArray days = new JSONArray();
            for (int i = 1; i <= 5; i++) days.put(J("cellId", String.valueOf(i), "name", DAYS[i].substring(0, 3) + " " + day(monday, i - 1, "dd/MM")));
            return ok("scheduleResponse", "list", arr(l), "days", days, "modules", arr(map(starts, s -> J("cellId", String.valueOf(starts.indexOf(s) + 1), "name", s))),
                    "firstDayOfWeekDisplay", day(monday, 0, "dd-MM-yyyy"), "lastDayOfWeekDisplay", day(monday, 6, "dd-MM-yyyy"),
                    "previousWeek", day(monday, -7, "dd-MM-yyyy"), "nextWeek", day(monday, 7, "dd-MM-yyyy"));
        });
        hu("forumGetForumList", "forumsResponse", r -> {
            JSONObject c = myCourse(r);
            return c == null ? nok("forumsResponse", "You are not a member of this course.") : ok("forumsResponse", "list", arr(map(inCourse("forums", c), f -> {
                List<JSONObject> ds = where("discussions", "forumId", f.optString("id"));
                List<String> people = new ArrayList<>(map(ds, d -> d.optString("creatorId")));
                ds.forEach(d -> people.addAll(map(where("posts", "discussionId", d.optString("id")), p -> p.optString("creatorId"))));
                return set(set(set(pick(f, "id", "date", "creatorName", "description", "title"), "totalDiscussions", ds.size()),
                        "unreadDiscussions", filter(ds, d -> !has(d.optJSONArray("readBy"), r.uid)).size()), "totalParticipants", people.stream().distinct().count());
            })));
        });
        hu("forumGetDiscussionList", "forumsResponse", r -> ok("forumsResponse", "list", arr(map(sortBy(where("discussions", "forumId", r.s("forumId")), "date", true),
                d -> set(set(pick(d, "id", "date", "creatorName", "description", "title", "filename"), "userImage", ""),
                        "responses", where("posts", "discussionId", d.optString("id")).size())))));
        hu("forumGetPostList", "forumsResponse", r -> {
            String id = r.s("discussionId");
            JSONObject top = find("discussions", "id", id) != null ? find("discussions", "id", id) : find("posts", "id", id);
            if (top == null) return nok("forumsResponse", "This discussion no longer exists.");
            JSONObject detail = set(set(set(set(pick(top, "date", "creatorName", "creatorId", "description", "id", "title"), "file", top.optString("filename")),
                    "type", top.optString("type", "discussion")), "parentId", top.optString("parentId")), "unread", has(top.optJSONArray("readBy"), r.uid) ? 0 : 1);
            List<JSONObject> l = map(sortBy(where("posts", "parentId", id), "date", false), p -> set(set(set(pick(p, "id", "date", "title", "description",
                    "parentId", "type", "filename", "creatorName"), "userImage", ""), "unread", has(p.optJSONArray("readBy"), r.uid) ? 0 : 1),
                    "responses", where("posts", "parentId", p.optString("id")).size()));
            for (JSONObject o : where("posts", "parentId", id)) if (!has(o.optJSONArray("readBy"), r.uid)) o.optJSONArray("readBy").put(r.uid);
            if (!has(top.optJSONArray("readBy"), r.uid)) top.optJSONArray("readBy").put(r.uid);
            return ok("forumsResponse", "list", arr(l), "detail", detail);
        });
        hu("forumCreateDiscussion", "forumsResponse", r -> {
            JSONObject f = find("forums", "id", r.s("forumId"));
            if (f == null) return nok("forumsResponse", "This forum no longer exists.");
            if (r.s("title").isEmpty() || r.s("content").isEmpty()) return nok("forumsResponse", "The title and the message are required.");
            data.optJSONArray("discussions").put(J("id", newId("D"), "forumId", f.optString("id"), "title", r.s("title"), "description", r.s("content"),
                    "creatorId", r.uid, "creatorName", r.u.optString("name"), "date", now(), "filename", "", "readBy", arr(List.of(r.uid))));
            JSONObject c = find("courses", "courseNC", f.optString("courseNC"));
            notify("for", members(c), r.uid, f.optString("id"), c.optString("courseNC"), c.optString("courseName"), "New discussion: " + r.s("title"));
            return ok("forumsResponse", "message", "Your discussion has been published.");
        });
        hu("forumReplyMessage", "forumsResponse", r -> {
            String to = r.s("messageId");
            JSONObject post = find("posts", "id", to);
            String discussion = post != null ? post.optString("discussionId") : to;
            if (find("discussions", "id", discussion) == null) return nok("forumsResponse", "The message you reply to no longer exists.");
            if (r.s("content").isEmpty()) return nok("forumsResponse", "The message is required.");
            data.optJSONArray("posts").put(J("id", newId("P"), "discussionId", discussion, "parentId", to, "type", "post", "title", r.s("title"),
                    "description", r.s("content"), "creatorId", r.uid, "creatorName", r.u.optString("name"), "date", now(), "filename", "", "readBy", arr(List.of(r.uid))));
            return ok("forumsResponse", "message", "Your reply has been published.");
        });
        hu("assignmentGetListClient", "assignmentResponse", r -> ok("assignmentResponse", "list", arr(map(sortBy(courseItems(r, "assignments"), "endDate", false), a -> {
            Date s = new Date(millis(a.optString("startDate"))), e = new Date(millis(a.optString("endDate")));
            return J("assignmentId", a.optString("assignmentId"), "assignmentName", a.optString("assignmentName"), "assignmentDescription", a.optString("assignmentDescription"),
                    "assignmentType", a.optString("assignmentType"), "assignmentCourseId", a.optString("courseNC"), "courseName", a.optString("courseName"),
                    "startDateDisplay", fmt("dd/MM/yyyy", s), "startTimeDisplay", fmt("HH:mm", s), "endDateDisplay", fmt("dd/MM/yyyy", e), "endTimeDisplay", fmt("HH:mm", e),
                    "startDateSchedule", fmt("yyyy/MM/dd", s), "startTimeSchedule", fmt("HH:mm:ss", s), "endDateSchedule", fmt("yyyy/MM/dd", e),
                    "endTimeSchedule", fmt("HH:mm:ss", e), "addToCalendarDateFormat", "yyyy/MM/dd", "addToCalendarTimeFormat", "HH:mm:ss");
        }))));
        // courses: announcements and events of a course, or of all the user's courses
        hu("announcementGetListClient", "announcementResponse", r -> ok("announcementResponse", "list", arr(map(sortBy(courseItems(r, "announcements"), "date", true),
                a -> pick(a, "title", "description", "date", "courseName")))));
        hu("eventGetListClient", "eventResponse", r -> ok("eventResponse", "list", arr(map(sortBy(courseItems(r, "courseEvents"), "startDate", false),
                e -> set(pick(e, "title", "description", "endDate", "place", "courseName"), "date", e.optString("startDate"))))));
        // surveys: the user's status in each
        hu("surveyGetListClient", "surveyResponse", r -> ok("surveyResponse", "list", arr(map(filter(visible(all("surveys"), r.role),
                s -> r.s("type").isEmpty() || r.s("type").toUpperCase(Locale.US).contains(s.optString("type"))), s -> {
            boolean done = has(s.optJSONArray("doneBy"), r.uid);
            JSONObject c = parse(s.toString());
            c.remove("doneBy");
            return set(set(c, "userStatus", done ? "DONE" : "PENDING"), "statusDisplay", done ? "Completed" : "Pending");
        }))));

        // tickets
        hu("ticketGetList", "ticketResponse", r -> ok("ticketResponse", "list", arr(sortBy(filter(all("tickets"), t -> t.optString("userId").equals(r.uid)
                && t.optString("state").equals(r.s("type").isEmpty() ? "INPROCESS" : r.s("type"))), "date", true))));
        hu("ticketGetCatalog", "ticketResponse", r -> ok("ticketResponse", "catalog", data.optJSONObject("ticketCatalog")));
        hu("ticketGetQuestionList", "ticketResponse", r -> ok("ticketResponse", "questionList", questions(r)));
        hu("ticketNew", "ticketResponse", r -> {
            JSONObject ans = r.o("answers");
            if (ans.optString("phone").isEmpty() || !ans.optString("email").contains("@") || ans.optString("description").isEmpty())
                return nok("ticketResponse", "Please fill in a phone number, a valid e-mail address and the description.");
            StringBuilder desc = new StringBuilder("<p>").append(esc(ans.optString("description"))).append("</p><ul>");
            for (JSONObject a : list(new Req(ans).a("surveyAnswers"))) {
                JSONObject q = list(questions(r)).stream().filter(x -> x.optString("id").equals(a.optString("id"))).findFirst().orElse(new JSONObject());
                desc.append("<li>").append(esc(q.optString("questionStatement").replaceAll("<[^>]*>", ""))).append(": ").append(esc(a.optString("value"))).append("</li>");
            }
            String id = newId("INC-2026-0");
            data.optJSONArray("tickets").put(J("id", id, "userId", r.uid, "state", "INPROCESS", "status", "Received", "date", now(), "delay", "0 days", "level", "1",
                    "subject", String.valueOf(catalogName(data.optJSONObject("ticketCatalog"), r.s("cid"))).replace("null", "Support request"), "exp", "", "desc", desc.append("</ul>").toString(), "solution", "",
                    "phone", ans.optString("phone"), "email", ans.optString("email"), "userInfo", r.o("userInfo")));
            return ok("ticketResponse", "message", "Your request has been registered with number " + id + ". We will answer you at " + ans.optString("email") + ".");
        });

        // finance
        hu("financePending", "financeResponse", r -> finance(r, f -> J("currency", f.optString("currency"), "paymentList", arr(map(filter(list(f.optJSONArray("charges")),
                c -> remaining(c) > 0), c -> J("payCode", c.optString("payCode"), "month", c.optString("month"), "concept", c.optString("concept"),
                "amountRemaining", money(remaining(c), f), "amountBilledNoFormatted", c.optString("amountBilled"),
                "amountRemainingNoFormatted", String.format(Locale.US, "%.2f", remaining(c))))))));
        hu("financePayments", "financeResponse", r -> finance(r, f -> set(pick(f, "bank", "ccc", "billingPeriod", "paymentDurationDisplay", "paymentWay"), "paymentList",
                arr(map(list(f.optJSONArray("charges")), c -> {
                    JSONObject o = pick(c, "paidDate", "month", "monthRaw", "concept", "status");
                    for (String k : new String[]{"amountBilled", "amountPaid", "amountCanceled", "amountReimbursed"}) set(o, k, money(num(c.optString(k)), f));
                    return set(o, "amountRemaining", money(remaining(c), f));
                })))));
        hu("financeDetail", "financeResponse", r -> finance(r, f -> set(set(parse(f.optJSONObject("detail").toString()), "items", f.optJSONArray("items")), "months", f.optJSONArray("months"))));
        hu("financePaymentUrl", "financeResponse", r -> {
            JSONObject f = financeOf(r);
            List<String> codes = strs(r.a("paymentIds"));
            List<JSONObject> charges = f == null ? List.of() : filter(list(f.optJSONArray("charges")), c -> codes.contains(c.optString("payCode")) && remaining(c) > 0);
            if (codes.isEmpty() || charges.size() != codes.size()) return nok("financeResponse", "Some of the selected charges are no longer pending.");
            double total = charges.stream().mapToDouble(MashupServer::remaining).sum();
            return ok("financeResponse", "url", payUrl(r, "Charges " + String.join(", ", codes), money(total, f), ""));
        });

        // appointments
        hu("appointmentGetAppointmentsClient", "response", r -> ok("response", "detail", J("list", arr(map(sortBy(filter(all("appointments"),
                a -> a.optString("userId").equals(r.uid)), "startDate", false), a -> pick(a, "siteId", "categoryId", "categoryName", "code", "codeInBarCode",
                "startDate", "endDate", "notifQueueId"))))));
        hu("appointmentGetCategoriesClient", "response", r -> ok("response", "detail", J("list", arr(map(sortBy(all("appointmentCategories"), "siteId", false),
                c -> pick(c, "id", "name", "status", "code", "siteId", "siteName", "siteDescription", "siteStatus"))))));
        hu("appointmentGetDayListClient", "response", r -> {
            JSONObject cat = find("appointmentCategories", "id", r.s("categoryId"));
            Calendar d = Calendar.getInstance();
            d.set((int) parseLong(r.s("year")), (int) parseLong(r.s("month")) - 1, 1);
            JSONArray days = new JSONArray();
            for (int m = d.get(Calendar.MONTH); cat != null && d.get(Calendar.MONTH) == m; d.add(Calendar.DAY_OF_MONTH, 1))
                if (!freeSlots(cat, fmt("yyyy-MM-dd", d.getTime()), r.uid).isEmpty()) days.put(J("date", fmt("yyyy-MM-dd", d.getTime())));
            return ok("response", "detail", J("list", days, "secondsToRefresh", 300));
        });
        hu("appointmentGetTimeslotsClient", "response", r -> {
            JSONObject cat = find("appointmentCategories", "id", r.s("categoryId"));
            return ok("response", "detail", J("list", arr(cat == null ? List.of() : freeSlots(cat, r.s("date"), r.uid)), "secondsToRefresh", 300));
        });
        hu("appointmentLockTimeslotClient", "response", r -> {
            JSONObject slot = slot(r.s("timeslotId"), r.uid);
            if (slot == null) return nok("response", "This time slot has just been taken. Please choose another one.");
            String lockId = newId("LK");
            set(data.optJSONObject("appointmentLocks"), r.s("timeslotId"), J("lockId", lockId, "userId", r.uid));
            return ok("response", "detail", J("lockId", lockId, "elements", data.optJSONArray("appointmentForm")));
        });
        hu("appointmentMakeAppointmentClient", "response", r -> {
            JSONObject lock = data.optJSONObject("appointmentLocks").optJSONObject(r.s("timeslotId")), slot = slot(r.s("timeslotId"), r.uid);
            if (lock == null || slot == null || !lock.optString("lockId").equals(r.s("lockId")) || !lock.optString("userId").equals(r.uid))
                return nok("response", "Your reservation of this time slot has expired. Please choose it again.");
            if (r.s("message").isEmpty()) return nok("response", "Please tell us the reason for the appointment.");
            data.optJSONObject("appointmentLocks").remove(r.s("timeslotId"));
            JSONObject cat = find("appointmentCategories", "id", r.s("categoryId"));
            String code = newId("APT-");
            JSONObject a = J("userId", r.uid, "siteId", cat.optString("siteId"), "categoryId", cat.optString("id"), "categoryName", cat.optString("name"),
                    "code", code, "codeInBarCode", "75" + code.substring(4) + "00", "startDate", slot.optString("startDate"), "endDate", slot.optString("endDate"),
                    "notifQueueId", "NQ-" + code.substring(4), "message", r.s("message"), "phone", r.s("phone"), "email", r.s("email"));
            data.optJSONArray("appointments").put(a);
            return ok("response", "message", "Your appointment has been booked.", "appointment", pick(a, "siteId", "categoryId", "code", "codeInBarCode", "startDate", "endDate"));
        });
        hu("appointmentCancelAppointmentClient", "response", r -> {
            List<JSONObject> keep = filter(all("appointments"), a -> !(a.optString("code").equals(r.s("code")) && a.optString("userId").equals(r.uid)));
            if (keep.size() == all("appointments").size()) return nok("response", "This appointment does not exist any more.");
            set(data, "appointments", arr(keep));
            return ok("response", "message", "Your appointment has been cancelled.");
        });

        // certificates
        hu("certificatesGetList", "response", r -> {
            JSONObject o = data.optJSONObject("certificateOptions"), pr = r.u.optJSONObject("profile");
            return ok("response", "detail", J("certificates", arr(visible(all("certificates"), r.role)), "provinces", o.optJSONArray("provinces"),
                    "campuses", o.optJSONArray("campuses"), "countries", o.optJSONArray("countries"), "viales", o.optJSONArray("viales"),
                    "deliveries", o.optJSONArray("deliveries"), "currency", o.optString("currency"), "programsNumber", String.valueOf(Math.max(1, programIds(r).size())),
                    "userData", J("aprPostal", "", "address", pr.optString("address"), "codVial", pr.optString("vialId"), "phone", pr.optString("phone"),
                            "town", pr.optString("town"), "addressNumber", pr.optString("addressNumber"), "codProv", pr.optString("provinceId"),
                            "codPostal", pr.optString("postcode"), "email", r.u.optString("email"))));
        });
        hu("certificatesUserList", "response", r -> ok("response", "detail", J("list", arr(map(filter(all("certificateRequests"), q -> q.optString("userId").equals(r.uid)
                && (r.s("programId").isEmpty() || r.s("programId").equals(q.optString("programId")))), q -> pick(q, "request", "certificates"))))));
        hu("certificatesSendEmail", "response", r -> {
            String email = r.s("email").isEmpty() ? r.u.optString("email") : r.s("email");
            if (!email.contains("@")) return nok("response", "The e-mail address is not valid.");
            data.optJSONArray("sentEmails").put(set(parse(r.p.toString()), "to", email));
            return ok("response", "message", "The certificate has been sent to " + email + ".");
        });
        hu("certificatesPaymentURL", "certificatesResponse", r -> {
            JSONObject program = find("programs", "programId", r.s("programId")), legal = r.o("legal"), del = r.o("delivery");
            List<JSONObject> asked = list(r.a("certificates"));
            if (program == null || asked.isEmpty()) return nok("certificatesResponse", "Your cart is empty.");
            int copiesFactor = (int) Math.max(1, parseLong(r.s("programNumber"))), total = 0;
            String date = fmt("yyyy/MM/dd", new Date()), id = newId("R-");
            JSONArray certs = new JSONArray();
            for (JSONObject a : asked) {
                JSONObject c = find("certificates", "id", a.optString("id"));
                if (c == null) return nok("certificatesResponse", "A certificate in your cart is no longer available.");
                int langs = (yes(a.opt("spanish")) ? 1 : 0) + (yes(a.opt("english")) ? 1 : 0), sub = c.optInt("amount") * langs
                        + (yes(a.opt("legal")) ? c.optInt("tax") * (int) parseLong(a.optString("nLegals")) * copiesFactor * langs : 0);
                total += sub;
                certs.put(J("id", c.optString("id"), "docId", "", "name", c.optString("name"), "nameEnglish", c.optString("nameEnglish"), "amount", String.valueOf(sub),
                        "tax", c.optString("tax"), "curAcad", c.optString("curAcad"), "requested", "1", "statusId", "1", "status", "", "requestDate", date,
                        "legal", yes(a.opt("legal")) ? "1" : "0", "english", yes(a.opt("english")) ? "1" : "0", "internet", c.optString("internet"),
                        "order", String.valueOf(certs.length() + 1), "uriDoc", "", "uriSign", ""));
            }
            String status = total > 0 ? "Pending payment" : "Requested";
            list(certs).forEach(c -> set(c, "status", status));
            JSONObject o = data.optJSONObject("certificateOptions");
            data.optJSONArray("certificateRequests").put(J("requestId", id, "userId", r.uid, "programId", program.optString("programId"), "certificates", certs,
                    "request", J("date", date, "time", fmt("HH:mm", new Date()), "obs", r.s("observations"), "amount", String.valueOf(total),
                            "titleId", program.optString("titleCode"), "deliveryType", del.optString("deliveryType"), "bank", total > 0 ? "Card" : "",
                            "programName", program.optString("program"), "name", "Request " + id, "planId", program.optString("titlePlan"),
                            "plan", program.optString("titlePlan"), "programId", program.optString("programId"), "status", status,
                            "descLega", legal.optString("destination").isEmpty() ? "" : "Legalised for: " + nameOf(o, "countries", legal.optString("destination")),
                            "deliveryData", J("delivery", nameOf(o, "deliveries", del.optString("deliveryType")), "aprPostal", del.optString("aprPostal"),
                                    "address", del.optString("address"), "province", nameOf(o, "provinces", del.optString("codProv")), "addressNumber", del.optString("addressNumber"),
                                    "town", del.optString("town"), "phone", del.optString("phone"), "vial", nameOf(o, "viales", del.optString("codVial")),
                                    "deliveryDate", "", "codPostal", del.optString("codPostal"), "campus", nameOf(o, "campuses", del.optString("codCampus"))))));
            return total > 0 ? ok("certificatesResponse", "url", payUrl(r, "Certificate request " + id, total + " " + o.optString("currency"), id), "DsOrder", id, "DsAuthorisationCode", "")
                    : ok("certificatesResponse", "url", "", "DsOrder", id, "DsAuthorisationCode", "FREE-" + id.substring(2));
        });
    }

    // ---------------------------------------------------------------- handler helpers

    private JSONObject login(Req r, boolean light) {
        JSONObject u = userByName(r.s("username"));
        boolean support = "true".equals(r.s("isSupport"));
        // a support log-in uses the support password; the app keeps no password after one, so its daily log-in sends none
        boolean pass = u != null && (support ? r.s("password").equals(data.optString("supportPassword")) || light && r.s("password").isEmpty()
                : r.s("password").equals(u.optString("password")));
        if (!pass) return nok("loginResponse", support && u == null ? "There is no user with that username." : "The username or the password is not correct.");
        JSONObject roles = new JSONObject(), mine = u.optJSONObject("roles");
        for (String role : keys(mine))
            set(roles, role, J("roleDescription", data.optJSONObject("roles").optJSONObject(role).optString("roleDescription"), "userId", u.optString("userId"),
                    "userEmail", u.optString("email"), "userPhone", u.optString("phone"), "userImage", "",
                    "programs", arr(map(strs(mine.optJSONArray(role)), id -> find("programs", "programId", id)))));
        String want = roleOf(r.s("roleId"), null), profile = light && mine.has(want) ? want : mine.length() == 1 ? keys(mine).get(0) : "multiprofile";
        boolean multi = profile.equals("multiprofile");
        return ok("loginResponse", "userId", u.optString("userId"), "roleId", multi ? "" : data.optJSONObject("roles").optJSONObject(profile).optString("roleId"),
                "userNC", u.optString("userNC"), "userToken", u.optString("userToken"), "name", u.optString("name"), "shortname", u.optString("shortname"),
                "profile", profile, "email", u.optString("email"), "userData", u.optJSONObject("userData"),
                "moreData", J("roles", roles, "support", u.optBoolean("support"), "courses", u.optJSONArray("courses"), "dni", u.optString("dni"), "userImg", "",
                        "profileTitle", "Your profile",
                        "profileMessage", "Keep your contact details up to date so that your classmates can find you in the alumni network.",
                        "profileNoAlumniInfoMessage", "Your name and ID number come from the academic records. To change them, contact Student services."));
    }

    private String roleOf(String r, JSONObject u) {
        JSONObject roles = data.optJSONObject("roles");
        for (String k : keys(roles)) if (k.equals(r) || roles.optJSONObject(k).optString("roleId").equals(r)) return k;
        if (r.isEmpty() && u != null && u.optJSONObject("roles").length() == 1) return keys(u.optJSONObject("roles")).get(0);
        return r.isEmpty() ? "public" : r;
    }

    private JSONObject userByName(String name) {
        return all("users").stream().filter(u -> !name.isEmpty() && (u.optString("username").equalsIgnoreCase(name) || u.optString("email").equalsIgnoreCase(name)))
                .findFirst().orElse(null);
    }

    private JSONObject user(String id) {
        JSONObject u = find("users", "userId", id);
        return u != null ? u : new JSONObject();
    }

    private String name(String id) {
        return user(id).optString("name");
    }

    private List<String> programIds(Req r) {
        return strs(r.u.optJSONObject("roles").optJSONArray(r.role));
    }

    /** The course a request names (courseIdLMS, courseNC, courseId or courseData), or null. */
    private JSONObject course(Req r) {
        for (String k : new String[]{"courseIdLMS", "courseNC", "courseId"}) {
            JSONObject c = r.s(k).isEmpty() ? null : find("courses", k.equals("courseIdLMS") ? k : "courseNC", r.s(k));
            if (c != null) return c;
        }
        return find("courses", "courseNC", r.o("courseData").optString("courseNC", "-"));
    }

    /** The named course if the user teaches or takes it. */
    private JSONObject myCourse(Req r) {
        JSONObject c = course(r);
        return c != null && members(c).contains(r.uid) ? c : null;
    }

    private JSONObject taughtCourse(Req r) {
        JSONObject c = course(r);
        return c != null && has(c.optJSONArray("professors"), r.uid) ? c : null;
    }

    /** The courses of the user in the profile of the request (both lists when it has no single profile). */
    private List<JSONObject> myCourses(Req r) {
        return filter(all("courses"), c -> !r.role.equals("student") && has(c.optJSONArray("professors"), r.uid)
                || !r.role.equals("professor") && has(c.optJSONArray("students"), r.uid));
    }

    private static List<String> members(JSONObject c) {
        List<String> l = new ArrayList<>(strs(c.optJSONArray("professors")));
        l.addAll(strs(c.optJSONArray("students")));
        return l;
    }

    private List<JSONObject> inCourse(String key, JSONObject c) {
        return where(key, "courseNC", c.optString("courseNC"));
    }

    /** Items of the named course, or of all the user's courses, each with its courseName. */
    private List<JSONObject> courseItems(Req r, String key) {
        JSONObject c = myCourse(r);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject mc : c != null ? List.of(c) : myCourses(r))
            l.addAll(map(inCourse(key, mc), i -> set(parse(i.toString()), "courseName", mc.optString("courseName"))));
        return l;
    }

    private JSONObject participant(JSONObject u, JSONObject c) {
        String id = u.optString("userId");
        long delta = (System.currentTimeMillis() - millis(u.optString("lastSeen"))) / 1000;
        boolean prof = c != null ? has(c.optJSONArray("professors"), id) : u.optJSONObject("roles").has("professor");
        return J("userId", id, "fullName", u.optString("name"), "userName", u.optString("username"), "email", u.optString("email"), "imageURLSmall", "",
                "lastSeen", u.optString("lastSeen"), "profileName", prof ? "Professor" : "Student", "deltaSeconds", String.valueOf(delta),
                "statusIcon", delta < 900 ? "userActive.png" : "userInactive.png",
                "rosterData", J("userId", id, "userNC", u.optString("userNC"), "userName", u.optString("username"), "fullName", u.optString("name")));
    }

    private JSONObject messageList(Req r) {
        boolean sent = "sent".equals(r.s("folder"));
        JSONObject c = course(r);
        List<JSONObject> l = filter(all("messages"), m -> (sent ? m.optString("sender").equals(r.uid) : has(m.optJSONArray("recipients"), r.uid))
                && (c == null || c.optString("courseNC").equals(m.optString("courseNC"))));
        l = sortBy(l, "dateTime", true).subList(0, (int) Math.min(l.size(), parseLong(r.s("numMax")) > 0 ? parseLong(r.s("numMax")) : 40));
        return ok("messageListResponse", "list", arr(map(l, m -> {
            JSONObject mc = find("courses", "courseNC", m.optString("courseNC"));
            return set(set(set(set(set(set(pick(m, "id", "desc", "dateTime", "attachedURL", "attachedFileName", "attachedLink", "content", "sender"),
                    "hasBeenRead", String.valueOf(sent || has(m.optJSONArray("readBy"), r.uid))),
                    "hasAttachement", String.valueOf(!m.optString("attachedURL").isEmpty() || !m.optString("attachedLink").isEmpty())),
                    "senderName", name(m.optString("sender"))), "recepients", String.join(", ", map(strs(m.optJSONArray("recipients")), this::name))),
                    "courseCode", mc == null ? "" : mc.optString("courseCodeDisplay")), "courseName", mc == null ? "" : mc.optString("courseName"));
        })));
    }

    private String sendMessage(Req r, List<String> to, String courseNC, String desc, String content) {
        String id = newId("M");
        data.optJSONArray("messages").put(J("id", id, "sender", r.uid, "recipients", arr(to), "courseNC", courseNC, "desc", desc, "content", content,
                "dateTime", now(), "readBy", new JSONArray(), "attachedURL", "", "attachedFileName", "", "attachedLink", ""));
        notify("msg", to, r.uid, id, courseNC, r.u.optString("name"), desc.isEmpty() ? content : desc);
        return id;
    }

    /** Ids named by the first of keys the request has: an array, its text or a comma list, of ids or of {userId|roster_id|id}. */
    private static List<String> ids(Req r, String... keys) {
        for (String k : keys) {
            if (r.s(k).isEmpty()) continue;
            List<String> l = new ArrayList<>();
            JSONArray a = r.p.opt(k) instanceof JSONObject ? new JSONArray().put(r.p.opt(k)) : r.a(k);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                l.add(o == null ? a.optString(i) : o.optString("userId", o.optString("roster_id", o.optString("id"))));
            }
            return l;
        }
        return new ArrayList<>();
    }

    private static String first(Req r, String... keys) {
        for (String k : keys) if (!r.s(k).isEmpty()) return r.s(k);
        return "";
    }

    private void notify(String type, List<String> users, String author, String elementId, String courseId, String title, String message) {
        List<String> to = filter(users, u -> !u.equals(author));
        if (!to.isEmpty()) data.optJSONArray("notifications").put(J("id", newId("N"), "type", type, "roles", arr(List.of("student", "professor", "alumni")),
                "users", arr(to), "elementId", elementId, "courseId", courseId, "title", title, "message", message, "date", now()));
    }

    private JSONArray reads(Req r) {
        JSONObject all = data.optJSONObject("notificationReads");
        if (!all.has(r.s("userNC"))) set(all, r.s("userNC"), new JSONArray());
        return all.optJSONArray(r.s("userNC"));
    }

    private boolean checked(Req r, String categoryId) {
        JSONArray prefs = data.optJSONObject("notificationPrefs").optJSONArray(r.s("userNC") + "/" + r.role);
        return prefs == null || has(prefs, categoryId);
    }

    private boolean categoryChecked(Req r, String type) {
        return all("notificationCategories").stream().noneMatch(c -> has(c.optJSONArray("types"), type) && !checked(r, c.optString("id")));
    }

    /** Alumni with an account (exist "true") and people only in the directory, as the directory shows them. */
    private List<JSONObject> directory() {
        List<JSONObject> l = map(filter(all("users"), u -> u.optJSONObject("roles").has("alumni")), u -> person(u, true));
        l.addAll(map(all("directory"), d -> set(set(pick(d, "userId", "fullName", "email", "phone", "address", "userImage"), "exist", "false"),
                "courseList", d.optJSONArray("courses"))));
        return l;
    }

    private static JSONObject person(JSONObject u, boolean exist) {
        return J("userId", u.optString("userId"), "fullName", u.optString("name"), "email", u.optString("email"), "phone", u.optString("phone"),
                "address", u.optJSONObject("profile").optString("town"), "userImage", "", "exist", String.valueOf(exist), "courseList", u.optJSONArray("courses"),
                "rosterData", J("userId", u.optString("userId"), "userNC", u.optString("userNC"), "userName", u.optString("username"), "fullName", u.optString("name")));
    }

    private JSONObject queueCategory(String siteId, String categoryId) {
        JSONObject site = find(list(data.optJSONObject("queues").optJSONArray("sites")), "id", siteId);
        return site == null ? null : find(list(site.optJSONArray("categories")), "id", categoryId);
    }

    private JSONObject myTicket(Req r) {
        return all("queueTickets").stream().filter(t -> t.optString("userId").equals(r.uid) && t.optString("siteId").equals(r.s("siteId"))
                && t.optString("categoryId").equals(r.s("categoryId"))).findFirst().orElse(null);
    }

    /** A category of a queue as the list and detail show it; with a ticket, the user's turn in it. */
    private JSONObject queueRow(String siteId, String categoryId, JSONObject ticket) {
        JSONObject site = find(list(data.optJSONObject("queues").optJSONArray("sites")), "id", siteId), c = queueCategory(siteId, categoryId);
        String code = c.optString("code");
        int served = c.optInt("lastServed"), waiting = (ticket != null ? ticket.optInt("number") : c.optInt("lastIssued")) - served;
        String today = DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1];
        List<JSONObject> week = list(data.optJSONObject("queues").optJSONArray("schedule"));
        return J("id", categoryId, "siteId", siteId, "name", c.optString("name"), "cellId", ticket != null ? "ticket" : "category", "code", code,
                "queueLength", String.valueOf(Math.max(0, waiting)), "averageDurationOfService", c.optInt("minutes") + " min",
                "averageWaitingTime", Math.max(0, waiting) * c.optInt("minutes") / Math.max(1, c.optInt("assignedCounters")) + " min",
                "assignedCounters", c.optString("assignedCounters"), "latitude", site.optString("latitude"), "longitude", site.optString("longitude"),
                "lastServedNumber", String.format("%s%03d", code, served), "currentTicketNumber", String.format("%s%03d", code, c.optInt("lastIssued")),
                "status", c.optString("status"), "ticketNumber", ticket == null ? "" : String.format("%s%03d", code, ticket.optInt("number")),
                "schedules", arr(week), "todaySchedule", arr(filter(week, d -> d.optString("day").equals(today))));
    }

    private JSONObject historical(Req r, String field) {
        JSONObject h = all("historical").stream().filter(x -> x.optString("userId").equals(r.uid) && x.optString("programId").equals(r.s("programId")))
                .findFirst().orElse(null);
        return h == null ? J("historicalRecordsResponse", J("status", "NOT_ACCESS", "message", "The academic record of this program is not available in the app."))
                : ok("historicalRecordsResponse", "list", h.opt(field));
    }

    private List<JSONObject> schedule(List<JSONObject> courses) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : courses)
            for (JSONObject s : inCourse("schedule", c))
                l.add(J("cellId", "item", "day", DAYS[s.optInt("column")], "column", s.optString("column"), "row", "", "startTime", s.optString("startTime"),
                        "endTime", s.optString("endTime"), "classroom", s.optString("classroom"), "section", s.optString("section"), "note", s.optString("note"),
                        "courseCode", c.optString("courseCodeDisplay"), "courseName", c.optString("courseName"), "campus", c.optString("campus"),
                        "professor", name(c.optJSONArray("professors").optString(0))));
        l.sort(Comparator.comparing((JSONObject e) -> e.optString("column")).thenComparing(e -> e.optString("startTime")));
        return l;
    }

    private JSONArray questions(Req r) {
        JSONArray q = data.optJSONObject("ticketQuestions").optJSONArray(r.s("qid"));
        return q != null ? q : new JSONArray();
    }

    private static String catalogName(JSONObject tree, String id) {
        for (String k : keys(tree)) {
            JSONObject item = tree.optJSONObject(k);
            if (item.optString("id").equals(id)) return k;
            String sub = item.has("children") ? catalogName(item.optJSONObject("children"), id) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    private JSONObject financeOf(Req r) {
        return all("finance").stream().filter(f -> f.optString("userId").equals(r.uid) && (r.s("programId").isEmpty() || f.optString("programId").equals(r.s("programId"))))
                .findFirst().orElse(null);
    }

    private JSONObject finance(Req r, Function<JSONObject, JSONObject> detail) {
        JSONObject f = financeOf(r);
        return f == null ? J("financeResponse", J("status", "NOT_ACCESS", "message", "There is no economic information for this program."))
                : ok("financeResponse", "detail", detail.apply(f));
    }

    private static double remaining(JSONObject charge) {
        return num(charge.optString("amountBilled")) - num(charge.optString("amountPaid")) - num(charge.optString("amountCanceled"));
    }

    private static String money(double amount, JSONObject f) {
        return String.format(Locale.US, "%,.2f %s", amount, f.optString("currency"));
    }

    /** Registers an unpaid order (of a certificate request, or else of the charges in its paymentIds) and gives the address of its payment page. */
    private String payUrl(Req r, String concept, String total, String requestId) {
        String token = newId("PAY");
        data.optJSONArray("paymentOrders").put(J("token", token, "userId", r.uid, "concept", concept, "total", total, "params", r.p, "date", now(), "requestId", requestId));
        return baseUrl() + "/pay/" + token;
    }

    /** The paid path of the payment page: the request goes in process, or the charges are paid in full. */
    private void pay(JSONObject order) {
        JSONObject q = find("certificateRequests", "requestId", order.optString("requestId"));
        if (q != null) {
            set(q.optJSONObject("request"), "status", "In process");
            list(q.optJSONArray("certificates")).forEach(c -> set(c, "status", "In process"));
        }
        Req r = new Req(order.optJSONObject("params"));
        JSONObject f = q == null ? financeOf(r) : null;
        for (JSONObject c : f == null ? List.<JSONObject>of() : list(f.optJSONArray("charges"))) {
            if (!strs(r.a("paymentIds")).contains(c.optString("payCode"))) continue;
            set(c, "amountPaid", String.format(Locale.US, "%.2f", num(c.optString("amountBilled")) - num(c.optString("amountCanceled"))));
            set(set(c, "paidDate", fmt("yyyy/MM/dd", new Date())), "status", "Paid");
        }
    }

    /** Free time slots of a category on a day ("yyyy-MM-dd"): its week days and hours, from now on, not booked, not locked by another user. */
    private List<JSONObject> freeSlots(JSONObject cat, String day, String uid) {
        List<JSONObject> l = new ArrayList<>();
        for (String time : strs(cat.optJSONArray("slots"))) {
            JSONObject s = slot(cat.optString("id") + "|" + day + "|" + time, uid);
            if (s != null) l.add(s);
        }
        return l;
    }

    /** The slot "<categoryId>|yyyy-MM-dd|HH:mm" as {id, startDate, endDate} if it can be booked by uid, else null. */
    private JSONObject slot(String id, String uid) {
        String[] part = id.split("\\|");
        JSONObject cat = part.length == 3 ? find("appointmentCategories", "id", part[0]) : null, lock = data.optJSONObject("appointmentLocks").optJSONObject(id);
        Calendar start = Calendar.getInstance();
        try {
            start.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(part[1] + " " + part[2]));
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
        String begin = fmt(DATE, start.getTime());
        if (cat == null || !strs(cat.optJSONArray("slots")).contains(part[2]) || start.getTimeInMillis() < System.currentTimeMillis()
                || !has(cat.optJSONArray("weekdays"), String.valueOf(start.get(Calendar.DAY_OF_WEEK))) || lock != null && !lock.optString("userId").equals(uid)
                || all("appointments").stream().anyMatch(a -> a.optString("categoryId").equals(part[0]) && a.optString("startDate").equals(begin))) return null;
        start.add(Calendar.MINUTE, cat.optInt("minutes"));
        return J("id", id, "startDate", begin, "endDate", fmt(DATE, start.getTime()));
    }

    private static String nameOf(JSONObject options, String key, String id) {
        JSONObject o = find(list(options.optJSONArray(key)), "id", id);
        return o == null ? "" : o.optString("name");
    }

    private String newId(String prefix) {
        set(data, "idCounter", data.optInt("idCounter") + 1);
        return prefix + data.optInt("idCounter");
    }

    // ---------------------------------------------------------------- JSON, list and date helpers

    static JSONObject ok(String root, Object... kv) {
        return J(root, set(J(kv), "status", "OK"));
    }

    static JSONObject nok(String root, String message) {
        return J(root, J("status", "NOK", "message", message));
    }

    static JSONObject J(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject set(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) if (src.has(k)) set(o, k, src.opt(k));
        return o;
    }

    static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    static List<String> strs(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    static JSONArray arr(Collection<?> c) {
        JSONArray a = new JSONArray();
        for (Object o : c) a.put(o);
        return a;
    }

    static boolean has(JSONArray a, String v) {
        return strs(a).contains(v);
    }

    static <T> List<T> filter(List<T> l, Predicate<T> p) {
        return l.stream().filter(p).collect(Collectors.toList());
    }

    static <T, R> List<R> map(List<T> l, Function<T, R> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    static List<JSONObject> visible(List<JSONObject> l, String role) {
        return filter(l, o -> !o.has("roles") || has(o.optJSONArray("roles"), role));
    }

    static JSONObject find(List<JSONObject> l, String k, String v) {
        return l.stream().filter(o -> o.optString(k).equals(v)).findFirst().orElse(null);
    }

    List<JSONObject> all(String key) {
        return list(data.optJSONArray(key));
    }

    JSONObject find(String key, String k, String v) {
        return find(all(key), k, v);
    }

    List<JSONObject> where(String key, String k, String v) {
        return filter(all(key), o -> o.optString(k).equals(v));
    }

    static List<JSONObject> sortBy(List<JSONObject> l, String dateKey, boolean newestFirst) {
        Comparator<JSONObject> c = Comparator.comparing(o -> millis(o.optString(dateKey)) != 0 ? String.format("%020d", millis(o.optString(dateKey))) : o.optString(dateKey));
        return l.stream().sorted(newestFirst ? c.reversed() : c).collect(Collectors.toList());
    }

    static boolean yes(Object v) {
        return v != null && (v.equals(Boolean.TRUE) || "1".equals(v.toString()) || "true".equals(v.toString()));
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String color(String grade) {
        double g = num(grade.replace(",", "."));
        return grade.equals("-") || grade.isEmpty() ? "#757575" : g >= 5 ? "#2E7D32" : "#C62828";
    }

    static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    static String now() {
        return fmt(DATE, new Date());
    }

    static String day(Calendar from, int plus, String pattern) {
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return fmt(pattern, c.getTime());
    }

    /** Millis of a date in DATE or "yyyy/MM/dd", 0 if neither. */
    static long millis(String s) {
        for (String f : new String[]{DATE, "yyyy/MM/dd"}) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return 0;
    }

    private static final Pattern RELATIVE = Pattern.compile("@([+-]\\d+)([dm])(?: (\\d\\d):(\\d\\d))?");

    /** Replaces the data's relative dates ("@+3d 10:00", "@-3m", "@-2d") with real ones. */
    private static Object resolveDates(Object v) {
        if (v instanceof JSONObject) {
            for (String k : keys((JSONObject) v)) set((JSONObject) v, k, resolveDates(((JSONObject) v).opt(k)));
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                try {
                    a.put(i, resolveDates(a.opt(i)));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        } else if (v instanceof String && RELATIVE.matcher((String) v).matches()) {
            Matcher m = RELATIVE.matcher((String) v);
            m.matches();
            Calendar c = Calendar.getInstance();
            c.add(m.group(2).equals("d") ? Calendar.DAY_OF_MONTH : Calendar.MINUTE, Integer.parseInt(m.group(1).replace("+", "")));
            if (m.group(3) != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                c.set(Calendar.SECOND, 0);
            }
            return fmt(m.group(2).equals("m") || m.group(3) != null ? DATE : "yyyy/MM/dd", c.getTime());
        }
        return v;
    }
}

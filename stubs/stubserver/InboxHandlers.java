// Stand-in server part for the inbox (requests, notifications, payments, approval and continuation actions, billing,
// surveys), e-storage, Enbek and the nearby service centres and their map icons. Records live in stubs/data/inbox*.json,
// keyed by the user's IIN; reading, approving, answering and uploading change them.
package stubserver;

import static stubserver.Server.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class InboxHandlers {
    private static final String[][] LISTS = {{"REQUEST_HISTORY", "requests", "id"}, {"NOTIFICATION", "notifications", "addressId"}, {"PAYMENT_HISTORY", "payments", "id"}};

    public static void register() {
        route("GET", "/oinbox-v2-read/unread-count", q -> obj("inboxUnreadCount", unread(q, 0) + unread(q, 1) + unread(q, 2), "responseInfo", ok()));
        route("GET", "/oinbox-v2-read/payment-history-unread-count", q -> obj("paymentUnreadCount", unread(q, 2), "responseInfo", ok()));
        route("GET", "/oinbox-v2-read/inbox", InboxHandlers::inbox);
        route("GET", "/oinbox-v2-read/source-systems", InboxHandlers::sourceSystems);
        route("GET", "/oinbox-v2-(requests|notification|payments)/(\\d+)", InboxHandlers::record);
        route("PUT", "/oinbox-v2-(requests|notification|payments)/(\\d+)", InboxHandlers::markRead);
        route("GET", "/e-services/eds-generation-download/(\\d+)/(\\d+)", InboxHandlers::document);
        route("GET", "/e-services/([\\w.]+)/rest/process/info/([\\w-]+)/(\\d+)/MOBILE", InboxHandlers::processInfo);
        route("GET", "/e-services/(\\w+)/rest/process/user-phones", InboxHandlers::userPhones);
        route("POST", "/e-services/(\\w+)/rest/process/send/([\\w-]+)/(\\d+)", InboxHandlers::processSend);
        route("GET", "/e-services/(\\w+)/rest/request-states/(002241\\d+)", InboxHandlers::requestState);
        route("GET", "/nss/rest-v2/billing/billing-history", InboxHandlers::billing);
        String poll = "/poll/v1/+\\w+";
        route("GET", poll + "/surveys/list", q -> surveys(q, q.query.get("status"), false));
        route("GET", poll + "/surveys/my", q -> surveys(q, null, true));
        route("GET", poll + "/surveys/(\\d+)", q -> survey(q, findSurvey(q.arg(1))));
        route("POST", poll + "/surveys/(\\d+)/(like|dislike)", InboxHandlers::like);
        route("POST", poll + "/results", InboxHandlers::results);
        route("GET", poll + "/surveys/(\\d+)/comments", InboxHandlers::comments);
        route("POST", poll + "/surveys/(\\d+)/comments", InboxHandlers::addComment);
        route("GET", poll + "/categories", q -> surveyData().get("categories"));
        route("GET", poll + "/gov-agencies", q -> surveyData().get("govAgencies"));
        route("POST", "/e-services/MG.01/rest/app/lara-job", InboxHandlers::enbekServices);
        route("GET", "/store-docs/storage", q -> obj("storage", storage(q), "responseInfo", ok()));
        route("GET", "/store-docs/document-list", InboxHandlers::documents);
        route("GET", "/store-docs/(upload-)?document-types", InboxHandlers::documentTypes);
        route("GET", "/store-docs/document", InboxHandlers::preview);
        route("DELETE", "/store-docs/document", InboxHandlers::deleteDocument);
        route("POST", "/store-docs/upload-file", InboxHandlers::upload);
        route("GET", "/store-docs/file/(\\d+)/(\\d+)", q -> new Reply(200, "text/html; charset=UTF-8", "<html><body>document " + q.arg(1) + " v" + q.arg(2) + "</body></html>"));
        route("GET", "/geo/place/(kz|ru)", q -> { q.needUser(); return data("inbox_nearby").getAsJsonObject().get("placeTypes"); });
        route("GET", "/geo/placetypeicon/path/(\\w+)/android/([a-z]+)(_balloon)?", InboxHandlers::placeIconPath);
        route("GET", "/geo/placetypeicon/image/(\\w+)/([a-z]+)(_balloon)?\\.png", InboxHandlers::placeIcon);
        route("POST", "/enbek/(cv|notification|proftest|subscribe)", InboxHandlers::enbekList);
        route("GET", "/enbek/page/.*", q -> new Reply(200, "text/html; charset=UTF-8", "<html><body>" + q.path + "</body></html>"));
    }

    static JsonObject ok() { return obj("code", 100, "message", "OK"); }

    /** The user's inbox records (created empty for users without any). */
    static JsonObject box(Req q) {
        String iin = str(q.needUser(), "iin");
        JsonObject all = data("inbox").getAsJsonObject();
        if (!all.has(iin)) all.add(iin, obj("requests", new JsonArray(), "notifications", new JsonArray(), "payments", new JsonArray()));
        return all.getAsJsonObject(iin);
    }

    static JsonArray list(Req q, int kind) { return box(q).getAsJsonArray(LISTS[kind][1]); }

    static int unread(Req q, int kind) {
        int n = 0;
        for (JsonElement e : list(q, kind)) if (!e.getAsJsonObject().get("read").getAsBoolean()) n++;
        return n;
    }

    static JsonObject find(JsonArray a, String key, String id) {
        for (JsonElement e : a) if (id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static int kind(String pathPart) { return pathPart.equals("requests") ? 0 : pathPart.equals("notification") ? 1 : 2; }

    static boolean matches(JsonElement e, String text) { return e.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)); }

    /** One page of a list: tableTypes KIND_ALL, KIND:sourceSystemIdOrCode or PAYMENT_HISTORY; offset is the page size. */
    private static Object inbox(Req q) {
        String[] t = q.query.get("tableTypes").split(":");
        int kind = t[0].startsWith("REQUEST") ? 0 : t[0].startsWith("NOTIFICATION") ? 1 : 2;
        int size = Integer.parseInt(q.query.get("offset")), page = Integer.parseInt(q.query.get("page"));
        String text = q.query.get("queryText");
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(q, kind)) {
            JsonObject r = e.getAsJsonObject();
            if (t.length > 1 && !filterMatches(r, t[1])) continue;
            if (text != null && !text.isEmpty() && !matches(r, text)) continue;
            rows.add(obj("id", r.get(LISTS[kind][2]), "inboxType", LISTS[kind][0], "read", r.get("read"), "content", content(kind, r)));
        }
        JsonArray pageRows = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) pageRows.add(rows.get(i));
        return obj("inboxContainer", obj("allItemCount", rows.size(), "currentPage", page, "offset", size, "maxPage", (rows.size() - 1) / size,
                "today", System.currentTimeMillis(), "unreadItemCount", unread(q, kind), "inboxList", pageRows), "responseInfo", ok());
    }

    private static boolean filterMatches(JsonObject r, String f) {
        JsonObject s = r.getAsJsonObject(r.has("sourceSystem") ? "sourceSystem" : "govAgency");
        return f.equals(str(s, "id")) || f.equals(str(s, "code"));
    }

    /** The list row of a record: the fields of V2HistoryDetail, V2Notification or V2PaymentHistory. */
    private static JsonObject content(int kind, JsonObject r) {
        if (kind == 1) return r;
        JsonObject c = r.deepCopy();
        if (kind == 0) {
            JsonObject last = r.getAsJsonArray("messageHistory").get(0).getAsJsonObject();
            c = obj("id", r.get("id"), "date", r.get("date"), "number", r.get("number"), "serviceName", r.get("serviceName"),
                    "sourceSystem", r.getAsJsonObject("sourceSystem").get("name"), "status", last.get("status"), "unifiedStatus", last.get("unifiedStatus"));
        }
        return c;
    }

    private static Object sourceSystems(Req q) {
        JsonArray systems = new JsonArray();
        for (JsonElement e : list(q, 0)) {
            JsonObject s = e.getAsJsonObject().getAsJsonObject("sourceSystem");
            if (!systems.contains(s)) systems.add(s);
        }
        return obj("sourceSystemList", systems, "responseInfo", ok());
    }

    private static Object record(Req q) {
        int kind = kind(q.arg(1));
        JsonObject r = find(list(q, kind), LISTS[kind][2], q.arg(2));
        String field = kind == 0 ? "requestHistory" : kind == 1 ? "notification" : "paymentHistory";
        if (r == null) return obj("responseInfo", obj("code", 101, "message", "not found"));
        JsonObject c = Server.GSON.fromJson(Server.GSON.toJson(r).replace("\":\"/", "\":\"http://" + q.header("Host") + "/"), JsonObject.class);
        if (kind == 1) c.add("id", r.get("addressId"));
        if (kind == 0) for (JsonElement m : c.getAsJsonArray("messageHistory")) m.getAsJsonObject().add("sourceSystem", r.get("sourceSystem"));
        return obj(field, c, "responseInfo", ok());
    }

    /** A generated document of a stored request (the link itself is the key): a one-page PDF naming it. */
    private static Object document(Req q) {
        boolean known = false;
        for (java.util.Map.Entry<String, JsonElement> e : data("inbox").getAsJsonObject().entrySet())
            known |= find(e.getValue().getAsJsonObject().getAsJsonArray("requests"), "number", q.arg(1)) != null;
        if (!known) throw new Fail(404, "document not found");
        String text = "BT /F1 12 Tf 72 720 Td (Request " + q.arg(1) + " document " + q.arg(2) + ") Tj ET";
        return new Reply(200, "application/pdf", "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R>>endobj\n4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n");
    }

    private static Object markRead(Req q) {
        int kind = kind(q.arg(1));
        JsonObject r = find(list(q, kind), LISTS[kind][2], q.arg(2));
        if (r == null) return obj("code", 101, "message", "not found");
        r.addProperty("read", Boolean.parseBoolean(q.query.get("read")));
        return ok();
    }

    // ---- approval of a request (its processID)

    private static JsonObject process(Req q) {
        JsonObject r = find(list(q, 0), "number", q.arg(2));
        if (r == null || !q.arg(3).equals(str(r, "processID"))) throw new Fail(404, "process not found");
        return r;
    }

    private static Object processInfo(Req q) {
        JsonObject r = process(q);
        JsonArray actions = new JsonArray();
        boolean sent = false;   // an application to go on with in its service (BasePaymentActivity) until its continuation is sent
        for (JsonElement e : ServicesHandlers.requests(str(q.needUser(), "iin"))) sent |= q.arg(2).equals(str(e.getAsJsonObject(), "requestNumber"));
        if (r.has("continuation")) {
            if (!sent) actions.add(obj("action", obj("code", str(r, "continuation"), "name", obj("kk", "Жалғастыру", "ru", "Продолжить", "en", "Continue"))));
        } else if (!r.has("decision")) {
            JsonArray confirm = new JsonArray();
            confirm.add(obj("code", "EDS", "name", obj("kk", "ЭЦҚ", "ru", "ЭЦП", "en", "EDS")));
            confirm.add(obj("code", "mSign", "name", obj("kk", "mSign", "ru", "mSign", "en", "mSign")));
            JsonArray xml = new JsonArray();
            xml.add(obj("id", "1", "name", obj("kk", "Келісім", "ru", "Согласие", "en", "Consent"), "xml", "<consent><number>" + q.arg(2) + "</number></consent>"));
            for (String[] a : new String[][]{{"AGREE", "Келісу", "Согласовать", "Agree"}, {"REJECT", "Бас тарту", "Отклонить", "Reject"}})
                actions.add(obj("action", obj("code", a[0], "name", obj("kk", a[1], "ru", a[2], "en", a[3])), "confirmTypes", confirm, "xmlForSigns", xml));
        }
        return obj("availableActions", actions, "declarantUin", str(r, "applicantIinbin"), "statusAvailability", true);
    }

    private static Object userPhones(Req q) {
        JsonObject u = q.needUser();
        JsonArray certs = new JsonArray();
        certs.add(obj("certificateSerialNumber", 4242, "common_name", str(u, "lastname") + " " + str(u, "firstname"), "given_name", str(u, "patronymic"),
                "country_name", "KZ", "serial_number", "IIN" + str(u, "iin"), "notAfter", millis("2030-01-01"), "alias", "mSign"));
        JsonArray phones = new JsonArray();
        phones.add(obj("phone_number", str(u, "phone"), "certificate_data", certs));
        return obj("phones", phones);
    }

    /** Stores the decision and moves the request's status on. */
    private static Object processSend(Req q) throws Exception {
        JsonObject r = process(q), b = q.json();
        String code = str(b, "actionCode");
        if (r.has("decision") || !("AGREE".equals(code) || "REJECT".equals(code))) throw new Fail(400, "action not available");
        if ("EDS".equals(str(b, "confirmTypeCode"))) for (JsonElement x : b.getAsJsonArray("signedXmls")) signedBy(str(x.getAsJsonObject(), "signedXml"), str(q.needUser(), "iin"));
        r.addProperty("decision", code);
        boolean agree = code.equals("AGREE");
        moveOn(r, agree ? "IN_PROGRESS" : "PROBLEM", agree ? new String[]{"Келісілді", "Согласовано", "Approved"} : new String[]{"Бас тартылды", "Отклонено", "Rejected"});
        return obj("success", true, "code", "OK");
    }

    /** A sent request's new status (kk, ru, en) heads its message history, unread. */
    static void moveOn(JsonObject r, String unifiedStatus, String... st) {
        JsonArray messages = new JsonArray();
        long now = System.currentTimeMillis();
        messages.add(obj("id", r.getAsJsonArray("messageHistory").size() + 100, "date", now, "createdDate", now,
                "unifiedStatus", unifiedStatus, "status", obj("kkText", st[0], "ruText", st[1], "enText", st[2])));
        messages.addAll(r.getAsJsonArray("messageHistory"));
        r.add("messageHistory", messages);
        r.addProperty("read", false);
    }

    /** The state of a request of this inbox, from its stored decision. */
    private static Object requestState(Req q) {
        JsonObject r = find(list(q, 0), "number", q.arg(2)), n = r == null ? null : r.getAsJsonObject("serviceName");
        if (r == null) throw new Fail(404, "request not found");
        String d = str(r, "decision");
        return obj("status", d == null ? "ON_APPROVAL" : d.equals("AGREE") ? "APPROVED" : "DECLINED", "applicationCode", str(r, "serviceCode"),
                "declarantIdentificationNumber", str(r, "applicantIinbin"), "declarantName", str(r, "applicantFullname"),
                "nameRu", str(n, "ruText"), "nameKz", str(n, "kkText"), "updatedDate", System.currentTimeMillis());
    }

    // ---- mobile billing history (type ALL or a service type)

    private static Object billing(Req q) {
        JsonObject b = box(q).getAsJsonObject("billing");
        if (b == null) b = obj("recordList", new JsonArray());
        JsonObject h = b.deepCopy();
        JsonArray rows = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("recordList"))
            if ("ALL".equals(q.query.get("type")) || q.query.get("type").equals(str(e.getAsJsonObject().getAsJsonObject("serviceDescription"), "serviceType"))) rows.add(e);
        h.add("recordList", rows);
        h.add("status", obj("code", 0, "codeName", "OK"));
        return obj("billingHistory", h, "responseInfo", ok());
    }

    // ---- surveys: likes, participation and comments are kept per user

    static JsonObject surveyData() { return data("inbox_surveys").getAsJsonObject(); }

    static JsonObject findSurvey(String id) {
        JsonObject s = find(surveyData().getAsJsonArray("surveys"), "id", id);
        if (s == null) throw new Fail(404, "survey not found");
        return s;
    }

    static boolean has(JsonObject s, String list, String iin) { return iin != null && s.getAsJsonArray(list).contains(new com.google.gson.JsonPrimitive(iin)); }

    /** A survey as SurveyDetailedInfo, seen by the calling user (guests see it unanswered). */
    static JsonObject survey(Req q, JsonObject s) {
        JsonObject u = q.user(), d = s.deepCopy();
        String iin = str(u, "iin");
        d.add("category", find(surveyData().getAsJsonArray("categories"), "id", str(s, "category")));
        d.add("govAgency", find(surveyData().getAsJsonArray("govAgencies"), "id", str(s, "govAgency")));
        d.addProperty("likes", s.getAsJsonArray("likedBy").size());
        d.addProperty("dislikes", s.getAsJsonArray("dislikedBy").size());
        d.addProperty("liked", has(s, "likedBy", iin));
        d.addProperty("disliked", has(s, "dislikedBy", iin));
        d.addProperty("participantCount", s.getAsJsonArray("participants").size());
        d.addProperty("questionCount", s.getAsJsonArray("questions").size());
        d.addProperty("commentCount", s.getAsJsonArray("comments").size());
        d.addProperty("actionType", has(s, "participants", iin) ? "FINISHED" : "PREVIEWED");
        for (String k : new String[]{"likedBy", "dislikedBy", "participants", "comments"}) d.remove(k);
        return d;
    }

    private static Object surveys(Req q, String status, boolean mine) {
        String iin = mine ? str(q.needUser(), "iin") : null;
        JsonArray rows = new JsonArray();
        for (JsonElement e : surveyData().getAsJsonArray("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (status != null && !status.equals(str(s, "status")) || mine && !has(s, "participants", iin)) continue;
            if (q.query.containsKey("category") && !q.query.get("category").equals(str(s, "category"))) continue;
            if (q.query.containsKey("govAgency") && !q.query.get("govAgency").equals(str(s, "govAgency"))) continue;
            rows.add(survey(q, s));
        }
        return obj("limit", 20, "page", 0, "pageCount", 1, "surveyCount", rows.size(), "surveys", rows);
    }

    private static Object like(Req q) {
        JsonObject s = findSurvey(q.arg(1));
        com.google.gson.JsonPrimitive iin = new com.google.gson.JsonPrimitive(str(q.needUser(), "iin"));
        if (!"PUBLISHED".equals(str(s, "status"))) throw new Fail(400, "survey closed");
        String mine = q.arg(2).equals("like") ? "likedBy" : "dislikedBy", other = mine.equals("likedBy") ? "dislikedBy" : "likedBy";
        s.getAsJsonArray(other).remove(iin);
        if (!s.getAsJsonArray(mine).remove(iin)) s.getAsJsonArray(mine).add(iin);
        return obj("likes", s.getAsJsonArray("likedBy").size(), "dislikes", s.getAsJsonArray("dislikedBy").size());
    }

    /** Counts the user as a participant of an open survey, once. */
    private static Object results(Req q) {
        JsonObject s = findSurvey(str(q.json(), "surveyId"));
        String iin = str(q.needUser(), "iin");
        if (!"PUBLISHED".equals(str(s, "status")) || has(s, "participants", iin)) throw new Fail(400, "already answered");
        s.getAsJsonArray("participants").add(iin);
        return "\"OK\"";
    }

    private static Object comments(Req q) {
        JsonArray c = findSurvey(q.arg(1)).getAsJsonArray("comments");
        return obj("commentCount", c.size(), "pageCount", 1, "limit", 20, "page", 0, "comments", c);
    }

    /** Body {iin, parentId (0 for a new thread), name: the text, status}. */
    private static Object addComment(Req q) {
        JsonObject u = q.needUser(), b = q.json(), s = findSurvey(q.arg(1));
        JsonArray to = s.getAsJsonArray("comments");
        if (!"0".equals(str(b, "parentId"))) {
            JsonObject parent = find(to, "id", str(b, "parentId"));
            if (parent == null) throw new Fail(404, "comment not found");
            to = parent.getAsJsonArray("comments");
        }
        int id = 1;
        for (JsonElement e : s.getAsJsonArray("comments")) id += 1 + e.getAsJsonObject().getAsJsonArray("comments").size();
        JsonObject c = obj("id", Integer.parseInt(q.arg(1)) * 1000 + id, "content", str(b, "name"), "iin", str(u, "iin"), "order", to.size(),
                "createdDate", System.currentTimeMillis(), "fullName", str(u, "lastname") + " " + str(u, "firstname"), "status", str(b, "status"), "comments", new JsonArray());
        to.add(c);
        return c;
    }

    // ---- Enbek job services: the list depends on the profile sent; each list is the user's records

    private static final String[][] ENBEK = {{"cv", "Моё резюме"}, {"notification", "Уведомления"}, {"proftest", "Профориентационный тест"}, {"subscribe", "Подписки на вакансии"}};

    private static Object enbekServices(Req q) {
        JsonObject b = q.json();
        if (!str(q.needUser(), "iin").equals(str(b, "iin"))) throw new Fail(400, "profile does not match the user");
        JsonArray elements = new JsonArray();
        String host = "http://" + q.header("Host");
        for (String[] e : ENBEK) elements.add(obj("title", e[1], "url", host + "/enbek/" + e[0], "method", "POST", "name", e[0]));
        return obj("services", obj("elements", elements));
    }

    private static Object enbekList(Req q) {
        JsonObject all = data("inbox_enbek").getAsJsonObject(), mine = all.getAsJsonObject(str(q.needUser(), "iin"));
        JsonObject list = mine == null || !mine.has(q.arg(1)) ? obj("rows", new JsonArray()) : mine.getAsJsonObject(q.arg(1)).deepCopy();
        String host = "http://" + q.header("Host");
        return Server.GSON.toJson(list).replace("\"/enbek/", "\"" + host + "/enbek/");
    }

    // ---- nearby place types: the map icon and the balloon of each, drawn in a colour of its own at the screen's density

    private static final Map<String, Integer> HALF_DPS = Map.of("mdpi", 2, "hdpi", 3, "xhdpi", 4, "xxhdpi", 6);

    static JsonObject placeType(String searchKey) {
        JsonObject t = find(data("inbox_nearby").getAsJsonObject().getAsJsonArray("placeTypes"), "searchKey", searchKey);
        if (t == null) throw new Fail(404, "place type not found");
        return t;
    }

    private static Object placeIconPath(Req q) {
        q.needUser();
        placeType(q.arg(1));
        return obj("iconPath", "http://" + q.header("Host") + "/geo/placetypeicon/image/" + q.arg(1) + "/" + q.arg(2) + (q.arg(3) == null ? "" : q.arg(3)) + ".png");
    }

    /** The icon a pin (a disc on a point), the balloon a square; 32 and 24 dp. */
    private static Object placeIcon(Req q) throws Exception {
        JsonObject t = placeType(q.arg(1));
        Integer halves = HALF_DPS.get(q.arg(2));
        if (halves == null) throw new Fail(404, "no such density");
        boolean balloon = q.arg(3) != null;
        int size = (balloon ? 24 : 32) * halves / 2;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(t.get("placeTypeId").getAsInt() * 0.618f % 1, 0.7f, 0.8f));
        if (balloon) g.fillRect(0, 0, size, size);
        else {
            g.fillOval(size / 6, 0, size * 2 / 3, size * 2 / 3);
            g.fillPolygon(new int[]{size / 3, size * 2 / 3, size / 2}, new int[]{size / 2, size / 2, size}, 3);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
    }

    // ---- e-storage: the user's documents; uploads take space, deletes free it

    static JsonObject store() { return data("inbox_storage").getAsJsonObject(); }

    static JsonArray docs(Req q) {
        String iin = str(q.needUser(), "iin");
        if (!store().has(iin)) store().add(iin, new JsonArray());
        return store().getAsJsonArray(iin);
    }

    private static JsonObject storage(Req q) {
        int used = 0;
        for (JsonElement d : docs(q)) used += d.getAsJsonObject().get("size").getAsInt();
        int max = store().get("maxBytes").getAsInt();
        return obj("used", used, "free", max - used, "maxDocumentSize", store().get("maxDocumentSize"));
    }

    private static JsonObject doc(Req q) {
        JsonObject d = null;
        for (JsonElement e : docs(q))
            if (e.getAsJsonObject().get("documentId").getAsString().equals(q.query.get("documentId")) && e.getAsJsonObject().get("version").getAsString().equals(q.query.get("version"))) d = e.getAsJsonObject();
        if (d == null) throw new Fail(404, "document not found");
        return d;
    }

    /** Page p (from 1) of 20, answered as page p-1 of maxPage pages; filters: attribute GENERATED or UPLOAD, start and end of the saving date, type. */
    private static Object documents(Req q) {
        JsonArray rows = new JsonArray();
        String a = q.query.get("attribute"), t = q.query.get("type");
        for (JsonElement e : docs(q)) {
            JsonObject d = e.getAsJsonObject();
            long saved = d.get("dateSaving").getAsLong();
            if ("GENERATED".equals(a) && !d.get("generated").getAsBoolean() || "UPLOAD".equals(a) && !d.get("uploadedByUser").getAsBoolean()) continue;
            if (q.query.containsKey("start") && saved < Long.parseLong(q.query.get("start")) || q.query.containsKey("end") && saved > Long.parseLong(q.query.get("end"))) continue;
            if (t != null && !t.equals(str(d, "type"))) continue;
            JsonObject r = d.deepCopy();
            r.add("nameDocumentType", find(store().getAsJsonArray("types"), "code", str(d, "type")).get("name"));
            r.addProperty("url", "http://" + q.header("Host") + "/store-docs/file/" + str(d, "documentId") + "/" + str(d, "version"));
            rows.add(r);
        }
        int page = Integer.parseInt(q.query.get("page")) - 1, size = 20;
        if (rows.size() == 0) return obj("responseInfo", obj("code", 101, "message", "no documents"));
        JsonArray pageRows = new JsonArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) pageRows.add(rows.get(i));
        return obj("myDocuments", obj("documentRecordList", pageRows, "total", rows.size(), "page", page, "maxPage", (rows.size() + size - 1) / size), "responseInfo", ok());
    }

    private static Object documentTypes(Req q) {
        q.needUser();
        JsonArray types = new JsonArray();
        for (JsonElement e : store().getAsJsonArray("types"))
            if (q.arg(1) == null || e.getAsJsonObject().get("uploadable").getAsBoolean()) types.add(e);
        return obj("documentTypeList", types, "responseInfo", ok());
    }

    private static Object preview(Req q) {
        JsonObject d = doc(q);
        return obj("path", "http://" + q.header("Host") + "/store-docs/file/" + str(d, "documentId") + "/" + str(d, "version"), "responseInfo", ok());
    }

    private static Object deleteDocument(Req q) {
        JsonObject d = doc(q);
        if (d.get("usedInService").getAsBoolean()) return obj("code", 102, "message", "the document is used in a service");
        docs(q).remove(d);
        return ok();
    }

    /** Body {documentType, documentName, content (base64)}; the file must fit the size limit and the free space. */
    private static Object upload(Req q) {
        JsonObject b = q.json(), type = find(store().getAsJsonArray("types"), "code", str(b, "documentType"));
        int size = Base64.getDecoder().decode(str(b, "content")).length;
        if (type == null || !type.get("uploadable").getAsBoolean()) return obj("code", 103, "message", "type not allowed");
        if (size > store().get("maxDocumentSize").getAsInt() || size > storage(q).get("free").getAsInt()) return obj("code", 104, "message", "no space");
        int id = 7000;
        for (JsonElement e : docs(q)) id = Math.max(id, e.getAsJsonObject().get("documentId").getAsInt());
        docs(q).add(obj("documentId", String.valueOf(id + 1), "documentName", str(b, "documentName"), "version", 1, "type", str(b, "documentType"),
                "dateSaving", System.currentTimeMillis(), "generated", false, "uploadedByUser", true, "usedInService", false, "size", size));
        return ok();
    }
}

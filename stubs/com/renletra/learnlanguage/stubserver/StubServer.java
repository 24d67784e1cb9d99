// Stands in for the servers the app talks to, on 127.0.0.1:
// - the app server (HttpHelper.getPerfixUrl()/getPerfixAdminUrl()): POST app/feedback/feedback,
//   POST app/checkCategoryAllFileIsExist (form body "params=<JSON>", replies Base64 URL-safe then
//   every byte XOR 13, as HttpHelper.decrypt reads them) and GET upload/wordimage/big/cat/en.jpg;
// - the account server behind service.UserHttpService: POST user/register, user/token,
//   user/changePassword, user/resetPassword, user/syncFileData, replying {code, msg, data} with the
//   LanResultCode codes; accounts and synced records live in memory;
// - the translation server behind service.TranslateService: GET translate?text=..&target=..,
//   looked up in the bundled words_encrypt and sentences_encrypt.
// Word images exist for every bundled word and are one generated solid-colour JPEG.
package com.renletra.learnlanguage.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    public static final String[] LANGUAGES = {"en", "es", "fr", "de", "jp", "ch", "it", "kr", "pt", "ru",
            "ar", "th", "vi", "nl", "tr", "pl", "ind"};

    private final File assetsDir;
    private final Gson gson = new Gson();
    private HttpServer server;

    private List<Map<String, String>> words = new ArrayList<>();
    private List<Map<String, String>> sentences = new ArrayList<>();
    /** "big/category/en", lower case, for every word image served. */
    private final Set<String> images = new HashSet<>();
    private byte[] placeholderJpeg;

    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> sentMails = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> records = new HashMap<>();

    private static class Account {
        int userId;
        String account;
        String password;
    }

    /** Ephemeral port, data from src/main/assets (relative to the working directory). */
    public StubServer() {
        this.assetsDir = new File("src/main/assets");
    }

    /**
     * Starts a server and points the app at it through the system properties learnlanguage.appServer,
     * learnlanguage.adminServer, learnlanguage.userServer and learnlanguage.translateServer.
     */
    public static StubServer startForApp() throws IOException {
        StubServer stub = new StubServer();
        stub.start();
        System.setProperty("learnlanguage.appServer", stub.getBaseUrl() + "app/");
        System.setProperty("learnlanguage.adminServer", stub.getBaseUrl());
        System.setProperty("learnlanguage.userServer", stub.getBaseUrl());
        System.setProperty("learnlanguage.translateServer", stub.getBaseUrl());
        return stub;
    }

    public void start() throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:port/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The params JSON of each feedback received. */
    public List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** The mails a password reset sent, each holding the new password. */
    public List<String> getSentMails() {
        return new ArrayList<>(sentMails);
    }

    private void loadData() throws IOException {
        words = readList("words_encrypt");
        sentences = readList("sentences_encrypt");
        Map<String, String> bigByCategory = new HashMap<>();
        for (Map<String, String> category : readList("categories_encrypt")) {
            bigByCategory.put(category.get("categoryName").toLowerCase(), category.get("bigCategoryName"));
        }
        for (Map<String, String> word : words) {
            String big = bigByCategory.get(word.get("category").toLowerCase());
            if (big != null) {
                images.add((big + "/" + word.get("category") + "/" + word.get("en")).toLowerCase());
            }
        }

        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0xB0C4DE);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        placeholderJpeg = out.toByteArray();
    }

    private List<Map<String, String>> readList(String name) throws IOException {
        File file = new File(assetsDir, name);
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return gson.fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        if (path.equals("/app/feedback/feedback")) {
            feedback.add(appParams(body));
            sendApp(exchange, 1, "success");
        } else if (path.equals("/app/checkCategoryAllFileIsExist")) {
            checkCategoryAllFileIsExist(exchange, gson.fromJson(appParams(body), JsonObject.class));
        } else if (path.startsWith("/upload/wordimage/") && path.endsWith(".jpg")) {
            String key = path.substring("/upload/wordimage/".length(), path.length() - ".jpg".length());
            if (images.contains(key.toLowerCase())) {
                send(exchange, 200, "image/jpeg", placeholderJpeg);
            } else {
                send(exchange, 404, "text/plain", "no such image");
            }
        } else if (path.startsWith("/user/")) {
            user(exchange, path.substring("/user/".length()), parseForm(body));
        } else if (path.equals("/translate")) {
            translate(exchange, parseForm(exchange.getRequestURI().getRawQuery()));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    // ---- app server ----

    /** The app sends "params=" followed by the JSON as it is, not URL-encoded. */
    private static String appParams(String body) {
        return body.startsWith("params=") ? body.substring("params=".length()) : body;
    }

    private void checkCategoryAllFileIsExist(HttpExchange exchange, JsonObject params) throws IOException {
        String prefix = params.get("bigCategoryName").getAsString() + "/" + params.get("categoryName").getAsString() + "/";
        List<String> missing = new ArrayList<>();
        for (String en : params.get("en").getAsString().split(",")) {
            if (!images.contains((prefix + en).toLowerCase())) {
                missing.add(en);
            }
        }
        if (missing.isEmpty()) {
            sendApp(exchange, 1, "success");
        } else {
            sendApp(exchange, 0, "missing: " + missing);
        }
    }

    /** {"retCode","retMsg"} as Base64 (URL-safe, padded, one line) with every byte XOR 13. */
    private void sendApp(HttpExchange exchange, int retCode, String retMsg) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", retCode);
        reply.addProperty("retMsg", retMsg);
        byte[] bytes = Base64.getUrlEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 13;
        }
        send(exchange, 200, "text/plain", bytes);
    }

    // ---- account server ----

    private void user(HttpExchange exchange, String action, Map<String, String> form) throws IOException {
        if (action.equals("register")) {
            String name = form.get("account");
            if (accounts.containsKey(name)) {
                sendUser(exchange, 405, "account taken", null);
            } else if (form.get("password") == null || form.get("password").length() < 6) {
                sendUser(exchange, 406, "password too short", null);
            } else {
                Account account = new Account();
                account.userId = accounts.size() + 1;
                account.account = name;
                account.password = form.get("password");
                accounts.put(name, account);
                sendUser(exchange, 200, "ok", authInfo(account));
            }
        } else if (action.equals("token")) {
            Account account = accounts.get(form.get("account"));
            if (account == null || !account.password.equals(form.get("password"))) {
                sendUser(exchange, 401, "wrong account or password", null);
            } else {
                sendUser(exchange, 200, "ok", authInfo(account));
            }
        } else if (action.equals("resetPassword")) {
            Account account = accounts.get(form.get("account"));
            if (account == null) {
                sendUser(exchange, 408, "no such account", null);
            } else {
                account.password = UUID.randomUUID().toString().substring(0, 8);
                sentMails.add("To: " + account.account + "\nYour new password: " + account.password);
                sendUser(exchange, 200, "ok", null);
            }
        } else if (action.equals("changePassword")) {
            Account account = accounts.get(tokens.get(form.get("accessToken")));
            if (account == null) {
                sendUser(exchange, 401, "not logged in", null);
            } else if (!account.password.equals(form.get("oldPassword"))) {
                sendUser(exchange, 407, "wrong old password", null);
            } else if (form.get("newPassword") == null || form.get("newPassword").length() < 6) {
                sendUser(exchange, 406, "password too short", null);
            } else {
                account.password = form.get("newPassword");
                sendUser(exchange, 200, "ok", null);
            }
        } else if (action.equals("syncFileData")) {
            Account account = accounts.get(tokens.get(form.get("accessToken")));
            if (account == null) {
                sendUser(exchange, 401, "not logged in", null);
            } else {
                sync(exchange, account, gson.fromJson(form.get("learnRecord"), JsonObject.class));
            }
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private JsonObject authInfo(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.account);
        JsonObject info = new JsonObject();
        info.addProperty("account", account.account);
        info.addProperty("userName", account.account);
        info.addProperty("accessToken", token);
        info.addProperty("refreshToken", UUID.randomUUID().toString());
        info.addProperty("expiresIn", 30L * 24 * 3600);
        return info;
    }

    /**
     * No stored record: store the upload (412), or 410 when it holds nothing. Older app version than
     * the stored record: 411. Otherwise the copy whose learning is newer wins: a newer upload is stored
     * (412), a newer stored copy (or an upload without records) goes down (409), equal learning is 410.
     * The app keeps no record after an upload, so the upload's lastUpdateTime can't tell a stale device.
     */
    private void sync(HttpExchange exchange, Account account, JsonObject upload) throws IOException {
        JsonObject stored = records.get(account.account);
        String fileData = string(upload, "fileData");
        if (stored == null) {
            if (fileData == null || fileData.isEmpty()) {
                sendUser(exchange, 410, "nothing to sync", null);
            } else {
                store(account, upload);
                sendUser(exchange, 412, "uploaded", null);
            }
        } else if (upload.get("versionCode").getAsInt() < stored.get("versionCode").getAsInt()) {
            sendUser(exchange, 411, "app too old", null);
        } else {
            long uploaded = latestLearning(fileData);
            long kept = latestLearning(string(stored, "fileData"));
            if (uploaded > kept) {
                store(account, upload);
                sendUser(exchange, 412, "uploaded", null);
            } else if (kept > uploaded || fileData == null || fileData.isEmpty()) {
                sendUser(exchange, 409, "download", stored);
            } else {
                sendUser(exchange, 410, "up to date", null);
            }
        }
    }

    /** The latest reviewTime, favoriteTime or learnDate in the lists of a record's fileData; 0 for none. */
    private long latestLearning(String fileData) {
        long latest = 0;
        JsonObject data = fileData == null || fileData.isEmpty() ? new JsonObject() : gson.fromJson(fileData, JsonObject.class);
        String[][] timeOfList = {{"reviewList", "reviewTime"}, {"favoriteList", "favoriteTime"}, {"historyList", "learnDate"}};
        for (String[] listAndTime : timeOfList) {
            if (data.has(listAndTime[0]) && data.get(listAndTime[0]).isJsonArray()) {
                for (JsonElement item : data.getAsJsonArray(listAndTime[0])) {
                    JsonObject entry = item.getAsJsonObject();
                    if (entry.has(listAndTime[1]) && !entry.get(listAndTime[1]).isJsonNull()) {
                        latest = Math.max(latest, entry.get(listAndTime[1]).getAsLong());
                    }
                }
            }
        }
        return latest;
    }

    /**
     * The record goes back without the client's row id: the app saves a downloaded record with
     * saveOrUpdate, which only updates (and so drops) a record whose id has no local row.
     */
    private void store(Account account, JsonObject upload) {
        upload.remove("id");
        upload.addProperty("userId", account.userId);
        upload.addProperty("lastUpdateTime", Instant.now().toString());
        records.put(account.account, upload);
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private void sendUser(HttpExchange exchange, int code, String msg, JsonObject data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    // ---- translation server ----

    /**
     * target is a locale language ("ja", "zh", "ko", "hi", ...) or a data code. The text is looked up
     * without the punctuation and symbols around it ("¡Hola" as "Hola").
     */
    private void translate(HttpExchange exchange, Map<String, String> query) throws IOException {
        String text = query.get("text") == null ? "" : query.get("text").replaceAll("^[\\p{P}\\p{S}\\s]+|[\\p{P}\\p{S}\\s]+$", "");
        String target = query.get("target");
        String code = target;
        if ("ja".equals(target)) {
            code = "jp";
        } else if ("zh".equals(target)) {
            code = "ch";
        } else if ("ko".equals(target)) {
            code = "kr";
        } else if ("hi".equals(target)) {
            code = "ind";
        }
        List<Map<String, String>> entries = new ArrayList<>(words);
        entries.addAll(sentences);
        for (Map<String, String> entry : entries) {
            for (String language : LANGUAGES) {
                String value = entry.get(language);
                if (value != null && value.trim().equalsIgnoreCase(text) && entry.get(code) != null) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("originalText", query.get("text"));
                    reply.addProperty("sourceLanguage", language);
                    reply.addProperty("targetLanguage", target);
                    reply.addProperty("translatedText", entry.get(code));
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString());
                    return;
                }
            }
        }
        send(exchange, 404, "application/json; charset=utf-8", "{\"error\":\"no translation\"}");
    }

    // ---- plumbing ----

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

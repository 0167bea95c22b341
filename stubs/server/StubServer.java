/*
 * Stand-in for the Go2Global server, for the tests and the example only: a JDK HTTP server on
 * 127.0.0.1 that computes its answers from the files under stubs/server/data (one numbered file per
 * version of each language, source.json for the source texts, settings.json for the app key and
 * the init switches) and from what it receives, which it keeps for the caller to read.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sksamuel.diffpatch.DiffMatchPatch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** settings.json: appKey, enableScreenshot, samplingConfig; a caller may change it. */
    public final JsonObject settings;
    /** Bodies received by feedback/add, expUpload and addScStringRl. */
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    public final List<JsonObject> exposures = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pageCodeMappings = new CopyOnWriteArrayList<>();
    /** Uploaded images by URL. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private final File data;
    private final HttpServer server;

    public StubServer(File data) throws IOException {
        this.data = data;
        settings = JsonParser.parseString(read(new File(data, "settings.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, for API.HOST_URL_CN */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                download(ex, path.substring("/files/".length()));
                return;
            }
            if (!settings.get("appKey").getAsString().equals(ex.getRequestHeaders().getFirst("appKey"))) {
                answer(ex, 401, "invalid app key", null);
            } else if (path.endsWith("/uploadImg")) {
                upload(ex);
            } else {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                String lang = ex.getRequestHeaders().getFirst("targetLan");
                if (path.endsWith("/sdk/init")) {
                    init(ex, lang, body.get("fileVersion").getAsString());
                } else if (path.endsWith("/string/findByCode")) {
                    JsonObject text = new JsonObject();
                    String source = lookup(new File(data, "source.json"), body.get("code").getAsString());
                    if (source != null) {
                        text.addProperty("stringContent", source);
                    }
                    answer(ex, 200, "ok", text);
                } else if (path.endsWith("/feedback/add")) {
                    feedback.add(body);
                    answer(ex, 200, "ok", null);
                } else if (path.endsWith("/exposure/expUpload")) {
                    exposures.add(body);
                    answer(ex, 200, "ok", null);
                } else if (path.endsWith("/sc/rl/addScStringRl")) {
                    if (body.has("imageUrl") && uploads.containsKey(body.get("imageUrl").getAsString())) {
                        pageCodeMappings.add(body);
                        answer(ex, 200, "ok", null);
                    } else {
                        answer(ex, 400, "image not uploaded", null);
                    }
                } else {
                    answer(ex, 404, "no such endpoint " + path, null);
                }
            }
        } catch (Exception e) {
            answer(ex, 500, String.valueOf(e), null);
        }
    }

    /**
     * Same version: nothing to load; a known older one: a patch; otherwise the whole newest file.
     */
    private void init(HttpExchange ex, String lang, String clientVersion) throws IOException {
        int newest = 0;
        while (new File(data, lang + "/" + (newest + 1) + ".json").exists()) {
            newest++;
        }
        if (newest == 0) {
            answer(ex, 404, "no translations for " + lang, null);
            return;
        }
        String base = "http://" + address() + "/files/" + lang + "/";
        JsonObject result = new JsonObject();
        result.addProperty("currentVersion", String.valueOf(newest));
        result.addProperty("enableScreenshot", settings.get("enableScreenshot").getAsBoolean());
        result.add("samplingConfig", settings.get("samplingConfig"));
        boolean known = clientVersion.matches("[1-9][0-9]*") && Integer.parseInt(clientVersion) < newest;
        result.addProperty("isIncrement", known);
        if (known) {
            result.addProperty("filePath", base + clientVersion + "-" + newest + ".patch");
        } else if (!String.valueOf(newest).equals(clientVersion)) {
            result.addProperty("filePath", base + newest + ".json");
        }
        answer(ex, 200, "ok", result);
    }

    /** lang/N.json: the file; lang/A-B.patch: the patch list from A to B. */
    private void download(HttpExchange ex, String name) throws IOException {
        Matcher patch = Pattern.compile("(\\w+)/(\\d+)-(\\d+)\\.patch").matcher(name);
        String text;
        if (patch.matches()) {
            String from = read(new File(data, patch.group(1) + "/" + patch.group(2) + ".json"));
            String to = read(new File(data, patch.group(1) + "/" + patch.group(3) + ".json"));
            text = new Gson().toJson(new DiffMatchPatch().patch_make(from, to));
        } else if (name.matches("\\w+/\\d+\\.json")) {
            text = read(new File(data, name));
        } else {
            send(ex, 404, "not found");
            return;
        }
        send(ex, 200, text);
    }

    /** Keeps the multipart form's file and answers its URL and size. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        String form = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(form);
        int start = form.indexOf("\r\n\r\n") + 4;
        int end = form.lastIndexOf("\r\n--" + boundary);
        if (!name.find() || start < 4 || end < start) {
            answer(ex, 400, "no file in the form", null);
            return;
        }
        byte[] file = java.util.Arrays.copyOfRange(body, start, end);
        String url = "http://" + address() + "/images/" + name.group(1);
        uploads.put(url, file);
        JsonObject result = new JsonObject();
        result.addProperty("fileUrl", url);
        result.addProperty("fileSize", file.length);
        answer(ex, 200, "ok", result);
    }

    private static String lookup(File file, String code) throws IOException {
        for (JsonElement element : JsonParser.parseString(read(file)).getAsJsonArray()) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject().get("value").getAsString();
            }
        }
        return null;
    }

    private static void answer(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        send(ex, 200, answer.toString());
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

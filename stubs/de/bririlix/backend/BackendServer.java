package de.bririlix.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's back end: a small HTTP server on this machine that answers the app's
 * requests from the data files in stubs/data (the channel list, and a weekly schedule from which it
 * computes a channel's EPG for the requested day); it keeps the recommendation events it is sent, by
 * device, and gives them back.
 */
public final class BackendServer {

    /** The TV day runs from 05:00 to 05:00 of the next calendar day. */
    private static final LocalTime DAY_CHANGE = LocalTime.of(5, 0);

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, JsonArray> events = new ConcurrentHashMap<>();

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port (0 for any free one), with the data files of the folder.
     */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    /**
     * Runs the server until the process ends: java de.bririlix.backend.BackendServer [port [data folder]]
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("back end at " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonElement answer = null;
        try {
            if (path.length == 1 && path[0].equals("channels")) {
                answer = read("channels.json");
            } else if (path.length == 2 && path[0].equals("events")) {
                answer = events.computeIfAbsent(path[1], device -> new JsonArray());
                if (exchange.getRequestMethod().equals("POST")) {
                    JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    ((JsonArray) answer).addAll(request.getAsJsonArray("events"));
                }
            } else if (path.length == 3 && path[0].equals("epg")) {
                answer = epg(path[1], LocalDate.parse(path[2]));
            }
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, file).toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * The channel's broadcasts of the TV day: the schedule's slots of that weekday, each running until
     * the next one, the last until the day change.
     */
    private JsonElement epg(String channelId, LocalDate day) throws IOException {
        JsonObject channel = null;
        for (JsonElement element : read("channels.json").getAsJsonArray()) {
            JsonObject candidate = element.getAsJsonObject();
            if (candidate.has("channelId") && candidate.get("channelId").getAsString().equals(channelId)) {
                channel = candidate;
            }
        }
        JsonElement slots = read("schedule.json").getAsJsonObject().get(channelId);
        if (channel == null || slots == null) {
            return null;
        }
        List<JsonObject> today = new ArrayList<>();
        for (JsonElement element : slots.getAsJsonArray()) {
            JsonObject slot = element.getAsJsonObject();
            if (!slot.has("days") || slot.getAsJsonArray("days").contains(
                    new JsonPrimitive(day.getDayOfWeek().getValue()))) {
                today.add(slot);
            }
        }
        JsonArray broadcasts = new JsonArray();
        for (int i = 0; i < today.size(); i++) {
            JsonObject slot = today.get(i);
            long start = seconds(day, slot.get("time").getAsString());
            long end = i + 1 < today.size() ? seconds(day, today.get(i + 1).get("time").getAsString())
                    : seconds(day, DAY_CHANGE.toString()) + 24 * 3600;
            JsonObject broadcast = new JsonObject();
            broadcast.addProperty("id", day.toEpochDay() * 100000 + Math.abs(channelId.hashCode() % 1000) * 100 + i);
            broadcast.addProperty("assetId", channelId + "-" + day + "-" + i);
            broadcast.addProperty("title", slot.get("title").getAsString());
            broadcast.add("genre", slot.get("genre"));
            broadcast.addProperty("timestart", start);
            broadcast.addProperty("timeend", end);
            broadcast.addProperty("isTipOfTheDay", slot.has("tip") && slot.get("tip").getAsBoolean());
            broadcasts.add(broadcast);
        }
        JsonObject epg = new JsonObject();
        epg.addProperty("channelId", channelId);
        epg.add("name", channel.get("name"));
        epg.add("broadcasts", broadcasts);
        return epg;
    }

    /**
     * The epoch seconds of the time on the TV day; times before the day change fall on the next
     * calendar day.
     */
    private static long seconds(LocalDate day, String time) {
        LocalTime localTime = LocalTime.parse(time);
        LocalDate date = localTime.isBefore(DAY_CHANGE) ? day.plusDays(1) : day;
        return date.atTime(localTime).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}

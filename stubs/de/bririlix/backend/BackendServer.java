package de.bririlix.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's back end: a small HTTP server on this machine that answers the app's
 * requests from the data files in stubs/data (the app's config, the channel list, and a weekly schedule from which it
 * computes a channel's EPG for the requested day, a broadcast, and the week's broadcasts a search
 * names; the cinema's films by listing, and one by its id; the legal pages); it keeps the
 * recommendation events it is sent, by device, and gives them back; and it is the client service of the users in users.json: login,
 * forgot password and the changes of a user's data, checking what it is sent. A media file
 * /media/<name>.wav is ten seconds of a tone of its name, and an image /images/<name>.png a picture in a colour of
 * its name, both made on request.
 */
public final class BackendServer {

    /** The TV day runs from 05:00 to 05:00 of the next calendar day. */
    private static final LocalTime DAY_CHANGE = LocalTime.of(5, 0);

    private final HttpServer server;
    private final File dataDir;
    private final Map<String, JsonArray> events = new ConcurrentHashMap<>();
    private final JsonArray users;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        users = read("users.json").getAsJsonArray();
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
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonElement answer = null;
        try {
            if (path[0].equals("user")) {
                clientService(exchange, String.join("/", path));
                return;
            } else if (path.length == 2 && path[0].equals("media") && path[1].endsWith(".wav")) {
                sendFile(exchange, "audio/wav", tone(path[1].substring(0, path[1].length() - 4)));
                return;
            } else if (path.length == 2 && path[0].equals("images") && path[1].endsWith(".png")) {
                sendFile(exchange, "image/png", picture(path[1].substring(0, path[1].length() - 4)));
                return;
            } else if (path.length == 1 && (path[0].equals("channels") || path[0].equals("config"))) {
                answer = read(path[0] + ".json");
            } else if (path.length == 2 && path[0].equals("events")) {
                answer = events.computeIfAbsent(path[1], device -> new JsonArray());
                if (exchange.getRequestMethod().equals("POST")) {
                    JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    ((JsonArray) answer).addAll(request.getAsJsonArray("events"));
                }
            } else if (path.length == 3 && path[0].equals("epg")) {
                answer = epg(path[1], LocalDate.parse(path[2]), base);
            } else if (path.length == 2 && path[0].equals("broadcast") && path[1].startsWith("cinema-")) {
                answer = film(read("cinema.json").getAsJsonArray(), Integer.parseInt(path[1].substring(7)), base);
            } else if (path.length == 2 && path[0].equals("broadcast")) {
                String assetId = path[1];
                int index = assetId.lastIndexOf('-');
                answer = broadcasts(assetId.substring(0, index - 11), LocalDate.parse(assetId.substring(index - 10, index)), base)
                        .get(Integer.parseInt(assetId.substring(index + 1)));
            } else if (path.length == 1 && path[0].equals("search")) {
                answer = search(exchange.getRequestURI().getRawQuery(), base);
            } else if (path.length == 2 && path[0].equals("cinema")) {
                answer = cinema(path[1], base);
            } else if (path.length == 2 && path[0].equals("legal") && new File(dataDir, "legal/" + path[1] + ".html").isFile()) {
                sendFile(exchange, "text/html; charset=utf-8", Files.readAllBytes(new File(dataDir, "legal/" + path[1] + ".html").toPath()));
                return;
            }
        } catch (RuntimeException | IOException e) {
            // what the data does not hold is not there
            answer = null;
        }
        send(exchange, answer == null ? 404 : 200, answer);
    }

    private static void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendFile(HttpExchange exchange, String type, byte[] file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    /**
     * A 320x180 PNG in a colour of the name.
     */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.6f));
        graphics.fillRect(0, 0, 320, 180);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The client service: an error is answered with its code, its text and, by field, what is wrong.
     */
    private void clientService(HttpExchange exchange, String path) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String mail = request.has("email") ? request.get("email").getAsString() : "";
        if (path.equals("user/login")) {
            JsonObject user = userByMail(mail);
            if (user == null || !user.get("password").getAsString().equals(request.get("password").getAsString())) {
                send(exchange, 401, error(401, "E-Mail-Adresse oder Passwort falsch.", null, null));
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            exchange.getResponseHeaders().set("X-Session", token);
            send(exchange, 200, withoutPassword(user));
            return;
        }
        if (path.equals("user/password/forgot")) {
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+")) {
                send(exchange, 400, error(400, "Ungültige Eingabe", "email", "Bitte gib eine gültige E-Mail-Adresse an."));
            } else if (userByMail(mail) == null) {
                send(exchange, 404, error(404, "Zu dieser E-Mail-Adresse gibt es kein Konto.", null, null));
            } else {
                send(exchange, 200, error(200, null, null, null));
            }
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("X-Session");
        JsonObject user = token == null ? null : sessions.get(token);
        if (user == null) {
            send(exchange, 401, error(401, "Bitte melde dich an.", null, null));
            return;
        }
        JsonObject error = null;
        if (path.equals("user")) {
            if (!request.has("name") || request.get("name").getAsString().trim().isEmpty()) {
                error = error(400, "Ungültige Eingabe", "name", "Bitte gib deinen Namen an.");
            } else if (request.has("birthday")
                    && request.getAsJsonObject("birthday").get("time").getAsLong() > System.currentTimeMillis()) {
                error = error(400, "Ungültige Eingabe", "birthday", "Der Geburtstag liegt in der Zukunft.");
            } else {
                user.add("name", request.get("name"));
                user.add("gender", request.get("gender"));
                user.add("birthday", request.get("birthday"));
            }
        } else if (path.equals("user/email")) {
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+")) {
                error = error(400, "Ungültige Eingabe", "email", "Bitte gib eine gültige E-Mail-Adresse an.");
            } else if (userByMail(mail) != null && userByMail(mail) != user) {
                error = error(400, "Ungültige Eingabe", "email", "Diese E-Mail-Adresse wird schon verwendet.");
            } else {
                user.addProperty("email", mail);
            }
        } else if (path.equals("user/password")) {
            if (!user.get("password").getAsString().equals(request.get("oldPassword").getAsString())) {
                error = error(400, "Ungültige Eingabe", "oldPassword", "Das alte Passwort ist falsch.");
            } else if (request.get("newPassword").getAsString().length() < 6) {
                error = error(400, "Ungültige Eingabe", "newPassword", "Das Passwort braucht mindestens 6 Zeichen.");
            } else {
                user.add("password", request.get("newPassword"));
            }
        } else {
            error = error(404, "Unbekannte Anfrage", null, null);
        }
        if (error != null) {
            send(exchange, error.get("code").getAsInt(), error);
        } else {
            send(exchange, 200, withoutPassword(user));
        }
    }

    /**
     * Ten seconds of a tone of the name (220 to 730 Hz) as 8 kHz 16-bit mono PCM in a WAV file.
     */
    private static byte[] tone(String name) {
        int pitch = 220 + 2 * (name.hashCode() & 0xff);
        int rate = 8000;
        int samples = 10 * rate;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * pitch * i / rate)));
        }
        return wav.array();
    }

    private JsonObject userByMail(String mail) {
        for (JsonElement user : users) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(mail)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject error(int code, String text, String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", text);
        if (field != null) {
            JsonObject validations = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(message);
            validations.add(field, messages);
            error.add("validations", validations);
        }
        return error;
    }

    private JsonElement read(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, file).toPath()),
                StandardCharsets.UTF_8));
    }

    /**
     * The broadcasts of the coming week whose title holds the text q, of the day "day" days from today
     * if given.
     */
    private JsonElement search(String query, String base) throws IOException {
        String text = "";
        int day = -1;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
            if (pair[0].equals("q")) {
                text = value.toLowerCase();
            } else if (pair[0].equals("day")) {
                day = Integer.parseInt(value);
            }
        }
        JsonArray found = new JsonArray();
        for (int offset = 0; offset < 7; offset++) {
            if (day >= 0 && day != offset) {
                continue;
            }
            for (String channelId : read("schedule.json").getAsJsonObject().keySet()) {
                for (JsonElement broadcast : broadcasts(channelId, LocalDate.now().plusDays(offset), base)) {
                    if (broadcast.getAsJsonObject().get("title").getAsString().toLowerCase().contains(text)) {
                        found.add(broadcast);
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("tvs", found);
        return result;
    }

    /**
     * The films of the listing: "start" those out in the last week, "preview" those still to come,
     * "top-10" the ten best ranked of those out.
     */
    private JsonElement cinema(String type, String base) throws IOException {
        List<JsonObject> films = new ArrayList<>();
        JsonArray all = read("cinema.json").getAsJsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject film = all.get(i).getAsJsonObject();
            int offset = film.get("startOffsetDays").getAsInt();
            if (type.equals("start") ? offset <= 0 && offset > -7 : type.equals("preview") ? offset > 0
                    : type.equals("top-10") && offset <= 0) {
                films.add(film(all, i, base));
            }
        }
        if (type.equals("top-10")) {
            films.sort((a, b) -> a.get("rank").getAsInt() - b.get("rank").getAsInt());
        }
        JsonArray movies = new JsonArray();
        for (JsonObject film : films.subList(0, Math.min(10, films.size()))) {
            movies.add(film);
        }
        JsonObject data = new JsonObject();
        data.add("movies", movies);
        JsonObject container = new JsonObject();
        container.add("data", data);
        return container;
    }

    /**
     * The film i of cinema.json as the back end serves it: its id, its start date, images and trailer.
     */
    private static JsonObject film(JsonArray all, int i, String base) {
        JsonObject movie = all.get(i).getAsJsonObject().deepCopy();
        LocalDate start = LocalDate.now().plusDays(movie.get("startOffsetDays").getAsInt());
        movie.addProperty("id", 900000 + i);
        movie.addProperty("assetId", "cinema-" + i);
        movie.addProperty("broadcasterName", "Kino");
        JsonObject startDate = new JsonObject();
        startDate.addProperty("dateString", String.format("%02d.%02d.%d", start.getDayOfMonth(),
                start.getMonthValue(), start.getYear()));
        startDate.addProperty("millis", start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        movie.add("starttime", startDate);
        media(movie, base, 2, true);
        return movie;
    }

    /**
     * Gives the broadcast its images and its trailer, as the back end serves them.
     */
    private static void media(JsonObject broadcast, String base, int images, boolean trailer) {
        String assetId = broadcast.get("assetId").getAsString();
        JsonArray pictures = new JsonArray();
        for (int i = 1; i <= images; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("size4", base + "images/" + assetId + "-" + i + ".png");
            pictures.add(picture);
        }
        broadcast.add("images", pictures);
        if (trailer) {
            JsonObject video = new JsonObject();
            video.addProperty("width", 640);
            video.addProperty("url", base + "media/" + assetId + ".wav");
            JsonArray files = new JsonArray();
            files.add(video);
            JsonObject videos = new JsonObject();
            videos.addProperty("blockAds", 0);
            videos.add("video", files);
            JsonArray list = new JsonArray();
            list.add(videos);
            broadcast.add("videos", list);
        }
    }

    /**
     * The channel's broadcasts of the TV day, each naming its channel, as single broadcasts do.
     */
    private JsonArray broadcasts(String channelId, LocalDate day, String base) throws IOException {
        JsonObject epg = epg(channelId, day, base).getAsJsonObject();
        JsonArray broadcasts = epg.getAsJsonArray("broadcasts");
        for (JsonElement broadcast : broadcasts) {
            broadcast.getAsJsonObject().addProperty("broadcasterId", channelId);
            broadcast.getAsJsonObject().add("broadcasterName", epg.get("name"));
        }
        return broadcasts;
    }

    /**
     * The channel's broadcasts of the TV day: the schedule's slots of that weekday, each running until
     * the next one, the last until the day change.
     */
    private JsonElement epg(String channelId, LocalDate day, String base) throws IOException {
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
            broadcast.add("text", slot.get("text"));
            media(broadcast, base, slot.has("images") ? slot.get("images").getAsInt() : 0,
                    slot.has("trailer") && slot.get("trailer").getAsBoolean());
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

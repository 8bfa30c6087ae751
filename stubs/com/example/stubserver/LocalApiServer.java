// Stand-in for two outside web services, served on this machine at 127.0.0.1 on a free port:
// GeoNames' place search (GET /searchJSON?q=&maxRows=&username=) and OpenWeatherMap's current
// weather (GET /data/2.5/weather?lat=&lon=&units=&lang=&appid=). Both answer from places.json
// beside this class, whose readings are metric (°C, m/s).
package com.example.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LocalApiServer {
    private record Reply(int status, JsonObject body) {
    }

    private final JsonArray places;
    private HttpServer server;

    public LocalApiServer() {
        try (Reader in = new InputStreamReader(
                getClass().getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
            places = JsonParser.parseReader(in).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts serving and returns the base URL, "http://127.0.0.1:PORT/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/searchJSON":
                    reply = search(query);
                    break;
                case "/data/2.5/weather":
                    reply = weather(query);
                    break;
                default:
                    reply = new Reply(404, message("cod", 404, "Not found"));
            }
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, message("cod", 400, "Bad request: " + e.getMessage()));
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Places whose name contains q, ignoring case; at most maxRows of them, all counted. */
    private Reply search(Map<String, String> query) {
        if (query.getOrDefault("username", "").isBlank()) {
            JsonObject body = new JsonObject();
            body.add("status", message("value", 10, "A username is required"));
            return new Reply(401, body);
        }
        String word = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        int maxRows = Integer.parseInt(query.getOrDefault("maxRows", "100"));
        JsonArray found = new JsonArray();
        int total = 0;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            String name = place.get("name").getAsString();
            // Only a case-blind substring of the name matches here, unlike GeoNames' q, which also
            // searches other attributes such as country names.
            if (!name.toLowerCase(Locale.ROOT).contains(word)) {
                continue;
            }
            if (total++ < maxRows) {
                JsonObject geoname = new JsonObject();
                geoname.addProperty("name", name);
                geoname.addProperty("toponymName", name);
                geoname.addProperty("adminName1", place.get("admin").getAsString());
                geoname.addProperty("countryCode", place.get("cc").getAsString());
                geoname.addProperty("countryName", place.get("country").getAsString());
                geoname.addProperty("lat", place.get("lat").getAsString());
                geoname.addProperty("lng", place.get("lng").getAsString());
                found.add(geoname);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalResultsCount", total);
        body.add("geonames", found);
        return new Reply(200, body);
    }

    /** The readings of the place nearest to lat/lon, in the units asked for (standard: kelvin). */
    private Reply weather(Map<String, String> query) {
        if (query.getOrDefault("appid", "").isBlank()) {
            return new Reply(401, message("cod", 401, "Invalid API key"));
        }
        double lat = Double.parseDouble(query.getOrDefault("lat", "x"));
        double lon = Double.parseDouble(query.getOrDefault("lon", "x"));
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return new Reply(400, message("cod", 400, "wrong latitude or longitude"));
        }
        // Any in-range coordinate gets the readings of the nearest listed place, unlike
        // OpenWeatherMap, which reports the weather at the point asked for.
        JsonObject place = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject candidate = element.getAsJsonObject();
            double d = haversine(lat, lon,
                    candidate.get("lat").getAsDouble(), candidate.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                place = candidate;
            }
        }
        String units = query.getOrDefault("units", "standard");
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", place.get("lng").getAsDouble());
        coord.addProperty("lat", place.get("lat").getAsDouble());
        JsonObject condition = new JsonObject();
        for (String key : new String[] {"main", "description", "icon"}) {
            condition.add(key, place.get(key));
        }
        JsonArray weather = new JsonArray();
        weather.add(condition);
        JsonObject main = new JsonObject();
        for (String key : new String[] {"temp", "temp_min", "temp_max"}) {
            main.addProperty(key, temperature(place.get(key).getAsDouble(), units));
        }
        main.add("pressure", place.get("pressure"));
        main.add("humidity", place.get("humidity"));
        JsonObject wind = new JsonObject();
        double speed = place.get("wind").getAsDouble();
        wind.addProperty("speed", round("imperial".equals(units) ? speed * 2.23694 : speed));
        JsonObject body = new JsonObject();
        body.add("coord", coord);
        body.add("weather", weather);
        body.add("main", main);
        body.add("wind", wind);
        // dt comes fixed from places.json, so every answer carries the same reading time, whereas
        // the real service gives the time of its latest reading.
        body.add("dt", place.get("dt"));
        body.add("name", place.get("name"));
        body.addProperty("cod", 200);
        return new Reply(200, body);
    }

    private static double temperature(double celsius, String units) {
        switch (units) {
            case "metric":
                return round(celsius);
            case "imperial":
                return round(celsius * 9 / 5 + 32);
            default:
                return round(celsius + 273.15);
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The haversine term, which grows with the great-circle distance. */
    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        return Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
    }

    private static JsonObject message(String codeKey, int code, String text) {
        JsonObject body = new JsonObject();
        body.addProperty(codeKey, code);
        body.addProperty("message", text);
        return body;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}

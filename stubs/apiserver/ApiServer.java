/*
 * Stand-in for OpenWeatherMap's find and weather calls (https://openweathermap.org/data/2.5/find
 * and /weather, used by CityEditorActivity and weather.OpenWeatherMapManage) and for the feedback
 * service's api.do on the fixed IP that FeedBackActivity names: a small HTTP server on a loopback
 * port. Weather answers are computed from a file of cities (cities.csv next to this file is one),
 * feedback answers from the posted form. The setting UserUseCase.API_SERVER_PROPERTY points the
 * app's calls at it.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

    /** The action FeedBackActivity posts. */
    public static final String FEEDBACK_ACTION = "Feedback_queryForAndroid_SAVE";

    /** One line of the city file: id,name,country,lat,lon,population,celsius,conditionId,main,description,icon. */
    static class City {
        int id;
        String name;
        String country;
        double lat;
        double lon;
        long population;
        double celsius;
        int conditionId;
        String main;
        String description;
        String icon;
    }

    private final List<City> cities = new ArrayList<>();
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Gson gson = new Gson();

    /** Reads the cities (blank lines and lines starting with # are skipped) and starts serving on a free loopback port. */
    public ApiServer(File cityFile) throws IOException {
        for (String line : Files.readAllLines(cityFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            City c = new City();
            c.id = Integer.parseInt(f[0]);
            c.name = f[1];
            c.country = f[2];
            c.lat = Double.parseDouble(f[3]);
            c.lon = Double.parseDouble(f[4]);
            c.population = Long.parseLong(f[5]);
            c.celsius = Double.parseDouble(f[6]);
            c.conditionId = Integer.parseInt(f[7]);
            c.main = f[8];
            c.description = f[9];
            c.icon = f[10];
            cities.add(c);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/find", this::find);
        server.createContext("/data/2.5/weather", this::weather);
        server.createContext("/api.do", this::feedback);
        server.start();
    }

    /** Scheme, host and port, the value for UserUseCase.API_SERVER_PROPERTY. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The JSON texts of the feedback stored so far, decoded. */
    public List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public void stop() {
        server.stop(0);
    }

    /** find?q=..&cnt=..&units=..: cities whose name starts with q, ignoring case, most populous first, at most cnt (default 10). */
    private void find(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String q = p.containsKey("q") ? p.get("q").trim().toLowerCase(Locale.ROOT) : "";
        int cnt = p.containsKey("cnt") ? Integer.parseInt(p.get("cnt")) : 10;
        List<City> found = new ArrayList<>();
        for (City c : cities) {
            if (!q.isEmpty() && c.name.toLowerCase(Locale.ROOT).startsWith(q)) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Long.compare(b.population, a.population));
        if (found.size() > cnt) {
            found = found.subList(0, cnt);
        }
        List<Object> list = new ArrayList<>();
        for (City c : found) {
            list.add(cityJson(c, p.get("units")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("message", "like");
        answer.put("cod", "200");
        answer.put("count", list.size());
        answer.put("list", list);
        send(exchange, 200, answer);
    }

    /** weather?id=.. or weather?lat=..&lon=..: the city with that id, or the nearest city. */
    private void weather(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        City city = null;
        if (p.containsKey("id")) {
            for (City c : cities) {
                if (String.valueOf(c.id).equals(p.get("id"))) {
                    city = c;
                }
            }
        } else if (p.containsKey("lat") && p.containsKey("lon")) {
            double lat = Double.parseDouble(p.get("lat"));
            double lon = Double.parseDouble(p.get("lon"));
            double best = Double.MAX_VALUE;
            for (City c : cities) {
                double d = (c.lat - lat) * (c.lat - lat) + (c.lon - lon) * (c.lon - lon);
                if (d < best) {
                    best = d;
                    city = c;
                }
            }
        } else {
            send(exchange, 400, error("400", "Nothing to geocode"));
            return;
        }
        if (city == null) {
            send(exchange, 404, error("404", "city not found"));
            return;
        }
        send(exchange, 200, cityJson(city, p.get("units")));
    }

    /**
     * api.do with action and data (query or form): recordCount 200 when the action is
     * FEEDBACK_ACTION and data is Base64 of a JSON object with a non-empty "feedback", which is
     * then stored; otherwise recordCount 0.
     */
    private void feedback(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        int recordCount = 0;
        if (FEEDBACK_ACTION.equals(p.get("action")) && p.containsKey("data")) {
            try {
                String json = new String(Base64.getDecoder().decode(p.get("data")), StandardCharsets.UTF_8);
                JsonObject o = gson.fromJson(json, JsonObject.class);
                if (o != null && o.has("feedback") && !o.get("feedback").getAsString().isEmpty()) {
                    feedback.add(json);
                    recordCount = 200;
                }
            } catch (RuntimeException e) {
                recordCount = 0;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("recordCount", recordCount);
        send(exchange, 200, answer);
    }

    /** The OpenWeatherMap current-weather object of a city; units "metric" gives Celsius, "imperial" Fahrenheit, anything else kelvin. */
    private Map<String, Object> cityJson(City c, String units) {
        double temp;
        if ("metric".equals(units)) {
            temp = c.celsius;
        } else if ("imperial".equals(units)) {
            temp = c.celsius * 9 / 5 + 32;
        } else {
            temp = c.celsius + 273.15;
        }
        temp = Math.round(temp * 100) / 100.0;
        Map<String, Object> coord = new LinkedHashMap<>();
        coord.put("lon", c.lon);
        coord.put("lat", c.lat);
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("id", c.conditionId);
        condition.put("main", c.main);
        condition.put("description", c.description);
        condition.put("icon", c.icon);
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("temp", temp);
        main.put("pressure", 1013);
        main.put("humidity", 60);
        main.put("temp_min", temp);
        main.put("temp_max", temp);
        Map<String, Object> sys = new LinkedHashMap<>();
        sys.put("country", c.country);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("coord", coord);
        o.put("weather", Collections.singletonList(condition));
        o.put("base", "stations");
        o.put("main", main);
        o.put("dt", System.currentTimeMillis() / 1000);
        o.put("sys", sys);
        o.put("cod", 200);
        return o;
    }

    private static Map<String, Object> error(String cod, String message) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("cod", cod);
        o.put("message", message);
        return o;
    }

    /** The query parameters, then those of a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        try {
            byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}

/*
 * Every reading comes from whichever station of the bundled data file lies nearest, however far
 * away it is, so any pair of coordinates gets an answer, and no key or other query parameter is
 * read.
 */
package com.qualevex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the weather web service of the app's weather screen (com.qualevex.api.weather):
 * GET weather?lat=&amp;lon= (current weather) and GET forecast?lat=&amp;lon= (every three hours for
 * five days). The reading comes from the station of data/weather.json nearest to the coordinates.
 */
class Weather implements HttpHandler {

    private static final long HOUR = 3600_000L;

    private final JsonArray stations = StubServer.dataFile("weather.json").getAsJsonArray("stations");

    Weather(StubServer server) {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/weather/".length());
        Map<String, String> q = StubServer.query(ex);
        double lat = StubServer.num(q.get("lat"), Double.NaN);
        double lon = StubServer.num(q.get("lon"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            StubServer.sendJson(ex, 400, message("400", "lat and lon are required"));
            return;
        }
        JsonObject station = nearest(lat, lon);
        switch (path) {
            case "weather":
                StubServer.sendJson(ex, 200, current(station));
                break;
            case "forecast":
                StubServer.sendJson(ex, 200, forecast(station));
                break;
            default:
                StubServer.sendJson(ex, 404, message("404", "unknown path " + path));
        }
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            double d = StubServer.km(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble());
            if (d < bestKm) {
                bestKm = d;
                best = s;
            }
        }
        return best;
    }

    private Map<String, Object> current(JsonObject station) {
        JsonObject c = station.getAsJsonObject("current");
        JsonObject today = station.getAsJsonArray("daily").get(0).getAsJsonObject();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", station.get("name").getAsString());
        m.put("main", main(c.get("temp").getAsDouble(), today.get("temp_max").getAsDouble(),
                c.get("humidity").getAsDouble(), c.get("pressure").getAsDouble()));
        m.put("weather", weather(c.get("description").getAsString()));
        return m;
    }

    /** 40 readings, 3 hours apart, from the next full 3-hour slot (UTC); each day's values. */
    private Map<String, Object> forecast(JsonObject station) {
        JsonObject c = station.getAsJsonObject("current");
        JsonArray daily = station.getAsJsonArray("daily");
        long now = System.currentTimeMillis();
        long first = (now / (3 * HOUR) + 1) * 3 * HOUR;
        long startOfToday = now / (24 * HOUR) * 24 * HOUR;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            long t = first + i * 3 * HOUR;
            // Slots past the data's last day reuse that last day: with three daily entries, every
            // slot on day 3 or 4 takes daily[2].
            int day = (int) Math.min(daily.size() - 1, (t - startOfToday) / (24 * HOUR));
            JsonObject d = daily.get(day).getAsJsonObject();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("dt", t / 1000);
            r.put("dt_txt", StubServer.utc(t));
            r.put("main", main(d.get("temp").getAsDouble(), d.get("temp_max").getAsDouble(),
                    c.get("humidity").getAsDouble(), c.get("pressure").getAsDouble()));
            r.put("weather", weather(d.get("description").getAsString()));
            list.add(r);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("city", Collections.singletonMap("name", station.get("name").getAsString()));
        m.put("cnt", list.size());
        m.put("list", list);
        return m;
    }

    private static Map<String, Object> main(double temp, double max, double humidity, double pressure) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("temp", temp);
        m.put("temp_max", max);
        m.put("humidity", humidity);
        m.put("pressure", pressure);
        return m;
    }

    private static List<Object> weather(String description) {
        return Collections.<Object>singletonList(Collections.singletonMap("description", description));
    }

    private static Map<String, Object> message(String code, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cod", code);
        m.put("message", text);
        return m;
    }
}

// Replacement for the weather web service, for runs and tries on this machine.
// Run from the project root: java stubs/weather-server/WeatherServer.java PORT [STATIONS_CSV]
// Answers GET /data/2.5/weather?lat=&lon=&APPID=&units=metric with the conditions of the nearest
// station in stations.csv (beside this file) and today's sunrise and sunset computed for the asked
// position, in the JSON fields the app reads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {

    private static List<String[]> stations;

    public static void main(String[] args) throws IOException {
        Path csv = Paths.get(args.length > 1 ? args[1] : "stubs/weather-server/stations.csv");
        stations = Files.lines(csv).skip(1).map(line -> line.split(",")).toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/data/2.5/weather", WeatherServer::weather);
        server.start();
        System.out.println("weather server on http://127.0.0.1:" + args[0] + "/");
    }

    private static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int status = 200;
        String body;
        try {
            // Only lat and lon are read, so APPID and units never change the answer: any key or
            // none is accepted, and the station values are returned as stored in the CSV. The real
            // service rejects a request without a valid key with 401 and converts values by the
            // units parameter, giving kelvin when it is absent.
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            body = answer(lat, lon, System.currentTimeMillis());
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"lat and lon are required numbers\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Columns: name,lat,lon,id,main,description,temp,temp_min,temp_max,pressure,humidity,wind_speed
    static String answer(double lat, double lon, long nowMillis) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] station : stations) {
            double distance = greatCircle(lat, lon, Double.parseDouble(station[1]), Double.parseDouble(station[2]));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = station;
            }
        }
        long[] sun = sunriseSunset(lat, lon, nowMillis);
        return String.format(Locale.ROOT,
                "{\"coord\":{\"lon\":%s,\"lat\":%s},\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%s,\"pressure\":%s,\"humidity\":%s,\"temp_min\":%s,\"temp_max\":%s},"
                        + "\"wind\":{\"speed\":%s},\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\"}",
                lon, lat, best[3], best[4], best[5], best[6], best[9], best[10], best[7], best[8], best[11],
                sun[0], sun[1], best[0]);
    }

    private static double greatCircle(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    // Sunrise and sunset of the UTC day of nowMillis, in Unix seconds, by the sunrise equation
    // (solar transit, declination and hour angle at -0.833 degrees). Polar day and night clamp the
    // hour angle, so the sun rises and sets at transit or a day apart.
    static long[] sunriseSunset(double lat, double lon, long nowMillis) {
        double julianDay = Math.floor(nowMillis / 86400000.0) + 2440587.5 + 0.5;
        double n = julianDay - 2451545.0 + 0.0008;
        double meanSolarTime = n - lon / 360.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * meanSolarTime) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + meanSolarTime + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double declination = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double cosOmega = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        double omega = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosOmega))));
        return new long[]{toUnixSeconds(transit - omega / 360), toUnixSeconds(transit + omega / 360)};
    }

    private static long toUnixSeconds(double julianDate) {
        return Math.round((julianDate - 2440587.5) * 86400);
    }
}

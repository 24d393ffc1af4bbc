/*
 * Stub server for the two APIs that the app calls and that can't be reached here: the National
 * Address poi-nearest and Google Places nearbysearch. It serves HTTPS on this machine's loopback
 * port 443, computing each answer from the query and the places in stubs/places.tsv. The test JVM
 * reaches it through -Djdk.net.hosts.file and its trust store; the Maven build starts it in its own
 * JVM before the tests (pom.xml).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers two HTTPS endpoints on the loopback address with JSON built from the places read at
 * startup; each request's query is parsed, the places are ranked by great-circle distance from the
 * given point, and the matching ones are cut into pages.
 */
public class StubServer {

    private static final int PAGE_SIZE = 10;
    private static final int GOOGLE_RESULTS = 20;
    /** Google's nearby search looks this far around the point. */
    private static final double GOOGLE_AREA_KM = 50;

    /** One line of places.tsv: Arabic name, English name, address, district, latitude, longitude. */
    private static class Place {
        String arabicName, englishName, address, district, latitude, longitude;
        double distance;
    }

    /** The lines of the data file, read once, each split into its fields. */
    private static final List<String[]> PLACE_FIELDS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.places")), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                PLACE_FIELDS.add(line.split("\t", -1));
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/NationalAddress/v3.1/Address/poi-nearest", exchange -> answer(exchange, nationalAddress(query(exchange))));
        server.createContext("/maps/api/place/nearbysearch/json", exchange -> answer(exchange, googlePlaces(query(exchange))));
        server.start();
    }

    private static String nationalAddress(Map<String, String> query) {
        if (query.getOrDefault("api_key", "").isEmpty()) {
            return "{\"statusCode\":403}";
        }
        double radius = Double.parseDouble(query.get("radius"));
        List<Place> inRadius = new ArrayList<>();
        for (Place place : placesByDistance(query.get("lat"), query.get("long"))) {
            if (place.distance <= radius) {
                inRadius.add(place);
            }
        }
        boolean arabic = "A".equals(query.get("language"));
        int from = (Integer.parseInt(query.get("page")) - 1) * PAGE_SIZE;
        StringBuilder addresses = new StringBuilder();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, inRadius.size()); i++) {
            Place place = inRadius.get(i);
            addresses.append(addresses.length() == 0 ? "" : ",")
                    .append("{\"Title\":").append(quote(arabic ? place.arabicName : place.englishName))
                    .append(",\"Title_L2\":").append(quote(arabic ? place.englishName : place.arabicName))
                    .append(",\"Address1\":").append(quote(place.address))
                    .append(",\"District\":").append(quote(place.district))
                    .append(",\"Latitude\":").append(quote(place.latitude))
                    .append(",\"Longitude\":").append(quote(place.longitude)).append('}');
        }
        return "{\"totalSearchResults\":\"" + inRadius.size() + "\",\"Addresses\":[" + addresses + "]}";
    }

    private static String googlePlaces(Map<String, String> query) {
        if (query.getOrDefault("key", "").isEmpty()) {
            return "{\"status\":\"REQUEST_DENIED\",\"results\":[]}";
        }
        String[] location = query.get("location").split(",");
        String keyword = query.get("keyword");
        // A page token names the page that it asks for: page2, page3 and so on.
        String pageToken = query.getOrDefault("pagetoken", "page1");
        if (!pageToken.matches("page[1-9]\\d*")) {
            return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        }
        int page = Integer.parseInt(pageToken.substring(4));
        int from = (page - 1) * GOOGLE_RESULTS;
        StringBuilder results = new StringBuilder();
        int matched = 0;
        // Results come nearest first in this stub, whereas the real nearby search ranks by
        // prominence unless rankby=distance is sent.
        for (Place place : placesByDistance(location[0], location[1])) {
            // Any radius parameter is ignored and a fixed 50 km is used, whereas the real service
            // searches within the radius given in the request.
            if (place.distance <= GOOGLE_AREA_KM && (place.arabicName.contains(keyword) || place.englishName.contains(keyword))) {
                if (++matched > from && matched <= from + GOOGLE_RESULTS) {
                    results.append(results.length() == 0 ? "" : ",")
                            .append("{\"name\":").append(quote(place.arabicName.isEmpty() ? place.englishName : place.arabicName))
                            .append(",\"vicinity\":").append(quote(place.address + ", " + place.district))
                            .append(",\"geometry\":{\"location\":{\"lat\":").append(place.latitude)
                            .append(",\"lng\":").append(place.longitude).append("}}}");
                }
            }
        }
        if (matched == 0) {
            return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        }
        // Pages go on here while matches remain, and the token is readable; the real service stops
        // after 60 results (three pages) and issues opaque tokens that only become valid after a
        // short delay.
        String nextPage = matched > from + GOOGLE_RESULTS ? ",\"next_page_token\":\"page" + (page + 1) + "\"" : "";
        return "{\"status\":\"OK\"" + nextPage + ",\"results\":[" + results + "]}";
    }

    /** The places of the data file, each with its distance in km from (lat, lng), nearest first. */
    private static List<Place> placesByDistance(String lat, String lng) {
        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lng);
        List<Place> places = new ArrayList<>();
        for (String[] fields : PLACE_FIELDS) {
            Place place = new Place();
            place.arabicName = fields[0];
            place.englishName = fields[1];
            place.address = fields[2];
            place.district = fields[3];
            place.latitude = fields[4];
            place.longitude = fields[5];
            place.distance = distanceKm(latitude, longitude, Double.parseDouble(fields[4]), Double.parseDouble(fields[5]));
            places.add(place);
        }
        places.sort(Comparator.comparingDouble(place -> place.distance));
        return places;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

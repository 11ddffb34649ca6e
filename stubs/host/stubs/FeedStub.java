/*
 * Stand-in for the extranet that serves the app's data feeds, which can't be had here: an HTTP
 * server on loopback that answers a path with the file of that name in its data folder. A JSON
 * array asked for with ?changed=T gives only its entries whose "changed" time, in seconds since
 * the epoch, is after T: the professionals changed, or the ids deleted, since T.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedStub {

    private final HttpServer server;

    /** Serves dataDir on the loopback port of the app's feed setting, chercheunpro.flux. */
    public FeedStub(File dataDir) throws IOException {
        int port = URI.create(System.getProperty("chercheunpro.flux")).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, dataDir));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, File dataDir) throws IOException {
        URI uri = exchange.getRequestURI();
        File file = new File(dataDir, new File(uri.getPath()).getName());
        int status = 200;
        byte[] body;
        if (!file.isFile()) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
            String query = uri.getQuery();
            if (query != null && query.startsWith("changed=")) {
                try {
                    body = changedAfter(body, Long.parseLong(query.substring("changed=".length())));
                } catch (JSONException | NumberFormatException e) {
                    status = 400;
                    body = e.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] changedAfter(byte[] json, long since) throws JSONException {
        JSONArray all = new JSONArray(new String(json, StandardCharsets.UTF_8));
        JSONArray changed = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("changed") > since)
                changed.put(all.getJSONObject(i));
        }
        return changed.toString().getBytes(StandardCharsets.UTF_8);
    }
}

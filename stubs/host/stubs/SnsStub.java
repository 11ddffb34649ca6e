/*
 * Stand-in for Amazon SNS, a service that can't be had here: an HTTPS server on loopback that
 * answers the two calls the app makes, CreatePlatformEndpoint and Subscribe, in SNS's XML. Its
 * key and self-signed certificate are made at its start by the JDK's keytool, into the key store
 * that javax.net.ssl.trustStore names, so that this JVM trusts it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SnsStub {

    /** The port that stubs/regions.xml gives to sns in eu-west-1. */
    public static final int PORT = 18443;

    private final HttpsServer server;

    public SnsStub() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        new File(store).delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", store, "-storetype", "PKCS12", "-storepass", password,
                "-alias", "sns", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1").inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SnsStub::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        // The request's signature headers are never read, whereas SNS rejects requests not signed
        // with Signature Version 4.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String action = form.get("Action");
        String result;
        int status = 200;
        // Any PlatformApplicationArn yields an endpoint here, whereas SNS answers NotFound for an
        // application it does not hold.
        if ("CreatePlatformEndpoint".equals(action)) {
            // arn:...:app/GCM/name gives arn:...:endpoint/GCM/name/<id>, the same id for the same token
            result = "<EndpointArn>" + form.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/"
                    + UUID.nameUUIDFromBytes(form.get("Token").getBytes(StandardCharsets.UTF_8)) + "</EndpointArn>";
        } else if ("Subscribe".equals(action)) {
            // Protocol is not read here, though SNS requires it, and for protocols needing
            // confirmation SNS answers "pending confirmation" instead of an ARN.
            result = "<SubscriptionArn>" + form.get("TopicArn") + ":"
                    + UUID.nameUUIDFromBytes(form.get("Endpoint").getBytes(StandardCharsets.UTF_8)) + "</SubscriptionArn>";
        } else {
            status = 400;
            action = "Error";
            result = "<Error><Type>Sender</Type><Code>InvalidAction</Code><Message>" + form.get("Action")
                    + " is not served here</Message></Error>";
        }
        byte[] xml = ("<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\">"
                + (status == 200 ? "<" + action + "Result>" + result + "</" + action + "Result>" : result)
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></"
                + action + "Response>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, xml.length);
        exchange.getResponseBody().write(xml);
        exchange.close();
    }
}

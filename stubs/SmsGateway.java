// Stand-in for the SMS provider, which can't be had here: it listens on port 8090 and, instead of
// sending a text message, prints each form POST of mobile and content that it receives.
// Start it with: java stubs/SmsGateway.java

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(8090), 0);
        server.createContext("/sms", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("SMS " + URLDecoder.decode(form, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("SMS gateway stand-in listening on port 8090");
    }
}

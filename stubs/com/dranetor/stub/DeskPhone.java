package com.dranetor.stub;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the user's desk phone, which can't be had here: an HTTP server on localhost that
 * takes push requests with Basic authentication by one push user and password, prints each request
 * it accepts (method, path, content type, body) and answers 200.
 */
public class DeskPhone {

    final HttpServer server;

    /**
     * Port 0 takes a free one.
     */
    public DeskPhone(int port, final String user, final String password, final PrintStream out) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("phone") {
            @Override
            public boolean checkCredentials(String givenUser, String givenPassword) {
                return user.equals(givenUser) && password.equals(givenPassword);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments: port, push user, push password.
     */
    public static void main(String[] args) throws Exception {
        DeskPhone phone = new DeskPhone(Integer.parseInt(args[0]), args[1], args[2], System.out);
        System.out.println("Desk phone stand-in on http://localhost:" + phone.getPort() + "/");
    }
}

/*
 * Starts the program and serves pong on /ping from a JDK HttpServer bound to a loopback port. It
 * checks that the HTTP client built by createHttpClientWithGoodDefaults gets status 200 and that
 * body. It then checks that no address returned by getSelfExternalAddresses is loopback or
 * link-local.
 */
package com.jetbrains.rd.platform.util;

import com.intellij.idea.Main;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The remote-development network helpers: the IDE's HTTP client and this machine's outward addresses. */
class NetworkUtilsTest {
  @Test
  void theClientReachesAServerAndNoLoopbackAddressIsOffered(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // Port 0 takes a free ephemeral port, and a backlog of 0 leaves the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/ping", exchange -> {
      byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
      // Declaring the exact length tells the client the body is four bytes.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      HttpClient client = NetworkUtils.INSTANCE.createHttpClientWithGoodDefaults(false, builder -> kotlin.Unit.INSTANCE);
      URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
      HttpResponse<String> response = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, response.statusCode());
      assertEquals("pong", response.body());
    }
    finally {
      // Stops at once without waiting for exchanges to finish.
      server.stop(0);
    }
    // An empty result passes this loop.
    for (InetAddress address : NetworkUtils.INSTANCE.getSelfExternalAddresses()) {
      assertFalse(address.isLoopbackAddress() || address.isLinkLocalAddress(), address.toString());
    }
  }
}

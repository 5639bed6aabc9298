package com.jetbrains.python.docker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Docker engine's HTTP API on loopback, as far as the tests' calls go: lists no containers, creates, attaches, starts and removes
 * them, hands out the tar it is given as any copied folder, pulls a missing image with the progress messages it is given, and
 * builds an image from any context. */
public final class FakeDockerEngine implements AutoCloseable {
  public static final String CONTAINER_ID = "0123456789abcdef0123456789abcdef";
  public final List<String> requests = new CopyOnWriteArrayList<>();
  private final HttpServer myServer;
  private final byte[] myArchive;
  /** When set, this image is missing until pulled, and a pull answers {@link #pullMessages}, one JSON object a line. */
  public volatile String missingImage;
  public volatile String pullMessages;
  /** The build context of the last image built, a gzipped tar; the image built is {@link #BUILT_IMAGE_ID}. */
  public volatile byte[] buildContext;
  public static final String BUILT_IMAGE_ID = "4a5b6c7d8e9f";
  /** The engine's images: python, a tagged helpers image, and an untagged one that only its helpers label tells. */
  static final String IMAGES = "[{\"Id\":\"py\",\"RepoTags\":[\"python:3\"]},{\"Id\":\"h1\",\"RepoTags\":[\"pycharm_helpers:1.0\"]}," +
                               "{\"Id\":\"h2\",\"RepoTags\":[\"<none>:<none>\"]}]";
  static final String HELPERS_IMAGES = "[{\"Id\":\"h2\",\"RepoTags\":[\"<none>:<none>\"]}]";
  private volatile boolean myPulled;

  public FakeDockerEngine() throws IOException {
    this(new byte[0]);
  }

  FakeDockerEngine(byte[] archive) throws IOException {
    myArchive = archive;
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myServer.createContext("/", this::handle);
    myServer.start();
  }

  /** The requests whose path has that part, each as "METHOD path body". */
  public List<String> requests(String pathPart) {
    return requests.stream().filter(r -> r.split(" ", 3)[1].contains(pathPart)).toList();
  }

  public String url() {
    return "http://127.0.0.1:" + myServer.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] content = exchange.getRequestBody().readAllBytes();
    String body = path.endsWith("/build") ? "" : new String(content, StandardCharsets.UTF_8);
    requests.add(exchange.getRequestMethod() + " " + path + " " + body);
    if (path.endsWith("/containers/create") && missingImage != null && !myPulled && body.contains("\"Image\":\"" + missingImage + "\"")) {
      reply(exchange, 404, "text/plain", ("No such image: " + missingImage).getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/images/create") && missingImage != null) {
      myPulled = !pullMessages.contains("\"error\"");
      reply(exchange, 200, "application/json", pullMessages.getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/build")) {
      buildContext = content;
      reply(exchange, 200, "application/json", ("{\"stream\":\"Successfully built " + BUILT_IMAGE_ID + "\\n\"}\n").getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/containers/create")) {
      reply(exchange, 201, "application/json", ("{\"Id\":\"" + CONTAINER_ID + "\"}").getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/containers/" + CONTAINER_ID + "/copy")) {
      reply(exchange, 200, "application/x-tar", myArchive);
    }
    else if (path.endsWith("/images/json")) {
      String query = exchange.getRequestURI().getQuery();
      reply(exchange, 200, "application/json", (query != null && query.contains("filters") ? HELPERS_IMAGES : IMAGES).getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/containers/json")) {
      reply(exchange, 200, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/containers/" + CONTAINER_ID + "/attach")) {
      reply(exchange, 200, "application/vnd.docker.raw-stream", new byte[0]);
    }
    else if (path.endsWith("/containers/" + CONTAINER_ID + "/wait")) {
      reply(exchange, 200, "application/json", "{\"StatusCode\":0}".getBytes(StandardCharsets.UTF_8));
    }
    else if (path.endsWith("/containers/" + CONTAINER_ID + "/start") || path.endsWith("/containers/" + CONTAINER_ID)) {
      reply(exchange, 204, "text/plain", new byte[0]);
    }
    else {
      reply(exchange, 404, "text/plain", "page not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void reply(HttpExchange exchange, int code, String type, byte[] content) throws IOException {
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(content);
    }
  }

  @Override
  public void close() {
    myServer.stop(0);
  }
}

// Stand-in for the notebook-publishing web service: the endpoints 007's client calls, on loopback; it keeps what is sent.
package notebookpublishing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalPublishingService implements AutoCloseable {
  /** A request as it came in. */
  public record Received(String method, String path, Map<String, String> query, byte[] body) {
    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
  }

  /** A published notebook: its owner's token, file name, content (the multipart body) and share flag. */
  public static final class Notebook {
    public final String id;
    public volatile String owner;
    public volatile String fileName;
    public volatile byte[] content;
    public volatile boolean shared;

    Notebook(String id) { this.id = id; }
  }

  private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
  private static final Pattern PUBLIC = Pattern.compile("\"public\"\\s*:\\s*(true|false)");

  private final HttpServer myServer;
  private final List<Received> myReceived = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, String> myApiTokens = new ConcurrentHashMap<>();            // token -> e-mail
  private final Map<String, byte[]> myWorkbooks = new ConcurrentHashMap<>();            // rootId/fileId -> workbook
  private final Map<String, List<String>> myPatches = new ConcurrentHashMap<>();        // rootId/fileId -> patches
  private final Map<String, String> myConfirmations = new ConcurrentHashMap<>();        // confirmation token -> token
  private final Map<String, String> myOwners = new ConcurrentHashMap<>();               // confirmed token -> owner id
  private final Map<String, Long> myCreated = new ConcurrentHashMap<>();                // token -> creation time
  private final Map<String, Notebook> myNotebooks = new ConcurrentHashMap<>();

  public LocalPublishingService() throws IOException {
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myServer.createContext("/", this::handle);
    myServer.start();
  }

  public String url() { return "http://127.0.0.1"; }
  public int port() { return myServer.getAddress().getPort(); }
  public List<Received> received() { synchronized (myReceived) { return new ArrayList<>(myReceived); } }
  public Map<String, byte[]> workbooks() { return myWorkbooks; }
  public Map<String, List<String>> patches() { return myPatches; }
  public Map<String, Notebook> notebooks() { return myNotebooks; }

  @Override
  public void close() { myServer.stop(0); }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      byte[] body = exchange.getRequestBody().readAllBytes();
      myReceived.add(new Received(method, path, query, body));
      String token = query.get("token");

      if (method.equals("POST") && path.equals("/auth_token")) {
        String newToken = UUID.randomUUID().toString();
        myApiTokens.put(newToken, new String(body, StandardCharsets.UTF_8));
        reply(exchange, 200, "{\"token\":\"" + newToken + "\",\"resultCode\":\"OK\"}");
      }
      else if (method.equals("POST") && path.equals("/create_workbook")) {
        if (!myApiTokens.containsKey(String.valueOf(token))) { reply(exchange, 403, ""); return; }
        String id = UUID.randomUUID() + "/" + UUID.randomUUID();
        myWorkbooks.put(id, body);
        reply(exchange, 201, id);
      }
      else if (method.equals("PATCH") && path.equals("/pycharm")) {
        String id = query.get("rootId") + "/" + query.get("fileId");
        if (!myApiTokens.containsKey(String.valueOf(token)) || !myWorkbooks.containsKey(id)) { reply(exchange, 404, ""); return; }
        myPatches.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>())).add(new String(body, StandardCharsets.UTF_8));
        reply(exchange, 200, "");
      }
      else if (path.equals("/api/token")) {
        if (method.equals("GET") && token == null) {
          String newToken = UUID.randomUUID().toString();
          String confirmation = UUID.randomUUID().toString();
          myConfirmations.put(confirmation, newToken);
          myCreated.put(newToken, System.currentTimeMillis());
          reply(exchange, 200, tokenJson(newToken, confirmation));
        }
        else if (method.equals("GET")) {
          if (!myCreated.containsKey(token)) { reply(exchange, 404, ""); return; }
          reply(exchange, 200, tokenJson(token, null));
        }
        else if (method.equals("DELETE")) {
          myCreated.remove(token);
          myOwners.remove(token);
          reply(exchange, 200, "");
        }
        else reply(exchange, 405, "");
      }
      else if (method.equals("GET") && path.equals("/confirm_token")) {
        String confirmed = myConfirmations.remove(String.valueOf(query.get("confirmationToken")));
        if (confirmed == null) { reply(exchange, 404, ""); return; }
        myOwners.put(confirmed, UUID.randomUUID().toString());
        reply(exchange, 200, "");
      }
      else if (path.startsWith("/api/notebooks")) {
        String owner = token == null ? null : myOwners.get(token);
        if (owner == null) { reply(exchange, 403, ""); return; }
        String[] parts = path.substring("/api/notebooks".length()).split("/");
        if (method.equals("PUT") && parts.length <= 1) {
          Notebook notebook = new Notebook(UUID.randomUUID().toString());
          notebook.owner = owner;
          store(notebook, body);
          notebook.shared = Boolean.parseBoolean(query.get("share"));
          myNotebooks.put(notebook.id, notebook);
          reply(exchange, 200, "{\"notebookMeta\":" + meta(notebook) + "}");
          return;
        }
        Notebook notebook = parts.length > 1 ? myNotebooks.get(parts[1]) : null;
        if (notebook == null) { reply(exchange, 404, ""); return; }
        if (!notebook.owner.equals(owner)) { reply(exchange, 403, ""); return; }
        String action = parts.length > 2 ? parts[2] : "";
        if (method.equals("POST") && action.isEmpty()) {
          store(notebook, body);
          reply(exchange, 200, "{\"notebookMeta\":" + meta(notebook) + "}");
        }
        else if (method.equals("GET") && action.equals("meta")) {
          reply(exchange, 200, meta(notebook));
        }
        else if (method.equals("POST") && action.equals("share")) {
          Matcher matcher = PUBLIC.matcher(new String(body, StandardCharsets.UTF_8));
          if (!matcher.find()) { reply(exchange, 400, ""); return; }
          notebook.shared = Boolean.parseBoolean(matcher.group(1));
          reply(exchange, 200, meta(notebook));
        }
        else reply(exchange, 405, "");
      }
      else reply(exchange, 404, "");
    }
  }

  private static void store(Notebook notebook, byte[] body) {
    Matcher matcher = FILE_NAME.matcher(new String(body, StandardCharsets.ISO_8859_1));
    notebook.fileName = matcher.find() ? matcher.group(1) : null;
    notebook.content = body;
  }

  private String tokenJson(String token, String confirmation) {
    String owner = myOwners.get(token);
    return "{\"value\":\"" + token + "\"" +
           (confirmation != null ? ",\"confirmationToken\":\"" + confirmation + "\"" : "") +
           (owner != null ? ",\"ownerId\":\"" + owner + "\"" : "") +
           ",\"creationDate\":" + myCreated.getOrDefault(token, 0L) + "}";
  }

  private static String meta(Notebook notebook) {
    return "{\"notebookId\":\"" + notebook.id + "\",\"owner\":\"" + notebook.owner + "\",\"public\":" + notebook.shared + "}";
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> result = new LinkedHashMap<>();
    if (rawQuery == null) return result;
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return result;
  }

  private static void reply(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) exchange.getResponseBody().write(bytes);
  }
}

// Stand-in for the TestRail web service: the API v2 endpoints that 017's TestRail client calls, on loopback; it keeps what
// is posted to it (projects, suites, sections, cases, runs with their tests, plans, results) and answers from that.
package testrail.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Predicate;

public final class TestRailServer implements AutoCloseable {
  private static final ObjectMapper JSON = new ObjectMapper();
  /** The entities by kind ("projects", "suites", ...), in the order they were added. */
  private final Map<String, List<ObjectNode>> myEntities = new HashMap<>();
  private final ArrayNode myStatuses;
  private final HttpServer myServer;
  private int myLastId;

  /** Serves on a free port of the loopback address; the statuses are those a TestRail installation defines. */
  public TestRailServer(List<Map<String, Object>> statuses) throws IOException {
    myStatuses = JSON.valueToTree(statuses);
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myServer.createContext("/", this::handle);
    myServer.start();
  }

  public String getUrl() {
    return "http://" + myServer.getAddress().getHostString() + ":" + myServer.getAddress().getPort() + "/";
  }

  /** What was posted of a kind, e.g. "results". */
  public synchronized List<ObjectNode> entities(String kind) {
    return List.copyOf(myEntities.getOrDefault(kind, List.of()));
  }

  @Override
  public void close() {
    myServer.stop(0);
  }

  /**
   * No credentials are checked, unlike TestRail, which answers a request without valid basic
   * authentication with an error.
   */
  private synchronized void handle(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    if (query == null || !query.startsWith("/api/v2/")) {
      answer(exchange, 404, error("Unknown address"));
      return;
    }
    String[] parts = query.substring("/api/v2/".length()).split("&");
    String[] path = parts[0].split("/");
    Map<String, String> parameters = new HashMap<>();
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      if (eq > 0) parameters.put(parts[i].substring(0, eq), URLDecoder.decode(parts[i].substring(eq + 1), StandardCharsets.UTF_8));
    }
    JsonNode body = "POST".equals(exchange.getRequestMethod()) ? JSON.readTree(exchange.getRequestBody().readAllBytes()) : null;
    if (body != null && body.isMissingNode()) body = JSON.createObjectNode();
    try {
      answer(exchange, 200, respond(path, parameters, body));
    }
    catch (NoSuchElementException e) {
      answer(exchange, 400, error(e.getMessage()));
    }
  }

  private JsonNode respond(String[] path, Map<String, String> parameters, JsonNode body) {
    String endpoint = path[0];
    int id = path.length > 1 ? Integer.parseInt(path[1]) : 0;
    switch (endpoint) {
      case "get_statuses": return myStatuses;
      // These answer an empty list, unlike TestRail, which lists the fields, types and priorities
      // its installation defines.
      case "get_case_fields": case "get_result_fields": case "get_case_types": case "get_priorities": return JSON.createArrayNode();
      // Nothing here adds "users", so this is an empty list, unlike TestRail, which lists its user
      // accounts.
      case "get_users": return JSON.valueToTree(myEntities.getOrDefault("users", List.of()));
      case "add_project": return add("projects", body, Map.of());
      case "add_suite": return add("suites", body, Map.of("project_id", id));
      // Any section with a parent gets depth 1, unlike TestRail, where depth counts each level of
      // nesting.
      case "add_section": return add("sections", body, Map.of("project_id", id, "depth", body.hasNonNull("parent_id") ? 1 : 0));
      case "add_case": {
        ObjectNode section = get("sections", id);
        return add("cases", body, Map.of("section_id", id, "suite_id", section.get("suite_id").asInt()));
      }
      case "add_run": {
        ObjectNode run = add("runs", body, Map.of("project_id", id));
        // Every case of the run's suite gets a test, with include_all and case_ids ignored, unlike
        // TestRail, which takes only the listed cases when include_all is false.
        for (ObjectNode aCase : all("cases", c -> c.get("suite_id").asInt() == run.get("suite_id").asInt())) {
          add("tests", JSON.createObjectNode(), Map.of("run_id", run.get("id").asInt(), "case_id", aCase.get("id").asInt(),
                                                       "title", aCase.get("title").asText(), "status_id", 3));
        }
        return run;
      }
      case "add_result": {
        ObjectNode test = get("tests", id);
        if (body.has("status_id")) test.put("status_id", body.get("status_id").asInt());
        return add("results", body, Map.of("test_id", id));
      }
      case "get_project": return get("projects", id);
      case "get_suite": return get("suites", id);
      case "get_section": return get("sections", id);
      case "get_case": return get("cases", id);
      case "get_run": return get("runs", id);
      case "get_test": return get("tests", id);
      case "get_plan": return get("plans", id);
      case "get_suites": return JSON.valueToTree(all("suites", e -> e.get("project_id").asInt() == id));
      case "get_projects": return page("projects", parameters, e -> true);
      case "get_plans": return page("plans", parameters, e -> e.get("project_id").asInt() == id);
      case "get_runs": return page("runs", parameters, e -> e.get("project_id").asInt() == id);
      case "get_sections": return page("sections", parameters, e -> e.get("project_id").asInt() == id && matches(e, "suite_id", parameters));
      case "get_cases": {
        Set<Integer> sections = new HashSet<>();
        for (ObjectNode section : all("sections", e -> e.get("project_id").asInt() == id)) sections.add(section.get("id").asInt());
        return page("cases", parameters, e -> sections.contains(e.get("section_id").asInt()) && matches(e, "suite_id", parameters)
                                              && matches(e, "section_id", parameters));
      }
      case "get_tests": return page("tests", parameters, e -> e.get("run_id").asInt() == id);
      case "get_results": return page("results", parameters, e -> e.get("test_id").asInt() == id);
      default: throw new NoSuchElementException("Unknown method " + endpoint);
    }
  }

  private static boolean matches(ObjectNode entity, String field, Map<String, String> parameters) {
    String value = parameters.get(field);
    return value == null || value.equals(entity.path(field).asText());
  }

  private ObjectNode add(String kind, JsonNode body, Map<String, Object> fields) {
    ObjectNode entity = body.deepCopy();
    entity.put("id", ++myLastId);
    fields.forEach((key, value) -> entity.set(key, JSON.valueToTree(value)));
    // the web pages of the entities that have one
    String page = Map.of("projects", "projects/overview/", "suites", "suites/view/", "runs", "runs/view/", "plans", "plans/view/").get(kind);
    if (page != null) entity.put("url", getUrl() + "index.php?/" + page + myLastId);
    myEntities.computeIfAbsent(kind, k -> new ArrayList<>()).add(entity);
    return entity;
  }

  private ObjectNode get(String kind, int id) {
    for (ObjectNode entity : myEntities.getOrDefault(kind, List.of())) if (entity.get("id").asInt() == id) return entity;
    throw new NoSuchElementException("Field :" + kind + " is not a valid ID.");
  }

  private List<ObjectNode> all(String kind, Predicate<ObjectNode> filter) {
    List<ObjectNode> result = new ArrayList<>();
    for (ObjectNode entity : myEntities.getOrDefault(kind, List.of())) if (filter.test(entity)) result.add(entity);
    return result;
  }

  private ObjectNode page(String kind, Map<String, String> parameters, Predicate<ObjectNode> filter) {
    List<ObjectNode> items = all(kind, filter);
    int offset = Integer.parseInt(parameters.getOrDefault("offset", "0"));
    int limit = Integer.parseInt(parameters.getOrDefault("limit", "250"));
    List<ObjectNode> page = items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size()));
    // The answer has no _links, unlike TestRail's paged answers, which carry next and prev links.
    ObjectNode answer = JSON.createObjectNode();
    answer.put("offset", offset);
    answer.put("limit", limit);
    answer.put("size", page.size());
    answer.set(kind, JSON.valueToTree(page));
    return answer;
  }

  private static JsonNode error(String message) {
    return JSON.createObjectNode().put("error", message);
  }

  private static void answer(HttpExchange exchange, int code, JsonNode json) throws IOException {
    byte[] bytes = JSON.writeValueAsBytes(json);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}

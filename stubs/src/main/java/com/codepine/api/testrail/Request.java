// Stand-in for the TestRail client library (com.codepine.api:testrail-api-java-client): a request of the TestRail API v2, sent over HTTP;
// the served library's model classes and JSON modules do the mapping.
package com.codepine.api.testrail;

import com.codepine.api.testrail.internal.CaseModule;
import com.codepine.api.testrail.internal.FieldModule;
import com.codepine.api.testrail.internal.PlanModule;
import com.codepine.api.testrail.internal.ResultModule;
import com.codepine.api.testrail.internal.UnixTimestampModule;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one TestRail API call. Non-null filters go into the URL as query parameters, with a
 * Boolean sent as 1 or 0. The credentials go as HTTP Basic authorization, and a POST body is
 * written in this request's class view. The JSON answer is read with the custom fields injected
 * for cases and results, and a non-200 status throws a TestRailException holding the server's
 * error text.
 */
public abstract class Request<T> {
  static final ObjectMapper JSON = new ObjectMapper()
    .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
    .registerModules(new CaseModule(), new FieldModule(), new PlanModule(), new ResultModule(), new UnixTimestampModule());

  public enum Method {GET, POST}

  private final TestRail myClient;
  private final Method myMethod;
  private final String myRestPath;
  private final JavaType myResponseType;
  /** Filters of the request, sent as query parameters. */
  protected final Map<String, Object> myParameters = new LinkedHashMap<>();

  Request(TestRail client, Method method, String restPath, JavaType responseType) {
    myClient = client;
    myMethod = method;
    myRestPath = restPath;
    myResponseType = responseType;
  }

  /** The body of a POST request, written in the view of this request's class. */
  Object getContent() {
    return null;
  }

  /** The custom fields that the response's cases or results are read with. */
  Object getSupplementForDeserialization() {
    return null;
  }

  String getUrl() {
    StringBuilder url = new StringBuilder(myClient.getBaseApiUrl()).append(myRestPath);
    for (Map.Entry<String, Object> parameter : myParameters.entrySet()) {
      if (parameter.getValue() == null) continue;
      Object value = parameter.getValue() instanceof Boolean b ? (b ? 1 : 0) : parameter.getValue();
      url.append('&').append(parameter.getKey()).append('=').append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
    }
    return url.toString();
  }

  public T execute() {
    String url = getUrl();
    try {
      HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod(myMethod.name());
      if (myClient.getApplicationName() != null) connection.setRequestProperty("User-Agent", myClient.getApplicationName());
      connection.setRequestProperty("Content-Type", "application/json");
      String credentials = myClient.getUsername() + ":" + myClient.getPassword();
      connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      if (myMethod == Method.POST) {
        connection.setDoOutput(true);
        Object content = getContent();
        byte[] body = content == null ? new byte[0] : JSON.writerWithView(getClass()).writeValueAsBytes(content);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body);
        }
      }
      int code = connection.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        String error = "";
        try (InputStream in = connection.getErrorStream()) {
          if (in != null) {
            JsonNode node = JSON.readTree(in);
            error = node.has("error") ? node.get("error").asText() : node.toString();
          }
        }
        catch (IOException ignored) {
        }
        throw new TestRailException(code, error);
      }
      if (myResponseType == null) return null;
      try (InputStream in = connection.getInputStream()) {
        JsonNode json = JSON.readTree(in);
        return read(json);
      }
    }
    catch (IOException e) {
      throw new RuntimeException("Could not execute " + myMethod + " " + url, e);
    }
  }

  T read(JsonNode json) throws IOException {
    Object supplement = getSupplementForDeserialization();
    InjectableValues.Std injectable = new InjectableValues.Std();
    if (supplement != null) {
      injectable.addValue(com.codepine.api.testrail.model.Case.class.toString(), supplement);
      injectable.addValue(com.codepine.api.testrail.model.Result.class.toString(), supplement);
    }
    // the served library's deserializers take the mapper from the parser
    ObjectMapper mapper = JSON.copy().setInjectableValues(injectable);
    return mapper.readValue(mapper.treeAsTokens(json), myResponseType);
  }
}

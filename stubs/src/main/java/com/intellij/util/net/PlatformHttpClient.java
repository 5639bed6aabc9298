// Stand-in for the IDE host: its HTTP client (proxy and certificate settings), handing on to java.net.http
package com.intellij.util.net;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public final class PlatformHttpClient {
  public static Builder clientBuilder() {
    return new Builder();
  }

  public static Client client() {
    return clientBuilder().build();
  }

  public static HttpRequest.Builder requestBuilder(URI uri) {
    return HttpRequest.newBuilder(uri);
  }

  /** The response body of a successful (2xx) request; other statuses throw. */
  public static <T> T send(Client client, HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException {
    HttpResponse<T> response = client.send(request, handler);
    if (response.statusCode() / 100 != 2) throw new IOException("HTTP " + response.statusCode() + " for " + request.uri());
    return response.body();
  }

  public static final class Builder {
    /**
     * No proxy, authenticator or certificate settings are applied, unlike the IDE's builder, which
     * sets them.
     */
    private final HttpClient.Builder builder = HttpClient.newBuilder();

    public Builder followRedirects(HttpClient.Redirect redirect) {
      builder.followRedirects(redirect);
      return this;
    }

    public Client build() {
      return new Client(builder.build());
    }
  }

  public static final class Client implements AutoCloseable {
    private final HttpClient client;

    private Client(HttpClient client) {
      this.client = client;
    }

    public <T> HttpResponse<T> send(HttpRequest request, HttpResponse.BodyHandler<T> handler) throws IOException, InterruptedException {
      return client.send(request, handler);
    }

    /**
     * Closing does nothing here, so the wrapped HttpClient stays open.
     */
    @Override
    public void close() {
    }
  }
}

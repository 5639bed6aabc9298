// Stand-in for the IDE host: HTTP requests; this host makes none and gives no response.
package com.intellij.util.io;

import java.io.IOException;
import java.io.Reader;

public final class HttpRequests {
  public static RequestBuilder request(String url) {
    return new RequestBuilder();
  }

  public interface Request {
    Reader getReader() throws IOException;
  }

  public interface RequestProcessor<T> {
    T process(Request request) throws IOException;
  }

  public static class RequestBuilder {
    public <T> T connect(RequestProcessor<T> processor) throws IOException {
      return null;
    }
  }
}

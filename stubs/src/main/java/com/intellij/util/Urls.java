// Stand-in for the IDE host: URL parsing and local-file URLs.
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Urls here are plain strings split into scheme, authority, raw path and query, with equality and
 * hashing by the rebuilt external form.
 */
public final class Urls {
  private Urls() {
  }

  public static Url newLocalFileUrl(String path) {
    return new UrlImpl("file", null, path, null);
  }

  public static Url newLocalFileUrl(VirtualFile file) {
    return newLocalFileUrl(file.getPath());
  }

  /** null when the text is not a URL with a scheme. */
  public static Url parseEncoded(String url) {
    try {
      URI uri = new URI(url);
      if (uri.getScheme() == null) return null;
      String path = uri.getRawPath() != null ? uri.getRawPath() : uri.getRawSchemeSpecificPart();
      return new UrlImpl(uri.getScheme(), uri.getRawAuthority(), path, uri.getRawQuery() == null ? null : "?" + uri.getRawQuery());
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  private static final class UrlImpl implements Url {
    private final String myScheme;
    private final String myAuthority;
    private final String myPath;
    private final String myParameters;

    UrlImpl(String scheme, String authority, String path, String parameters) {
      myScheme = scheme;
      myAuthority = authority;
      myPath = path;
      myParameters = parameters;
    }

    @Override public String getScheme() { return myScheme; }
    @Override public String getAuthority() { return myAuthority; }
    @Override public String getPath() { return myPath; }
    @Override public boolean isInLocalFileSystem() { return "file".equals(myScheme); }

    @Override
    public String toExternalForm() {
      return myScheme + "://" + (myAuthority == null ? "" : myAuthority) + myPath + (myParameters == null ? "" : myParameters);
    }

    @Override
    public String toDecodedForm() {
      return URLDecoder.decode(toExternalForm(), StandardCharsets.UTF_8);
    }

    @Override
    public Url trimParameters() {
      return myParameters == null ? this : new UrlImpl(myScheme, myAuthority, myPath, null);
    }

    @Override
    public Url addParameters(java.util.Map<String, String> parameters) {
      StringBuilder query = new StringBuilder(myParameters == null ? "" : myParameters);
      for (java.util.Map.Entry<String, String> parameter : parameters.entrySet()) {
        query.append(query.length() == 0 ? '?' : '&').append(parameter.getKey()).append('=')
          .append(java.net.URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
      }
      return new UrlImpl(myScheme, myAuthority, myPath, query.toString());
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof UrlImpl && toExternalForm().equals(((UrlImpl)o).toExternalForm());
    }

    @Override
    public int hashCode() {
      return toExternalForm().hashCode();
    }

    @Override
    public String toString() {
      return toExternalForm();
    }
  }

  public static Url newFromEncoded(String url) { return parseEncoded(url); }
}

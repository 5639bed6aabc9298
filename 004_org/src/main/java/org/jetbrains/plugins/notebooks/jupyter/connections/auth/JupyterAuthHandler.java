package org.jetbrains.plugins.notebooks.jupyter.connections.auth;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.Url;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession;

import java.util.Map;

/**
 * How a Jupyter server is logged into: wraps the plain HTTP session of a connection and saves what it needs to log in again.
 */
public interface JupyterAuthHandler {
  String getType();

  /** The URL with what a user may be shown or given. */
  Url shareableUrl(Url url);

  /** The same for a java.net.URI (the form the newer notebook line calls). */
  default java.net.URI shareableUrl(java.net.URI uri) {
    return java.net.URI.create(shareableUrl(com.intellij.util.Urls.newFromEncoded(uri.toASCIIString())).toExternalForm());
  }

  Map<String, String> save();

  /** The URL that requests go to: the URL without its parameters (logging in is the handler's job). */
  default Url requestUrl(Url url) {
    return url.trimParameters();
  }

  HttpSession httpSessionWrapper(JupyterConnectionParameters connectionParameters, HttpSession originalHttpSession);

  /** Makes the handlers of one type again from what they saved. */
  interface Factory<T extends JupyterAuthHandler> {
    ExtensionPointName<Factory<?>> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.notebooks.jupyter.jupyterAuthHandlerFactory");

    String getType();

    T load(Map<String, ?> params);

    /** The handler that logs into the server at the URL: the token login, with the URL's token parameter when it has one. */
    static JupyterAuthHandler chooseAppropriate(Url url) {
      String token = null;
      String query = java.net.URI.create(url.toExternalForm()).getRawQuery();
      if (query != null) {
        for (String parameter : query.split("&")) {
          if (parameter.startsWith("token=")) {
            token = java.net.URLDecoder.decode(parameter.substring("token=".length()), java.nio.charset.StandardCharsets.UTF_8);
          }
        }
      }
      return new JupyterNotebookAuthHandler(token);
    }
  }
}

/*
 * Checks token login against a real notebook server. With the wrong token, ping reports false and
 * listing sessions throws a login exception. With the right token in the handler, listing succeeds
 * even though the server URL carries a wrong token in its query.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.auth;

import com.intellij.idea.Main;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterLoginException;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class JupyterNotebookAuthHandlerTest {
  @Test
  void aWrongTokenFailsTheLoginWhereNoOneCanBeAsked(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (JupyterServerProcess server = new JupyterServerProcess(folder, "secret-token", "")) {
      // The three false flags and two nulls are the same in every connection built in these tests;
      // only the URL and the auth handler vary.
      JupyterRestClient wrong = new JupyterRestClient(HttpSession.Factory.create(
        new JupyterConnectionParameters(server.url, false, false, false, new JupyterNotebookAuthHandler("wrong-token"), null, null)));
      assertFalse(wrong.ping());
      assertThrows(JupyterLoginException.class, () -> wrong.getSessions(new HttpSession.Request.Context(false)));

      // the token in the server's URL is dropped from requests and sent in the Authorization header instead
      JupyterRestClient right = new JupyterRestClient(HttpSession.Factory.create(
        new JupyterConnectionParameters(server.url + "?token=wrong-token", false, false, false, new JupyterNotebookAuthHandler("secret-token"), null, null)));
      // A fresh server has no sessions, so an empty list shows the request was accepted.
      assertTrue(right.getSessions(new HttpSession.Request.Context(false)).isEmpty());
    }
  }
}

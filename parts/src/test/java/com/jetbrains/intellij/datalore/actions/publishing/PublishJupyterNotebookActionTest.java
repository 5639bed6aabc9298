/*
 * Runs the notebook publishing actions end to end against a local publishing service, using the
 * headless start and run entry points. The first test signs in by asking for a publishing token,
 * confirming it with a plain GET as a browser would, and validating it. It then publishes one
 * notebook, updates it, shares it and makes it private, and finally drops it from the service,
 * checking both the service's notebook map and the project's per-file notebook state. The second
 * test seeds a token the service does not know and checks that publishing ends the sign-in with an
 * error and uploads nothing.
 */
package com.jetbrains.intellij.datalore.actions.publishing;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.intellij.datalore.api.DataloreViewRequests;
import com.jetbrains.intellij.datalore.config.DataloreEndpoint;
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig;
import com.jetbrains.intellij.datalore.config.PluginConfig;
import com.jetbrains.intellij.datalore.services.AuthService;
import com.jetbrains.intellij.datalore.services.PublishingService;
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector;
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult;
import notebookpublishing.LocalPublishingService;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PublishJupyterNotebookActionTest {
  @Test
  void publishesUpdatesSharesAndForgetsANotebookFromTheStart(@TempDir Path folder) throws Exception {
    // The notebook has to be on disk before the project starts; its cell content is later searched
    // for as text in the uploaded bytes.
    Files.writeString(folder.resolve("analysis.ipynb"), "{\"cells\": [1]}");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // The print stream flushes on every write, so text printed by a run is already in the byte
    // buffer when the assertions read it.
    Project project = Main.start(folder, new PrintStream(output, true));
    try (LocalPublishingService service = new LocalPublishingService(); CloseableHttpClient client = HttpClients.createDefault()) {
      // Points publishing at the local service before any token call, so every request below
      // reaches it.
      DataloreEndpointConfig.getInstance().setPublishingEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      // The setting is switched off so the publish action does not stop at an upload dialog; it is
      // not restored afterwards.
      PluginConfig.getInstance().setShowUploadDialog(false);
      AuthService auth = AuthService.getInstance();
      // signed in to publishing: the browser confirmed the token
      String confirmation = auth.receivePublishingToken(client).getConfirmationToken();
      // Stands in for the browser: a GET on the confirmation URL is all that is sent, and the body
      // is discarded because only the service-side confirmation matters.
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(DataloreViewRequests.INSTANCE.getConfirmTokenUrl(confirmation)).build(),
                                      HttpResponse.BodyHandlers.discarding());
      // Validation has to come after the confirming GET; the signed-in assertion depends on the
      // token already being confirmed.
      auth.validatePublishingToken(client);
      assertTrue(auth.isPublishedSignedIn());

      // The success counter is cumulative and shared by the whole application, so the test records
      // a baseline and later expects exactly one more.
      int uploads = DataloreActionsCounterCollector.INSTANCE.getCount(LoggedActionWithResult.UPLOAD, DataloreActionsCounterCollector.Result.SUCCESS);
      Main.run(project, new String[]{"action", "Datalore.PublishNotebook", "analysis.ipynb"});
      assertEquals(1, service.notebooks().size());
      // The previous assertion shows there is exactly one entry, so the first value is the
      // notebook that was just published.
      LocalPublishingService.Notebook published = service.notebooks().values().iterator().next();
      assertEquals("analysis.ipynb", published.fileName);
      assertFalse(published.shared);
      VirtualFile notebook = LocalFileSystem.getInstance().findFileByPath(folder.resolve("analysis.ipynb").toString());
      PublishingService publishing = PublishingService.getInstance(project);
      assertEquals(published.id, publishing.getNotebookState(notebook).getNotebookId());
      // The expected link is the service url, a colon, the port, then "/notebook/" and the id; for
      // example, port 8080 and id n1 give "…:8080/notebook/n1".
      assertEquals(service.url() + ":" + service.port() + "/notebook/" + published.id, publishing.getNotebookState(notebook).getLink());
      assertEquals(uploads + 1, DataloreActionsCounterCollector.INSTANCE.getCount(LoggedActionWithResult.UPLOAD, DataloreActionsCounterCollector.Result.SUCCESS));

      // once published, the upload entry is gone and the published notebook's entries are there
      output.reset();
      Main.run(project, new String[]{"action", "Datalore.PublishNotebook", "analysis.ipynb"});
      // The captured output is also the failure message, so a failing run shows what was actually
      // printed.
      assertTrue(output.toString().contains("action Datalore.PublishNotebook is disabled here"), output.toString());

      Files.writeString(folder.resolve("analysis.ipynb"), "{\"cells\": [2]}");
      // A synchronous, non-recursive refresh makes the virtual file system see the new bytes
      // before the update action reads them.
      notebook.refresh(false, false);
      Main.run(project, new String[]{"action", "Datalore.PublishingUpdate", "analysis.ipynb"});
      assertTrue(new String(published.content, StandardCharsets.UTF_8).contains("{\"cells\": [2]}"));

      // shared, then private again
      assertTrue(publishing.updatePrivacy(notebook, true, client).getPublic());
      assertTrue(published.shared);
      assertFalse(publishing.updatePrivacy(notebook, false, client).getPublic());
      assertFalse(published.shared);

      // a notebook the service no longer has is forgotten on the next update
      service.notebooks().clear();
      Main.run(project, new String[]{"action", "Datalore.PublishingUpdate", "analysis.ipynb"});
      assertNull(publishing.getNotebookState(notebook));
    }
  }

  @Test
  void aRevokedPublishingTokenEndsTheSignInWithAnError(@TempDir Path folder) throws Exception {
    // An empty notebook is enough here, because the run must fail before any upload.
    Files.writeString(folder.resolve("analysis.ipynb"), "{\"cells\": []}");
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    try (LocalPublishingService service = new LocalPublishingService(); CloseableHttpClient client = HttpClients.createDefault()) {
      DataloreEndpointConfig.getInstance().setPublishingEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      AuthService auth = AuthService.getInstance();
      // A token the service never issued, so the first authenticated call it makes is refused.
      auth.setPublishingToken("unknown-to-the-service");
      // Baseline for the shared sign-in error counter; the run must add exactly one.
      int errors = DataloreActionsCounterCollector.INSTANCE.getCount(LoggedActionWithResult.SIGN_IN, DataloreActionsCounterCollector.Result.ERROR);
      Main.run(project, new String[]{"action", "Datalore.PublishNotebook", "analysis.ipynb"});
      assertEquals(errors + 1, DataloreActionsCounterCollector.INSTANCE.getCount(LoggedActionWithResult.SIGN_IN, DataloreActionsCounterCollector.Result.ERROR));
      // The rejected token is dropped, and the empty notebook map shows the upload never took
      // place.
      assertFalse(auth.hasPublishingToken());
      assertTrue(service.notebooks().isEmpty());
    }
  }
}

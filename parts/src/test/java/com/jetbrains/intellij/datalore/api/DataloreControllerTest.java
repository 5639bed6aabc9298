/*
 * Calls the controller singletons directly, without actions, against a local service that plays
 * both the workbook API and the publishing API. One test walks the workbook side: an API token
 * from an e-mail sign-in, workbook creation from the project's files, and a sync patch. It then
 * walks the publishing side: a token that is rejected until the browser confirms it, an upload, a
 * change of privacy, and a revoke. Each step reads the service's recorded requests or stored state
 * to check what was sent, and bad ids and bad tokens are expected to fail in different ways.
 */
package com.jetbrains.intellij.datalore.api;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.intellij.datalore.config.DataloreEndpoint;
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig;
import com.jetbrains.intellij.datalore.models.*;
import kotlinx.serialization.json.Json;
import notebookpublishing.LocalPublishingService;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DataloreControllerTest {
  @Test
  void signInCreateWorkbookSyncPublishAndUnpublish(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("main.py"), "print(1)\n");
    Files.writeString(folder.resolve("analysis.ipynb"), "{\"cells\": []}");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (LocalPublishingService service = new LocalPublishingService(); CloseableHttpClient client = HttpClients.createDefault()) {
      DataloreEndpointConfig config = ApplicationManager.getApplication().getService(DataloreEndpointConfig.class);
      // Both endpoints are set, because workbook calls and publishing calls are configured
      // separately and the test exercises both.
      config.setDataloreEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      config.setPublishingEndpoint(new DataloreEndpoint("local", service.url(), service.port()));

      // sign in with an e-mail: an API token comes back
      String tokenReply = DataloreController.INSTANCE.callApiToken("me@example.org");
      // The raw reply is JSON; it is decoded with the generated serializer to get the token used
      // for the workbook calls.
      DataloreApiTokenResponse token = Json.Default.decodeFromString(DataloreApiTokenResponse.Companion.serializer(), tokenReply);
      // The service records requests in order, and the token request is the first, so its body
      // must be exactly the single e-mail field.
      assertEquals("{\"email\":\"me@example.org\"}", service.received().get(0).bodyText());

      // a workbook from the project: its files, the meta file, a default sheet
      DataloreCreateWorkbookContext context = DataloreCreateWorkbookContext.Companion.create(project, "analysis", List.of());
      DataloreCreateWorkbookResponse created = DataloreCreateWorkbookResponse.Companion.fromString(
        DataloreController.INSTANCE.callCreateWorkbook(context, token.getToken()));
      // Workbooks are stored under rootId + "/" + fileId, the same key used for the patches below.
      String workbook = new String(service.workbooks().get(created.getRootId() + "/" + created.getFileId()), StandardCharsets.UTF_8);
      // The upload is named after the workbook with the ".datalore" suffix added.
      assertTrue(workbook.contains("filename=\"analysis.datalore\""), workbook);
      // Project files appear as a JSON map from path to Base64 content; "print(1)\n" encodes to
      // "cHJpbnQoMSkK".
      assertTrue(workbook.contains("\"main.py\":\"" + Base64.getEncoder().encodeToString("print(1)\n".getBytes()) + "\""), workbook);
      assertTrue(workbook.contains("\".datalore_meta\""), workbook);
      assertTrue(workbook.contains("\"sheets\":[{\"name\":\"Sheet\""), workbook);
      // A rejected token makes this call return null rather than throw.
      assertNull(DataloreController.INSTANCE.callCreateWorkbook(context, "not-a-token"));

      DataloreController.INSTANCE.callSyncWorkbook(DataloreSyncWorkbookContext.Companion.create(created.getRootId() + "/" + created.getFileId(), "@@ -1 +1 @@"), token.getToken());
      // Patches accumulate per workbook key in the order they are sent; after a single sync the
      // list holds just that patch.
      assertEquals(List.of("@@ -1 +1 @@"), service.patches().get(created.getRootId() + "/" + created.getFileId()));
      // An unknown workbook key makes the sync throw, unlike the null from workbook creation with
      // a bad token.
      assertThrows(RuntimeException.class, () -> DataloreController.INSTANCE.callSyncWorkbook(DataloreSyncWorkbookContext.Companion.create("x/y", "p"), token.getToken()));

      // publishing: a token that the browser confirms, then the upload
      DatalorePublishingTokenResponse publishing = DatalorePublishingTokenResponse.Companion.fromString(DataloreViewController.INSTANCE.callGetToken(client));
      // A freshly issued publishing token starts out unvalidated.
      assertFalse(publishing.isValidated());
      VirtualFile notebook = LocalFileSystem.getInstance().findFileByPath(folder.resolve("analysis.ipynb").toString());
      // While the token is unconfirmed, an upload fails with InvalidTokenException, before the
      // browser step.
      assertThrows(InvalidTokenException.class, () -> DataloreViewController.INSTANCE.callUpload(new DatalorePublishingContext(notebook, publishing.getValue(), true), client));
      URI confirm = DataloreViewRequests.INSTANCE.getConfirmTokenUrl(publishing.getConfirmationToken());
      assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(confirm).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
      // The status call returns the same response shape as issuing, now marked as validated.
      assertTrue(DatalorePublishingTokenResponse.Companion.fromString(DataloreViewController.INSTANCE.callGetTokenStatus(publishing.getValue(), client)).isValidated());

      DatalorePublishingNotebookMeta meta = DatalorePublishingWorkbookResponse.Companion.fromString(
        DataloreViewController.INSTANCE.callUpload(new DatalorePublishingContext(notebook, publishing.getValue(), true), client)).getNotebookMeta();
      LocalPublishingService.Notebook published = service.notebooks().get(meta.getNotebookId());
      assertEquals("analysis.ipynb", published.fileName);
      assertTrue(new String(published.content, StandardCharsets.UTF_8).contains("{\"cells\": []}"));
      assertTrue(meta.getPublic());
      assertEquals(service.url() + ":" + service.port() + "/notebook/" + meta.getNotebookId(), meta.getLink());

      // unpublish: make it private; a wrong id is told apart from a rejected token
      DataloreViewController.INSTANCE.callUpdatePrivacy(new DataloreUpdatePrivacyContext(meta.getNotebookId(), false, publishing.getValue()), client);
      // The privacy change is checked by reading the meta back, not from the call's own reply.
      assertFalse(DatalorePublishingNotebookMeta.Companion.fromString(DataloreViewController.INSTANCE.callGetMeta(meta.getNotebookId(), publishing.getValue(), client)).getPublic());
      // With a valid token, an unknown id gives NotExistingNotebookException; the same meta call
      // after the revoke gives InvalidTokenException instead.
      assertThrows(NotExistingNotebookException.class, () -> DataloreViewController.INSTANCE.callGetMeta("missing", publishing.getValue(), client));

      // sign out revokes the token
      DataloreViewController.INSTANCE.callRevokeToken(publishing.getValue());
      assertThrows(InvalidTokenException.class, () -> DataloreViewController.INSTANCE.callGetMeta(meta.getNotebookId(), publishing.getValue(), client));
    }
  }
}

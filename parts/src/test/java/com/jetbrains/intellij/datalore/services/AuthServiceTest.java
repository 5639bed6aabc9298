/*
 * Checks the sign-in service against a local service acting as both endpoints: an e-mail login and
 * the sign-out action, then the publishing token's life cycle. After receiving a token, a
 * background thread blocks in the validation wait until a plain GET confirms the token, much as a
 * browser would. The publishing sign-out action must send a DELETE carrying the token, and
 * afterwards a wait on the cancelled timer must return without signing in.
 */
package com.jetbrains.intellij.datalore.services;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.intellij.datalore.api.DataloreViewRequests;
import com.jetbrains.intellij.datalore.config.DataloreEndpoint;
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig;
import com.jetbrains.intellij.datalore.models.DatalorePublishingTokenResponse;
import notebookpublishing.LocalPublishingService;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class AuthServiceTest {
  @Test
  void signsInAndOutAndWaitsForTheBrowserToConfirmThePublishingToken(@TempDir Path folder) throws Exception {
    com.intellij.openapi.project.Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (LocalPublishingService service = new LocalPublishingService(); CloseableHttpClient client = HttpClients.createDefault()) {
      DataloreEndpointConfig config = ApplicationManager.getApplication().getService(DataloreEndpointConfig.class);
      config.setDataloreEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      config.setPublishingEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      AuthService auth = AuthService.getInstance();

      // logIn reports success as a boolean, and the e-mail is kept afterwards.
      assertTrue(auth.logIn("me@example.org"));
      assertTrue(auth.isLoggedIn());
      assertEquals("me@example.org", auth.getEmail());
      Main.run(project, new String[]{"action", "Datalore.SignOut"});
      assertFalse(auth.isLoggedIn());

      // Receiving a token stores it, but confirmation is still needed before the user counts as
      // signed in.
      DatalorePublishingTokenResponse received = auth.receivePublishingToken(client);
      assertTrue(auth.hasPublishingToken());
      assertFalse(auth.isPublishedSignedIn());
      Timer timer = new Timer();
      // The wait blocks, so it runs on a pool thread while this thread performs the confirmation.
      CompletableFuture<Void> waiting = CompletableFuture.runAsync(() -> auth.waitForValidation(timer));
      Thread.sleep(300);
      // After 300 ms the wait must still be pending, which shows it does not return before
      // confirmation.
      assertFalse(waiting.isDone());
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(DataloreViewRequests.INSTANCE.getConfirmTokenUrl(received.getConfirmationToken())).build(),
                                      HttpResponse.BodyHandlers.discarding());
      // Bounded so a wait that never ends fails with a timeout instead of hanging the test.
      waiting.get(10, TimeUnit.SECONDS);
      assertTrue(auth.isPublishedSignedIn());

      String token = auth.getPublishingToken();
      Main.run(project, new String[]{"action", "Datalore.PublishingSignOut"});
      // An empty invokeAndWait lets every event already queued on the event dispatch thread run
      // first, so work the sign-out posted there is finished.
      javax.swing.SwingUtilities.invokeAndWait(() -> { });
      assertFalse(auth.hasPublishingToken());
      // The last recorded request must be the revoke: a DELETE whose token query parameter is the
      // token that was just stored.
      assertEquals("DELETE", service.received().get(service.received().size() - 1).method());
      assertEquals(token, service.received().get(service.received().size() - 1).query().get("token"));
      timer.cancel();

      // a wait on a cancelled timer ends at once
      auth.setPublishingToken("unconfirmed");
      // The stored token is never confirmed, so signed-in stays false; the check is that the call
      // returns at all.
      auth.waitForValidation(timer);
      assertFalse(auth.isPublishedSignedIn());
    }
  }
}

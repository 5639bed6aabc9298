/*
 * Application-level state for two sign-ins, kept in AuthState and persisted to datalore.xml by the
 * platform. The first is an API token obtained by e-mail, and the second is a publishing token
 * that its owner has to confirm. receivePublishingToken fetches a fresh publishing token, and
 * validatePublishingToken refreshes whether it is confirmed. waitForValidation repeats that check
 * on a Timer until the token is confirmed, and it blocks the calling thread until polling stops.
 * publishingSignOut clears the stored values before it asks the service to revoke the token.
 */
package com.jetbrains.intellij.datalore.services;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.jetbrains.intellij.datalore.DataloreBundle;
import com.jetbrains.intellij.datalore.util.NotificationUtil;
import com.jetbrains.intellij.datalore.api.DataloreController;
import com.jetbrains.intellij.datalore.api.DataloreViewController;
import com.jetbrains.intellij.datalore.models.DataloreApiTokenResponse;
import com.jetbrains.intellij.datalore.models.DatalorePublishingTokenResponse;
import kotlinx.serialization.json.Json;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

/**
 * The account's e-mail and API token, and the publishing token with whether its owner confirmed it.
 */
@State(name = "DataloreAuth", storages = @Storage("datalore.xml"))
public class AuthService implements PersistentStateComponent<AuthService.AuthState> {
  private static final Logger LOG = Logger.getInstance(AuthService.class);
  /**
   * With a 1000 ms period, the poll sends one status request per second.
   */
  private static final long VALIDATION_POLL_MILLIS = 1000;

  private AuthState myState = new AuthState();
  /**
   * Starts as a task that does nothing, so getTimerTask has a task to return before any wait. The
   * field is volatile because waitForValidation replaces it, while any other thread may read it
   * through getTimerTask to cancel it.
   */
  private volatile TimerTask myTimerTask = new TimerTask() {
    @Override
    public void run() {
    }
  };

  public static AuthService getInstance() {
    return ApplicationManager.getApplication().getService(AuthService.class);
  }

  public String getEmail() {
    return myState.email;
  }

  public void setEmail(String email) {
    myState.email = email;
  }

  public String getToken() {
    return myState.token;
  }

  public boolean isLoggedIn() {
    // This only checks that a token is stored. The token is not checked with the service.
    return myState.token != null;
  }

  /**
   * Asks the service for an API token of the e-mail; true when one came back.
   */
  public boolean logIn(String email) {
    String response = DataloreController.INSTANCE.callApiToken(email);
    // A null response means the request returned nothing, so the state is left unchanged.
    if (response == null) return false;
    DataloreApiTokenResponse tokenResponse;
    try {
      tokenResponse = Json.Default.decodeFromString(DataloreApiTokenResponse.Companion.serializer(), response);
    }
    catch (IllegalArgumentException e) {
      LOG.warn("Unexpected token response: " + response);
      return false;
    }
    // The e-mail and token are stored only on success. A failed attempt keeps the e-mail from
    // before.
    if (tokenResponse.getToken() == null) return false;
    myState.email = email;
    myState.token = tokenResponse.getToken();
    return true;
  }

  public void logOut() {
    // Only the API token is cleared. The e-mail stays stored.
    myState.token = null;
  }

  public boolean hasPublishingToken() {
    return myState.publishingToken != null;
  }

  public String getPublishingToken() {
    return myState.publishingToken;
  }

  /**
   * A token set by hand counts as signed in only once the service confirms it.
   */
  public void setPublishingToken(String token) {
    // An empty string counts as no token. A non-empty one stays unconfirmed until
    // validatePublishingToken reports otherwise. The owner from an earlier token is not cleared
    // here, but getPublishingOwner hides it while the token is unconfirmed.
    myState.publishingToken = token.isEmpty() ? null : token;
    myState.publishingValidated = false;
  }

  public boolean isPublishedSignedIn() {
    return myState.publishingToken != null && myState.publishingValidated;
  }

  /**
   * The owner id of the confirmed publishing token; null when signed out of publishing.
   */
  public String getPublishingOwner() {
    // The owner is shown only while a token is stored and validated, so an owner left from an
    // older token is never returned.
    return isPublishedSignedIn() ? myState.publishingOwner : null;
  }

  public void fireInvalidTokenNotification(Project project) {
    NotificationUtil.INSTANCE.fireErrorNotification(project, DataloreBundle.INSTANCE.message("datalore.publishing.notification.invalid_token"));
  }

  /**
   * A new publishing token; its confirmation token is what the owner confirms in the browser. Null when the request failed.
   */
  public DatalorePublishingTokenResponse receivePublishingToken(HttpClient client) {
    DatalorePublishingTokenResponse response = parse(DataloreViewController.INSTANCE.callGetToken(client));
    if (response != null) {
      // All three fields are replaced from the answer, which overwrites any token set by hand.
      myState.publishingToken = response.getValue();
      myState.publishingValidated = response.isValidated();
      myState.publishingOwner = response.getOwnerId();
    }
    return response;
  }

  /**
   * The stored token's status; confirmed or not, as the service says. Null when the request failed.
   */
  public DatalorePublishingTokenResponse validatePublishingToken(HttpClient client) {
    String token = myState.publishingToken;
    if (token == null) return null;
    DatalorePublishingTokenResponse response = parse(DataloreViewController.INSTANCE.callGetTokenStatus(token, client));
    // The token is captured before the request, and the answer is applied only if the stored token
    // is still the same. A token that was replaced or signed out during the call is therefore not
    // updated with an answer meant for the old one.
    if (response != null && token.equals(myState.publishingToken)) {
      myState.publishingValidated = response.isValidated();
      myState.publishingOwner = response.getOwnerId();
    }
    return response;
  }

  /**
   * Polls the token's status on the timer until it is confirmed or the timer (or the poll) is cancelled.
   */
  public void waitForValidation(Timer timer) {
    CountDownLatch done = new CountDownLatch(1);
    // One HTTP client serves every poll and is closed in the finally block once waiting ends.
    CloseableHttpClient client = HttpClients.createDefault();
    myTimerTask = new TimerTask() {
      @Override
      public void run() {
        validatePublishingToken(client);
        // Polling stops once the token is confirmed or gone, for example after publishingSignOut.
        // A failed request returns null, which stops nothing, so the next tick tries again.
        if (isPublishedSignedIn() || !hasPublishingToken()) cancel();
      }

      @Override
      public boolean cancel() {
        boolean result = super.cancel();
        // Overriding cancel releases the latch whichever way cancellation comes: from run, from
        // another thread through getTimerTask, or from the catch below. A repeated countDown on a
        // latch that is already at zero does nothing.
        done.countDown();
        return result;
      }
    };
    try {
      // The first check runs at once, with a delay of 0, and then runs every
      // VALIDATION_POLL_MILLIS. java.util.Timer throws IllegalStateException here if the timer was
      // already cancelled.
      timer.schedule(myTimerTask, 0, VALIDATION_POLL_MILLIS);
      done.await();
    }
    catch (IllegalStateException | InterruptedException e) {
      // Cancelling the task stops further polls when scheduling failed or the wait was
      // interrupted.
      myTimerTask.cancel();
    }
    finally {
      try {
        client.close();
      }
      catch (IOException ignored) {
      }
    }
  }

  public TimerTask getTimerTask() {
    return myTimerTask;
  }

  /**
   * Revokes the publishing token at the service and forgets it.
   */
  public void publishingSignOut() {
    String token = myState.publishingToken;
    // The local state is cleared before the revoke call, so the token is forgotten even if that
    // call throws.
    myState.publishingToken = null;
    myState.publishingValidated = false;
    myState.publishingOwner = null;
    if (token != null) DataloreViewController.INSTANCE.callRevokeToken(token);
  }

  /**
   * Turns a missing or malformed answer into null, and logs a warning for the malformed case.
   */
  private static DatalorePublishingTokenResponse parse(String response) {
    if (response == null) return null;
    try {
      return DatalorePublishingTokenResponse.Companion.fromString(response);
    }
    catch (IllegalArgumentException e) {
      LOG.warn("Unexpected publishing token response: " + response);
      return null;
    }
  }

  @Override
  public AuthState getState() {
    return myState;
  }

  @Override
  public void loadState(AuthState state) {
    // Replaces the whole state object with the one the platform loaded.
    myState = state;
  }

  public static class AuthState {
    public String email;
    public String token;
    public String publishingToken;
    public boolean publishingValidated;
    public String publishingOwner;
  }
}

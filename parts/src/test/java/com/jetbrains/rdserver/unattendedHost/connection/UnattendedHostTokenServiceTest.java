/*
 * Starts the application in remote-development host mode and runs the host's join-token service
 * through one sequence. Getting a token twice returns the same value, and a wrong or missing token
 * is refused. The right token admits one client and marks it as joined, after which that token is
 * refused and a fresh one is issued. No-token mode then yields no token and admits a client
 * without one. The host-mode property is cleared after each test so later tests in the same JVM
 * don't inherit it.
 */
package com.jetbrains.rdserver.unattendedHost.connection;

import com.intellij.codeWithMe.ClientId;
import com.intellij.idea.Main;
import com.jetbrains.rdserver.startup.SecureClientData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The unattended host's single-use join token, as the host's application gives the service. */
class UnattendedHostTokenServiceTest {
  @AfterEach
  void clearHostMode() {
    System.clearProperty("idea.remote.dev.host");
  }

  /**
   * The client id is the fingerprint plus "-1", so the client built from "good" has id "good-1",
   * the id the joined check looks up.
   */
  private static SecureClientData client(String fingerprint, String token) {
    return new SecureClientData(new ClientId(fingerprint + "-1"), fingerprint, "user", 1L, token);
  }

  @Test
  void aTokenLetsOneClientInOnceAndAWrongOneNone(@TempDir Path folder) throws Exception {
    System.setProperty("idea.remote.dev.host", "true");
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnattendedHostTokenService service = UnattendedHostTokenService.Companion.getInstance();

    String token = service.createOrGetSingleUseConnectionToken();
    assertNotNull(token);
    // A second call before any use hands back the same token rather than making a new one.
    assertEquals(token, service.createOrGetSingleUseConnectionToken());

    assertFalse(service.verifySingleUseConnectionToken(client("bad", token + "x")));
    assertFalse(service.verifySingleUseConnectionToken(client("none", null)));
    assertTrue(service.verifySingleUseConnectionToken(client("good", token)));
    assertTrue(service.wasClientJoinedViaToken(new ClientId("good-1")));
    // This check passes no token, so the earlier success counts as recorded for the client, not
    // re-checked against a token.
    assertTrue(service.hasClientUsedValidTokenPreviously(client("good", null)));

    // used up: the same token no longer lets anyone in, and a new one is made
    assertFalse(service.verifySingleUseConnectionToken(client("again", token)));
    assertNotEquals(token, service.createOrGetSingleUseConnectionToken());

    // No-token mode is switched on last, after the single-use checks, because from then on a
    // client without a token is let in.
    service.setNoTokenMode();
    assertNull(service.createOrGetSingleUseConnectionToken());
    assertTrue(service.verifySingleUseConnectionToken(client("anyone", null)));
  }
}

/*
 * Checks the lobby's two JSON formats from kotlinx.serialization. The first test starts the
 * application and checks that its output names this part. It then encodes a RemoveSessionRequest
 * with the client format and decodes it with the server format, expecting an equal object. The
 * second test feeds both formats JSON that carries an extra sessionId key.
 */
package com.jetbrains.codeWithMe.lobby;

import com.intellij.idea.Main;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The lobby's JSON formats: a request to JSON and back; the server's format takes keys it does not know, the client's not. */
class LobbyModelTest {
  @Test
  void aLobbyRequestGoesToJsonAndBack(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    // The start output, given as the failure message, must name this part before the formats are
    // used.
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    Json client = ModelKt.getLobbyModelClientJsonFormat();
    RemoveSessionRequest request = new RemoveSessionRequest("host-fingerprint", "update-token");
    String json = client.encodeToString(RemoveSessionRequest.Companion.serializer(), request);
    // The key and value are separated by a colon and a space, so the client output is not the
    // compact single-line form.
    assertTrue(json.contains("\"hostFingerprint\": \"host-fingerprint\""), json);
    // The round trip crosses formats: text encoded by the client format is read back by the server
    // format and compared by equality.
    assertEquals(request, ModelKt.getLobbyModelServerJsonFormat().decodeFromString(RemoveSessionRequest.Companion.serializer(), json));
  }

  @Test
  void onlyTheServerFormatSkipsUnknownKeys() {
    String json = "{\"hostFingerprint\": \"fp\", \"sessionId\": \"s-1\"}";
    RemoveSessionRequest read = ModelKt.getLobbyModelServerJsonFormat().decodeFromString(RemoveSessionRequest.Companion.serializer(), json);
    // hostFingerprint fills the first field. The absent second value decodes to null, and the
    // extra sessionId key is dropped.
    assertEquals(new RemoveSessionRequest("fp", null), read);
    // The same text makes the client format throw a SerializationException.
    assertThrows(SerializationException.class,
                 () -> ModelKt.getLobbyModelClientJsonFormat().decodeFromString(RemoveSessionRequest.Companion.serializer(), json));
  }
}

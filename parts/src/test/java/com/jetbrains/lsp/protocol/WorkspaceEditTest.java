/*
 * Builds a workspace edit that holds one change of each kind. It is encoded with the LSP JSON, and
 * the `documentChanges` array is inspected raw. The text is then decoded back and compared with
 * the original. A second test decodes a change with an unknown kind and expects a
 * SerializationException.
 */
package com.jetbrains.lsp.protocol;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The LSP protocol models in the LSP core's JSON format: a workspace edit's document changes carry their kind, and read back equal. */
class WorkspaceEditTest {
  /** The JSON format that the LSP core reads and writes its messages with. */
  private final Json json = com.jetbrains.lsp.implementation.LspKt.getLspJson();

  @Test
  void documentChangesCarryTheirKindAndReadBackEqual() {
    TextEdit edit = new TextEdit(new Range(new Position(1, 2), new Position(1, 5)), "abc", null);
    // `RenameFile` refers to `rename-1`, the key of the single entry in the change annotations
    // map.
    WorkspaceEdit workspaceEdit = new WorkspaceEdit(
      Map.of("file:///a.kt", List.of(edit)),
      List.of(new TextDocumentEdit(new OptionalVersionedTextDocumentIdentifier("file:///a.kt", 3), List.of(edit)),
              new CreateFile("file:///b.kt", new CreateFileOptions(true, null), null),
              new RenameFile("file:///b.kt", "file:///c.kt", null, "rename-1"),
              new DeleteFile("file:///d.kt", null, null)),
      Map.of("rename-1", new ChangeAnnotation("Rename", true, null)));

    String text = json.encodeToString(WorkspaceEdit.Companion.serializer(), workspaceEdit);
    JsonArray changes = (JsonArray)((JsonObject)json.parseToJsonElement(text)).get("documentChanges");
    // A text document edit has no `kind` field; `kind` is what tells the file operations apart.
    assertNull(((JsonObject)changes.get(0)).get("kind"), text);
    assertEquals("create", kind(changes.get(1)));
    assertEquals("rename", kind(changes.get(2)));
    assertEquals("delete", kind(changes.get(3)));
    // Decoding must rebuild every change with its own type for the equality check to hold.
    assertEquals(workspaceEdit, json.decodeFromString(WorkspaceEdit.Companion.serializer(), text));
  }

  @Test
  void anUnknownKindIsRefused() {
    String text = "{\"documentChanges\":[{\"kind\":\"move\",\"uri\":\"file:///a.kt\"}]}";
    assertThrows(kotlinx.serialization.SerializationException.class,
                 () -> json.decodeFromString(WorkspaceEdit.Companion.serializer(), text));
  }

  private static String kind(JsonElement change) {
    // Throws if the change has no `kind`, so a missing kind fails the test there.
    return JsonElementKt.getJsonPrimitive(((JsonObject)change).get("kind")).getContent();
  }
}

/*
 * Starts the application and registers the IDE model's serializers in a context. For each of the
 * three frontend file id kinds it builds an editor id, converts it to the rd form, writes it to a
 * byte buffer, reads it back, and converts it again. An rd file id of the Unknown kind checks the
 * reverse conversion alone.
 */
package com.intellij.platform.split.fileEditor;

import com.intellij.idea.Main;
import com.jetbrains.rd.framework.ByteArrayBuffer;
import com.jetbrains.rd.framework.RdId;
import com.jetbrains.rd.framework.SerializationCtx;
import com.jetbrains.rd.framework.Serializers;
import com.jetbrains.rd.ide.model.IdeRoot;
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId;
import com.jetbrains.rd.ide.model.RdFileEditorId;
import com.jetbrains.rd.ide.model.RdFileId_Unknown;
import com.jetbrains.rd.ide.model.RdProjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** A frontend-owned editor's id as the protocol carries it: mapped to the rd model, written and read back, mapped back equal. */
class FrontendOwnedFileEditorIdTest {
  @Test
  void editorIdsGoToTheProtocolAndBack(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    Serializers serializers = new Serializers();
    // Registers IdeRoot's model types with serializers, which ctx then uses for every write and
    // read below.
    IdeRoot.Companion.register(serializers);
    SerializationCtx ctx = new SerializationCtx(serializers, Map.of());

    // One case per kind, so each branch of the two conversions is run in both directions.
    List<FrontendOwnedFileId> files = List.of(new FrontendOwnedFileId.Old("file", "/src/main.py"),
                                              new FrontendOwnedFileId.New(12, 34, 1700000000000L),
                                              new FrontendOwnedFileId.InMem("scratch:1"));
    for (FrontendOwnedFileId file : files) {
      FrontendOwnedFileEditorId id =
        new FrontendOwnedFileEditorId(new FrontendOwnedFileEditorCompositeId(file, "client-1", 2, "machine:project"), "text-editor", 1);
      RdFileEditorId rdId = FrontendOwnedFileEditorBindingApiKt.toRdFileEditorId(id);
      // The project string carries over unchanged into the rd project id.
      assertEquals(new RdProjectId("machine:project"), rdId.getCompositeId().getProjectId());

      ByteArrayBuffer buffer = new ByteArrayBuffer(16);
      RdFileEditorId.Companion.write(ctx, buffer, rdId);
      // Reading starts from a new buffer over the written bytes, so it begins at the first byte
      // rather than where writing stopped.
      RdFileEditorId read = RdFileEditorId.Companion.read(ctx, new ByteArrayBuffer(buffer.getArray()));
      // Equality after reading shows the serializers lose no field of the rd value.
      assertEquals(rdId, read);
      // Converting the read value back must give an id equal to the one built, so no field is lost
      // in either conversion.
      assertEquals(id, FrontendOwnedFileEditorBindingApiKt.toFrontendOwnedFileEditorId(read));
    }

    // a file id of a kind the frontend does not own gives no frontend id at all
    RdFileEditorId unknown = new RdFileEditorId(
      new RdFileEditorCompositeId(new RdFileId_Unknown(new RdId(7L), new byte[0]), "client-1", 0, new RdProjectId("p")), "text-editor", 0);
    assertNull(FrontendOwnedFileEditorBindingApiKt.toFrontendOwnedFileEditorId(unknown));
  }
}

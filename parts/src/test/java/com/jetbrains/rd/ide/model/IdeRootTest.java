/*
 * Round-trips rd protocol models through one byte buffer, using a serializer registry filled by
 * IdeRoot's registration. The first test writes a document change, a text range and two
 * polymorphic values in sequence. It reads them back in the same order and checks that every byte
 * was consumed. The second test writes a connection event with the full registry and reads it with
 * a registry that lacks IdeRoot's types. That read yields an unknown placeholder, which keeps the
 * key and writes back byte for byte the same.
 */
package com.jetbrains.rd.ide.model;

import com.intellij.idea.Main;
import com.jetbrains.codeWithMe.model.RdConnectionEvent;
import com.jetbrains.codeWithMe.model.RdConnectionEvent_Unknown;
import com.jetbrains.codeWithMe.model.RdConnectionKey;
import com.jetbrains.codeWithMe.model.RdConnectionOpened;
import com.jetbrains.codeWithMe.model.RdPortId;
import com.jetbrains.rd.framework.ByteArrayBuffer;
import com.jetbrains.rd.framework.SerializationCtx;
import com.jetbrains.rd.framework.Serializers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The rd protocol model codec: models written to bytes read back equal, as the models' callers write and read them. */
class IdeRootTest {
  /**
   * Builds a fresh registry on every call; register adds IdeRoot's model types, and an empty map
   * is passed as the context's second argument.
   */
  private static SerializationCtx context() {
    Serializers serializers = new Serializers();
    IdeRoot.Companion.register(serializers);
    return new SerializationCtx(serializers, Map.of());
  }

  @Test
  void modelsWrittenToBytesReadBackEqual(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    // The startup output must contain the marker for part 027_com; the whole output is shown on
    // failure.
    assertTrue(output.toString().contains("part 027_com:"), output.toString());

    SerializationCtx ctx = context();
    RdDocumentChange change = new RdDocumentChange(4, 4, "inserted", "", RdTextModificationKind.LeftSide, 20, null, false,
                                                   new RdAbstractDocumentId("src/main.py"), new RdDocumentVersion(2, 7L),
                                                   new RdDocumentVersion(1, 3L), "change-1");
    RdTextRange range = new RdTextRange(3, 11);
    RdConnectionOpened opened = new RdConnectionOpened(5000, new RdConnectionKey(new RdPortId(8080, UUID.randomUUID()), "connection-1"));
    IdeaIconModel icon = new IdeaIconModel("/icons/run.svg");

    // Starts with a capacity of 16 and grows as values are written. The final check compares
    // getArray's length with the read position, so the test expects getArray to hold only the
    // written bytes.
    ByteArrayBuffer buffer = new ByteArrayBuffer(16);
    RdDocumentChange.Companion.write(ctx, buffer, change);
    RdTextRange.Companion.write(ctx, buffer, range);
    // Polymorphic values are read back through their base type's companion, RdConnectionEvent or
    // IconModel, rather than their concrete class.
    ctx.getSerializers().writePolymorphic(ctx, buffer, opened);
    ctx.getSerializers().writePolymorphic(ctx, buffer, icon);

    // The values sit back to back, so reads must follow the exact order of the writes.
    ByteArrayBuffer input = new ByteArrayBuffer(buffer.getArray());
    assertEquals(change, RdDocumentChange.Companion.read(ctx, input));
    assertEquals(range, RdTextRange.Companion.read(ctx, input));
    assertEquals(opened, ctx.getSerializers().readPolymorphic(ctx, input, RdConnectionEvent.Companion));
    assertEquals(icon, ctx.getSerializers().readPolymorphic(ctx, input, IconModel.Companion));
    // A read position equal to the array length means nothing was left unread and nothing was read
    // past the end.
    assertEquals(buffer.getArray().length, input.getPosition());
  }

  @Test
  void aSubtypeThatTheReaderDoesNotKnowIsKeptWithItsBytesAndWrittenBackTheSame() {
    SerializationCtx writer = context();
    RdConnectionOpened opened = new RdConnectionOpened(5000, new RdConnectionKey(new RdPortId(8080, UUID.randomUUID()), "connection-1"));
    ByteArrayBuffer buffer = new ByteArrayBuffer(16);
    writer.getSerializers().writePolymorphic(writer, buffer, opened);
    byte[] written = buffer.getArray();

    // a reader whose registry knows only the framework's own types
    SerializationCtx reader = new SerializationCtx(new Serializers(), Map.of());
    // The subtype is unknown to this registry, so reading goes through the base companion alone.
    Object read = reader.getSerializers().readPolymorphic(reader, new ByteArrayBuffer(written), RdConnectionEvent.Companion);
    RdConnectionEvent_Unknown unknown = assertInstanceOf(RdConnectionEvent_Unknown.class, read);
    // The base type's key survives in the unknown value.
    assertEquals(opened.getKey(), unknown.getKey());

    ByteArrayBuffer again = new ByteArrayBuffer(16);
    writer.getSerializers().writePolymorphic(writer, again, unknown);
    // Written with the full registry, the unknown value reproduces the original bytes exactly.
    assertArrayEquals(written, again.getArray());
  }
}

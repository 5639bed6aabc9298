/*
 * Tests the message layer beneath the kernel client. The first test talks straight to a kernel. It
 * starts the kernel through the REST client, opens the kernel's channels websocket, sends an
 * execute request, parses every incoming frame into a queue, and keeps only messages whose parent
 * is that request. The second test stays offline. It round-trips a comm message with binary
 * buffers through a bytes frame, checks that a frame with a bad offset is refused, and parses a
 * text frame with an unknown message type.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.intellij.idea.Main;
import kotlin.Unit;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClient;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class JupyterMessageBaseTest {
  /**
   * One protocol 5.1 schema serves both building and parsing in every test here.
   */
  private static final JupyterProtocolSchema SCHEMA = JupyterProtocolSchemaFactory.INSTANCE.createSchema("5.1");

  @Test
  void executesCodeOnAKernelAndReadsItsOutputs(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (JupyterServerProcess server = new JupyterServerProcess(folder, "secret-token", "")) {
      HttpSession session = HttpSession.Factory.create(
        new JupyterConnectionParameters(server.url, false, false, false, new JupyterNotebookAuthHandler("secret-token"), null, null));
      JupyterRestClient rest = new JupyterRestClient(session);
      assertTrue(rest.getKernelSpecs().stream().anyMatch(spec -> "python3".equals(spec.get("name").asText())));
      // Starts a bare python3 kernel without a session. Its id names the channels endpoint, and
      // the kernel is deleted in finally.
      String kernelId = rest.postKernel("python3").get("id").asText();
      BlockingQueue<JupyterMessage> received = new LinkedBlockingQueue<>();
      JupyterWebSocketClient client = session.createWebSocketClient(
        URI.create(server.url.replace("http", "ws") + "api/kernels/" + kernelId + "/channels"),
        message -> { received.add(JupyterMessageBase.parse(message, SCHEMA)); return Unit.INSTANCE; });
      try {
        // The code prints "out", writes "a\rb" without a newline, and ends with the expression 6 *
        // 7, whose value comes back as an execute result.
        JupyterMessage request = new JupyterExecuteRequestMessageBuilder("import sys\nprint('out')\nsys.stdout.write('a\\rb')\n6 * 7", null, SCHEMA, false).build();
        client.send(request.serialize());

        JupyterOutputs outputs = null;
        JupyterMessage reply = null;
        // the reply (shell channel) may come before the last output (iopub channel)
        while (reply == null || outputs == null || outputs.getOutputs().size() < 2) {
          JupyterMessage message = received.poll(60, TimeUnit.SECONDS);
          assertNotNull(message, "no reply from the kernel");
          // Messages with no parent header, or with a parent other than this request, are skipped.
          if (message.getParentHeader() == null || !message.getParentHeader().getMessageId().equals(request.getHeader().getMessageId())) continue;
          // Every other message with this parent goes through the outputs fold.
          if (message.getHeader().getMessageType() == JupyterMessageType.EXECUTE_REPLY) reply = message;
          else outputs = JupyterOutputsBase.Companion.update(outputs, message);
        }
        assertEquals("ok", reply.getMessageContent().get("status").asText());
        List<JupyterOutput> all = outputs.getOutputs();
        // the two writes to stdout became one stream output, the carriage return overwriting the line's start
        assertEquals(List.of("out\n", "b"), new JupyterStreamOutput(all.get(0)).getText());
        // The second output is the value of 6 * 7. Its text/plain form is "42", and its count must
        // match the reply's.
        JupyterExecuteResultOutput result = new JupyterExecuteResultOutput(all.get(1));
        assertEquals("42", ((ObjectNode)result.getJson().get("data")).get("text/plain").asText());
        assertEquals(reply.getMessageContent().get("execution_count").asInt(), result.getExecutionCount());
      }
      finally {
        // Closes the websocket before deleting the kernel it was attached to.
        client.close();
        rest.deleteKernel(kernelId);
      }
    }
  }

  @Test
  void binaryFramesCarryTheJsonAndTheBuffersAndBadOffsetsAreRefused() {
    // A comm message on the shell channel with data {"x":1}, comm id "comm-1" and two buffers of 3
    // and 1 bytes. The cast below expects serialize to give a bytes frame for a message with
    // buffers.
    JupyterMessage message = new JupyterCommMessageBuilder(null, JupyterMessageChannel.SHELL, JupyterMessageType.COMM_MSG,
                                                           org.jetbrains.plugins.notebooks.JacksonKt.getJackson().createObjectNode().put("x", 1),
                                                           "comm-1", SCHEMA, List.of(new byte[]{1, 2, 3}, new byte[]{4})).build();
    BytesWebSocketMessage frame = (BytesWebSocketMessage)message.serialize();
    // Parses the frame back and wraps it as a comm message. Channel, header id, data and both
    // buffers must survive the round trip.
    JupyterCommMessage parsed = new JupyterCommMessage(JupyterMessageBase.parse(frame, SCHEMA));
    assertEquals("comm-1", parsed.getCommId());
    assertEquals(1, parsed.getData().get("x").asInt());
    assertEquals(JupyterMessageChannel.SHELL, parsed.getChannel());
    assertEquals(message.getHeader().getMessageId(), parsed.getHeader().getMessageId());
    assertArrayEquals(new byte[]{1, 2, 3}, parsed.getBuffers().get(0));
    assertArrayEquals(new byte[]{4}, parsed.getBuffers().get(1));

    // A 12-byte frame holding the ints 2, 100 and 8, written big-endian by ByteBuffer. The value
    // 100 lies beyond the frame's 12 bytes, and parsing must refuse it.
    ByteBuffer bad = ByteBuffer.allocate(12).putInt(2).putInt(100).putInt(8);
    // After three putInt calls the position stands at 12. rewind puts it back to 0, so the parser
    // reads from the first int.
    bad.rewind();
    assertThrows(IllegalArgumentException.class, () -> JupyterMessageBase.parse(new BytesWebSocketMessage(bad), SCHEMA));

    // A text frame with a message type the enum does not know and an empty parent header.
    JupyterMessage text = JupyterMessageBase.parse(new StringWebSocketMessage(
      "{\"header\":{\"msg_id\":\"1\",\"msg_type\":\"some_new_type\"},\"parent_header\":{},\"content\":{\"execution_state\":\"idle\"},\"channel\":\"iopub\"}"), SCHEMA);
    // An unknown type maps to NONE instead of failing the parse, and an empty parent header parses
    // to null.
    assertEquals(JupyterMessageType.NONE, text.getHeader().getMessageType());
    assertNull(text.getParentHeader());
    assertEquals(JupyterMessageChannel.IOPUB, text.getChannel());
    assertEquals(JupyterStatusMessage.JupyterExecutionState.IDLE, new JupyterStatusMessage(text).getExecutionState());
    // The comm id travels inside the JSON part of the bytes frame, so it shows up when the frame's
    // whole backing array is read as UTF-8 text.
    assertTrue(new String(frame.getBytes().array(), StandardCharsets.UTF_8).contains("\"comm_id\":\"comm-1\""));
  }
}

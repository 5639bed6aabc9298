/*
 * Drives a Python kernel on a real notebook server through the plugin's server, session and
 * kernel-client classes. It loads the kernel specs, creates a session for "nb.ipynb", runs two
 * cells, asks for a completion and finally deletes the session. The run helper sends code and
 * blocks until both the execute reply and the idle status have arrived, folding output messages
 * into a JupyterOutputs on the way. Cells share kernel state, so the completion depends on the
 * first cell having defined answer_to_everything.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.idea.Main;
import kotlin.Unit;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.*;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterErrorOutput;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase;
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class JupyterKernelClientTest {
  @Test
  void runsCellsInASessionOfTheNotebookAndCompletesNamesTheyDefined(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (JupyterServerProcess process = new JupyterServerProcess(folder, "secret-token", "")) {
      // Obtains the server for these connection parameters. Its specs are fetched first and then
      // read.
      JupyterServer server = JupyterServers.Companion.getInstance().getServer(
        new JupyterConnectionParameters(process.url, false, false, false, new JupyterNotebookAuthHandler("secret-token"), null, null));
      server.updateKernelSpecs();
      assertTrue(server.getKernelSpecs().stream().anyMatch(spec -> spec.getName().equals("python3") && spec.getLanguage().equals("python")));
      // The session ties a python3 kernel to the path nb.ipynb. Its kernel and session ids feed
      // the kernel client below.
      JupyterSessionData session = server.getClient().createSession("python3", "nb.ipynb");
      assertTrue(server.getClient().listSessions(new org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Request.Context(false))
                   .stream().anyMatch(s -> s.getPath().equals("nb.ipynb") && s.getKernelId().equals(session.getKernelId())));
      List<JupyterMessage> toFrontEnd = new ArrayList<>();
      // Messages the client passes on to the front end are collected here; the test checks only
      // that some arrived.
      JupyterKernelClient kernel = new JupyterKernelClient(server, session.getKernelId(), session.getSessionId(), toFrontEnd::add);
      try {
        // Defines a name the completion later relies on and prints 42, which comes back as the
        // first output, a stream output.
        Cell first = run(kernel, session, "answer_to_everything = 6 * 7\nprint(answer_to_everything)");
        assertEquals("ok", first.reply.getMessageContent().get("status").asText());
        assertEquals(List.of("42\n"), new JupyterStreamOutput(first.outputs.getOutputs().get(0)).getText());
        // Once run has returned, the kernel has reported idle, so the client's state is expected
        // to be IDLE.
        assertEquals(JupyterStatusMessage.JupyterExecutionState.IDLE, kernel.getExecutionState());

        // The failing cell still gets a reply, with status "error" and an error output named
        // ZeroDivisionError.
        Cell second = run(kernel, session, "1 / 0");
        assertEquals("error", second.reply.getMessageContent().get("status").asText());
        assertEquals("ZeroDivisionError", new JupyterErrorOutput(second.outputs.getOutputs().get(0)).getEname());
        // The count goes up by one per executed cell, failed ones included: if the first reply had
        // 1, this one has 2.
        assertEquals(first.reply.getMessageContent().get("execution_count").asInt() + 1, second.reply.getMessageContent().get("execution_count").asInt());

        CompletableFuture<JupyterMessage> completion = new CompletableFuture<>();
        // Asks for completions of "answer_to" with the cursor at 9, the end of that nine-character
        // text. The callback completes the future on the complete reply.
        kernel.sendMessage(new JupyterCompleteRequestMessageBuilder("answer_to", 9, session.getSessionId(), JupyterProtocolSchemaFactory.INSTANCE.createSchema("5.1")).build(),
                           new JupyterCellExecutionCallbackAdapter() {
                             @Override
                             public void onCompleteReply(JupyterMessage message) {
                               completion.complete(message);
                             }
                           });
        List<String> matches = new ArrayList<>();
        // Waits up to 60 seconds for the reply, then collects its matches array as strings.
        for (JsonNode match : completion.get(60, TimeUnit.SECONDS).getMessageContent().get("matches")) matches.add(match.asText());
        assertTrue(matches.contains("answer_to_everything"), matches.toString());
        assertFalse(toFrontEnd.isEmpty());
      }
      finally {
        // Runs even when an assertion fails. Afterwards the server is expected to list no
        // sessions.
        kernel.deleteSession();
      }
      assertTrue(server.getClient().listSessions(new org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Request.Context(false)).isEmpty());
    }
  }

  /**
   * Pairs a cell's execute reply with the outputs gathered for it. outputs stays null if no output
   * message arrived.
   */
  private record Cell(JupyterMessage reply, JupyterOutputs outputs) {
  }

  /**
   * Runs code and blocks until the kernel reports idle and the execute reply is in, each wait
   * capped at 60 seconds. Output messages are folded one by one by JupyterOutputsBase.update,
   * starting from null.
   */
  private static Cell run(JupyterKernelClient kernel, JupyterSessionData session, String code) throws Exception {
    CompletableFuture<JupyterMessage> reply = new CompletableFuture<>();
    CompletableFuture<Void> idle = new CompletableFuture<>();
    // A one-element array lets the anonymous callback replace the accumulated outputs.
    JupyterOutputs[] outputs = {null};
    // The id callback ignores the message id and returns Unit, as a Kotlin function must.
    kernel.execute(code, session.getSessionId(), id -> Unit.INSTANCE, new JupyterCellExecutionCallbackAdapter() {
      @Override
      public void onUpdateOutput(JupyterMessage message) {
        outputs[0] = JupyterOutputsBase.Companion.update(outputs[0], message);
      }

      @Override
      public void onExecuteReply(JupyterMessage message) {
        reply.complete(message);
      }

      @Override
      public void onStatus(JupyterStatusMessage message) {
        // Any idle status completes the wait. Later calls to complete on an already completed
        // future have no effect.
        if (message.getExecutionState() == JupyterStatusMessage.JupyterExecutionState.IDLE) idle.complete(null);
      }
    }, false);
    // the reply comes on the shell channel, the outputs on iopub: the kernel is idle after both
    idle.get(60, TimeUnit.SECONDS);
    // The reply is read after idle. If it is already in, get returns at once; otherwise it waits.
    return new Cell(reply.get(60, TimeUnit.SECONDS), outputs[0]);
  }
}

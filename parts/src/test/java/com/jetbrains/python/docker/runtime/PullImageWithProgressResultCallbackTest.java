/*
 * Checks Docker image pulling in two ways. First, PyDockerProcessUtil.getProcessOutput runs
 * against a fake engine that lacks the image, once with a pull stream ending in an error and once
 * with the layer stream, clearing recorded requests in between. Second, the pull callback is fed
 * the JSON messages of LAYERS one at a time, while a stub ProgressIndicator records what it is
 * shown. After each message the Swing event queue is drained, so updates the callback queued there
 * are recorded before the next message arrives.
 */
package com.jetbrains.python.docker.runtime;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dockerjava.api.model.PullResponseItem;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.idea.Main;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.python.docker.FakeDockerEngine;
import com.jetbrains.python.docker.PyDockerProcessUtil;
import com.jetbrains.python.docker.PyDockerProcessUtilTest;
import com.jetbrains.python.remote.PyRemotePathMapper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.SwingUtilities;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PullImageWithProgressResultCallbackTest {
  /**
   * Two layers, a1 and b2, report progress; the status-only lines carry no progressDetail. The
   * trailing empty element makes the joined text end with a newline, like a streamed response.
   */
  private static final String LAYERS = String.join("\n",
    "{\"status\":\"Pulling from library/python\",\"id\":\"3\"}",
    "{\"status\":\"Downloading\",\"progressDetail\":{\"current\":10,\"total\":100},\"id\":\"a1\"}",
    "{\"status\":\"Downloading\",\"progressDetail\":{\"current\":1536,\"total\":2048},\"id\":\"b2\"}",
    "{\"status\":\"Download complete\",\"progressDetail\":{},\"id\":\"a1\"}",
    "{\"status\":\"Download complete\",\"progressDetail\":{},\"id\":\"b2\"}",
    "{\"status\":\"Extracting\",\"progressDetail\":{\"current\":50,\"total\":100},\"id\":\"a1\"}",
    "{\"status\":\"Pull complete\",\"progressDetail\":{},\"id\":\"a1\"}",
    "{\"status\":\"Status: Downloaded newer image for python:3\"}", "");

  /** Runs a command in a container of an image the engine lacks: the image is pulled first; a failed pull is the run's error. */
  @Test
  void pullsAMissingImageBeforeRunning(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    String[] command = {"python3", "-c", "print(1)"};
    try (FakeDockerEngine engine = new FakeDockerEngine()) {
      engine.missingImage = "python:3";
      // The error field of the stream becomes the exception text, prefixed with "Could not pull
      // image:".
      engine.pullMessages = "{\"status\":\"Pulling repository python\"}\n{\"error\":\"manifest for python:3 not found\"}\n";
      RemoteSdkException e = assertThrows(RemoteSdkException.class, () ->
        PyDockerProcessUtil.getProcessOutput(project, PyDockerProcessUtilTest.connection(engine.url(), "python:3"), new PyRemotePathMapper(), command, null, false));
      assertEquals("Could not pull image: manifest for python:3 not found", e.getMessage());

      // Clearing the recorded requests leaves only the second run's calls to compare.
      engine.requests.clear();
      engine.pullMessages = LAYERS;
      ProcessOutput output =
        PyDockerProcessUtil.getProcessOutput(project, PyDockerProcessUtilTest.connection(engine.url(), "python:3"), new PyRemotePathMapper(), command, null, false);
      assertEquals(0, output.getExitCode());
      // Requests naming pycharm_helpers are dropped. Each remaining record is split on spaces and
      // its second token, the path, loses any leading /v... segment, so a versioned create call
      // compares as /containers/create.
      List<String> calls = engine.requests.stream().filter(r -> !r.contains("pycharm_helpers")).map(r -> r.split(" ", 3)[1].replaceAll("^/v[^/]+", "")).toList();
      // The first four calls show the flow: a container lookup, a create, the pull at
      // /images/create, then a second create once the image is there.
      assertEquals(List.of("/containers/json", "/containers/create", "/images/create", "/containers/create"), calls.subList(0, 4));
      // A wait on the container must be among the calls, which is where the run's exit code 0
      // comes from.
      assertTrue(calls.contains("/containers/" + FakeDockerEngine.CONTAINER_ID + "/wait"), calls.toString());
    }
  }

  /** The indicator shows the layers' downloads summed, then their extraction once every download is done. */
  @Test
  void progressSumsTheLayers(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    List<String> shown = new ArrayList<>();
    ProgressIndicator indicator = new ProgressIndicator() {
      @Override public boolean isCanceled() { return false; }
      @Override public void setText(String text) { }
      @Override public String getText() { return null; }
      @Override public void cancel() { }
      @Override public void checkCanceled() { }
      @Override public boolean isIndeterminate() { return false; }
      // Only fractions, rounded to three places, and text2 are recorded, so the expected list
      // interleaves them; setText is ignored.
      @Override public void setFraction(double fraction) { shown.add(String.format("%.3f", fraction)); }
      @Override public void setText2(String text) { shown.add(text); }
    };
    PullImageWithProgressResultCallback callback = new PullImageWithProgressResultCallback(indicator, "python:3");
    ObjectMapper mapper = new ObjectMapper();
    for (String line : LAYERS.split("\n")) {
      callback.onNext(mapper.readValue(line, PullResponseItem.class));
      // An empty invokeAndWait returns only after every event queued earlier on the dispatch
      // thread has run.
      SwingUtilities.invokeAndWait(() -> { });
    }
    // Downloads are summed over layers. a1 at 10/100 gives 0.100. Adding b2 at 1536/2048 gives
    // 1546/2148 ≈ 0.720, shown as 1.5 kB of 2.1 kB. A finished download counts as its full total,
    // so a1 done gives 1636/2148 ≈ 0.762 and both done give 1.000. Extraction starts afterwards at
    // 50/100 = 0.500. Status-only lines show text without a fraction.
    assertEquals(List.of(
      "Pulling from library/python",
      "0.100", "Downloading 10 bytes of 100 bytes",
      "0.720", "Downloading 1.5 kB of 2.1 kB",
      "0.762", "Downloading 1.6 kB of 2.1 kB",
      "1.000", "Downloading 2.1 kB of 2.1 kB",
      "0.500", "Extracting 50 bytes of 100 bytes",
      "Pull complete",
      "Status: Downloaded newer image for python:3"), shown);
  }
}

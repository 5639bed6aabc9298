/*
 * Runs a remote external tool end to end against an SSH server on this machine. tool builds a
 * RemoteTool whose connection data targets localhost with a given password. offered installs that
 * tool as the remote tools manager's single group and fetches it back through the registered tools
 * providers. The test executes it with a listener that collects the text and the exit code. It is
 * skipped when nothing listens on the port, writes a Python script under /tmp that the remote
 * account reads through the same filesystem, and deletes that script in a finally block whatever
 * the outcome.
 */
package com.jetbrains.python.remote.tools;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remotesdk.RemoteSdkDataHolder;
import com.intellij.tools.Tool;
import com.intellij.tools.ToolsGroup;
import com.intellij.tools.ToolsProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 042's remote external tools: a tool of the remote tools' manager, offered by the registered tools provider, runs on sshd
 * (.ci/run starts it on loopback with the user wdtest; WD_SFTP_PORT sets its port) in its working folder.
 */
class RemoteToolTest {
  /**
   * The port falls back to 2222 when WD_SFTP_PORT is unset. known_hosts lives in the test's
   * temporary folder, so each run starts with its own file. The parameters append a quoted "two
   * words", so the script receives them as one argument, which the output check below depends on.
   */
  private static RemoteTool tool(String password, Path folder, Path script) {
    RemoteSdkDataHolder data = new RemoteSdkDataHolder("");
    data.setHost("localhost");
    data.setPort(Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222")));
    data.setUserName("wdtest");
    data.setPassword(password);
    data.setKnownHostsFile(folder.resolve("known_hosts").toString());
    RemoteTool tool = new RemoteTool();
    tool.setName("where");
    tool.setProgram("/usr/bin/python3");
    tool.setParameters(script + " \"two words\"");
    tool.setWorkingDirectory("/tmp");
    tool.setRemoteSdkData(data);
    return tool;
  }

  /**
   * Probes the SSH port with a plain TCP connect and a 2000 ms timeout. Any exception, whether
   * refusal, timeout or unknown host, counts as not listening.
   */
  private static boolean listening() {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("localhost", Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222"))), 2000);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Puts the tool alone in a group named "Remote" and then gathers the tools of every registered
   * provider. The assertion requires the providers together to offer exactly this one tool, so a
   * provider returning extras or nothing fails here, before execution.
   */
  private static Tool offered(RemoteTool tool) {
    ToolsGroup<RemoteTool> group = new ToolsGroup<>("Remote");
    group.addElement(tool);
    //noinspection unchecked
    RemoteToolManager.getInstance().setTools(new ToolsGroup[]{group});
    List<Tool> tools = ToolsProvider.EP_NAME.getExtensionList().stream().flatMap(provider -> provider.getTools().stream()).toList();
    assertEquals(List.of(tool), tools);
    return tools.get(0);
  }

  @Test
  void runsTheToolOnTheRemoteHostAndReportsABadPassword(@TempDir Path folder) throws Exception {
    assumeTrue(listening(), "no sshd on this machine (.ci/run starts one)");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    // The data context answers only the project key; every other id yields null.
    DataContext context = dataId -> CommonDataKeys.PROJECT.getName().equals(dataId) ? project : null;
    Path script = Path.of("/tmp", "remote-tool-" + UUID.randomUUID() + ".py");
    Files.writeString(script, "import os, sys\nprint('in', os.getcwd(), 'as', os.environ.get('USER'), sys.argv[1])\nsys.exit(3)\n");
    // Readable by everyone, so the wdtest account on the remote side can read a file written by
    // the test's own user.
    Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rw-r--r--"));
    try {
      StringBuilder output = new StringBuilder();
      AtomicInteger exitCode = new AtomicInteger(-1);
      // Counted down once, on termination; the await below blocks the test thread until then or
      // until the timeout.
      CountDownLatch ended = new CountDownLatch(1);
      ProcessListener listener = new ProcessListener() {
        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          // Synchronized because text callbacks may run on another thread than the one that later
          // reads the builder.
          synchronized (output) { output.append(event.getText()); }
        }

        @Override
        public void processTerminated(ProcessEvent event) {
          exitCode.set(event.getExitCode());
          ended.countDown();
        }
      };
      // true means the process was started; its end is awaited separately. The script exits with
      // 3, so the listener must replace the -1 placeholder with 3.
      assertTrue(offered(tool("wdtest", folder, script)).execute(null, context, 0, listener));
      // The failure message carries the output collected so far, which shows how far the remote
      // run got.
      assertTrue(ended.await(30, TimeUnit.SECONDS), output.toString());
      assertTrue(output.toString().contains("in /tmp as wdtest two words"), output.toString());
      assertEquals(3, exitCode.get());

      // With the wrong password, execute returns false instead of throwing, and no process is
      // awaited.
      assertFalse(offered(tool("not-the-password", folder, script)).execute(null, context, 0, listener));
    }
    finally {
      Files.delete(script);
    }
  }
}

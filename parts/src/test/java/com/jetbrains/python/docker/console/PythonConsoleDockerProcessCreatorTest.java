/*
 * Starts an application instance in a temporary folder and points the docker-machine setting at a
 * fake script whose engine address leads to an in-process fake Docker engine. It then registers
 * Docker credentials and remote interpreter data for that machine. The console process creator
 * registered for the Docker credentials type is looked up through the extension point and asked
 * for a console process. The checks read the requests the fake engine recorded, in order. The
 * machine path and the account must be set before the creator runs, or the creator has no
 * connection that reaches the fake engine.
 */
package com.jetbrains.python.docker.console;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator;
import com.jetbrains.python.console.RemoteConsoleProcessData;
import com.jetbrains.python.docker.DockerNetworkUtilTest;
import com.jetbrains.python.docker.DockerSettings;
import com.jetbrains.python.docker.FakeDockerEngine;
import com.jetbrains.python.docker.machine.DockerMachineTest;
import com.jetbrains.python.docker.runtime.DockerMachineExecProcess;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PythonConsoleDockerProcessCreatorTest {
  /** Starts the Python console in a container of a docker-machine's engine: the console's ports and the address back to the IDE
   *  (VirtualBox's host for a docker-machine) go on its command, the helpers come from the helpers container. */
  @Test
  void startsTheConsoleInAContainerOfADockerMachine(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    try (FakeDockerEngine engine = new FakeDockerEngine()) {
      // The fake engine's URL is handed back in the tcp: scheme that docker-machine env prints.
      // The script's DOCKER_HOST then looks like a real machine's address while still leading to
      // the fake engine.
      DockerSettings.getInstance().setDockerMachinePath(DockerMachineTest.fakeDockerMachine(folder, engine.url().replace("http:", "tcp:")).toString());
      // The account names machine dev, the only one the fake script reports as running; its env
      // answer for any other name exits with status 1.
      DockerNetworkUtilTest.account("machine", "tcp://127.0.0.1:2376", "dev");
      DockerCredentialsHolder credentials = DockerNetworkUtilTest.credentials("machine");
      credentials.setImageName("python:3");
      PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData();
      data.setInterpreterPath("/usr/local/bin/python3");
      data.setHelpersPath("/opt/.pycharm_helpers");
      data.setCredentials(DockerCredentialsType.getInstance(), credentials);

      // The creator is chosen by its credentials type, not by class; findFirst with orElseThrow
      // fails the test at once if no Docker creator is registered.
      List<PythonConsoleRemoteProcessCreator<?>> creators =
        new ExtensionPointName<PythonConsoleRemoteProcessCreator<?>>("Pythonid.remoteConsoleProcessCreator").getExtensionList();
      @SuppressWarnings("unchecked")
      PythonConsoleRemoteProcessCreator<DockerCredentialsHolder> creator = (PythonConsoleRemoteProcessCreator<DockerCredentialsHolder>)
        creators.stream().filter(c -> c.getCredentialsType() == DockerCredentialsType.getInstance()).findFirst().orElseThrow();
      // The two "0" arguments sit where the ports go. The Cmd check below accepts any decimal
      // numbers there, so it holds whether they are kept or replaced.
      RemoteConsoleProcessData console = creator.createRemoteConsoleProcess(
        new PythonRemoteInterpreterManager() { }, new String[]{"console", "0", "0"}, Map.of("A", "1"), folder.toFile(),
        new PyRemotePathMapper(), project, data, "pydev/pydevconsole.py", credentials);

      assertInstanceOf(DockerMachineExecProcess.class, console.getRemoteProcessHandlerBase().getProcess());
      List<String> creates = engine.requests("/containers/create");
      // Exactly two creates are expected in this order: first the helpers container, whose request
      // names pycharm_helpers, then the container that runs the console.
      assertEquals(2, creates.size(), creates.toString());
      assertTrue(creates.get(0).contains("pycharm_helpers:"), creates.get(0));
      String run = creates.get(1);
      assertTrue(run.contains("\"Image\":\"python:3\""), run);
      assertTrue(run.matches("(?s).*\"Cmd\":\\[\"/opt/.pycharm_helpers/pydev/pydevconsole.py\",\"\\d+\",\"\\d+\",\"0.0.0.0\",\"10.0.2.2\"\\].*"), run);
      assertTrue(run.contains("A=1") && run.contains("PYTHONUNBUFFERED=1") && run.contains("JETBRAINS_REMOTE_RUN=1"), run);
      // VolumesFrom names the container id the fake engine answered with, suffixed :ro so the
      // console container mounts those volumes read-only.
      assertTrue(run.contains("\"VolumesFrom\":[\"" + FakeDockerEngine.CONTAINER_ID + ":ro\"]"), run);
      // A start request must also appear, so the container was run and not only created.
      assertFalse(engine.requests("/start").isEmpty());
    }
  }
}

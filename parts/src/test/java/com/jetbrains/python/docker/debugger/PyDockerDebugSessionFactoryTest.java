/*
 * Finds the Docker debug session factory among those registered on the debug session factory
 * extension point. It asks the factory for command-line patchers for debugger port 55123 and
 * applies the first patcher to a bare python3 command line. The checks read back two things: the
 * parameter group named Debugger, and the Docker container settings the patcher leaves as user
 * data on the command line.
 */
package com.jetbrains.python.docker.debugger;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.debugger.PyDebugSessionFactory;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PyDockerDebugSessionFactoryTest {
  /** Debugging in a container: the debugger's port goes on pydevd's command line and is published from the container under the
   *  same number on all interfaces. */
  @Test
  void theDebuggerPortIsPassedAndPublished(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PyDockerDebugSessionFactory factory = (PyDockerDebugSessionFactory)new ExtensionPointName<PyDebugSessionFactory>("Pythonid.debugSessionFactory")
      .getExtensionList().stream().filter(f -> f instanceof PyDockerDebugSessionFactory).findFirst().orElseThrow();
    // The build hook is empty and both constructor arguments are null, so every parameter checked
    // below comes from the patcher.
    PythonCommandLineState state = new PythonCommandLineState(null, null) {
      @Override
      protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
      }
    };
    CommandLinePatcher[] patchers = factory.createCommandLinePatchers(project, state, null, 55123);
    GeneralCommandLine commandLine = new GeneralCommandLine("python3");
    // The patcher's additions are read back through this group object, so the group has to exist
    // before patchCommandLine runs; a second group, Exe Options, is added after it.
    ParamsGroup debugger = commandLine.getParametersList().addParamsGroup("Debugger");
    commandLine.getParametersList().addParamsGroup("Exe Options");
    patchers[0].patchCommandLine(commandLine);

    List<String> parameters = debugger.getParameters();
    // Only the last three Debugger parameters are compared, for example "--port", "55123",
    // "--file"; anything the patcher puts before them is not checked.
    assertEquals(List.of("--port", "55123", "--file"), parameters.subList(parameters.size() - 3, parameters.size()));
    DockerPortBindingImpl binding = commandLine.getUserData(DockerContainerSettings.KEY).getPortBindings().get(0);
    assertEquals(55123, binding.getContainerPort());
    assertEquals(55123, binding.getHostPort());
    assertEquals("0.0.0.0", binding.getHostIp());
    assertEquals("tcp", binding.getProtocol());
  }
}

/*
 * Starts the application on a temporary folder and fetches the status provider as an application
 * service. It checks that the provider is the host's implementation, that the status reports this
 * process's pid, and that the started project's base path is among the listed projects.
 */
package com.jetbrains.rdserver.unattendedHost;

import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.platform.remoteController.cli.UnattendedHostStatusProvider;
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The unattended host's status as the remote controller gets it from the registered provider. */
class UnattendedHostStatusProviderImplTest {
  @Test
  void reportsThisProcessAndTheOpenProject(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnattendedHostStatusProvider provider = ApplicationManager.getApplication().getService(UnattendedHostStatusProvider.class);
    // The registered service must be this implementation, so the status read below comes from it.
    assertInstanceOf(UnattendedHostStatusProviderImpl.class, provider);

    UnattendedHostStatus status = provider.getStatus();
    // The host runs inside the test's JVM, so the reported pid is this process's.
    assertEquals(ProcessHandle.current().pid(), status.pid);
    assertTrue(status.projects.stream().anyMatch(project -> folder.toString().equals(project.basePath)),
               "the open project is listed");
  }
}

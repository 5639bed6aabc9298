/*
 * Starts a project with its output captured and checks what the licence check does to the
 * webDeployment plugin. Three services fail to load with a licence check message, while the listed
 * actions and extensions still register. Using them then hits the refusal: directly for Upload,
 * and somewhere in the cause chain for the new-project wizard. Below the check, the project's
 * revision tracker still answers.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.ultimate.PluginVerifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class DeploymentStartTest {
  @Test
  void theLicenceCheckRefusesTheServersAndTheOptionsAtTheStart(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    String printed = output.toString();
    // Both conditions are checked on every pass: the plugin's could-not-load line and the line
    // naming the refused class.
    for (String refused : new String[]{"config.WebServersConfigManagerImpl", "connections.RemoteConnectionManager", "config.PublishConfig"}) {
      assertTrue(printed.contains("could not load: 032_webDeployment: ") && printed.contains("webDeployment." + refused + ": licence check: "),
                 printed);
    }
    for (String registered : new String[]{"actions.UploadFilesAction", "actions.DownloadAction", "actions.CompareLocalVsRemoteAction",
      "actions.CreateSubfolderAction", "actions.createproject.CreateWebProjectAction", "actions.RemoteRenameAction",
      "ui.WebServerToolWindowFactory", "UploadBeforeRunTaskProvider", "UploadCheckinHandlerFactory", "RemoteHostSelectInTarget",
      "actions.PublishedFileBrowserUrlProvider"}) {
      // The newline after the name stops a longer class name that merely begins with it from
      // matching.
      assertTrue(printed.contains("webDeployment." + registered + "\n"), registered);
    }
    // uploading a file asks for the project's deployment options, which the licence check refuses
    java.nio.file.Files.writeString(folder.resolve("index.html"), "<p>hi</p>");
    assertThrows(PluginVerifier.LicenceRefusedException.class,
                 () -> Main.run(project, new String[]{"action", "Deployment.Upload", "index.html"}));
    // so does the new-project-from-server wizard (its model holds deployment options), on the event thread
    Throwable refused = assertThrows(RuntimeException.class, () -> Main.run(project, new String[]{"action", "Deployment.CreateWebProject"}));
    while (refused != null && !(refused instanceof PluginVerifier.LicenceRefusedException)) refused = refused.getCause();
    // The loop above ends at null when no cause in the chain is the refusal, so non-null means the
    // refusal was found.
    assertNotNull(refused);
    // below the check, the project's revision tracker is there
    assertNull(ProjectDeploymentRevisionTracker.getInstance(project).getBaseRevision("/a", new com.jetbrains.plugins.webDeployment.config.WebServerConfig("id")));
  }
}

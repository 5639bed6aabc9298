package com.jetbrains.plugins.webDeployment.conflicts;

import com.intellij.idea.Main;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.DeploymentRevisionTracker.Revision;
import com.jetbrains.plugins.webDeployment.config.PublishConfig.PromptOnRemoteOverwrite;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import org.apache.commons.vfs.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class RemoteChangeNotifierTest {
  @Test
  void theStartRefusesTheNotifierAndItsRuleTellsAChangedServerCopy(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Main.start(folder, new PrintStream(output, true));
    // the notifier keeps the project's deployment options, which the licence check refuses
    assertTrue(output.toString().contains("could not load: 031_webDeployment: ") &&
               output.toString().contains("webDeployment.conflicts.RemoteChangeNotifier: licence check: "), output.toString());

    // below the check: is the server's copy (here a file of a local folder) changed since the last upload?
    Path deployed = Files.writeString(folder.resolve("index.html"), "<p>index</p>");
    FileObject remote = DeploymentPathUtils.getLocalFile(deployed.toString());
    FileObject gone = DeploymentPathUtils.getLocalFile(folder.resolve("gone.html").toString());
    WebServerConfig server = new WebServerConfig("s");
    long time = remote.getContent().getLastModifiedTime();
    Revision uploaded = new Revision(time, "<p>index</p>".getBytes());
    Revision older = new Revision(time, "<p>old</p>".getBytes());

    // a server copy that is gone is a change only if it was uploaded; one never uploaded is new
    assertTrue(RemoteChangeNotifier.isFileChanged(gone, server, uploaded, PromptOnRemoteOverwrite.CHECK_CONTENT, null));
    assertFalse(RemoteChangeNotifier.isFileChanged(gone, server, null, PromptOnRemoteOverwrite.CHECK_CONTENT, null));
    assertTrue(RemoteChangeNotifier.isFileChanged(remote, server, null, PromptOnRemoteOverwrite.CHECK_CONTENT, null));
    // by content: the bytes; by timestamp: the time and the size, so the same time with other bytes of another length counts
    assertFalse(RemoteChangeNotifier.isFileChanged(remote, server, uploaded, PromptOnRemoteOverwrite.CHECK_CONTENT, null));
    assertTrue(RemoteChangeNotifier.isFileChanged(remote, server, older, PromptOnRemoteOverwrite.CHECK_CONTENT, null));
    assertFalse(RemoteChangeNotifier.isFileChanged(remote, server, uploaded, PromptOnRemoteOverwrite.CHECK_TIMESTAMP, null));
    assertTrue(RemoteChangeNotifier.isFileChanged(remote, server, older, PromptOnRemoteOverwrite.CHECK_TIMESTAMP, null));
    assertTrue(RemoteChangeNotifier.isFileChanged(remote, server, new Revision(time - 60_000, "<p>index</p>".getBytes()),
                                                  PromptOnRemoteOverwrite.CHECK_TIMESTAMP, null));
  }
}

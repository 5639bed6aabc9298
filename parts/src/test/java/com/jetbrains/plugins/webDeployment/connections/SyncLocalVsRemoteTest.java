/*
 * Starts the application with its output captured and checks that the sync action is listed.
 * Running that action on the site folder must then throw the licence refusal. Separately, the test
 * uploads index.html over SFTP to the local server and wraps the same file in a
 * RemoteItemDiffElement and a LocalItemDiffElement. It checks that both sides agree on size and
 * content, that they differ after the local file changes, and that reset clears the remote side's
 * cached bytes. If no SFTP server answers on the port, only the licence part runs and the rest is
 * skipped.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.ide.diff.DirDiffSettings;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.ultimate.PluginVerifier;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.LocalItemDiffElement;
import com.jetbrains.plugins.webDeployment.ui.RemoteItemDiffElement;
import org.apache.commons.vfs.FileObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JPanel;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * 031's "sync with deployed" command: from the start it stops at the licence check; below the check, the two sides of
 * its window over a file uploaded to sshd on this machine (.ci/run starts it with the user wdtest; WD_SFTP_PORT).
 */
class SyncLocalVsRemoteTest {
  @Test
  void theCommandStopsAtTheLicenceCheckAndItsSidesCompareTheUploadedFile(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // The PrintStream flushes automatically, so output.toString() sees every line printed so far.
    Project project = Main.start(folder, new PrintStream(output, true));
    // The trailing newline makes the match require the exact action class name at the end of a
    // printed line.
    assertTrue(output.toString().contains("webDeployment.actions.SyncLocalVsRemoteAction\n"), output.toString());
    Path site = Files.createDirectories(folder.resolve("site"));
    Path index = Files.writeString(site.resolve("index.html"), "<p>index</p>");
    // the command looks for the folder's mapping in the project's deployment options, which the licence check refuses
    assertThrows(PluginVerifier.LicenceRefusedException.class,
                 () -> Main.run(project, new String[]{"action", "Deployment.SyncLocalVsRemote", "site"}));

    WebServerConfig server = new WebServerConfig(WebServerConfig.getNextId());
    FileTransferConfig config = server.getFileTransferConfig();
    config.setAccessType(AccessType.SFTP);
    config.setHost("localhost");
    config.setPort(Integer.parseInt(System.getenv().getOrDefault("WD_SFTP_PORT", "2222")));
    config.setUserName("wdtest");
    config.setPassword("wdtest", false);
    config.setKnownHostsFile(folder.resolve("known_hosts").toString());
    // The probe comes after the licence checks, so those checks still run on a machine without a
    // server. On any failure, assumeTrue(false) ends the test as skipped.
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress("localhost", config.getPort()), 2000);
    }
    catch (Exception e) {
      assumeTrue(false, "no SFTP server on this machine (.ci/run starts one)");
    }
    RemoteConnection connection = new RemoteConnectionPool(server, new JPanel(), "test", FileTransferConfig.Origin.Default).createConnection(null);
    try {
      FileObject remote = server.findFile(connection.getFileSystem(), new WebServerConfig.RemotePath("/home/wdtest/sync-" + UUID.randomUUID() + "/index.html"));
      // The parent folder has to exist before the file can be written through VFS.
      remote.getParent().createFolder();
      // try-with-resources closes the stream, so the upload is complete before the diff elements
      // read the remote file.
      try (java.io.OutputStream out = remote.getContent().getOutputStream()) {
        out.write(Files.readAllBytes(index));
      }

      DirDiffSettings settings = new DirDiffSettings();
      RemoteItemDiffElement remoteSide = new RemoteItemDiffElement(connection, server, remote, project, null, false, settings);
      LocalItemDiffElement localSide = new LocalItemDiffElement(LocalFileSystem.getInstance().findFileByNioFile(index), null, server, false, settings);
      // The element wraps a single file, so it must not report itself as a container.
      assertFalse(remoteSide.isContainer());
      assertEquals(localSide.getSize(), remoteSide.getSize());
      assertArrayEquals(localSide.getContent(), remoteSide.getContent());
      // the window keeps the server's bytes until a refresh or a reset gives it others
      assertNotNull(remoteSide.getCachedRemoteContent());
      Files.writeString(index, "<p>changed</p>");
      // Only the local file changed, and the remote side still returns its cached bytes, so the
      // two contents now differ.
      assertFalse(java.util.Arrays.equals(localSide.getContent(), remoteSide.getContent()));
      remoteSide.reset(3, 0, null);
      // After reset the remote side holds no cached bytes, so the next read has to go to the
      // server again.
      assertNull(remoteSide.getCachedRemoteContent());
      // SELECT_ALL selects the folder and all of its descendants, so this removes the folder
      // created for this run.
      remote.getParent().delete(org.apache.commons.vfs.Selectors.SELECT_ALL);
    }
    finally {
      connection.release();
    }
  }
}

/*
 * Tests renaming files that live on a Jupyter server, through the remote file system. Each test
 * starts a JupyterServerProcess with token "tok" that serves a temporary folder. It then starts
 * the application through start, which writes a settings file listing that server so the server is
 * known from launch. Renames go through JupyterRemoteVirtualFile.rename and are checked both in
 * the served folder on disk and through the file system's lookup by path. The RenameElement action
 * is run through Main.run to check where it is offered.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.refactoring;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientException;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemoteLocalRootManager;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteVirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRemoteFileRenameTest {
  /**
   * A server stored in the settings' known-servers list is known at the start; Rename is offered on its file in the project
   * view (the dialog stand-in ends cancelled: nothing renamed); the file's rename renames it on the server.
   */
  @Test
  void aStoredServersFileIsRenamedOnTheServer(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(served.resolve("a.txt"), "a");
    // try-with-resources closes the server process when the test ends, including when an assertion
    // fails.
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = start(folder, new PrintStream(output), server);
      String authority = authority(server);

      // The action's dialog ends cancelled, so a.txt must still exist after the action is
      // performed.
      Main.run(project, new String[]{"action", "RenameElement", "jupyter-remote:///" + authority + "/a.txt"});
      assertTrue(output.toString().contains("performed action RenameElement"), output.toString());
      assertTrue(Files.exists(served.resolve("a.txt")));

      JupyterRemoteFileSystem fileSystem = JupyterRemoteFileSystem.Companion.getInstance();
      JupyterRemotePath remotePath = new JupyterRemotePath(authority, List.of("a.txt"));
      // rename takes the requestor first; the server call happens here, and the assertions that
      // follow read the served folder directly.
      fileSystem.findFileByPath(remotePath).rename(this, "b.txt");
      assertEquals("a", Files.readString(served.resolve("b.txt")));
      assertFalse(Files.exists(served.resolve("a.txt")));
      // The old remote path no longer resolves while the new name is found by its string path, so
      // the file system's cache follows the rename.
      assertNull(fileSystem.findFileByPath(remotePath));
      assertEquals("b.txt", fileSystem.findFileByPath("/" + authority + "/b.txt").getName());
    }
  }

  /** A rename the server refuses (the name is taken) fails and keeps the file; a file of the project's own has no Rename here. */
  @Test
  void aRefusedRenameKeepsTheFileAndLocalFilesHaveNoRename(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(served.resolve("a.txt"), "a");
    Files.writeString(served.resolve("b.txt"), "b");
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = start(folder, new PrintStream(output), server);
      JupyterRemoteFileSystem fileSystem = JupyterRemoteFileSystem.Companion.getInstance();
      JupyterRemoteVirtualFile file = (JupyterRemoteVirtualFile)fileSystem.findFileByPath("/" + authority(server) + "/a.txt");

      // 409 is the HTTP Conflict status the server returns because b.txt already exists; the
      // exception exposes it through getCode.
      assertEquals(409, assertThrows(JupyterRestClientException.class, () -> file.rename(this, "b.txt")).getCode());
      assertEquals("b", Files.readString(served.resolve("b.txt")));
      // The refused rename leaves the same file object cached under its original remote path.
      assertSame(file, fileSystem.findFileByPath(file.getRemotePath()));

      Files.writeString(folder.resolve("project/c.txt"), "c");
      // c.txt sits in the project's own folder, so it is a local file and the action reports
      // itself disabled.
      Main.run(project, new String[]{"action", "RenameElement", "c.txt"});
      assertTrue(output.toString().contains("action RenameElement is disabled here"), output.toString());
    }
  }

  /**
   * Writes jupyter-settings.xml into config/options, listing the server's URL and token under
   * knownRemoteServers. It points idea.config.path at that folder for the duration of Main.start
   * only, then sets the remote file system's local root to folder/local.
   */
  private static Project start(Path folder, PrintStream output, JupyterServerProcess server) throws Exception {
    Path config = Files.createDirectories(folder.resolve("config/options"));
    Files.writeString(config.resolve("jupyter-settings.xml"), """
      <application>
        <component name="JupyterPersistentConnectionParameters">
          <option name="knownRemoteServers">
            <list>
              <JupyterConnectionParameters>
                <option name="urlString" value="%s"/>
                <option name="token" value="tok"/>
              </JupyterConnectionParameters>
            </list>
          </option>
        </component>
      </application>
      """.formatted(server.url));
    // The property is set before Main.start so the settings are read at launch; the finally block
    // clears it so later starts use the default config path.
    System.setProperty("idea.config.path", folder.resolve("config").toString());
    try {
      Project project = Main.start(Files.createDirectories(folder.resolve("project")), output);
      JupyterRemoteLocalRootManager.INSTANCE.updateLocalRoot(folder.resolve("local"));
      return project;
    }
    finally {
      System.clearProperty("idea.config.path");
    }
  }

  private static String authority(JupyterServerProcess server) {
    return server.url.substring("http://".length(), server.url.length() - 1);
  }
}

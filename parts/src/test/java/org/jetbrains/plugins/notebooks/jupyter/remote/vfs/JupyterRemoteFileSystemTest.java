/*
 * Tests how the remote file system maps server files to local copies. start launches the
 * application, sets the local root to folder/local, and registers the test server with its token
 * through JupyterConnectionParametersSettings so its authority resolves. The first test opens a
 * remote notebook and checks that the downloaded copy is recorded in
 * JupyterDownloadedNotebooksRegistry. It then changes the file on the server and runs the
 * reconnect action; that action must drop the cached file, so the next lookup fetches the new
 * text. The second test checks where a remote directory lands locally, and that a server never
 * registered is refused.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemoteLocalRootManager;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRemoteFileSystemTest {
  /**
   * A one-cell notebook template; formatted fills the %s with the code cell's single source line.
   */
  private static final String NOTEBOOK = """
    {"cells": [{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["%s"]}],
     "metadata": {}, "nbformat": 4, "nbformat_minor": 4}
    """;

  /** A remote notebook opens from the start; reconnecting to its server drops the downloaded copy, so the next open fetches the server's new text. */
  @Test
  void openDownloadsTheRemoteNotebookAndReconnectFetchesItAfresh(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(served.resolve("a.ipynb"), NOTEBOOK.formatted("x = 1"));
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = start(folder, new PrintStream(output), server);
      String authority = server.url.substring("http://".length(), server.url.length() - 1);

      Main.run(project, new String[]{"open", "jupyter-remote:///" + authority + "/a.ipynb"});
      assertTrue(output.toString().contains("file jupyter-remote:///" + authority + "/a.ipynb: file type"), output.toString());
      JupyterRemotePath remotePath = new JupyterRemotePath(authority, List.of("a.ipynb"));
      JupyterRemoteVirtualFile file = JupyterRemoteFileSystem.Companion.getInstance().findFileByPath(remotePath);
      assertTrue(new String(file.contentsToByteArray(), StandardCharsets.UTF_8).contains("x = 1"));
      // Opening the notebook recorded its path as a downloaded notebook, which is the entry that
      // reconnecting must clear.
      assertTrue(JupyterDownloadedNotebooksRegistry.Companion.getInstance().contains(remotePath));

      // Changing the served file alone does not touch the local copy; the new text only becomes
      // visible after the reconnect below.
      Files.writeString(served.resolve("a.ipynb"), NOTEBOOK.formatted("x = 2"));
      Main.run(project, new String[]{"action", "ReconnectToRemoteJupyterAction", "jupyter-remote:///" + authority + "/"});
      assertTrue(output.toString().contains("performed action ReconnectToRemoteJupyterAction"), output.toString());
      // After the reconnect, the lookup by JupyterRemotePath gives null, while the lookup by
      // string path below brings the file back with the server's current text.
      assertNull(JupyterRemoteFileSystem.Companion.getInstance().findFileByPath(remotePath));
      VirtualFile reopened = JupyterRemoteFileSystem.Companion.getInstance().findFileByPath("/" + authority + "/a.ipynb");
      assertTrue(new String(reopened.contentsToByteArray(), StandardCharsets.UTF_8).contains("x = 2"));
    }
  }

  /** A remote directory becomes an empty local directory under the escaped authority and is no notebook; a server that is not known is refused. */
  @Test
  void aDirectoryIsNoNotebookAndAnUnknownServerIsRefused(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(Files.createDirectories(served.resolve("sub")).resolve("b.txt"), "b");
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      start(folder, new PrintStream(OutputStream.nullOutputStream()), server);
      String authority = server.url.substring("http://".length(), server.url.length() - 1);
      JupyterRemoteFileSystem fileSystem = JupyterRemoteFileSystem.Companion.getInstance();

      VirtualFile directory = fileSystem.findFileByPath("/" + authority + "/sub");
      assertTrue(directory.isDirectory());
      assertEquals(folder.resolve("local/files").resolve(authority.replace(":", "%3A")).resolve("sub"),
                   ((JupyterRemoteVirtualFile)directory).getLocalFile().toNioPath());
      // Directories are not recorded as downloaded notebooks.
      assertFalse(JupyterDownloadedNotebooksRegistry.Companion.getInstance().contains(new JupyterRemotePath(authority, List.of("sub"))));
      assertEquals(fileSystem.getAuthorityDirectory(authority), directory.getParent());

      // Port 1 on localhost was never registered, so resolving a path under it throws IOException
      // rather than returning null.
      assertThrows(IOException.class, () -> fileSystem.findFileByPath("/127.0.0.1:1/a.ipynb"));
    }
  }

  /**
   * Starts the project in folder/project, points the local copies at folder/local, and registers
   * the test server with token "tok" so its files can be reached.
   */
  private static Project start(Path folder, PrintStream output, JupyterServerProcess server) throws Exception {
    Project project = Main.start(Files.createDirectories(folder.resolve("project")), output);
    JupyterRemoteLocalRootManager.INSTANCE.updateLocalRoot(folder.resolve("local"));
    JupyterConnectionParametersSettings.INSTANCE.addRemoteServer(
      new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));
    return project;
  }
}

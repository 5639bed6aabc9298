package org.jetbrains.plugins.notebooks.jupyter.ui.remote;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings;
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterServerProcess;
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemoteLocalRootManager;
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath;
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JupyterRemoteTreeTest {
  /**
   * Minimal nbformat 4 notebook with one code cell and no outputs; formatted puts its argument
   * inside a JSON string without escaping, so the source given must hold no quotes, backslashes or
   * newlines.
   */
  private static final String NOTEBOOK = """
    {"cells": [{"cell_type": "code", "execution_count": null, "metadata": {}, "outputs": [], "source": ["%s"]}],
     "metadata": {}, "nbformat": 4, "nbformat_minor": 4}
    """;

  /** From the start, reloading a remote notebook selected in the project view's server tree downloads the server's new text. */
  @Test
  void reloadFromServerDownloadsTheSelectedFileAfresh(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(served.resolve("a.ipynb"), NOTEBOOK.formatted("x = 1"));
    // The token here is the same "tok" that start hands to the auth handler when it registers this
    // server.
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      // Captures everything the IDE prints, so the action's confirmation line can be checked.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      Project project = start(folder, new PrintStream(output), server);
      String file = "jupyter-remote:///" + authority(server) + "/a.ipynb";
      // The file is opened while it still says x = 1, so the check below passes only if the reload
      // fetches the rewritten text rather than keeping what was first loaded.
      Main.run(project, new String[]{"open", file});

      Files.writeString(served.resolve("a.ipynb"), NOTEBOOK.formatted("x = 2"));
      Main.run(project, new String[]{"action", "ReloadFileFromServerAction", file});
      assertTrue(output.toString().contains("performed action ReloadFileFromServerAction"), output.toString());
      // Reads the file through the remote file system, by the same authority and a single path
      // segment, to see what the reload stored.
      byte[] text = JupyterRemoteFileSystem.Companion.getInstance()
        .findFileByPath(new JupyterRemotePath(authority(server), List.of("a.ipynb"))).contentsToByteArray();
      assertTrue(new String(text, StandardCharsets.UTF_8).contains("x = 2"));
    }
  }

  /**
   * A known server's root is in the tree; its children show a loading node until the server lists them (folders as folder
   * nodes), and keep that listing until the root is reloaded; an empty reload is refused.
   */
  @Test
  void aServersRootListsItsChildrenFromTheServerUntilReloaded(@TempDir Path folder) throws Exception {
    Path served = Files.createDirectories(folder.resolve("served"));
    Files.writeString(Files.createDirectories(served.resolve("sub")).resolve("b.txt"), "b");
    Files.writeString(served.resolve("a.ipynb"), NOTEBOOK.formatted("x = 1"));
    try (JupyterServerProcess server = new JupyterServerProcess(served, "tok", "")) {
      Project project = start(folder, new PrintStream(new ByteArrayOutputStream()), server);
      // Bare project node with no children, needed only as the parent argument that modify takes.
      AbstractTreeNode<Project> projectNode = new AbstractTreeNode<>(project, project) {
        @Override
        public Collection<? extends AbstractTreeNode<?>> getChildren() {
          return List.of();
        }

        @Override
        protected void update(PresentationData presentation) {
        }
      };
      // The empty child list and null third argument give the provider nothing to change, so the
      // result holds the roots it adds itself, one of them for this server.
      Collection<AbstractTreeNode<?>> roots = new JupyterRemoteTreeStructureProvider().modify(projectNode, List.of(), null);
      JupyterRemoteCompositeNode root = (JupyterRemoteCompositeNode)roots.stream()
        .filter(node -> authority(server).equals(node.getValue())).findFirst().orElseThrow();
      // Checked at once, before the listing can arrive, so the first child is still the
      // placeholder.
      assertInstanceOf(JupyterRemoteLoadingNode.class, root.getChildren().iterator().next());
      // Entries come in name order, with the folder sub as a composite node and the notebook as a
      // file node; b.txt inside sub is not listed at this level.
      assertEquals(List.of("a.ipynb:JupyterRemoteFileNode", "sub:JupyterRemoteCompositeNode"), listed(root));

      Files.writeString(served.resolve("c.txt"), "c");
      // The file added on the server is not seen, because the root keeps its first listing of two
      // children.
      assertEquals(2, listed(root).size());
      // Reloading the root URL, with its trailing slash, drops the kept listing, so the next
      // listed call waits for a fresh one.
      Main.run(project, new String[]{"action", "ReloadFileFromServerAction", "jupyter-remote:///" + authority(server) + "/"});
      assertEquals(List.of("a.ipynb:JupyterRemoteFileNode", "c.txt:JupyterRemoteFileNode", "sub:JupyterRemoteCompositeNode"), listed(root));

      // Reloading no nodes at all is rejected with IllegalArgumentException rather than treated as
      // a no-op.
      assertThrows(IllegalArgumentException.class, () -> new JupyterRemoteNodeReloadServiceImpl(project).reloadNodes(List.of()));
    }
  }

  /** The node's children once the server has listed them, as name:node kind. */
  private static List<String> listed(JupyterRemoteCompositeNode node) throws InterruptedException {
    // Polls every 50 ms for up to 30 seconds while the first child is still the loading node. On
    // timeout it returns the placeholder's entry, so the caller's assertion fails and shows that
    // text. The node must have at least one child, or iterator().next() throws
    // NoSuchElementException.
    long deadline = System.currentTimeMillis() + 30_000;
    while (node.getChildren().iterator().next() instanceof JupyterRemoteLoadingNode && System.currentTimeMillis() < deadline) Thread.sleep(50);
    return node.getChildren().stream().map(child -> child.getValue() + ":" + child.getClass().getSimpleName()).toList();
  }

  private static String authority(JupyterServerProcess server) {
    return server.url.substring("http://".length(), server.url.length() - 1);
  }

  private static Project start(Path folder, PrintStream output, JupyterServerProcess server) throws Exception {
    Project project = Main.start(Files.createDirectories(folder.resolve("project")), output);
    JupyterRemoteLocalRootManager.INSTANCE.updateLocalRoot(folder.resolve("local"));
    // Registers the server by its URL with the token it was started with, so remote paths with its
    // authority resolve to it.
    JupyterConnectionParametersSettings.INSTANCE.addRemoteServer(
      new ConfiguredServerJupyterModuleConnectionSettings(server.url, new JupyterNotebookAuthHandler("tok")));
    return project;
  }
}

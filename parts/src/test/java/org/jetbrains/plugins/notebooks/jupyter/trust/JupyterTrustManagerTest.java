package org.jetbrains.plugins.notebooks.jupyter.trust;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class JupyterTrustManagerTest {
  @Test
  void trustFollowsANotebookAcrossRenameCopyAndDelete(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    String a = folder.resolve("a.ipynb").toString(), b = folder.resolve("sub/b.ipynb").toString(), c = folder.resolve("c.ipynb").toString();

    manager.asFileSpecificView(a).setTrusted(true);
    manager.fileMoved(a, b);
    assertFalse(manager.asFileSpecificView(a).getTrusted());
    assertTrue(manager.asFileSpecificView(b).getTrusted());
    assertEquals(Set.of("sub/b.ipynb"), manager.getState().getFiles());

    manager.fileCopied(b, c);
    assertTrue(manager.asFileSpecificView(c).getTrusted());
    manager.fileDeleted(b);
    assertFalse(manager.asFileSpecificView(b).getTrusted());

    // a notebook outside the project, or the project folder itself, is never tracked
    assertNull(manager.asFileSpecificView(folder.resolveSibling("outside.ipynb").toString()));
    assertNull(manager.asFileSpecificView(folder.toString()));
    manager.fileMoved(c, folder.resolveSibling("outside.ipynb").toString());
    assertEquals(Set.of(), manager.getState().getFiles());
  }

  @Test
  void loadsOnlyItsOwnInstallationsStateAndOnlyFilesThatExist(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    Files.writeString(folder.resolve("kept.ipynb"), "{}");

    manager.loadState(new JupyterTrustManager.Trust("another installation", new HashSet<>(Set.of("kept.ipynb"))));
    assertEquals(Set.of(), manager.getState().getFiles());

    manager.loadState(new JupyterTrustManager.Trust(manager.getState().getId(), new HashSet<>(Set.of("kept.ipynb", "gone.ipynb"))));
    assertEquals(Set.of("kept.ipynb"), manager.getState().getFiles());
  }
}

/*
 * Tests JupyterTrustManager, which records trusted notebooks as paths relative to the project
 * folder. The first test moves, copies and deletes trust through the manager's methods, and checks
 * that a path outside the project, or the project folder itself, gets no file view. The second
 * checks that loadState ignores state from another installation id and drops entries whose file is
 * missing. The third publishes VFS events on the project's message bus and checks that a
 * notebook's rename moves its trust and that a change found by a refresh revokes it.
 */
package org.jetbrains.plugins.notebooks.jupyter.trust;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class JupyterTrustManagerTest {
  @Test
  void trustFollowsANotebookAcrossRenameCopyAndDelete(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    // All three are absolute path strings; sub is never created on disk, so these manager calls
    // work on paths alone.
    String a = folder.resolve("a.ipynb").toString(), b = folder.resolve("sub/b.ipynb").toString(), c = folder.resolve("c.ipynb").toString();

    manager.asFileSpecificView(a).setTrusted(true);
    manager.fileMoved(a, b);
    assertFalse(manager.asFileSpecificView(a).getTrusted());
    assertTrue(manager.asFileSpecificView(b).getTrusted());
    // The state stores the moved path relative to the project folder.
    assertEquals(Set.of("sub/b.ipynb"), manager.getState().getFiles());

    manager.fileCopied(b, c);
    // Copying gives the target the same trust as the source.
    assertTrue(manager.asFileSpecificView(c).getTrusted());
    manager.fileDeleted(b);
    assertFalse(manager.asFileSpecificView(b).getTrusted());

    // a notebook outside the project, or the project folder itself, is never tracked
    assertNull(manager.asFileSpecificView(folder.resolveSibling("outside.ipynb").toString()));
    assertNull(manager.asFileSpecificView(folder.toString()));
    // Moving c out of the project removes its entry instead of recording an outside path, which
    // leaves the set empty.
    manager.fileMoved(c, folder.resolveSibling("outside.ipynb").toString());
    assertEquals(Set.of(), manager.getState().getFiles());
  }

  @Test
  void loadsOnlyItsOwnInstallationsStateAndOnlyFilesThatExist(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    Files.writeString(folder.resolve("kept.ipynb"), "{}");

    // The id does not match this manager's own, so the whole state is ignored and the set stays
    // empty.
    manager.loadState(new JupyterTrustManager.Trust("another installation", new HashSet<>(Set.of("kept.ipynb"))));
    assertEquals(Set.of(), manager.getState().getFiles());

    // With the manager's own id, only kept.ipynb survives, because gone.ipynb does not exist on
    // disk.
    manager.loadState(new JupyterTrustManager.Trust(manager.getState().getId(), new HashSet<>(Set.of("kept.ipynb", "gone.ipynb"))));
    assertEquals(Set.of("kept.ipynb"), manager.getState().getFiles());
  }

  @Test
  void theFileListenerMovesTrustOnRenameAndRevokesItOnAChangeFromOutside(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    Path a = Files.writeString(folder.resolve("a.ipynb"), "{}");
    manager.asFileSpecificView(a.toString()).setTrusted(true);
    manager.asFileSpecificView(folder.resolve("notes.txt").toString()).setTrusted(true);

    // the host renames the files on disk and tells the project's VFS listeners
    Path b = Files.move(a, folder.resolve("b.ipynb"));
    Path text = Files.writeString(folder.resolve("renamed.txt"), "");
    VirtualFile notebook = LocalFileSystem.getInstance().findFileByPath(b.toString());
    BulkFileListener vfs = project.getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES);
    // The events carry the files at their new paths, since the move on disk happened first; the
    // old names travel as each property's old value.
    vfs.after(List.of(new VFilePropertyChangeEvent(null, notebook, VirtualFile.PROP_NAME, "a.ipynb", "b.ipynb", false),
                      new VFilePropertyChangeEvent(null, LocalFileSystem.getInstance().findFileByPath(text.toString()), VirtualFile.PROP_NAME,
                                                   "notes.txt", "renamed.txt", false)));
    // a.ipynb became b.ipynb, but the text file's entry stayed notes.txt, so only the notebook's
    // rename moved trust.
    assertEquals(Set.of("b.ipynb", "notes.txt"), manager.getState().getFiles());

    // an edit made inside the IDE keeps the trust, one found on disk by a refresh revokes it
    vfs.after(List.of(new VFileContentChangeEvent(null, notebook, 0, 1, false)));
    assertTrue(manager.asFileSpecificView(b.toString()).getTrusted());
    // The last argument true marks the change as found by a refresh, which revokes trust; the
    // number pairs are the old and new modification stamps.
    vfs.after(List.of(new VFileContentChangeEvent(null, notebook, 1, 2, true)));
    assertFalse(manager.asFileSpecificView(b.toString()).getTrusted());
  }
}

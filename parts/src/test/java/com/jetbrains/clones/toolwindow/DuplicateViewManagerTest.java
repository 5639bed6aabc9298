/*
 * Shows two clone reports through the project's DuplicateViewManager and checks the Duplicates
 * tool window afterwards. Both reports cover the same two fragments of one file, with main and
 * copy swapped in the second. The window must exist and be available, and it must hold two
 * contents. The second content's component must be a ShowAllDuplicatesPanel.
 */
package com.jetbrains.clones.toolwindow;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.jetbrains.clones.structures.CodeFragment;
import com.jetbrains.clones.structures.TextClone;
import com.jetbrains.clones.structures.TextCloneFragment;
import kotlin.ranges.IntRange;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The Duplicates tool window as the start registers it: one tab per clone report, the window made available again. */
class DuplicateViewManagerTest {
  @Test
  void eachReportOpensATabOfItsOwn(@TempDir Path folder) throws Exception {
    Path source = Files.writeString(folder.resolve("a.py"), "x = 1\ny = 2\nx = 1\ny = 2\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(source);
    TextCloneFragment main = new TextCloneFragment(file, new IntRange(1, 2), CodeFragment.Companion.of(new TextRange(0, 11)));
    TextCloneFragment copy = new TextCloneFragment(file, new IntRange(3, 4), CodeFragment.Companion.of(new TextRange(12, 23)));

    DuplicateViewManager manager = DuplicateViewManager.Companion.getInstance(project);
    manager.showClonesData(new TextClone(main, List.of(copy)));
    // The second report swaps main and copy. It still gets a tab of its own, so tabs go by report,
    // not by the set of fragments.
    manager.showClonesData(new TextClone(copy, List.of(main)));

    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Duplicates");
    assertNotNull(window);
    assertTrue(window.isAvailable());
    // Two showClonesData calls give two contents.
    assertEquals(2, window.getContentManager().getContentCount());
    // Index 1 is the tab of the second report.
    assertInstanceOf(ShowAllDuplicatesPanel.class, window.getContentManager().getContent(1).getComponent());
  }
}

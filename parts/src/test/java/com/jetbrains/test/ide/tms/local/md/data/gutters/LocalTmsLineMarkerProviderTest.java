/*
 * Checks which PSI elements of local Markdown files get a gutter mark from the registered
 * provider, and which icon each mark carries. The test writes a suite file, a run file and a plain
 * Markdown file. For each file, marks walks every PSI element and asks the provider for a marker,
 * and kind names each marker by its icon. The expected lists therefore give the kind and text of
 * each mark in document order.
 */
package com.jetbrains.test.ide.tms.local.md.data.gutters;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.idea.Main;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SyntaxTraverser;
import com.jetbrains.test.ide.TestManagementIcons;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.Icon;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** 017's gutter marks of local Markdown TMS files: in a suite (*.t.md) a header is a suite and a top-level list item a case
 *  (marked on its bullet), in a run (*.r.md) a header is a run; nested items and other Markdown files get none. */
class LocalTmsLineMarkerProviderTest {
  /**
   * Uses one file of each kind, plus a plain one that must get no marks.
   */
  @Test
  void marksSuitesCasesAndRuns(@TempDir Path folder) throws Exception {
    // "- press Add" is nested under case 10, so this file should give one suite mark and two case
    // marks, not three.
    Files.writeString(folder.resolve("shop.t.md"), "# 1 Shop\n\n- 10 Add an item\n  - press Add\n- 11 Pay\n");
    Files.writeString(folder.resolve("nightly.r.md"), "# 5 Nightly\n\n- [passed] 10 Add an item\n");
    Files.writeString(folder.resolve("notes.md"), "# Notes\n\n- an item\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    LineMarkerProvider provider = (LineMarkerProvider)ExtensionPointName.<Object>create("com.intellij.codeInsight.lineMarkerProvider")
      .getExtensionList().stream().filter(p -> p instanceof LocalTmsLineMarkerProvider).findFirst().orElseThrow();

    // A case mark reads "-" because it sits on the bullet token, not on the whole item.
    assertEquals(List.of("suite: # 1 Shop", "case: -", "case: -"), marks(project, provider, folder.resolve("shop.t.md")));
    // The result line in a run is marked with the case icon.
    assertEquals(List.of("run: # 5 Nightly", "case: -"), marks(project, provider, folder.resolve("nightly.r.md")));
    // A file named without ".t.md" or ".r.md" gets no marks, although it has a header and a list
    // item.
    assertEquals(List.of(), marks(project, provider, folder.resolve("notes.md")));
  }

  private static List<String> marks(Project project, LineMarkerProvider provider, Path path) {
    // The path is resolved through the local file system to a virtual file, and then to the PSI
    // file.
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString()));
    List<String> marks = new ArrayList<>();
    // The traverser visits every element, leaves included, so each mark appears once for each
    // element the provider accepts.
    for (PsiElement element : SyntaxTraverser.psiTraverser(file)) {
      LineMarkerInfo<?> info = provider.getLineMarkerInfo(element);
      // The marked element's text is trimmed, so a header mark shows as its full line, such as "#
      // 1 Shop".
      if (info != null) marks.add(kind(info.getIcon()) + ": " + info.getElement().getText().trim());
    }
    return marks;
  }

  /**
   * Icons are compared by identity, and an unknown icon falls back to its string, so a failing
   * assertion shows what came instead.
   */
  private static String kind(Icon icon) {
    if (icon == AllIcons.Nodes.Folder) return "suite";
    if (icon == TestManagementIcons.TmsTestRun) return "run";
    if (icon == TestManagementIcons.TmsTestCase) return "case";
    return String.valueOf(icon);
  }
}

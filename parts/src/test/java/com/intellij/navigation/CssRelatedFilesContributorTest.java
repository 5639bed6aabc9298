/*
 * Writes two stylesheets, with b.css importing a.css and a missing file, and starts the
 * application. It then finds the registered related-files contributor that is available for b.css
 * and compares the names of the files it fills in.
 */
package com.intellij.navigation;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class CssRelatedFilesContributorTest {
  /** The registered contributor gives a stylesheet's imports that resolve to files; an unresolved import is skipped. */
  @Test
  void aStylesheetsImportsAreItsRelatedFiles(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.css"), "p { color: red }\n");
    // One import uses a quoted string and the other url(), so both forms pass through the
    // contributor.
    Files.writeString(folder.resolve("b.css"), "@import \"a.css\";\n@import url(missing.css);\nq { margin: 0 }\n");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(folder.resolve("b.css").toString()));
    RelatedFilesContributor contributor = null;
    // The loop keeps the last available contributor, not the first, when several accept the file.
    for (Registry.Entry entry : Registry.entries("com.intellij.relatedFilesContributor")) {
      if (entry.instance instanceof RelatedFilesContributor && ((RelatedFilesContributor)entry.instance).isAvailable(file)) {
        contributor = (RelatedFilesContributor)entry.instance;
      }
    }
    assertInstanceOf(CssRelatedFilesContributor.class, contributor);
    // fillRelatedFiles adds into the set the caller passes in rather than returning a new one.
    Set<PsiFile> related = new HashSet<>();
    contributor.fillRelatedFiles(file, related);
    Set<String> names = new TreeSet<>();
    for (PsiFile relatedFile : related) names.add(relatedFile.getName());
    assertEquals(Set.of("a.css"), names);
  }
}

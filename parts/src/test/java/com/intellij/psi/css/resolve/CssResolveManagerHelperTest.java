/*
 * Writes two stylesheets, one of them in a subfolder, plus an HTML file, and starts the
 * application. It then finds the CssResolveManagerHelper among the registered project components
 * and compares the names of the CSS files it reports.
 */
package com.intellij.psi.css.resolve;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.*;

class CssResolveManagerHelperTest {
  @Test
  void theProjectComponentKeepsTheCssFilesOfTheContent(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("a.css"), ".a { color: red }\n");
    Files.createDirectories(folder.resolve("styles"));
    Files.writeString(folder.resolve("styles/b.css"), "#b { margin: 0 }\n");
    Files.writeString(folder.resolve("index.html"), "<html><body class=\"a\"></body></html>\n");
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    CssResolveManagerHelper helper = null;
    // When several entries hold such an instance, the last one wins. When none does, helper stays
    // null and assertNotNull fails.
    for (Registry.Entry entry : Registry.entries("projectComponent")) {
      if (entry.instance instanceof CssResolveManagerHelper) helper = (CssResolveManagerHelper)entry.instance;
    }
    assertNotNull(helper);
    // Only file names are compared. Set equality ignores the set implementation, so a TreeSet can
    // equal Set.of.
    Set<String> names = new TreeSet<>();
    for (VirtualFile file : helper.getCssFiles()) names.add(file.getName());
    // the folder walk takes CSS files of every depth and nothing else
    assertEquals(Set.of("a.css", "b.css"), names);
  }
}

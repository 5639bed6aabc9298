/*
 * Opens a route in a .urlpath file through the start's open command and checks the printed file
 * type and parse error. It then reads the argument definitions from the file's PSI. Each
 * definition is written as its text, an equals sign and its name, so an unnamed definition shows
 * as text=null.
 */
package com.jetbrains.django.urlPathLanguage;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class DjangoUrlPathFileTest {
  /** A route opened from the start is a Django URL path file; its argument definitions are the bracketed parts, with or without a converter, and a bracket left open is an error. */
  @Test
  void aRoutesArgumentDefinitionsAreItsBracketedParts(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // The last bracket is never closed; this yields the '>' expected error and a definition with
    // no name.
    Path route = Files.writeString(folder.resolve("a.urlpath"), "articles/<int:year>/<slug>/<str:");
    Main.run(project, new String[]{"open", "a.urlpath"});
    // The buffer is decoded as UTF-8 on each call, so every check sees everything printed so far.
    assertTrue(output.toString(UTF_8).contains("file a.urlpath: file type DjangoUrlPath, language DjangoUrlPath"), output.toString(UTF_8));
    assertTrue(output.toString(UTF_8).contains("'>' expected"), output.toString(UTF_8));

    // The file is looked up through the local file system by its absolute path; the cast fails if
    // the PSI file isn't a DjangoUrlPathFile.
    DjangoUrlPathFile file = (DjangoUrlPathFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(route.toString()));
    List<String> definitions = new ArrayList<>();
    for (DjangoUrlPathArgDefinition definition : file.getArgumentDefinitions()) definitions.add(definition.getText() + "=" + definition.getName());
    // Definitions come in text order: year from <int:year>, slug from a bracket with no converter,
    // and null for the unclosed <str:.
    assertEquals(List.of("<int:year>=year", "<slug>=slug", "<str:=null"), definitions);
  }
}

/*
 * Checks the stub project made for a bare folder. A first call writes a module file and
 * modules.xml under the folder's .idea/.idea-backend and returns that directory. A second call
 * leaves the existing module file alone, and passing true returns the folder itself.
 */
package com.jetbrains.rdserver.startup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The host's stub project for a bare folder: a module and modules.xml under .idea/.idea-backend, kept once made; a virtual solution's own .idea is used. */
class IdeaProjectGeneratorTest {
  @Test
  void makesAModuleForABareFolderOnceAndUsesAVirtualSolutionsOwnIdea(@TempDir Path folder) throws Exception {
    // The folder is named app.v2 but the module comes out as app.iml, so the part after the dot is
    // not part of the module name.
    Path solution = Files.createDirectories(folder.resolve("app.v2"));
    Path contentRoot = solution.resolve(".idea/.idea-backend");

    assertEquals(contentRoot.toString(), IdeaProjectGeneratorKt.generateIdeaProject(solution.toString(), false));
    String iml = Files.readString(contentRoot.resolve("app.iml"));
    assertTrue(iml.contains("<content url=\"file:///" + solution + "\">"), iml);
    String modules = Files.readString(contentRoot.resolve(".idea/modules.xml"));
    assertTrue(modules.contains("filepath=\"$PROJECT_DIR$/app.iml\""), modules);

    // The module file is overwritten with a marker here, so the next call must keep the file
    // rather than regenerate it.
    Files.writeString(contentRoot.resolve("app.iml"), "kept");
    assertEquals(contentRoot.toString(), IdeaProjectGeneratorKt.generateIdeaProject(solution.toString(), false));
    assertEquals("kept", Files.readString(contentRoot.resolve("app.iml")));

    assertEquals(solution.toString(), IdeaProjectGeneratorKt.generateIdeaProject(solution.toString(), true));
  }
}

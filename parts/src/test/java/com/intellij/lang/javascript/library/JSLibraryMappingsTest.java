/*
 * Adds a predefined library through the project's library mappings service and loads the saved
 * state into a fresh instance to see the flag and mapping return. A second check reduces library
 * URLs and paths to bare file names.
 */
package com.intellij.lang.javascript.library;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JSLibraryMappingsTest {
  @Test
  void thePredefinedLibrariesFlagAndTheMappingsAreWrittenAndReadBack(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JSLibraryMappings mappings = project.getService(JSLibraryMappings.class);
    assertFalse(mappings.getPredefinedLibrariesSet());
    // A fresh project writes no property children.
    assertTrue(mappings.getState().getChildren("property").isEmpty());

    mappings.addProjectPredefined("jquery");
    Element state = mappings.getState();

    JSLibraryMappings read = new JSLibraryMappings(project);
    read.loadState(state);
    assertTrue(read.getPredefinedLibrariesSet());
    // The entry added by addProjectPredefined is the one getMapping(null) returns.
    assertEquals(List.of("jquery"), read.getMapping(null));
    assertEquals(List.of("property"), state.getChildren("property").stream().map(e -> ((Element)e).getName()).toList());
  }

  @Test
  void aLibraryReferenceIsKnownByItsFileName() {
    // The query '?v=2' and the fragment '#top' are cut off, and a backslash separates folders just
    // like a slash.
    assertEquals("jquery.js", JSLibraryUtil.makeUniqueFileName("http://host/js/jquery.js?v=2"));
    assertEquals("a.js", JSLibraryUtil.makeUniqueFileName("lib\\a.js#top"));
  }
}

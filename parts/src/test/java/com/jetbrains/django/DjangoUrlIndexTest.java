/*
 * Starts the app on a temporary folder with output discarded and finds the Django URL index among
 * the file-based index extensions to check its name and input filter. A second test feeds URL
 * pattern pieces to the path specification and checks the segment each becomes.
 */
package com.jetbrains.django;

import com.intellij.idea.Main;
import com.intellij.idea.Registry;
import com.intellij.microservices.url.UrlPath.PathSegment.Exact;
import com.intellij.microservices.url.UrlPath.PathSegment.Variable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.django.endpoints.DjangoUrlPathSpecification;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The Django URL index ("Python.url.django") and how its URL patterns read. */
class DjangoUrlIndexTest {
  @Test
  void indexesOnlyPythonFilesNamedOrFiledUnderUrl(@TempDir Path folder) throws Exception {
    Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    DjangoUrlIndex index = null;
    // Every fileBasedIndex extension is scanned; if several are DjangoUrlIndex instances, the last
    // one is kept.
    for (Object extension : Registry.extensions("com.intellij.fileBasedIndex")) {
      if (extension instanceof DjangoUrlIndex) index = (DjangoUrlIndex)extension;
    }
    assertNotNull(index, "the Django URL index is not registered");
    assertEquals("Python.url.django", index.getName().toString());
    FileBasedIndex.InputFilter filter = index.getInputFilter();
    // urls.py is taken by its name and urlconf/views.py by its folder, while views.py under site
    // matches neither.
    assertTrue(filter.acceptInput(file(folder.resolve("site/urls.py"))));
    assertTrue(filter.acceptInput(file(folder.resolve("urlconf/views.py"))));
    assertFalse(filter.acceptInput(file(folder.resolve("site/views.py"))));
  }

  /**
   * Creates the parent folders and a small URL module, then returns what the local file system
   * finds at that path.
   */
  private static com.intellij.openapi.vfs.VirtualFile file(Path path) throws Exception {
    Files.createDirectories(path.getParent());
    Files.writeString(path, "urlpatterns = []\n");
    return LocalFileSystem.getInstance().findFileByPath(path.toString());
  }

  @Test
  void pathConvertersAndRegexGroupsAreVariables() {
    DjangoUrlPathSpecification specification = DjangoUrlPathSpecification.INSTANCE;
    // A converter such as int is dropped and leaves no pattern; a named regex group keeps its
    // regex; an unnamed group is named value and keeps the whole group as its pattern.
    assertEquals(new Variable("pk", null), specification.extractDjangoVariable("<int:pk>"));
    assertEquals(new Variable("slug", null), specification.extractDjangoVariable("<slug>"));
    assertEquals(new Variable("id", "\\d+"), specification.extractDjangoVariable("(?P<id>\\d+)"));
    assertEquals(new Variable("value", "(?:\\d+)"), specification.extractDjangoVariable("(?:\\d+)"));
    // anchors and the optional marker are dropped
    assertEquals(new Exact("users"), specification.extractDjangoVariable("^users$"));
    assertEquals(new Variable("year", "[0-9]{4}"), specification.extractDjangoVariable("^(?P<year>[0-9]{4})?$"));
  }
}

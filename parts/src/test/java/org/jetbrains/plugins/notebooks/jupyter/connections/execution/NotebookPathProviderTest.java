/*
 * Checks how a notebook's session path on the server is computed. A file under the project folder
 * gets its path relative to the content root. A file in an unrelated temporary folder gets just
 * its name. The last argument is null in both calls.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NotebookPathProviderTest {
  /** The path a notebook's session gets on the server: relative to the module's content root, or the bare name outside any module. */
  @Test
  void notebookPathIsRelativeToTheModulesContentRoot(@TempDir Path folder, @TempDir Path elsewhere) throws Exception {
    Path notebook = Files.createDirectories(folder.resolve("nb")).resolve("a.ipynb");
    // Content "{}" is enough, since only the paths matter here.
    Files.writeString(notebook, "{}");
    Path outside = Files.writeString(elsewhere.resolve("b.ipynb"), "{}");
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));

    // refreshAndFindFileByPath makes the virtual file system see files written to disk after the
    // project was started.
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(notebook.toString());
    assertEquals("nb/a.ipynb", NotebookPathProvider.Companion.calculateNotebookPath(project, file, null));
    VirtualFile other = LocalFileSystem.getInstance().refreshAndFindFileByPath(outside.toString());
    assertEquals("b.ipynb", NotebookPathProvider.Companion.calculateNotebookPath(project, other, null));
  }
}

/*
 * Checks that creating a file from the internal "Jupyter Notebook" template with the name
 * "notes/first" yields a Jupyter PSI file at notes/first.ipynb under the project's base directory.
 * The notebook's metadata must hold a Python 3 kernelspec. The file is created inside a write
 * action on the event thread, then read back from disk with Jackson.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.idea.Main;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/** A new notebook from the "Jupyter Notebook" template, as the action's dialog hands its name and kind to the action. */
class JupyterCreateFileActionTest {
  @Test
  void newNotebookInASubfolderWithThePython3KernelSpec(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(new ByteArrayOutputStream(), true));
    PsiDirectory directory = PsiManager.getInstance(project).findDirectory(project.getBaseDir());
    // A one-element array lets the lambda hand the created file out, since locals captured by a
    // lambda must be effectively final.
    PsiFile[] created = new PsiFile[1];
    // invokeAndWait blocks until the write action has finished, so the file exists before the
    // assertions read it.
    ApplicationManager.getApplication().invokeAndWait(() -> ApplicationManager.getApplication().runWriteAction(() -> {
      created[0] = new JupyterCreateFileAction().createFileFromTemplate(
        "notes/first", FileTemplateManager.getInstance(project).getInternalTemplate("Jupyter Notebook"), directory);
    }));
    assertInstanceOf(JupyterFile.class, created[0]);
    JsonNode kernelSpec = new ObjectMapper().readTree(folder.resolve("notes/first.ipynb").toFile()).get("metadata").get("kernelspec");
    // Joining the three fields checks them in one assertion, for example "Python 3" + " " +
    // "python" + " " + "python3".
    assertEquals("Python 3 python python3",
                 kernelSpec.get("display_name").asText() + " " + kernelSpec.get("language").asText() + " " + kernelSpec.get("name").asText());
  }
}

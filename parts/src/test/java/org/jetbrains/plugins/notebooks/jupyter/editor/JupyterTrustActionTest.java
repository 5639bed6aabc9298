/*
 * Checks the trust check box built over a file-specific view of the project's trust manager.
 * Toggling it on a notebook inside the project adds the file to the stored trust state and
 * toggling again removes it. For a notebook outside the project folder the action is disabled and
 * performing it changes nothing. One action event, with an empty data context, serves every call.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** The notebook editor's trust check box: it reads and writes the project's trust of the notebook. */
class JupyterTrustActionTest {
  @Test
  void theCheckBoxTrustsTheNotebookAndOneOutsideTheProjectStaysUntrusted(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterTrustManager manager = JupyterTrustManager.Companion.getTrustManager(project);
    // The data context returns null for every id, so the action can rely only on the view it was
    // built with.
    AnActionEvent event = new AnActionEvent(dataId -> null, new Presentation(), "");

    ToggleAction action = (ToggleAction)JupyterTrustAction.Companion.create(manager.asFileSpecificView(folder.resolve("a.ipynb").toString()));
    assertFalse(action.isSelected(event));
    action.actionPerformed(event);
    assertTrue(action.isSelected(event));
    // The trusted file is stored by its name relative to the project folder, "a.ipynb", not by its
    // full path.
    assertEquals(Set.of("a.ipynb"), manager.getState().getFiles());
    action.actionPerformed(event);
    // A second toggle removes the entry again, leaving the set empty.
    assertEquals(Set.of(), manager.getState().getFiles());

    // The sibling of the project folder lies outside the project.
    AnAction untrusted = JupyterTrustAction.Companion.create(manager.asFileSpecificView(folder.resolveSibling("outside.ipynb").toString()));
    assertFalse(untrusted.getTemplatePresentation().isEnabled());
    untrusted.actionPerformed(event);
    assertFalse(((ToggleAction)untrusted).isSelected(event));
    // Performing the disabled action neither selects it nor stores the file.
    assertEquals(Set.of(), manager.getState().getFiles());
  }
}

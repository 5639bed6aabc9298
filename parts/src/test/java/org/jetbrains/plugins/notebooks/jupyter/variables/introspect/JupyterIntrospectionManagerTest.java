/*
 * Drives JupyterIntrospectionManager directly with two IPython help pages and inspects the Jupyter
 * tool window it fills. The first update creates an Introspection tab whose text area holds the
 * page with its ANSI colour sequences removed. The second update must replace that text in the
 * same tab rather than add another. text finds the shown text by walking the tab's Swing component
 * tree.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.introspect;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import org.jetbrains.plugins.notebooks.jupyter.server.ui.JupyterServerToolWindowKt;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextArea;
import java.awt.Component;
import java.awt.Container;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The kernel's help page (the "page" payload of `len?`) shown as a tab of the Jupyter tool window. */
class JupyterIntrospectionManagerTest {
  @Test
  void showsTheKernelsHelpPageWithoutColourCodesInOneTab(@TempDir Path folder) throws Exception {
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    JupyterIntrospectionManager manager = new JupyterIntrospectionManager();

    // IPython's page text, as the kernel sends it: ANSI colours around the field names
    manager.updateIntrospectionInfo(project, "\u001b[0;31mSignature:\u001b[0m \u001b[0mlen\u001b[0m\u001b[0;34m(\u001b[0m\u001b[0mobj\u001b[0m\u001b[0;34m,\u001b[0m \u001b[0;34m/\u001b[0m\u001b[0;34m)\u001b[0m\u001b[0;34m\u001b[0m\u001b[0;34m\u001b[0m\u001b[0m\n"
                                           + "\u001b[0;31mDocstring:\u001b[0m Return the number of items in a container.\n");
    // Fetched after the update, which is what created the tab being checked.
    ToolWindow toolWindow = JupyterServerToolWindowKt.getOrCreateJupyterToolWindow(project);
    Content[] contents = toolWindow.getContentManager().getContents();
    assertEquals(1, contents.length);
    assertEquals("Introspection", contents[0].getDisplayName());
    // Each ESC[...m sequence is dropped and nothing else changes, so the coloured signature reads
    // as len(obj, /) and the line breaks stay.
    assertEquals("Signature: len(obj, /)\nDocstring: Return the number of items in a container.\n", text(contents[0].getComponent()));

    // the next page replaces the text in the same tab
    manager.updateIntrospectionInfo(project, "\u001b[0;31mType:\u001b[0m      builtin_function_or_method\n");
    // Re-read so the check sees the tabs as they stand after the second update.
    contents = toolWindow.getContentManager().getContents();
    assertEquals(1, contents.length);
    assertEquals("Type:      builtin_function_or_method\n", text(contents[0].getComponent()));
  }

  /**
   * Depth-first search that returns the text of the first JTextArea it finds, or null when the
   * tree has none.
   */
  private static String text(Component component) {
    if (component instanceof JTextArea) return ((JTextArea)component).getText();
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        String text = text(child);
        if (text != null) return text;
      }
    }
    return null;
  }
}

/*
 * Checks that a case loaded from a local Markdown suite gets the Markdown-based view, and that the
 * view shows its steps as HTML. The test loads a connection through the data controller and takes
 * a case from the storage's first index. It asks the view provider factory for that case's view
 * and searches the preview's Swing component tree with find for the pane that holds the steps.
 */
package com.jetbrains.test.ide.tms.local.md.view.elements;

import com.intellij.idea.Main;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.test.ide.tms.data.PendingTmsElementsCollector;
import com.jetbrains.test.ide.tms.data.TmsDataController;
import com.jetbrains.test.ide.tms.data.TmsDataStorage;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.test.ide.tms.view.elements.TestSpecificationElementViewProvider;
import com.jetbrains.test.ide.tms.view.elements.TestSpecificationElementViewProviderFactoryKt;
import com.jetbrains.tests.specification.TestCase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.*;
import java.awt.*;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** 017's element views of the local Markdown TMS: the registered Markdown-based factory gives a loaded case a view
 *  whose steps are the case's Markdown, rendered as HTML. */
class MarkdownBasedTestSpecificationElementViewProviderFactoryTest {
  /**
   * Uses both an action step and an assertion step, so the rendered list has more than one kind of
   * item.
   */
  @Test
  void caseStepsShowAsRenderedMarkdown(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
        - press Add
        * the cart holds one item
      """);
    // Output is discarded, because the checks here read the view and not the printed text.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    // The indicator never reports a cancel, so the load runs to its end before the storage is
    // read.
    TmsDataController.Companion.getInstance().load(project, connection, null, true, null, new ProgressIndicator() {
      @Override public boolean isCanceled() { return false; }
    });
    // Walks the first index's snapshot to top-level suite 0 ("Shop") and its case 0 ("Add an
    // item"); with one connection loaded, the first index is the only one the test expects.
    TestCase addItem = TmsDataStorage.Companion.getInstance().getAvailableIndices().iterator().next().getSnapshot()
      .getTopLevelSuites().get(0).getTestCases().get(0);

    // The view gets a fresh disposable and a fresh pending-elements collector.
    TestSpecificationElementViewProvider provider = TestSpecificationElementViewProviderFactoryKt.getViewProvider(
      addItem, project, Disposer.newDisposable(), new PendingTmsElementsCollector());
    // The factory must choose the Markdown-based provider for a case that came from a Markdown
    // file.
    assertInstanceOf(MarkdownBasedTestCaseElementViewProvider.class, provider);
    // Finds the pane by its content rather than by its position, so changes to the preview's
    // layout do not break the lookup.
    JEditorPane steps = find(provider.toolWindowPreview());
    assertNotNull(steps);
    String html = steps.getText();
    assertTrue(html.contains("press Add") && html.contains("the cart holds one item"), html);
    // the steps' Markdown list ("* press Add") shows as an HTML list, not as its source
    assertTrue(html.contains("<li>") && !html.contains("* press Add"), html);
  }

  /**
   * Searches depth first and returns the first matching pane, or null if the subtree has none.
   */
  private static JEditorPane find(Component component) {
    // Only an editor pane whose text already holds "press Add" counts, so other panes of the
    // preview are skipped.
    if (component instanceof JEditorPane pane && pane.getText().contains("press Add")) return pane;
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        JEditorPane found = find(child);
        if (found != null) return found;
      }
    }
    return null;
  }
}

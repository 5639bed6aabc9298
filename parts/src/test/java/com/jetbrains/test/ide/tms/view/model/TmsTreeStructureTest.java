/*
 * Checks the tool window model from the reload action to the tree it builds. The test fills the
 * settings store and performs the registered reload action with a data context, as the toolbar
 * would. It then builds a TmsTreeStructure from the one snapshot in storage and prints it with
 * lines. Two more refreshes with a tag filter show that SMART keeps the built tree for the same
 * snapshot, while MANDATORY rebuilds it.
 */
package com.jetbrains.test.ide.tms.view.model;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot;
import com.jetbrains.test.ide.tms.data.TmsDataStorage;
import com.jetbrains.test.ide.tms.data.UpdateStrategy;
import com.jetbrains.test.ide.tms.settings.TmsElementFilterCondition;
import com.jetbrains.test.ide.tms.settings.TmsSettings;
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.test.ide.tms.view.filtering.MetadataTmsFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's TMS tool window model: the registered reload action loads a local connection's data, and the tree structure
 *  shows it as areas, suites, cases and runs, with a tag filter hiding the cases without the tag. */
class TmsTreeStructureTest {
  /**
   * Adds a suite and a run to the folder, so the tree shows both areas.
   */
  @Test
  void reloadActionLoadsTheConnectionAndTheTreeShowsItFiltered(@TempDir Path folder) throws Exception {
    // Only case 10 carries the tag the filter looks for.
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
        tags: smoke
      - 11 Remove an item
      """);
    Files.writeString(folder.resolve("nightly.r.md"), """
      # 5 Nightly

      - [passed] @alice 10 Add an item
      """);
    // Output is discarded, because the tree is read through the structure, not printed.
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    // The reload action works with the stored settings, so the store is filled first.
    TmsSettingsStore.Companion.getInstance().loadState(new TmsSettings(Map.of(connection.getId(), connection)));

    // as the tool window's toolbar performs it: the view's data context hands over the connection
    AnAction reload = ActionManager.getInstance().getAction("RefreshTmsDataAction");
    // Only the project and connection keys are answered, and any other data id gets null.
    AnActionEvent event = new AnActionEvent(dataId -> switch (dataId) {
      case "project" -> project;
      case "TmsConnectionSettings" -> connection;
      default -> null;
    }, new Presentation(), "tms.view.toolbar");
    // update must enable the action for this context before actionPerformed is called.
    reload.update(event);
    assertTrue(event.getPresentation().isEnabled());
    // The snapshots are read right after this call, so the test relies on the reload being done
    // when it returns.
    reload.actionPerformed(event);

    List<TmsDataSnapshot> snapshots = new ArrayList<>();
    TmsDataStorage.Companion.getInstance().availableData(index -> {
      snapshots.add(index.getSnapshot());
      return kotlin.Unit.INSTANCE;
    });
    // One connection gives exactly one snapshot in storage.
    assertEquals(1, snapshots.size());

    TmsTreeStructure structure = new TmsTreeStructure(project);
    // With no filters, MANDATORY builds the whole tree for this snapshot.
    structure.refresh(snapshots.get(0), List.of(), UpdateStrategy.MANDATORY);
    // a local connection has no TMS project id: the root is named after the IDE project
    String projectName = project.getName();
    // The root is followed by the suites area, which holds Shop and its two cases, and then by the
    // runs area, whose run shows a passed count of 1.
    assertEquals(List.of(projectName, "  suites.and.cases", "    Shop", "      Add an item", "      Remove an item",
                         "  test.runs", "    Nightly passed: 1"), lines(structure, structure.getRootElement(), ""));

    // the same version is not built again unless the strategy asks for it
    Object root = structure.getRootElement();
    // A condition on the tag "smoke", which only case 10 carries.
    MetadataTmsFilter smoke = new MetadataTmsFilter(project, List.of(new TmsElementFilterCondition(true, "smoke", "")));
    // The snapshot is the same one, so SMART keeps the tree even though a filter was added, and
    // the root object stays identical.
    structure.refresh(snapshots.get(0), List.of(smoke), UpdateStrategy.SMART);
    assertSame(root, structure.getRootElement());
    structure.refresh(snapshots.get(0), List.of(smoke), UpdateStrategy.MANDATORY);
    // "Remove an item" has no "smoke" tag and is hidden, and the runs area is left out of the
    // filtered tree.
    assertEquals(List.of(projectName, "  suites.and.cases", "    Shop", "      Add an item"), lines(structure, structure.getRootElement(), ""));
  }

  /**
   * Prints the subtree depth first, one line per node, indented by two spaces for each level.
   */
  private static List<String> lines(TmsTreeStructure structure, Object element, String indent) {
    List<String> lines = new ArrayList<>();
    // Each node's presentable text is trimmed, so any padding in the presentation does not change
    // the expected lines.
    lines.add(indent + ((AbstractTreeNode<?>)element).getPresentation().getPresentableText().trim());
    for (Object child : Arrays.asList(structure.getChildElements(element))) lines.addAll(lines(structure, child, indent + "  "));
    return lines;
  }
}

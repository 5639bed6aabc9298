package com.jetbrains.test.ide.tms.view;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.jetbrains.test.ide.tms.settings.TmsSettings;
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's TMS tool window from the start: with a local Markdown connection in the settings, the window's tab for it
 *  loads the folder's suites and runs and shows them as a tree, its toolbar's actions enabled; with no connection it
 *  shows the empty view, whose reload and filter actions are disabled. */
class TmsToolWindowTest {
  @Test
  void localConnectionsTabShowsTheFoldersSuitesAndRuns(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
      - 11 Remove an item
      """);
    Files.writeString(folder.resolve("nightly.r.md"), """
      # 5 Nightly

      - [passed] @alice 10 Add an item
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    // the host hands the stored settings (tms.xml) to the store
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    TmsSettingsStore.Companion.getInstance().loadState(new TmsSettings(Map.of(connection.getId(), connection)));

    output.reset();
    Main.run(project, new String[]{"toolwindow", "TMS"});
    List<String> lines = output.toString().lines().map(String::trim).toList();
    assertTrue(lines.contains("tab Shop"), output.toString());
    // the root (the project's area) is hidden
    int tree = lines.indexOf("com.intellij.ui.treeStructure.Tree");
    assertTrue(tree >= 0, output.toString());
    assertEquals(List.of("node suites.and.cases", "node Shop", "node Add an item", "node Remove an item", "node test.runs",
                         "node Nightly passed: 1"), lines.subList(tree + 1, tree + 7));
    assertTrue(lines.contains("javax.swing.JButton \"action.RefreshTmsDataAction.reload.text\""), output.toString());
    assertTrue(lines.stream().noneMatch(line -> line.endsWith("(disabled)")), output.toString());
  }

  @Test
  void withoutConnectionsTheEmptyViewAsksForOne(@TempDir Path folder) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    output.reset();
    Main.run(project, new String[]{"toolwindow", "TMS"});
    String shown = output.toString();
    assertTrue(shown.contains("tab status.text.add.tms.connection"), shown);
    assertTrue(shown.contains("empty: status.text.open.settings / status.text.add.tms.connection"), shown);
    // the reload and the filters need a connection
    assertEquals(2, shown.lines().filter(line -> line.trim().startsWith("javax.swing.JButton") && line.endsWith("(disabled)")).count(), shown);
  }
}

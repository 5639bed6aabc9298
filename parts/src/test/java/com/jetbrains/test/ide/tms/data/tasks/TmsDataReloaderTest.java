package com.jetbrains.test.ide.tms.data.tasks;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.jetbrains.test.ide.tms.settings.TmsSettings;
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.test.ide.tms.vfs.TmsFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's reload of a connection's data: a local Markdown connection kept in the settings store, reloaded in the
 *  background task the refresh action and the auto-loader start; the loaded suite's id problems are then reported when
 *  the file is opened. */
class TmsDataReloaderTest {
  @Test
  void reloadOfALocalConnectionReportsIdProblemsOnOpen(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
      - 10 Remove an item
      - Empty the cart
      - 12 Pay
      """);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    assertInstanceOf(TmsFileSystem.class, VirtualFileManager.getInstance().getFileSystem("tms"));

    // the host hands the stored settings (tms.xml) to the store; the program reads its connections from there
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    TmsSettingsStore store = TmsSettingsStore.Companion.getInstance();
    store.loadState(new TmsSettings(Map.of(connection.getId(), connection)));

    output.reset();
    Main.run(project, new String[]{"open", "shop.t.md"});
    assertTrue(output.toString().lines().noneMatch(line -> line.contains("LocalTmsId")), output.toString());

    boolean[] finished = {false};
    TmsDataReloaderKt.reloadTmsDataInBackgroundTask(project, store.getState().activeConnectionSettings().get(0), () -> {
      finished[0] = true;
      return kotlin.Unit.INSTANCE;
    });
    assertTrue(finished[0]);

    output.reset();
    Main.run(project, new String[]{"open", "shop.t.md"});
    List<String> problems = output.toString().lines().filter(line -> line.contains("LocalTmsId")).toList();
    assertEquals(2, problems.stream().filter(line -> line.contains("inspection.message.duplicated.test.case.id")).count(), output.toString());
    assertEquals(1, problems.stream().filter(line -> line.contains("inspection.message.missing.test.case.id")).count(), output.toString());
  }
}

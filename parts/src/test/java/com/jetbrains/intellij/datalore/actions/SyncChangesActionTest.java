/*
 * Runs the Datalore.SyncChanges action against a LocalPublishingService four times, each time
 * reading what the service received. The first run comes before any login or workbook. The second
 * follows a login, a created workbook and an edit to main.py, and the last follows no further
 * edit.
 */
package com.jetbrains.intellij.datalore.actions;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.jetbrains.intellij.datalore.actions.handlers.CreateDataloreWorkbookActionHandler;
import com.jetbrains.intellij.datalore.config.DataloreEndpoint;
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig;
import com.jetbrains.intellij.datalore.models.WorkbookInfo;
import com.jetbrains.intellij.datalore.services.AuthService;
import com.jetbrains.intellij.datalore.services.WorkbookService;
import notebookpublishing.LocalPublishingService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SyncChangesActionTest {
  @Test
  void createsAWorkbookAndSyncsTheProjectsChangesAsAPatch(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("main.py"), "a = 1\nprint(a)\n");
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Project project = Main.start(folder, new PrintStream(output, true));
    try (LocalPublishingService service = new LocalPublishingService()) {
      // Points the Datalore endpoint at the local service, so workbook and patch requests land
      // there.
      DataloreEndpointConfig.getInstance().setDataloreEndpoint(new DataloreEndpoint("local", service.url(), service.port()));
      Main.run(project, new String[]{"action", "Datalore.SyncChanges"});
      // Before login and before any workbook exists, the action reports itself disabled.
      assertTrue(output.toString().contains("action Datalore.SyncChanges is disabled here"), output.toString());

      assertTrue(AuthService.getInstance().logIn("me@example.org"));
      CreateDataloreWorkbookActionHandler handler = new CreateDataloreWorkbookActionHandler(project);
      handler.setName("analysis");
      // Creates the workbook on the local service; the project's WorkbookService also records it
      // as created.
      WorkbookInfo workbook = handler.createWorkbook();
      assertEquals(List.of(workbook), WorkbookService.getInstance(project).getCreatedWorkbooks());
      assertTrue(service.workbooks().containsKey(workbook.getSyncId()));

      Files.writeString(folder.resolve("main.py"), "a = 2\nprint(a)\n");
      // Refreshes the virtual file so the IDE sees the change written straight to disk before the
      // sync.
      LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.resolve("main.py").toString()).refresh(false, false);
      Main.run(project, new String[]{"action", "Datalore.SyncChanges"});
      List<String> patches = service.patches().get(workbook.getSyncId());
      assertEquals(1, patches.size());
      // The patch is a unified diff of main.py, from a = 1 to a = 2.
      assertTrue(patches.get(0).contains("--- a/main.py\n+++ b/main.py\n"), patches.get(0));
      assertTrue(patches.get(0).contains("-a = 1\n+a = 2\n"), patches.get(0));

      // nothing changed since: nothing is sent
      Main.run(project, new String[]{"action", "Datalore.SyncChanges"});
      assertEquals(1, service.patches().get(workbook.getSyncId()).size());
    }
  }
}

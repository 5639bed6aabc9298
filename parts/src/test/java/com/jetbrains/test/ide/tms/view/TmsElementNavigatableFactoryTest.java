/*
 * Checks what the program derives from a case read from a local Markdown suite: its link text, its
 * navigatable and the data its view hands on. The first test keeps a connection in the settings
 * store, reloads it, and collects the snapshots from storage to reach the case. The second test
 * needs no host. It checks which parts of a code line count as links, and which of those parse
 * into a typed link.
 */
package com.jetbrains.test.ide.tms.view;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;
import com.jetbrains.test.ide.tms.data.TmsDataSnapshot;
import com.jetbrains.test.ide.tms.data.TmsDataStorage;
import com.jetbrains.test.ide.tms.data.tasks.TmsDataReloaderKt;
import com.jetbrains.test.ide.tms.psi.references.TmsElementLink;
import com.jetbrains.test.ide.tms.settings.TmsSettings;
import com.jetbrains.test.ide.tms.settings.TmsSettingsStore;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.tests.specification.TestCase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** 017's links to TMS elements and the navigatables of the tool window's elements: a case read from a local Markdown
 *  suite is linked as C<id>, opens both in its preview tab and at its source line, and its view hands it on as the
 *  selected case; links are found in code text only as whole words. */
class TmsElementNavigatableFactoryTest {
  /**
   * Loads one case and checks its link, its navigation and its view data one after another.
   */
  @Test
  void localCaseIsLinkedAndNavigatesToPreviewAndSource(@TempDir Path folder) throws Exception {
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
      """);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    // The reload below is given the connection directly, but the store is filled first as the host
    // would fill it.
    TmsSettingsStore store = TmsSettingsStore.Companion.getInstance();
    store.loadState(new TmsSettings(Map.of(connection.getId(), connection)));
    // The snapshots are read right after this call, so the test relies on the reload having
    // finished when it returns.
    TmsDataReloaderKt.reloadTmsDataInBackgroundTask(project, connection, () -> kotlin.Unit.INSTANCE);
    List<TmsDataSnapshot> snapshots = new ArrayList<>();
    // availableData calls the callback once per index, and each snapshot is collected into the
    // list.
    TmsDataStorage.Companion.getInstance().availableData(index -> {
      snapshots.add(index.getSnapshot());
      return kotlin.Unit.INSTANCE;
    });
    TestCase addItem = snapshots.get(0).getTopLevelSuites().get(0).getTestCases().get(0);

    // The case's id 10 gives the link "C10", and String.valueOf keeps a null link readable in a
    // failure.
    assertEquals("C10", String.valueOf(TmsElementLink.Companion.elementLinkOrNull(addItem)));
    // One navigatable object must serve both the preview tab and the source line.
    Navigatable navigatable = new TmsElementNavigatableFactory(project).toNavigatable(addItem);
    assertInstanceOf(ElementPreviewNavigatable.class, navigatable);
    assertInstanceOf(PsiSourceNavigatable.class, navigatable);
    assertTrue(navigatable.canNavigateToSource());
    // The view's data provider answers the "TmsSelectedTestCases" key with a list holding just
    // this case.
    assertEquals(List.of(addItem), new TmsElementViewDataProvider(addItem, project).getData("TmsSelectedTestCases"));
    // without a project nothing can be opened
    assertFalse(new TmsElementNavigatableFactory(null).toNavigatable(addItem).canNavigate());
  }

  /**
   * Checks how links are found in text and how they are parsed, without starting the host.
   */
  @Test
  void linksInCodeAreWholeWords() {
    String code = "@TmsLink(\"C12\") // see S3, R4.5 and xC7 or C8a";
    List<String> links = TmsElementLink.Companion.getTmsLinkRanges(code).stream().map(range -> range.substring(code)).toList();
    // "xC7" and "C8a" touch letters, so they are not links; "R4.5" is found as a range but does
    // not parse into a link.
    assertEquals(List.of("C12", "S3", "R4.5"), links);
    // "C12" parses to the number 12 with the Case type.
    assertEquals(new TmsElementLink(12, TmsElementLink.Type.Case), TmsElementLink.Companion.parseOrNull("C12"));
    assertNull(TmsElementLink.Companion.parseOrNull("R4.5"));
    // "X" is not one of the link letters, so this parses to null.
    assertNull(TmsElementLink.Companion.parseOrNull("X1"));
  }
}

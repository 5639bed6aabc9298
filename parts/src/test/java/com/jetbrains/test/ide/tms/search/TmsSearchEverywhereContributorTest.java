/*
 * Checks the registered Search Everywhere contributor on the cases of a loaded local suite. The
 * test loads a suite and creates the contributor from an event whose data context gives only the
 * project. It then runs three searches, each collected by search as title and weight pairs in the
 * order they arrive. RUNNING is one indicator shared by the load and every search, and it never
 * reports a cancel.
 */
package com.jetbrains.test.ide.tms.search;

import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory;
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.jetbrains.test.ide.tms.data.TmsDataController;
import com.jetbrains.test.ide.tms.settings.UnifiedTmsConnectionSettings;
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** 017's Search Everywhere for TMS items: the registered contributor finds the cases of a loaded local suite by title
 *  (with the /tms command) and by tag, weighted by how they matched. */
class TmsSearchEverywhereContributorTest {
  /**
   * Shared by the load and by every fetch, so none of them stops early.
   */
  private static final ProgressIndicator RUNNING = new ProgressIndicator() {
    @Override public boolean isCanceled() { return false; }
  };

  /**
   * Covers a search by title with the command, a search by tag without it, and a search with no
   * match.
   */
  @Test
  void findsLoadedCasesByTitleAndTag(@TempDir Path folder) throws Exception {
    // Only case 10 has a tag, so a tag search can match just that case.
    Files.writeString(folder.resolve("shop.t.md"), """
      # 1 Shop

      - 10 Add an item
        tags: smoke
      - 11 Remove an item
      - 12 Pay
      """);
    Project project = Main.start(folder, new PrintStream(OutputStream.nullOutputStream()));
    UnifiedTmsConnectionSettings connection = new UnifiedTmsConnectionSettings();
    connection.setId("local");
    connection.setServiceId("Local");
    connection.setProjectName("Shop");
    // The data must be loaded before the contributor is created and searched.
    TmsDataController.Companion.getInstance().load(project, connection, null, true, null, RUNNING);

    // The cast to a contributor factory for Object is unchecked.
    @SuppressWarnings("unchecked")
    SearchEverywhereContributorFactory<Object> factory = ExtensionPointName.<SearchEverywhereContributorFactory<Object>>create(
      "com.intellij.searchEverywhereContributor").getExtensionList().stream()
      .filter(f -> f instanceof TmsSearchEverywhereContributorFactory).findFirst().orElseThrow();
    // The data context gives the project for the PROJECT key and null for any other key.
    WeightedSearchEverywhereContributor<Object> contributor = (WeightedSearchEverywhereContributor<Object>)factory.createContributor(
      AnActionEvent.createFromDataContext("test", null, id -> CommonDataKeys.PROJECT.is(id) ? project : null));
    // The first supported command is "tms", which the patterns below start with as "/tms".
    assertEquals("tms", contributor.getSupportedCommands().get(0).getCommand());

    // "item" is in two titles but not in "Pay", and both title matches get the same weight, 408.
    assertEquals(List.of("Add an item 408", "Remove an item 408"), search(contributor, "/tms item"));
    // A pattern without the command still finds case 10 through its tag, with a weight of 404,
    // lower than a title match.
    assertEquals(List.of("Add an item 404"), search(contributor, "smoke"));
    // A word found in no title and no tag gives an empty list.
    assertEquals(List.of(), search(contributor, "/tms checkout"));
  }

  /**
   * Collects "title weight" for each item the contributor passes to the processor.
   */
  private static List<String> search(WeightedSearchEverywhereContributor<Object> contributor, String pattern) {
    List<String> found = new ArrayList<>();
    // Returning true tells the contributor to keep sending items, so every match is collected.
    contributor.fetchWeightedElements(pattern, RUNNING, (FoundItemDescriptor<Object> descriptor) -> {
      // Each found item is a tree node, and its value is the TMS element.
      Object element = ((AbstractTreeNode<?>)descriptor.getItem()).getValue();
      found.add(((IdentifiableTestSpecificationElement)element).getTitle() + " " + descriptor.getWeight());
      return true;
    });
    return found;
  }
}

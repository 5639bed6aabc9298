// Stand-in for the IDE host: a source of Search Everywhere items.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

import javax.swing.ListCellRenderer;
import java.util.List;

public interface SearchEverywhereContributor<Item> {
  String getSearchProviderId();

  String getGroupName();

  int getSortWeight();

  boolean showInFindResults();

  default List<SearchEverywhereCommandInfo> getSupportedCommands() {
    return java.util.Collections.emptyList();
  }

  boolean processSelectedItem(Item selected, int modifiers, String searchText);

  ListCellRenderer<? super Item> getElementsRenderer();

  Object getDataForItem(Item element, String dataId);

  void fetchElements(String pattern, ProgressIndicator progressIndicator, Processor<? super Item> consumer);
}

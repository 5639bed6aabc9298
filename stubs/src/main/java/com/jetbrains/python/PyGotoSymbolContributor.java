// Stand-in for the IDE host (the Python plug-in): the Go to Symbol contributor of Python names (no index here: none found).
package com.jetbrains.python;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

public class PyGotoSymbolContributor implements ChooseByNameContributor {
  @Override
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    return new String[0];
  }

  @Override
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    return new NavigationItem[0];
  }

  public void processNames(Processor<? super String> processor, GlobalSearchScope scope, IdFilter filter) {
  }

  public void processElementsWithName(String name, Processor<? super NavigationItem> processor, FindSymbolParameters parameters) {
  }

  /**
   * Null for every item here, while the plug-in gives the qualified name of the Python element
   * found.
   */
  public String getQualifiedName(NavigationItem item) {
    return null;
  }
}

// Stand-in for the IDE host: a symbol with navigation targets.
package com.intellij.navigation;

import com.intellij.model.Symbol;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface NavigatableSymbol extends Symbol {
  Collection<? extends NavigationTarget> getNavigationTargets(Project project);
}

// Stand-in for the IDE host: what a rename looks for, and where.
package com.intellij.refactoring.rename.api;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;

public interface RenameUsageSearchParameters {
  Project getProject();

  RenameTarget getTarget();

  SearchScope getSearchScope();
}

// Stand-in for the IDE host: the model of the Go to Symbol popup over its contributors.
package com.intellij.ide.util.gotoByName;

import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

public class GotoSymbolModel2 {
  private final Project myProject;
  private final ChooseByNameContributor[] myContributors;

  public GotoSymbolModel2(Project project, ChooseByNameContributor[] contributors, Disposable parentDisposable) {
    myProject = project;
    myContributors = contributors;
  }

  public ChooseByNameContributor[] getContributors() {
    return myContributors;
  }

  public boolean loadInitialCheckBoxState() {
    return false;
  }

  public void saveInitialCheckBoxState(boolean state) {
  }
}

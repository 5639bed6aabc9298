/*
 * Holds one persisted project flag for the bundled coverage.py choice: the platform saves the
 * State object through getState and restores it through loadState, while the getter and setter
 * read and write its field directly.
 */
package com.jetbrains.python.coverage;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

/**
 * The project's Python coverage option: whether runs use the coverage.py bundled with the helpers or the one the
 * interpreter imports.
 */
public class PyCoverageOptionsProvider implements PersistentStateComponent<PyCoverageOptionsProvider.State> {
  private State myState = new State();

  public static PyCoverageOptionsProvider getInstance(Project project) {
    return ServiceManager.getService(project, PyCoverageOptionsProvider.class);
  }

  public boolean isUseBundledCoveragePy() {
    return myState.myUseBundledCoveragePy;
  }

  public void setUseBundledCoveragePy(boolean useBundledCoveragePy) {
    myState.myUseBundledCoveragePy = useBundledCoveragePy;
  }

  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(State state) {
    // Replaces the whole State object, so later setter calls change the loaded one.
    myState = state;
  }

  public static class State {
    /**
     * Defaults to true, so a project with no saved state uses the bundled copy.
     */
    public boolean myUseBundledCoveragePy = true;
  }
}

// Stand-in for the IDE host: a wizard dialog over steps that name their neighbours; with no window it is not shown and ends cancelled.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizardEx extends DialogWrapper {
  private final List<AbstractWizardStepEx> mySteps;
  private int myCurrentStep;

  public AbstractWizardEx(String title, Project project, List<? extends AbstractWizardStepEx> steps) {
    super(project);
    setTitle(title);
    mySteps = new ArrayList<>(steps);
  }

  public AbstractWizardStepEx getCurrentStepObject() {
    return mySteps.get(myCurrentStep);
  }

  protected boolean canFinish() {
    return getCurrentStepObject().isComplete();
  }

  @Override
  protected JComponent createCenterPanel() {
    return getCurrentStepObject().getComponent();
  }
}

package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * A step of the new-project wizard: its own panel below a line that sums up what the step asks for; the model is
 * filled in as the steps are committed. A step is set up again (doInit) each time the wizard shows it.
 */
public abstract class BaseStep extends AbstractWizardStepEx implements Disposable {
  protected final CreateProjectModel myModel;
  private JPanel myComponent;

  protected BaseStep(String title, CreateProjectModel model) {
    super(title);
    myModel = model;
  }

  public abstract JComponent getInnerComponent();

  @Nls
  @NotNull
  protected abstract String getSummaryText();

  protected abstract void doInit();

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = new JPanel(new BorderLayout(0, 10));
      final JLabel summary = new JLabel(getSummaryText());
      summary.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
      myComponent.add(summary, BorderLayout.NORTH);
      myComponent.add(getInnerComponent(), BorderLayout.CENTER);
    }
    return myComponent;
  }

  @Override
  public void _init() {
    doInit();
  }

  public void dispose() {
  }
}

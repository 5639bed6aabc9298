/*
 * The final wizard step, where the user reviews publish options. It fills a
 * PublishOptionsConfigForm from the model's PublishConfig in doInit and writes the form back into
 * that same config on every commit. The wizard later copies that config into the new project.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigForm;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PublishOptionsStep extends BaseStep {
  public static final Object ID = PublishOptionsStep.class;
  private JPanel myContentPane;
  private PublishOptionsConfigForm myForm;

  public PublishOptionsStep(final CreateProjectModel model) {
    super(WDBundle.message("create.web.project.publish.options.step.title"), model);
    $$$setupUI$$$();
    // Called after the UI setup, because the form is created there.
    myForm.setShowMessage(false);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // No next step, so this step enables Finish in the wizard.
    return null;
  }

  public Object getPreviousStepId() {
    return SpecifyLocalPathStep.ID;
  }

  public boolean isComplete() {
    // Always complete, so this step never blocks Finish.
    return true;
  }

  public void commit(final CommitType commitType) throws CommitStepException {
    // Applied for every commit type, including going back, so edits are kept in the config when
    // the user navigates away.
    myForm.applyTo(myModel.getConfig());
  }

  public void doInit() {
    // Fills the form from the same config object that commit writes to.
    myForm.resetFrom(myModel.getConfig());
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.review.deployment.options";
  }

  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.publish.options.step.summary");
  }

  /**
   * Builds a one-cell grid holding the options form's root component and keeps the form for later
   * use.
   */
  private void $$$setupUI$$$() {
    final JPanel contentPane = new JPanel();
    myContentPane = contentPane;
    contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final PublishOptionsConfigForm form = new PublishOptionsConfigForm();
    myForm = form;
    contentPane.add(form.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

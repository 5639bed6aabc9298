/*
 * A directory-picker wizard step built twice, once for the no-server scenario and once for the
 * local-server one, each instance with its own step id. It embeds a FileChooserForm, forwards the
 * form's state changes to the wizard, and on a forward commit writes the first chosen path into
 * the shared model. The no-server instance ends the wizard, while the local-server one continues
 * to the web path step.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.actions.OpenProjectFileChooserDescriptor;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FileChooserStep extends BaseStep {
  /**
   * Pairing the class with a scenario gives the two instances distinct ids, so the wizard can
   * route to each one separately.
   */
  public static final Object ID_NO_SERVER = Pair.create(FileChooserStep.class, CreateProjectModel.Scenario.NoServer);
  public static final Object ID_LOCAL_SERVER = Pair.create(FileChooserStep.class, CreateProjectModel.Scenario.LocalServer);

  private final FileChooserForm myForm;
  private final CreateProjectModel.Scenario myScenario;
  private JPanel myFormPane;
  private JPanel myContentPane;
  private final Object myID;

  public FileChooserStep(final CreateProjectModel model, final CreateProjectModel.Scenario scenario) {
    super(WDBundle.message("create.web.project.choose.directory.step.title"), model);
    // Must run before myFormPane is used below, since it creates the panels.
    $$$setupUI$$$();
    myID = scenario == CreateProjectModel.Scenario.NoServer ? ID_NO_SERVER : ID_LOCAL_SERVER;
    myScenario = scenario;
    final FileChooserDescriptor descriptor = new OpenProjectFileChooserDescriptor(false);
    myForm = new FileChooserForm(descriptor, null, null);

    final JPanel northSection = new JPanel(new BorderLayout());
    myFormPane.add(northSection, BorderLayout.NORTH);
    final JComponent titlePane = myForm.createTitlePane();
    // The title pane is optional; without one the north section stays empty.
    if (titlePane != null) {
      northSection.add(titlePane, BorderLayout.CENTER);
    }

    final JComponent centerSection = new JPanel(new BorderLayout());
    myFormPane.add(centerSection, BorderLayout.CENTER);
    centerSection.add(myForm.createCenterPanel(), BorderLayout.CENTER);

    // Forwarding changes lets the wizard re-check isComplete whenever the user picks or clears a
    // directory.
    myForm.addListener(new FileChooserForm.StateChangeListener() {
      public void stateChanged() {
        fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    return myID;
  }

  public Object getNextStepId() {
    // A null next id makes this the last step, which canFinish in the wizard requires before
    // Finish is offered.
    return myScenario == CreateProjectModel.Scenario.NoServer ? null : ChooseWebPathStep.ID;
  }

  public Object getPreviousStepId() {
    return myScenario == CreateProjectModel.Scenario.NoServer ? ChooseScenarioStep.ID : ChooseServerStep.ID;
  }

  public boolean isComplete() {
    // The instance for the scenario not currently chosen never blocks the wizard.
    if (myScenario != myModel.scenario) {
      return true;
    }

    // Complete only once at least one file is chosen, which commit relies on when it reads element
    // 0.
    return myForm.getChosenFiles().length > 0;
  }

  public void commit(final CommitType commitType) throws CommitStepException {
    // Going back leaves the model's path unchanged.
    if (commitType == CommitType.Prev) {
      return;
    }
    // Only the first selection is used, e.g. with two directories picked, the first one's
    // presentable path is stored.
    myModel.localPath = myForm.getChosenFiles()[0].getPresentableUrl();
  }

  public JComponent getPreferredFocusedComponent() {
    return myForm.getPreferredFocusedComponent();
  }

  public JComponent getInnerComponent() {
    return myContentPane;
  }

  private void createUIComponents() {
    myForm.createCenterPanel();
  }

  public void dispose() {
    // The form is disposed together with the step.
    Disposer.dispose(myForm);
  }

  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.choose.project.directory";
  }

  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.file.chooser.step.summary");
  }

  protected void doInit() {
  }

  /**
   * Builds a one-cell grid holding the BorderLayout form pane that the constructor then fills.
   */
  private void $$$setupUI$$$() {
    final JPanel contentPane = new JPanel();
    myContentPane = contentPane;
    contentPane.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JPanel formPane = new JPanel();
    myFormPane = formPane;
    formPane.setLayout(new BorderLayout(0, 0));
    contentPane.add(formPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

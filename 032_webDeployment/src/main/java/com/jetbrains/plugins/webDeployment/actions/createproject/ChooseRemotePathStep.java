/*
 * Lets the user browse the server chosen earlier in the wizard and pick a remote path, which
 * commit stores in CreateProjectModel. doInit initializes the ServerBrowserForm from the model's
 * server and its stored path. Selection changes fire state changes so that isComplete can be
 * re-checked. commit disposes the browser form whenever the step is left, in either direction.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserForm;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ChooseRemotePathStep extends BaseStep {
  public static final Object ID = ChooseRemotePathStep.class;

  private JPanel myContentPane;
  private ServerBrowserForm myBrowserForm;

  public ChooseRemotePathStep(final CreateProjectModel model) {
    super(WDBundle.message("create.web.project.choose.remote.path.step.title"), model);
    $$$setupUI$$$();

    myBrowserForm.addSelectionListener(new ServerBrowserForm.SelectionListener() {
      public void selectionChanged() {
        fireStateChanged();
      }
    });
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    return ChooseWebPathStep.ID;
  }

  public Object getPreviousStepId() {
    return ChooseServerStep.ID;
  }

  public boolean isComplete() {
    // Local and no-server scenarios need no remote path, so they never block. Every other scenario
    // needs a selection with a non-empty path.
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer || myModel.scenario == CreateProjectModel.Scenario.LocalServer) return true;
    final WebServerConfig.RemotePath remotePath = myBrowserForm.getSelection();
    return (remotePath != null) && StringUtil.isNotEmpty(remotePath.path);
  }

  public void commit(CommitType commitType) throws CommitStepException {
    // The selection is read first because the form is disposed on the next line.
    final WebServerConfig.RemotePath remotePath = myBrowserForm.getSelection();
    dispose();
    // Disposal happens in both directions, but only forward moves store the path in the model.
    if (commitType == CommitType.Prev) return;

    myModel.setServerPath(remotePath);
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public void doInit() {
    // The model's stored server path, written by an earlier commit, is passed in together with the
    // server.
    myBrowserForm.initialize(myModel.getServer(), true, FileTransferConfig.Origin.Default, myModel.getServerPath());
  }

  @Override
  public void dispose() {
    Disposer.dispose(myBrowserForm);
  }

  public JComponent getPreferredFocusedComponent() {
    return myBrowserForm.getPreferredFocusedComponent();
  }

  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.choose.remote.path";
  }

  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.choose.remote.path.step.summary");
  }

  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myContentPane = panel;
    panel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    ServerBrowserForm browserForm = new ServerBrowserForm();
    myBrowserForm = browserForm;
    // The browser form fills the single cell and may grow in both directions.
    panel.add(browserForm.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

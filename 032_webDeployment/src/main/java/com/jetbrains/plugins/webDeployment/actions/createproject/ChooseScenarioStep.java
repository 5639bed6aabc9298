/*
 * First wizard step: four mutually exclusive radio buttons choose how the project relates to a web
 * server. commit writes the matching Scenario into the shared CreateProjectModel, where later
 * steps read it. The next step is computed from the live selection: the no-server file chooser,
 * AddServerStep when the chosen scenario has no servers, or ChooseServerStep otherwise. Every
 * radio click fires a state change so the new next step can be picked up.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseScenarioStep extends BaseStep {
  /**
   * Used only by the assertion in getScenario.
   */
  private static final Logger LOG = Logger.getInstance(ChooseScenarioStep.class.getName());

  private JPanel myContentPane;
  private JRadioButton myLocalServerRB;
  private JRadioButton myMountedServerRB;
  private JRadioButton myRemoteServerRB;
  private JRadioButton myNoServerRB;
  private JLabel myMountedServerNotesLabel;
  private JLabel myRemoteServerNotesLabel;

  public static final Object ID = ChooseScenarioStep.class;

  public ChooseScenarioStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.choose.scenario.step.title"), model);
    $$$setupUI$$$();
    // The two notes labels get their designer text replaced by bundle messages formatted with the
    // running product's full name.
    myMountedServerNotesLabel.setText(WDBundle.message("create.web.project.mounted.server.notes",
                                                       ApplicationNamesInfo.getInstance().getFullProductName()));
    myRemoteServerNotesLabel.setText(WDBundle.message("create.web.project.remote.server.notes",
                                                       ApplicationNamesInfo.getInstance().getFullProductName()));
    final ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireStateChanged();
      }
    };
    myLocalServerRB.addActionListener(l);
    myMountedServerRB.addActionListener(l);
    myRemoteServerRB.addActionListener(l);
    myNoServerRB.addActionListener(l);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  @Nullable
  public Object getNextStepId() {
    // Reads the buttons through getScenario rather than myModel.scenario, because the model is
    // written only in commit and the route must follow the current click. For example, with
    // FTP/SFTP selected and no servers for that scenario, the result is AddServerStep.ID.
    if (myNoServerRB.isSelected()) {
      return FileChooserStep.ID_NO_SERVER;
    } else {
      return CreateProjectModel.getServers(getScenario()).isEmpty() ? AddServerStep.ID : ChooseServerStep.ID;
    }
  }
  @Nullable
  public Object getPreviousStepId() {
    // null marks this as the first step, with nothing to go back to.
    return null;
  }

  public boolean isComplete() {
    // A button is always selected, because local is preselected and the ButtonGroup keeps one on,
    // so there is always a scenario to commit.
    return true;
  }

  public void commit(CommitType commitType) throws CommitStepException {
    myModel.scenario = getScenario();
  }

  /**
   * Maps the selected button to its Scenario, and the FTP/SFTP button maps to FtpSftpServer. The
   * fall-through logs an assertion failure and returns null, which the preselected ButtonGroup
   * keeps from happening here.
   */
  private CreateProjectModel.Scenario getScenario() {
    if (myLocalServerRB.isSelected()) {
      return CreateProjectModel.Scenario.LocalServer;
    } else if (myMountedServerRB.isSelected()) {
      return CreateProjectModel.Scenario.MountedServer;
    } else if (myRemoteServerRB.isSelected()) {
      return CreateProjectModel.Scenario.FtpSftpServer;
    } else if (myNoServerRB.isSelected()) {
      return CreateProjectModel.Scenario.NoServer;
    }
    LOG.assertTrue(false);
    return null;
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  public JComponent getPreferredFocusedComponent() {
    // Focus goes to the selected button, with the local-server button as the fallback.
    if (myLocalServerRB.isSelected()) return myLocalServerRB;
    if (myMountedServerRB.isSelected()) return myMountedServerRB;
    if (myRemoteServerRB.isSelected()) return myRemoteServerRB;
    if (myNoServerRB.isSelected()) return myNoServerRB;
    return myLocalServerRB;
  }

  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.choose.scenario";
  }

  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.choose.scenario.step.summary");
  }

  /**
   * No per-visit setup is needed, because the selection lives in the buttons and is kept across
   * navigation.
   */
  protected void doInit() {
  }

  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myContentPane = panel;
    // Twelve rows: the prompt, then each server option's button followed by its greyed notes
    // label, with 5-pixel gaps between groups. The no-server button sits in row 10 with no notes,
    // and a growing spacer in row 11 pushes everything to the top.
    panel.setLayout(new GridLayoutManager(12, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(11, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JLabel promptLabel = new JLabel();
    promptLabel.setText("Please choose your scenario:");
    panel.add(promptLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JRadioButton localServerRB = new JRadioButton();
    myLocalServerRB = localServerRB;
    localServerRB.setSelected(true);
    localServerRB.setText("My web server is on the same machine, files are under the server's document root");
    // The last constraint argument is the indent level: buttons sit at 1 and their notes at 2, so
    // the notes line up under the button text.
    panel.add(localServerRB, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null, 1));
    JLabel localServerNotesLabel = new JLabel();
    localServerNotesLabel.setText("No file copying is required");
    // Disabling renders the notes in the dimmed style.
    localServerNotesLabel.setEnabled(false);
    panel.add(localServerNotesLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null, 2));
    JRadioButton mountedServerRB = new JRadioButton();
    myMountedServerRB = mountedServerRB;
    mountedServerRB.setText("My web server is on remote host, files are accessible via network share or mounted drive");
    mountedServerRB.setMnemonic('S');
    // The displayed mnemonic index is a character offset into the button text, so any edit to the
    // text means re-checking it.
    mountedServerRB.setDisplayedMnemonicIndex(66);
    panel.add(mountedServerRB, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null, 1));
    JLabel mountedServerNotesLabel = new JLabel();
    myMountedServerNotesLabel = mountedServerNotesLabel;
    mountedServerNotesLabel.setText("Web IDE will copy project files to the local drive for optimal performance and set up the synchronization");
    mountedServerNotesLabel.setEnabled(false);
    panel.add(mountedServerNotesLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null, 2));
    JRadioButton remoteServerRB = new JRadioButton();
    myRemoteServerRB = remoteServerRB;
    remoteServerRB.setText("My web server is on remote host, files are accessible via FTP/SFTP");
    remoteServerRB.setMnemonic('F');
    remoteServerRB.setDisplayedMnemonicIndex(58);
    panel.add(remoteServerRB, new GridConstraints(7, 0, 1, 1, 8, 0, 3, 0, null, null, null, 1));
    JLabel remoteServerNotesLabel = new JLabel();
    myRemoteServerNotesLabel = remoteServerNotesLabel;
    remoteServerNotesLabel.setText("Web IDE will download project files to the local machine for optimal performance and set up the synchronization");
    remoteServerNotesLabel.setEnabled(false);
    panel.add(remoteServerNotesLabel, new GridConstraints(8, 0, 1, 1, 8, 0, 0, 0, null, null, null, 2));
    panel.add(new Spacer(), new GridConstraints(6, 0, 1, 1, 0, 2, 1, 0, null, new Dimension(-1, 5), null));
    JRadioButton noServerRB = new JRadioButton();
    myNoServerRB = noServerRB;
    noServerRB.setText("I have no web server, just let me open an existing directory");
    noServerRB.setMnemonic('I');
    noServerRB.setDisplayedMnemonicIndex(0);
    panel.add(noServerRB, new GridConstraints(10, 0, 1, 1, 8, 0, 3, 0, null, null, null, 1));
    Container gapPanel = new JPanel();
    gapPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Row 9 uses an empty panel with a 5-pixel preferred height as the gap between the FTP/SFTP
    // notes and the no-server button.
    panel.add(gapPanel, new GridConstraints(9, 0, 1, 1, 0, 2, 3, 0, null, new Dimension(-1, 5), null));
    panel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 0, null, new Dimension(-1, 5), null));
    // Grouping makes the four buttons mutually exclusive, and because localServerRB is
    // preselected, exactly one is selected from the start.
    ButtonGroup group = new ButtonGroup();
    group.add(localServerRB);
    group.add(mountedServerRB);
    group.add(remoteServerRB);
    group.add(noServerRB);
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

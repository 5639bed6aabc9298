/*
 * Collects a new web server's name and connection settings in a wizard step, then registers that
 * server and makes it the model's server. doInit creates a fresh WebServerConfig (myItem) and
 * hands it to the embedded WebServerConfigForm. Edits in the name field and in the form call
 * fireStateChanged, so isComplete, and through it validate, can be re-checked. commit builds the
 * server from the form's current state, checks the connection, adds the server to
 * WebServersConfigManager and the model, and then clears myItem.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.HoverHyperlinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.WebServerConfigForm;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddServerStep extends BaseStep {
  /**
   * The class literal is the key that other steps return from getNextStepId and getPreviousStepId.
   */
  public static final Object ID = AddServerStep.class;

  private JTextField myNameField;
  private WebServerConfigForm myConfigForm;
  private JPanel myContentPane;
  private JCheckBox myDontCheckHttpCheckBox;
  private JLabel myMessageLabel;
  private HoverHyperlinkLabel myFixLink;

  /**
   * The server being edited. It is null before the first doInit and after each commit, and
   * validate treats null as nothing to check.
   */
  private WebServerConfig myItem;

  public AddServerStep(CreateProjectModel model) {
    // The title is computed from the scenario here and again in doInit, because the model's
    // scenario can change between visits.
    super(getTitle(model.scenario), model);
    $$$setupUI$$$();

    myNameField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        // Writes the typed name straight into myItem, so myItem must already be set before any
        // text change reaches this listener.
        myItem.setName(myNameField.getText());
        fireStateChanged();
      }
    });

    myConfigForm.addListener(new WebServerConfigForm.Listener() {
      public void changed(WebServerConfig effective) {
        fireStateChanged();
      }
    }, this);

    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
  }

  /**
   * Returns the message that blocks completion, or null to allow it. It gives null when there is
   * no item, the empty-name message when the name is null or "", and otherwise whatever warning
   * the config form reports, which may be null.
   */
  @Nullable
  private String validate() {
    if (this.myItem == null) return null;
    if (StringUtil.isEmpty(this.myItem.getName())) {
      return WDBundle.message("server.name.empty");
    }

    final String warning = myConfigForm.getCurrentWarning();
    return warning;
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  public Object getNextStepId() {
    // Mounted and FTP/SFTP scenarios both go on to choose a remote path. Only the local-server
    // scenario goes straight to the file chooser.
    if (myModel.scenario == CreateProjectModel.Scenario.LocalServer) {
      return FileChooserStep.ID_LOCAL_SERVER;
    } else {
      return ChooseRemotePathStep.ID;
    }
  }

  public Object getPreviousStepId() {
    // Mirrors ChooseScenarioStep.getNextStepId, which skips ChooseServerStep when the scenario has
    // no servers.
    return myModel.getServersForCurrentScenario().isEmpty() ? ChooseScenarioStep.ID : ChooseServerStep.ID;
  }

  public boolean isComplete() {
    // With no server there is nothing to validate, so this step never blocks.
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer) return true;
    return validate() == null;
  }

  public void commit(final CommitType commitType) throws CommitStepException {
    if (commitType != CommitType.Prev) {
      final WebServerConfig newServer = myConfigForm.getCurrentState();
      // The third argument is the checkbox inverted: the HTTP check is requested unless "Don't
      // check" is ticked. If checkConnection throws, the server is neither added nor set on the
      // model.
      ChooseServerStep.checkConnection(newServer, myContentPane, ! myDontCheckHttpCheckBox.isSelected());
      WebServersConfigManager.getInstance().addServer(newServer);
      myModel.setServer(newServer);
    }
    // Cleared in every direction, including Prev, so the next visit works on the new item built in
    // doInit.
    myItem = null;
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  private void createUIComponents() {
    myFixLink = new HoverHyperlinkLabel(WDBundle.message("revalidate"));
    // The form starts with a throwaway WebServerConfig, and the real item is passed later through
    // setItem. The anonymous subclass hides the form's own message label and fix link and
    // redirects both getters to this step's widgets, so warnings appear in the step's bottom row.
    myConfigForm = new WebServerConfigForm(new WebServerConfig(), null) {
      {
        super.getFixLink().setVisible(false);
        super.getMessageLabel().setVisible(false);
      }
      @Override
      protected JLabel getMessageLabel() {
        return myMessageLabel;
      }

      @Override
      protected HoverHyperlinkLabel getFixLink() {
        return myFixLink;
      }
    };

    myFixLink.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          // Clicking the refresh link only fires a state change, so that completeness and the
          // form's current warning can be re-evaluated.
          fireStateChanged();
        }
      }
    });
  }

  @Override
  public void doInit() {
    // Each visit builds a new server with the next id. It is assigned before setText(null) because
    // clearing the field triggers the name listener, which writes into myItem.
    myItem = new WebServerConfig(WebServerConfig.getNextId());
    myNameField.setText(null);

    // The form receives the scenario's access types before it receives the item.
    myConfigForm.updateAccessTypes(myModel.scenario.accessTypes);
    myConfigForm.setItem(myItem);

    setTitle(getTitle(myModel.scenario));
  }

  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }

  private static String getTitle(CreateProjectModel.Scenario scenario) {
    return WDBundle.message(
        (scenario == CreateProjectModel.Scenario.LocalServer) ? "create.web.project.add.local.server.step.title"
                                                              : "create.web.project.add.remote.server.step.title");
  }

  public String getHelpId() {
    return (myModel.scenario == CreateProjectModel.Scenario.LocalServer)
      ? "reference.dialogs.new.project.from.existing.files.add.local.server"
      : "reference.dialogs.new.project.from.existing.files.add.remote.server";
  }

  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.add.server.step.summary");
  }

  private void $$$setupUI$$$() {
    // Must run first, because it creates myFixLink and myConfigForm, which the layout below adds.
    createUIComponents();
    JPanel panel = new JPanel();
    myContentPane = panel;
    // Five rows by two columns, top to bottom: the name label and field, the config form across
    // both columns, the checkbox, a growing spacer, and the message row.
    panel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    JLabel nameLabel = new JLabel();
    nameLabel.setText("Name:");
    nameLabel.setDisplayedMnemonic('M');
    nameLabel.setDisplayedMnemonicIndex(2);
    panel.add(nameLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JTextField nameField = new JTextField();
    myNameField = nameField;
    panel.add(nameField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    panel.add(myConfigForm.$$$getRootComponent$$$(), new GridConstraints(1, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    JCheckBox dontCheckHttpCheckBox = new JCheckBox();
    myDontCheckHttpCheckBox = dontCheckHttpCheckBox;
    dontCheckHttpCheckBox.setText("Don't check HTTP connection to server");
    dontCheckHttpCheckBox.setMnemonic('D');
    dontCheckHttpCheckBox.setDisplayedMnemonicIndex(0);
    panel.add(dontCheckHttpCheckBox, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 0, null, null, null));
    Container messagePanel = new JPanel();
    // Message row: the label in column 0, a 5-pixel spacer in column 1, the refresh link in column
    // 2, and a growing spacer in column 3 that keeps the first three packed to the left.
    messagePanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), 0, -1, false, false));
    panel.add(messagePanel, new GridConstraints(4, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    JLabel messageLabel = new JLabel();
    myMessageLabel = messageLabel;
    messageLabel.setText("Label");
    messagePanel.add(messageLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    messagePanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));
    // Replaces the text given to the link in createUIComponents, because the last setText call
    // wins.
    myFixLink.setText("Refresh");
    messagePanel.add(myFixLink, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    messagePanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 8, 0, 0, 1, null, new Dimension(5, -1), null));
    panel.add(new Spacer(), new GridConstraints(3, 1, 1, 1, 0, 2, 1, 6, null, null, null));
    nameLabel.setLabelFor(nameField);
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

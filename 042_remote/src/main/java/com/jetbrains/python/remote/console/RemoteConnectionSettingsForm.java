package com.jetbrains.python.remote.console;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.newEditor.OptionsEditor;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ClickListener;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.MutableCollectionComboBoxModel;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.plugins.remotesdk.RemoteConnectionType;
import com.jetbrains.plugins.remotesdk.RemoteConnector;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.Nullable;

public class RemoteConnectionSettingsForm {
  private JRadioButton myDefaultRemoteInterpreterRadioButton;
  private ComboBox myConnectionsCombo;
  private JRadioButton myServer;
  private JRadioButton mySelectEveryLaunch;
  private JPanel myMainPanel;
  private JBLabel myDeploymentServersLink;
  private boolean myShowServerSettingsLink = false;
  private final Disposable myParentDisposable;

  public RemoteConnectionSettingsForm(Disposable disposable) {
    myParentDisposable = disposable;
    $$$setupUI$$$();
  }

  public JComponent createPanel() {
    final MutableCollectionComboBoxModel model = new MutableCollectionComboBoxModel(collectConnectionVariants(), null);
    ApplicationManager.getApplication().getMessageBus().connect(myParentDisposable).subscribe(
      WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
        public void deploymentConfigChanged() {
          model.update(collectConnectionVariants());
        }

        public void optionsChanged() {
        }

        public void excludedPathsChanged() {
        }
      });
    myConnectionsCombo.setModel(model);
    setupConfigureServersLink(myDeploymentServersLink);

    return myMainPanel;
  }

  private void setupConfigureServersLink(final JLabel mappingSettingsLink) {
    if (myShowServerSettingsLink) {
      mappingSettingsLink.setText("<html><a href=\"#\">Configure Servers");
      mappingSettingsLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      new ClickListener() {
        @Override
        public boolean onClick(MouseEvent e, int clickCount) {
          if (clickCount == 1) {
            final OptionsEditor options = OptionsEditor.KEY.getData(DataManager.getInstance().getDataContext(myMainPanel));
            if (options != null) {
              final SearchableConfigurable configurable = options.findConfigurableById("web.server");
              if (configurable != null) {
                options.clearSearchAndSelect(configurable);
              }
              return true;
            }
          }
          return false;
        }
      }.installOn(mappingSettingsLink);
    }
    else {
      mappingSettingsLink.setVisible(false);
    }
  }

  public void setConnectionTypeAndId(final RemoteConnectionType type, final String id) {
    if (type == RemoteConnectionType.DEFAULT_SDK) {
      myDefaultRemoteInterpreterRadioButton.setSelected(true);
    }
    else if (type == RemoteConnectionType.NONE) {
      mySelectEveryLaunch.setSelected(true);
    }
    else {
      myServer.setSelected(true);
      if (!StringUtil.isEmpty(id)) {
        final List<RemoteConnector> connectors = collectConnectionVariants();
        for (int i = 0; i < connectors.size(); i++) {
          final RemoteConnector c = connectors.get(i);
          if (type == c.getType() && id.equals(c.getId())) {
            myConnectionsCombo.setSelectedIndex(i);
            return;
          }
        }
      }
    }
  }

  @Nullable
  private RemoteConnector getSelected() {
    final Object selectedItem = myConnectionsCombo.getSelectedItem();
    return selectedItem instanceof RemoteConnector ? (RemoteConnector)selectedItem : null;

  }

  public RemoteConnectionType getConnectionType() {
    if (myDefaultRemoteInterpreterRadioButton.isSelected()) {
      return RemoteConnectionType.DEFAULT_SDK;
    }
    else if (myServer.isSelected()) {
      final RemoteConnector selected = getSelected();
      if (selected != null) {
        return selected.getType();
      }
    }
    return RemoteConnectionType.NONE;
  }

  public String getConnectionId() {
    if (myServer.isSelected()) {
      final RemoteConnector selected = getSelected();
      if (selected != null) {
        return selected.getId();
      }
    }
    return "";
  }

  private static List<RemoteConnector> collectConnectionVariants() {
    return RemoteConnectionUtil.getAllRemoteConnectors();
  }

  public void setShowServerSettingsLink(boolean show) {
    myShowServerSettingsLink = show;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
    panel1.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myMainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    panel1.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(), "Connection settings",
                                                                              TitledBorder.DEFAULT_JUSTIFICATION,
                                                                              TitledBorder.DEFAULT_POSITION, null, null));
    myDefaultRemoteInterpreterRadioButton = new JRadioButton();
    myDefaultRemoteInterpreterRadioButton.setSelected(true);
    myDefaultRemoteInterpreterRadioButton.setText("Default remote interpreter");
    panel1.add(myDefaultRemoteInterpreterRadioButton,
               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer1 = new Spacer();
    panel1.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null,
                                            null));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
    panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myConnectionsCombo = new ComboBox();
    panel2.add(myConnectionsCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                                                       GridConstraints.FILL_NONE,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myServer = new JRadioButton();
    myServer.setActionCommand("Deployment server");
    myServer.setLabel("Deployment server");
    myServer.setText("Deployment server");
    myServer.putClientProperty("hideActionText", Boolean.TRUE);
    panel2.add(myServer, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySelectEveryLaunch = new JRadioButton();
    mySelectEveryLaunch.setText("Select server on every launch");
    panel1.add(mySelectEveryLaunch,
               new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDeploymentServersLink = new JBLabel();
    panel1.add(myDeploymentServersLink, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                            null, null));
    final Spacer spacer2 = new Spacer();
    myMainPanel.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                 null));
    final ButtonGroup buttonGroup;
    buttonGroup = new ButtonGroup();
    buttonGroup.add(myDefaultRemoteInterpreterRadioButton);
    buttonGroup.add(myServer);
    buttonGroup.add(mySelectEveryLaunch);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}

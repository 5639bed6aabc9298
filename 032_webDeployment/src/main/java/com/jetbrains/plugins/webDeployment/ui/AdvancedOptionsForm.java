/*
 * Edits an AdvancedOptionsConfig. The constructor builds the widgets, fills the timestamps combo
 * with one localized entry per AccurateTimestamps constant, loads the config through reset, and
 * hides the FTP-only controls for other access types. The connection-limit checkbox and text field
 * fire ChangeEvents to listeners registered with addListener, so a host can re-run getErrorMessage
 * and show the outcome with setMessage. apply copies every widget back into the config, where
 * Integer.MAX_VALUE stands for no connection limit.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.AdvancedOptionsConfig;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nullable;

public class AdvancedOptionsForm {
  private final AdvancedOptionsConfig myConfig;
  private JCheckBox myShowHiddenFilesCheckBox;
  private JPanel myContentPane;
  private JCheckBox myPassiveModeCheckBox;
  private JCheckBox myMaxConnectionsCheckBox;
  private JTextField myMaxConnectionsTextField;
  private JLabel myMessageLabel;
  private JComboBox myTimestampsCombo;
  private JLabel myTimestampsLabel;
  private JCheckBox myCompatibilityModeCheckBox;

  /**
   * Multicasts ChangeEvents to the host; only the connection-limit checkbox and text field fire
   * into it.
   */
  private final EventDispatcher<ChangeListener> myEventDispatcher = EventDispatcher.create(ChangeListener.class);

  public AdvancedOptionsForm(AdvancedOptionsConfig config, AccessType type) {
    // Must run first, because every widget field is assigned inside it and stays null until then.
    $$$setupUI$$$();
    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());

    // Entries are added in values() order, so combo index i matches the constant whose ordinal is
    // i; reset and apply both depend on this mapping. For example, the constant with ordinal 2
    // sits at index 2.
    List<String> timestampsComboValues = new ArrayList<String>();
    for (AdvancedOptionsConfig.AccurateTimestamps accurateTimestamps : AdvancedOptionsConfig.AccurateTimestamps.values()) {
      timestampsComboValues.add(WDBundle.message("accurate.timestamps.option." + accurateTimestamps));
    }
    myTimestampsCombo.setModel(new DefaultComboBoxModel(timestampsComboValues.toArray()));

    // Assigned before reset(), which reads every value from it.
    myConfig = config;
    reset();

    // Only visibility changes for non-FTP types; apply still writes the hidden controls' values
    // back to the config.
    myShowHiddenFilesCheckBox.setVisible(type == AccessType.FTP);
    myPassiveModeCheckBox.setVisible(type == AccessType.FTP);
    myTimestampsLabel.setVisible(type == AccessType.FTP);
    myTimestampsCombo.setVisible(type == AccessType.FTP);
    myCompatibilityModeCheckBox.setVisible(type == AccessType.FTP);
  }

  private void reset() {
    myShowHiddenFilesCheckBox.setSelected(myConfig.isShowHiddenFiles());
    myPassiveModeCheckBox.setSelected(myConfig.isPassiveMode());
    myTimestampsCombo.setSelectedIndex(myConfig.getAccurateTimestamps().ordinal());

    // Integer.MAX_VALUE means unlimited. A stored 4 gives a ticked box, text "4" and an enabled
    // field; MAX_VALUE gives an unticked box, empty text and a disabled field.
    if (myConfig.getMaxConnections() != Integer.MAX_VALUE) {
      myMaxConnectionsCheckBox.setSelected(true);
      myMaxConnectionsTextField.setText(String.valueOf(myConfig.getMaxConnections()));
      myMaxConnectionsTextField.setEnabled(true);
    } else {
      myMaxConnectionsCheckBox.setSelected(false);
      myMaxConnectionsTextField.setText("");
      myMaxConnectionsTextField.setEnabled(false);
    }

    // reset is called only from the constructor, so this listener is attached once. Unticking
    // clears the text, which makes apply store MAX_VALUE. Ticking enables the field and moves
    // focus to it. Clearing non-empty text also fires the document listener below, so one click
    // can produce two ChangeEvents.
    myMaxConnectionsCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (myMaxConnectionsCheckBox.isSelected()) {
          myMaxConnectionsTextField.setEnabled(true);
          IdeFocusManager.findInstanceByComponent(myContentPane).requestFocus(myMaxConnectionsTextField, false);
        } else {
          myMaxConnectionsTextField.setText("");
          myMaxConnectionsTextField.setEnabled(false);
        }
        myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
      }
    });

    // Every edit notifies listeners, letting the host revalidate the limit as the user types.
    myMaxConnectionsTextField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        myEventDispatcher.getMulticaster().stateChanged(new ChangeEvent(this));
      }
    });

    myCompatibilityModeCheckBox.setSelected(myConfig.isCompatibilityMode());
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  /**
   * Writes every widget into the config, including FTP controls that are hidden for other access
   * types.
   */
  public void apply() {
    myConfig.setShowHiddenFiles(myShowHiddenFilesCheckBox.isSelected());
    myConfig.setPassiveMode(myPassiveModeCheckBox.isSelected());
    myConfig.setAccurateTimestamps(AdvancedOptionsConfig.AccurateTimestamps.values()[myTimestampsCombo.getSelectedIndex()]);

    String s = myMaxConnectionsTextField.getText();
    // Empty text maps to MAX_VALUE, and "5" maps to 5. Non-numeric text makes parseInt throw
    // NumberFormatException, so callers should first check that getErrorMessage returns null.
    myConfig.setMaxConnections(StringUtil.isEmpty(s) ? Integer.MAX_VALUE : Integer.parseInt(s));

    myConfig.setCompatibilityMode(myCompatibilityModeCheckBox.isSelected());
  }

  public JComponent getPreferredFocusedComponent() {
    // The passive-mode box is hidden for non-FTP types, and focus then falls back to the
    // connection-limit checkbox.
    return myPassiveModeCheckBox.isVisible() ? myPassiveModeCheckBox : myMaxConnectionsCheckBox;
  }

  /**
   * Null hides the label but leaves its old text in place. Otherwise the text is shown next to the
   * warning icon set in the constructor.
   */
  public void setMessage(String warning) {
    if (warning != null) {
      myMessageLabel.setText(warning);
      myMessageLabel.setVisible(true);
    } else {
      myMessageLabel.setVisible(false);
    }
  }

  /**
   * Returns null when the input is acceptable. With the box unticked the text is ignored. Ticked
   * with empty text gives the empty-limit message. "0" or "-3" is rejected, "abc" or a number
   * beyond int range fails in parseInt and is also rejected, and "2" passes.
   */
  public @Nullable String getErrorMessage() {
    if (!myMaxConnectionsCheckBox.isSelected()) {
      return null;
    }

    String text = myMaxConnectionsTextField.getText();
    if (StringUtil.isEmpty(text)) {
      return WDBundle.message("empty.max.connections");
    }

    try {
      return Integer.parseInt(text) >= 1 ? null : WDBundle.message("invalid.max.connections");
    }
    catch (NumberFormatException e) {
      return WDBundle.message("invalid.max.connections");
    }
  }

  public void addListener(ChangeListener listener) {
    myEventDispatcher.addListener(listener);
  }

  // Builds the form layout generated by the UI designer
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myContentPane = panel;
    // Seven rows by three columns: passive mode in row 0, hidden files in 1, compatibility mode in
    // 2, timestamps in 3, connection limit in 4, the message in 5, and a vertical spacer in 6 that
    // pushes the rest to the top.
    panel.setLayout(new GridLayoutManager(7, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(6, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    JCheckBox showHiddenFilesCheckBox = new JCheckBox();
    myShowHiddenFilesCheckBox = showHiddenFilesCheckBox;
    showHiddenFilesCheckBox.setText("Show hidden files");
    showHiddenFilesCheckBox.setMnemonic('S');
    showHiddenFilesCheckBox.setDisplayedMnemonicIndex(0);
    showHiddenFilesCheckBox.setMargin(new Insets(2, 0, 2, 3));
    panel.add(showHiddenFilesCheckBox, new GridConstraints(1, 0, 1, 2, 8, 0, 3, 0, null, null, null));
    JCheckBox passiveModeCheckBox = new JCheckBox();
    myPassiveModeCheckBox = passiveModeCheckBox;
    passiveModeCheckBox.setText("Passive mode");
    passiveModeCheckBox.setMnemonic('P');
    passiveModeCheckBox.setDisplayedMnemonicIndex(0);
    passiveModeCheckBox.setMargin(new Insets(2, 0, 2, 3));
    panel.add(passiveModeCheckBox, new GridConstraints(0, 0, 1, 2, 8, 0, 3, 0, null, null, null));
    JLabel messageLabel = new JLabel();
    myMessageLabel = messageLabel;
    messageLabel.setText("Label");
    panel.add(messageLabel, new GridConstraints(5, 0, 1, 2, 8, 0, 0, 0, null, null, null));
    JComboBox timestampsCombo = new JComboBox();
    myTimestampsCombo = timestampsCombo;
    panel.add(timestampsCombo, new GridConstraints(3, 1, 1, 1, 8, 0, 2, 0, null, new Dimension(100, -1), null));
    JLabel timestampsLabel = new JLabel();
    myTimestampsLabel = timestampsLabel;
    timestampsLabel.setText("Retrieve accurate files timestamps:");
    timestampsLabel.setDisplayedMnemonic('R');
    timestampsLabel.setDisplayedMnemonicIndex(0);
    panel.add(timestampsLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    JCheckBox maxConnectionsCheckBox = new JCheckBox();
    myMaxConnectionsCheckBox = maxConnectionsCheckBox;
    maxConnectionsCheckBox.setText("Limit concurrent connections:");
    maxConnectionsCheckBox.setMnemonic('L');
    maxConnectionsCheckBox.setDisplayedMnemonicIndex(0);
    maxConnectionsCheckBox.setMargin(new Insets(2, 0, 2, 3));
    panel.add(maxConnectionsCheckBox, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    JTextField maxConnectionsTextField = new JTextField();
    myMaxConnectionsTextField = maxConnectionsTextField;
    // Sits in column 1 beside the limit checkbox with a preferred width of 100; the spacer in
    // column 2 takes up the remaining horizontal space.
    panel.add(maxConnectionsTextField, new GridConstraints(4, 1, 1, 1, 8, 1, 2, 0, null, new Dimension(100, -1), null));
    panel.add(new Spacer(), new GridConstraints(4, 2, 1, 1, 0, 1, 6, 1, null, null, null));
    JCheckBox compatibilityModeCheckBox = new JCheckBox();
    myCompatibilityModeCheckBox = compatibilityModeCheckBox;
    compatibilityModeCheckBox.setText("Compatibility mode");
    compatibilityModeCheckBox.setMnemonic('C');
    compatibilityModeCheckBox.setDisplayedMnemonicIndex(0);
    compatibilityModeCheckBox.setMargin(new Insets(2, 0, 2, 3));
    panel.add(compatibilityModeCheckBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    // Links the label to the combo so that its R mnemonic focuses the combo.
    timestampsLabel.setLabelFor(timestampsCombo);
  }

  /**
   * Returns the same panel as getContentPane.
   */
  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

/*
 * Builds and manages a Swing settings panel for upload options: error handling, overwrite and
 * timestamp flags, exclude mask, logging level, file and folder permission overrides, automatic
 * upload and the remote-overwrite prompt mode. The constructor lays out the widgets and wires
 * listeners that keep dependent controls consistent. resetFrom copies a PublishConfig into the
 * controls, isModified compares them back field by field, and applyTo writes them into a config.
 * Permissions are not read back from widgets but kept in two int fields, where -1 means no
 * override. The remembered remote-overwrite mode drives an info or warning message that
 * setShowMessage can suppress.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.ide.ui.ListCellRendererWrapper;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.EnumComboBoxModel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Holds no config of its own; the caller owns the PublishConfig and passes it to each resetFrom,
 * isModified and applyTo call, and embeds the panel from $$$getRootComponent$$$.
 */
public class PublishOptionsConfigForm {
  private JPanel myContentPane;
  private JCheckBox myStopOnFirstError;
  private JCheckBox myOverwriteCheckBox;
  private JCheckBox myPreserveTimestamps;
  private JCheckBox myDeleteMissingItems;
  private JCheckBox myCreateEmptyDirectories;
  private JCheckBox myPromptOnLocalOverwrite;
  private JTextField myExcludeTextField;
  private JCheckBox myOverwriteFilesPermissionsCheckBox;
  private JCheckBox myOverwriteFoldersPermissionsCheckBox;
  private TextFieldWithBrowseButton myFilesPermissionsField;
  private TextFieldWithBrowseButton myFoldersPermissionsField;
  private JCheckBox myAutoUploadCheckBox;
  private ComboBox myTraceLevelCombo;
  private JLabel myTraceLevelLabel;
  private JCheckBox myAutoUploadExternalChangesCheckBox;
  private JComboBox myPromptOnRemoteOverwriteCombo;
  private JLabel myMessageLabel;

  /**
   * Current file permission bits in Unix octal form, or -1 when the defaults are not overridden;
   * this, not the read-only text field, is what isModified and applyTo use.
   */
  private int myFilePermissions;
  /**
   * Same encoding as myFilePermissions, for folders.
   */
  private int myFolderPermissions;

  /**
   * Remote-overwrite mode as last loaded or saved, set only in resetFrom and applyTo;
   * updateMessage compares the combo selection against it to detect a switch to or from NONE.
   */
  private PublishConfig.PromptOnRemoteOverwrite myPromptOnRemoteOverwriteOriginal;
  /**
   * False by default, so the message label stays hidden unless the owner opts in before the next
   * updateMessage call.
   */
  private boolean myShowMessage;

  public PublishOptionsConfigForm() {
    // Must run first: every listener below is attached to a component that exists only after this
    // call.
    $$$setupUI$$$();

    myOverwriteFilesPermissionsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Toggling resets the value instead of restoring an earlier choice: ticking sets 0644
        // (owner read-write, others read), unticking sets -1, so a custom 0600 is lost after an
        // off-on cycle.
        myFilePermissions = myOverwriteFilesPermissionsCheckBox.isSelected() ? 0644 : -1;
        updateFilesPermissionsControls();
      }
    });

    myFilesPermissionsField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog starts from the current bits and is parented to the panel; the browse button
        // can only be pressed while the override box is ticked, because
        // updateFilesPermissionsControls disables the field otherwise.
        PermissionsDialog.Single d = new PermissionsDialog.Single(myContentPane, WDBundle.message("change.default.file.permissions.dialog.title"), myFilePermissions);
        d.show();
        // Cancelling leaves myFilePermissions and the displayed text untouched.
        if(d.isOK()) {
          myFilePermissions = d.getPermissions();
          updateFilesPermissionsControls();
        }
      }
    });

    myOverwriteFoldersPermissionsCheckBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Folder default on ticking is 0755 (owner full access, others read and traverse);
        // unticking stores -1.
        myFolderPermissions = myOverwriteFoldersPermissionsCheckBox.isSelected() ? 0755 : -1;
        updateFoldersPermissionsControls();
      }
    });

    myFoldersPermissionsField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Mirrors the file dialog above but edits myFolderPermissions.
        PermissionsDialog.Single d = new PermissionsDialog.Single(myContentPane, WDBundle.message("change.default.folder.permissions.dialog.title"), myFolderPermissions);
        d.show();
        if(d.isOK()) {
          myFolderPermissions = d.getPermissions();
          updateFoldersPermissionsControls();
        }
      }
    });

    // The combo lists every TraceLevel constant, so isModified and applyTo can compare and cast
    // its selection directly.
    myTraceLevelCombo.setModel(new EnumComboBoxModel(PublishConfig.TraceLevel.class));
    myTraceLevelCombo.setRenderer(new ListCellRendererWrapper(myTraceLevelCombo.getRenderer()) {
      @Override
      public void customize(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        // Non-enum values such as a null selection keep the wrapped renderer's default text; enum
        // values are shown through a bundle key built from the constant name.
        if (value instanceof PublishConfig.TraceLevel) {
          //noinspection UnresolvedPropertyKey
          setText(WDBundle.message("trace.level." + ((PublishConfig.TraceLevel)value).name()));
        }
      }
    });
    myTraceLevelLabel.setLabelFor(myTraceLevelCombo);

    // external changes can only be uploaded when auto upload is on
    myAutoUploadCheckBox.addActionListener(new ActionListener() {
      // Reacts only to user clicks; resetFrom calls updateUploadExternalChangesCombo itself, since
      // setting a check box programmatically fires no action event.
      @Override
      public void actionPerformed(ActionEvent e) {
        updateUploadExternalChangesCombo();
      }
    });

    myPromptOnRemoteOverwriteCombo.setModel(new EnumComboBoxModel(PublishConfig.PromptOnRemoteOverwrite.class));
    myPromptOnRemoteOverwriteCombo.setRenderer(new ListCellRendererWrapper(myPromptOnRemoteOverwriteCombo.getRenderer()) {
      @Override
      public void customize(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        // Looks up the display text from a bundle key built by appending the value's string form
        // to a fixed prefix.
        setText(WDBundle.message("propmt.on.remote.overwrite." + value));
      }
    });

    // Initial icon only; updateMessage swaps between information and warning icons depending on
    // the direction of the change.
    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
    myPromptOnRemoteOverwriteCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // JComboBox fires this both on user selection and on setSelectedItem, so it also runs
        // during resetFrom, before the remembered original is updated.
        updateMessage();
      }
    });
  }

  /**
   * Only stores the flag; the label changes on the next updateMessage, which runs after resetFrom,
   * applyTo or a combo change.
   */
  public void setShowMessage(boolean showMessage) {
    myShowMessage = showMessage;
  }

  /**
   * Shows a message only when the mode crosses NONE relative to the remembered original. Example:
   * original NONE and selection non-NONE gives the information text about the option being on;
   * original non-NONE and selection NONE gives the warning text about it being off; NONE to NONE,
   * or one non-NONE mode to another, hides the label.
   */
  private void updateMessage() {
    if (!myShowMessage) {
      myMessageLabel.setVisible(false);
      return;
    }

    if (myPromptOnRemoteOverwriteOriginal == PublishConfig.PromptOnRemoteOverwrite.NONE &&
      myPromptOnRemoteOverwriteCombo.getSelectedItem() != PublishConfig.PromptOnRemoteOverwrite.NONE) {
      myMessageLabel.setIcon(UIUtil.getBalloonInformationIcon());
      myMessageLabel.setText(WDBundle.message("merge.on.upload.option.on"));
      myMessageLabel.setVisible(true);
    }
    else if (myPromptOnRemoteOverwriteOriginal != PublishConfig.PromptOnRemoteOverwrite.NONE &&
      myPromptOnRemoteOverwriteCombo.getSelectedItem() == PublishConfig.PromptOnRemoteOverwrite.NONE) {
      myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
      myMessageLabel.setText(WDBundle.message("merge.on.upload.option.off"));
      myMessageLabel.setVisible(true);
    }
    else {
      myMessageLabel.setVisible(false);
    }
  }

  /**
   * Keeps the external-changes option dependent on auto upload: when auto upload is off the box is
   * disabled and also cleared, so a later applyTo stores false for it.
   */
  private void updateUploadExternalChangesCombo() {
    if (myAutoUploadCheckBox.isSelected()) {
      myAutoUploadExternalChangesCheckBox.setEnabled(true);
    }
    else {
      myAutoUploadExternalChangesCheckBox.setEnabled(false);
      myAutoUploadExternalChangesCheckBox.setSelected(false);
    }
  }

  /**
   * Enablement follows the check box, while the text follows the stored value: -1 shows the
   * bundle's no-permissions text, anything else the formatted permission string.
   */
  private void updateFilesPermissionsControls() {
    myFilesPermissionsField.setEnabled(myOverwriteFilesPermissionsCheckBox.isSelected());
    myFilesPermissionsField.setText(myFilePermissions == -1 ? WDBundle.message("permissions.none") : toString(myFilePermissions));
  }

  /**
   * Folder counterpart of updateFilesPermissionsControls, reading myFolderPermissions.
   */
  private void updateFoldersPermissionsControls() {
    myFoldersPermissionsField.setEnabled(myOverwriteFoldersPermissionsCheckBox.isSelected());
    myFoldersPermissionsField.setText(myFolderPermissions == -1 ? WDBundle.message("permissions.none") : toString(myFolderPermissions));
  }

  /**
   * Returns true at the first differing setting, in the same order that applyTo writes them. Enum
   * settings are compared by identity with the combo selection, which works because the combo
   * models hold the enum constants themselves. Permissions compare the int fields, so choosing
   * 0644 again in the dialog over a stored 0644 counts as unchanged.
   */
  public boolean isModified(PublishConfig config) {
    if (config.isStopOnFirstError() != myStopOnFirstError.isSelected())
      return true;
    if (config.isOverwriteAll() != myOverwriteCheckBox.isSelected())
      return true;
    if (config.isPreserveTimestamps() != myPreserveTimestamps.isSelected())
      return true;
    if (config.isDeleteMissingItems() != myDeleteMissingItems.isSelected())
      return true;
    if (config.isCreateEmptyDirectories() != myCreateEmptyDirectories.isSelected())
      return true;
    if (config.getTraceLevel() != myTraceLevelCombo.getSelectedItem())
      return true;
    if (config.isPromptOnLocalOverwrite() != myPromptOnLocalOverwrite.isSelected())
      return true;
    // Comparing.strEqual handles a null stored mask without throwing, where calling equals on it
    // would not.
    if (!Comparing.strEqual(config.getExcludeMask(), myExcludeTextField.getText()))
      return true;
    if (config.getFilePermissions() != myFilePermissions)
      return true;
    if (config.getFolderPermissions() != myFolderPermissions)
      return true;
    if (config.isAutoUpload() != myAutoUploadCheckBox.isSelected())
      return true;
    if (config.isAutoUploadExternalChanges() != myAutoUploadExternalChangesCheckBox.isSelected())
      return true;

    if (config.getPromptOnRemoteOverwrite() != myPromptOnRemoteOverwriteCombo.getSelectedItem())
      return true;
    return false;
  }

  /**
   * Writes every control into the given config, then makes the saved remote-overwrite mode the new
   * baseline, so after saving the message disappears until the user crosses NONE again.
   */
  public void applyTo(PublishConfig config) {
    config.setStopOnFirstError(myStopOnFirstError.isSelected());
    config.setOverwriteAll(myOverwriteCheckBox.isSelected());
    config.setPreserveTimestamps(myPreserveTimestamps.isSelected());
    config.setDeleteMissingItems(myDeleteMissingItems.isSelected());
    config.setCreateEmptyDirectories(myCreateEmptyDirectories.isSelected());
    Object value = myTraceLevelCombo.getSelectedItem();
    // Falls back to PublishConfig.DEFAULT_TRACE_LEVEL when nothing or a non-enum value is
    // selected, so a TraceLevel is always stored.
    config.setTraceLevel(value instanceof PublishConfig.TraceLevel ? (PublishConfig.TraceLevel) value : PublishConfig.DEFAULT_TRACE_LEVEL);
    config.setPromptOnLocalOverwrite(myPromptOnLocalOverwrite.isSelected());
    config.setExcludeMask(myExcludeTextField.getText());
    config.setFilePermissions(myFilePermissions);
    config.setFolderPermissions(myFolderPermissions);
    config.setAutoUpload(myAutoUploadCheckBox.isSelected());
    config.setAutoUploadExternalChanges(myAutoUploadExternalChangesCheckBox.isSelected());
    config.setPromptOnRemoteOverwrite((PublishConfig.PromptOnRemoteOverwrite)myPromptOnRemoteOverwriteCombo.getSelectedItem());
    // Re-reads the combo instead of the config, so the baseline equals exactly what was just
    // stored.
    myPromptOnRemoteOverwriteOriginal = (PublishConfig.PromptOnRemoteOverwrite)myPromptOnRemoteOverwriteCombo.getSelectedItem();
    updateMessage();
  }

  /**
   * Loads the controls from config. Order matters: permission fields must be assigned before their
   * update methods render them, and the auto upload box must be set before
   * updateUploadExternalChangesCombo decides whether the external-changes box is enabled.
   */
  public void resetFrom(PublishConfig config) {
    myStopOnFirstError.setSelected(config.isStopOnFirstError());
    myOverwriteCheckBox.setSelected(config.isOverwriteAll());
    myPreserveTimestamps.setSelected(config.isPreserveTimestamps());
    myDeleteMissingItems.setSelected(config.isDeleteMissingItems());
    myCreateEmptyDirectories.setSelected(config.isCreateEmptyDirectories());
    myTraceLevelCombo.setSelectedItem(config.getTraceLevel());
    myPromptOnLocalOverwrite.setSelected(config.isPromptOnLocalOverwrite());
    myExcludeTextField.setText(config.getExcludeMask());

    // A stored value of -1 leaves the override unticked; any other value, including 0, ticks it.
    myOverwriteFilesPermissionsCheckBox.setSelected(config.getFilePermissions() != -1);
    myOverwriteFoldersPermissionsCheckBox.setSelected(config.getFolderPermissions() != -1);
    myFilePermissions = config.getFilePermissions();
    myFolderPermissions = config.getFolderPermissions();
    // Needed because setSelected above fires no action event, so the check box listeners never
    // refresh the fields here.
    updateFilesPermissionsControls();
    updateFoldersPermissionsControls();

    myAutoUploadCheckBox.setSelected(config.isAutoUpload());
    updateUploadExternalChangesCombo();
    // Loaded after the enable state was derived, so the stored value is kept even while auto
    // upload is off and the box is disabled.
    myAutoUploadExternalChangesCheckBox.setSelected(config.isAutoUploadExternalChanges());
    // This fires the combo listener, whose updateMessage still compares against the previous
    // original; the assignment and explicit call below recompute the message against the
    // just-loaded value.
    myPromptOnRemoteOverwriteCombo.setSelectedItem(config.getPromptOnRemoteOverwrite());

    myPromptOnRemoteOverwriteOriginal = config.getPromptOnRemoteOverwrite();
    updateMessage();
  }

  /**
   * Renders a permission value as the helper's symbolic form followed by its octal form in
   * parentheses; only called for values other than -1.
   */
  private static String toString(int permissions) {
    return MessageFormat.format("{0} ({1})", Util.getPermissionsAsString(permissions), Util.toOctalString(permissions));
  }

  /**
   * Lets the hosting dialog put initial focus on the exclude mask field.
   */
  public JComponent getPreferredFocusedComponent() {
    return myExcludeTextField;
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    // Grid of 16 rows and 3 columns: rows 0–1 exclude label and field, row 2 logging label and
    // combo, rows 3–8 option check boxes, rows 9–10 auto upload pair, rows 11–12 permission rows,
    // row 13 remote-overwrite label and combo, row 14 a vertical spacer, row 15 the message label.
    myContentPane = new JPanel();
    myContentPane.setLayout(new GridLayoutManager(16, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myOverwriteCheckBox = new JCheckBox();
    myOverwriteCheckBox.setText("Overwrite up-to-date files");
    myOverwriteCheckBox.setMnemonic('W');
    // Index 4 of "Overwrite" is its 'w', matching mnemonic 'W'.
    myOverwriteCheckBox.setDisplayedMnemonicIndex(4);
    myOverwriteCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myOverwriteCheckBox, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                               GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPreserveTimestamps = new JCheckBox();
    myPreserveTimestamps.setText("Preserve files timestamps");
    myPreserveTimestamps.setMnemonic('P');
    myPreserveTimestamps.setDisplayedMnemonicIndex(0);
    myPreserveTimestamps.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myPreserveTimestamps, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                GridConstraints.FILL_NONE,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myDeleteMissingItems = new JCheckBox();
    myDeleteMissingItems.setText(
      "Delete target item if source one is missing (when uploading from Project view or Remote Host view)");
    myDeleteMissingItems.setMnemonic('D');
    myDeleteMissingItems.setDisplayedMnemonicIndex(0);
    myDeleteMissingItems.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myDeleteMissingItems, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                GridConstraints.FILL_NONE,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myCreateEmptyDirectories = new JCheckBox();
    myCreateEmptyDirectories.setText("Create empty directories");
    myCreateEmptyDirectories.setMnemonic('C');
    myCreateEmptyDirectories.setDisplayedMnemonicIndex(0);
    myCreateEmptyDirectories.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myCreateEmptyDirectories, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                    GridConstraints.FILL_NONE,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                    GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPromptOnLocalOverwrite = new JCheckBox();
    myPromptOnLocalOverwrite.setText("Prompt when overwriting or deleting local items");
    myPromptOnLocalOverwrite.setMnemonic('R');
    myPromptOnLocalOverwrite.setDisplayedMnemonicIndex(1);
    myPromptOnLocalOverwrite.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myPromptOnLocalOverwrite, new GridConstraints(8, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                    GridConstraints.FILL_NONE,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                    GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myExcludeTextField = new JTextField();
    // Minimum width 150 with height -1, so only the width is constrained; the field grows
    // horizontally across all three columns.
    myContentPane.add(myExcludeTextField, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                              GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1),
                                                              null));
    final JLabel label1 = new JLabel();
    label1.setText(
      "<html><u>E</u>xclude items by name (use <b>;</b> as delimiter, <b>*</b> and <b>?</b> as wildcards):</html>");
    label1.setDisplayedMnemonic('E');
    // Index 9 skips the 9 characters of "<html><u>" and lands on the underlined 'E'.
    label1.setDisplayedMnemonicIndex(9);
    myContentPane.add(label1, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                  null));
    myOverwriteFilesPermissionsCheckBox = new JCheckBox();
    myOverwriteFilesPermissionsCheckBox.setText("Override default permissions on files:");
    myOverwriteFilesPermissionsCheckBox.setMnemonic('V');
    // Index 1 underlines the 'v' of "Override", matching mnemonic 'V'.
    myOverwriteFilesPermissionsCheckBox.setDisplayedMnemonicIndex(1);
    myOverwriteFilesPermissionsCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myOverwriteFilesPermissionsCheckBox, new GridConstraints(11, 0, 1, 2, GridConstraints.ANCHOR_WEST,
                                                                               GridConstraints.FILL_NONE,
                                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                               GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                               GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myOverwriteFoldersPermissionsCheckBox = new JCheckBox();
    myOverwriteFoldersPermissionsCheckBox.setText("Override default permissions on folders:");
    myOverwriteFoldersPermissionsCheckBox.setMnemonic('I');
    // Index 5 of "Override" is its 'i', matching mnemonic 'I'.
    myOverwriteFoldersPermissionsCheckBox.setDisplayedMnemonicIndex(5);
    myOverwriteFoldersPermissionsCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myOverwriteFoldersPermissionsCheckBox, new GridConstraints(12, 0, 1, 2, GridConstraints.ANCHOR_WEST,
                                                                                 GridConstraints.FILL_NONE,
                                                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                                 GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                                 GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myFilesPermissionsField = new TextFieldWithBrowseButton();
    // Not editable, so the value can only change through the browse dialog and the field text
    // never feeds back into myFilePermissions.
    myFilesPermissionsField.setEditable(false);
    myContentPane.add(myFilesPermissionsField, new GridConstraints(11, 2, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                   GridConstraints.FILL_NONE,
                                                                   GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                                   null, new Dimension(180, -1), null));
    myFoldersPermissionsField = new TextFieldWithBrowseButton();
    myFoldersPermissionsField.setEditable(false);
    myContentPane.add(myFoldersPermissionsField, new GridConstraints(12, 2, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                     GridConstraints.FILL_NONE,
                                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                     GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(180, -1),
                                                                     null));
    myAutoUploadCheckBox = new JCheckBox();
    myAutoUploadCheckBox.setVisible(true);
    myAutoUploadCheckBox.setText("Upload changed files automatically to the default server");
    myAutoUploadCheckBox.setMnemonic('U');
    myAutoUploadCheckBox.setDisplayedMnemonicIndex(0);
    myAutoUploadCheckBox.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myAutoUploadCheckBox, new GridConstraints(9, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTraceLevelLabel = new JLabel();
    myTraceLevelLabel.setText("Operations logging:");
    myTraceLevelLabel.setDisplayedMnemonic('O');
    myTraceLevelLabel.setDisplayedMnemonicIndex(0);
    myContentPane.add(myTraceLevelLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                             GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                             null, null));
    myStopOnFirstError = new JCheckBox();
    myStopOnFirstError.setText("Stop operation on the first error");
    myStopOnFirstError.setMnemonic('S');
    myStopOnFirstError.setDisplayedMnemonicIndex(0);
    myStopOnFirstError.setMargin(new Insets(2, 0, 2, 3));
    myContentPane.add(myStopOnFirstError, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                              GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                              GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myTraceLevelCombo = new ComboBox();
    // Preferred size 100 by 22 pixels, placed in column 1 beside its label in row 2.
    myContentPane.add(myTraceLevelCombo, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                             GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(100, 22), null));
    final Spacer spacer1 = new Spacer();
    // Absorbs spare vertical space in row 14 so the message label and the rows above stay at their
    // preferred heights.
    myContentPane.add(spacer1, new GridConstraints(14, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                   null));
    myAutoUploadExternalChangesCheckBox = new JCheckBox();
    myAutoUploadExternalChangesCheckBox.setVisible(true);
    myAutoUploadExternalChangesCheckBox.setText("Upload external changes");
    myAutoUploadExternalChangesCheckBox.setMnemonic('X');
    // Index 8 of "Upload external changes" is the 'x', matching mnemonic 'X'.
    myAutoUploadExternalChangesCheckBox.setDisplayedMnemonicIndex(8);
    // Left inset of 15 instead of 0 indents this box under the auto upload box it depends on.
    myAutoUploadExternalChangesCheckBox.setMargin(new Insets(2, 15, 2, 3));
    myContentPane.add(myAutoUploadExternalChangesCheckBox, new GridConstraints(10, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                                                                               GridConstraints.FILL_NONE,
                                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK |
                                                                               GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                               GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel label2 = new JLabel();
    label2.setText("Warn when uploading over newer file:");
    label2.setDisplayedMnemonic('N');
    // Index 25 is the 'n' of "newer", matching mnemonic 'N'.
    label2.setDisplayedMnemonicIndex(25);
    myContentPane.add(label2, new GridConstraints(13, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                  null));
    myPromptOnRemoteOverwriteCombo = new JComboBox();
    myContentPane.add(myPromptOnRemoteOverwriteCombo, new GridConstraints(13, 2, 1, 1, GridConstraints.ANCHOR_WEST,
                                                                          GridConstraints.FILL_NONE,
                                                                          GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                          GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myMessageLabel = new JLabel();
    // Placeholder text; updateMessage replaces it or hides the label, but until that first runs it
    // is visible.
    myMessageLabel.setText("Label");
    myContentPane.add(myMessageLabel, new GridConstraints(15, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                          GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                          null));
    // Connects the label mnemonics to their targets, so Alt+E focuses the exclude field and Alt+N
    // the remote-overwrite combo.
    label1.setLabelFor(myExcludeTextField);
    label2.setLabelFor(myPromptOnRemoteOverwriteCombo);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    // Returns the panel built in $$$setupUI$$$; the form exposes no other container.
    return myContentPane;
  }
}

package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.MutableRemoteCredentials;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.containers.HashMap;
import com.intellij.util.ui.UIUtil;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.ErrorMessageAndField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

public class RemoteCredentialsEditor extends SettingsEditor<MutableRemoteCredentials> {
  private static final String AUTH_PASSWORD = WDBundle.message("auth.password");
  private static final String AUTH_KEYPAIR = WDBundle.message("auth.keypair");

  private JPanel myMainPanel;
  private JBLabel myPasswordLabel;
  private JBCheckBox mySavePasswordCheckBox;
  private JTextField myUsernameField;
  private TextFieldWithBrowseButton myPrivateKeyFileField;
  private JLabel myPassphraseLabel;
  private JPasswordField myPassphraseField;
  private JCheckBox mySavePassphraseCheckbox;
  private JPasswordField myPasswordField;
  private JLabel myPrivateKeyFileLabel;
  private JComboBox myAuthTypeCombo;
  private JTextField myHostField;
  private JTextField myPortField;
  private boolean myPasswordIsSpecified;
  private boolean myPassphraseIsSpecified;
  private Map<String, JComponent> myField2Component;
  private RemoteSdkEditorContainer myContainer;

  public RemoteCredentialsEditor() {
    $$$setupUI$$$();
    myPasswordField.getDocument().addDocumentListener(new DocumentAdapter() {

      @Override
      protected void textChanged(final DocumentEvent e) {
        if (myPasswordField.getPassword().length == 0) {
          myPasswordIsSpecified = false;
        }

      }
    });

    myPrivateKeyFileLabel.setLabelFor(myPrivateKeyFileField.getTextField());
    myPrivateKeyFileField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        updateNeedsPassphrase();
      }
    });
    FileChooserDescriptor fileChooserDescriptor = new FileChooserDescriptor(true, false, false, true, false, false);
    myPrivateKeyFileField.addActionListener(
      new ComponentWithBrowseButton.BrowseFolderActionListener(
        WDBundle.message("choose.private.key"),
        "",
        myPrivateKeyFileField,
        null,
        fileChooserDescriptor,
        TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT)
    );

    myPassphraseField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        if (myPassphraseField.getPassword().length == 0) {
          myPassphraseIsSpecified = false;
        }
      }
    });

    myAuthTypeCombo.setModel(new CollectionComboBoxModel(Arrays.asList(AUTH_PASSWORD, AUTH_KEYPAIR), AUTH_PASSWORD));
    myAuthTypeCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateOnAuthTypeChange();

        JTextField focus = ((myAuthTypeCombo.getSelectedItem() == AUTH_PASSWORD) ? myPasswordField : myPrivateKeyFileField.getTextField());
        IdeFocusManager.findInstanceByComponent(focus).requestFocus(focus, false);
      }
    });
    updateOnAuthTypeChange();

    myField2Component = new HashMap<String, JComponent>();
    myField2Component.put("HOST", myHostField);
    myField2Component.put("PORT", myPortField);
    myField2Component.put("USERNAME", myUsernameField);
    myField2Component.put("PRIVATE_KEY_FILE", myPrivateKeyFileField);
  }

  public void setContainer(RemoteSdkEditorContainer container) {
    this.myContainer = container;
    Disposable disposable = container.getDisposable();
    Disposer.register(disposable, this);
  }

  private void updateNeedsPassphrase() {
    if (StringUtil.isNotEmpty(myPrivateKeyFileField.getText())) {
      boolean needPassphrase = true;
      File privatekeyFile = new File(myPrivateKeyFileField.getText());
      if (privatekeyFile.isFile() && privatekeyFile.canRead()) {
        try {
          KeyPair keyPair = KeyPair.load(new JSch(), privatekeyFile.getAbsolutePath());
          needPassphrase = keyPair == null || keyPair.isEncrypted();
        }
        catch (JSchException e) {
          // ignore
        }
      }

      if (needPassphrase) {
        if (!myPassphraseField.isEnabled()) {
          myPassphraseField.setText(null);
          myPassphraseField.setEnabled(true);
          mySavePassphraseCheckbox.setEnabled(true);
        }
      }
      else {
        myPassphraseField.setText(null);
        myPassphraseField.setEnabled(false);
        mySavePassphraseCheckbox.setSelected(false);
        mySavePassphraseCheckbox.setEnabled(false);
      }
    }
    else {
      myPasswordField.setEnabled(true);
      mySavePasswordCheckBox.setEnabled(true);
    }
  }

  private void updateOnAuthTypeChange() {
    if (myAuthTypeCombo.getSelectedItem() == AUTH_PASSWORD) {
      myPasswordLabel.setVisible(true);
      myPasswordField.setVisible(true);
      mySavePasswordCheckBox.setVisible(true);

      myPrivateKeyFileLabel.setVisible(false);
      myPrivateKeyFileField.setText("");
      int labelWidth = myPrivateKeyFileLabel.getPreferredSize().width;
      myPasswordLabel.setMinimumSize(new Dimension(labelWidth, myPasswordLabel.getMinimumSize().height));
      myPrivateKeyFileField.setVisible(false);

      myPassphraseLabel.setVisible(false);
      myPassphraseField.setText(null);
      myPassphraseField.setVisible(false);
      mySavePassphraseCheckbox.setVisible(false);
      mySavePassphraseCheckbox.setSelected(false);
    }
    else {
      myPasswordLabel.setVisible(false);
      myPasswordField.setText(null);
      myPasswordField.setVisible(false);
      mySavePasswordCheckBox.setSelected(false);
      mySavePasswordCheckBox.setVisible(false);


      myPrivateKeyFileLabel.setVisible(true);
      myPrivateKeyFileField.setVisible(true);

      myPassphraseLabel.setVisible(true);
      myPassphraseField.setVisible(true);
      mySavePassphraseCheckbox.setVisible(true);
      myPassphraseField.setEnabled(true);
      mySavePassphraseCheckbox.setEnabled(true);
    }
    if (myContainer != null) {
      myContainer.updateSize();
    }
  }

  public JComponent getPreferredFocusedComponent() {
    return myHostField;
  }

  private void setAuthTypeCombo(boolean isKeyPair) {
    if (isKeyPair) {
      myAuthTypeCombo.setSelectedItem(AUTH_KEYPAIR);
    }
    else {
      myAuthTypeCombo.setSelectedItem(AUTH_PASSWORD);
    }
    updateOnAuthTypeChange();
  }

  public boolean isPassphraseSpecified() {
    return myPassphraseIsSpecified;
  }

  public boolean isPasswordSpecified() {
    return myPasswordIsSpecified;
  }

  @Override
  protected void resetEditorFrom(MutableRemoteCredentials credentials) {
    resetEditor(credentials);
  }

  public void resetEditor(RemoteCredentials credentials) {
    myHostField.setText(credentials.getHost());
    myPortField.setText(Integer.toString(credentials.getPort()));
    if (!credentials.isAnonymous()) {
      myUsernameField.setText(credentials.getUserName());
    }
    setAuthTypeCombo(credentials.isUseKeyPair());
    if (credentials.isUseKeyPair()) {
      myPrivateKeyFileField.setText(credentials.getPrivateKeyFile());
      myPassphraseField.setText(credentials.getPassphrase());
      mySavePassphraseCheckbox.setSelected(credentials.isStorePassphrase());
    }
    else {
      myPasswordField.setText(credentials.getPassword());
      mySavePasswordCheckBox.setSelected(credentials.isStorePassword());
    }
  }

  @Override
  protected void applyEditorTo(MutableRemoteCredentials credentials) throws ConfigurationException {
    credentials.setHost(myHostField.getText());
    String portStr = myPortField.getText();
    if (StringUtil.isNotEmpty(portStr) && portStr.matches("\\d+")) {
      credentials.setPort(Integer.parseInt(portStr));
    }
    else {
      credentials.setPort(0);
    }
    String username = myUsernameField.getText();
    if (username != null) {
      username = username.trim();
    }
    credentials.setUserName(username);
    credentials.setUseKeyPair(myAuthTypeCombo.getSelectedItem() == AUTH_KEYPAIR);
    if (credentials.isUseKeyPair()) {
      credentials.setPassword(null);
      credentials.setStorePassword(false);
      credentials.setPassphrase(new String(myPassphraseField.getPassword()));
      credentials.setStorePassphrase(mySavePassphraseCheckbox.isSelected());
      credentials.setPrivateKeyFile(myPrivateKeyFileField.getText());
    }
    else {
      credentials.setPassword(new String(myPasswordField.getPassword()));
      credentials.setStorePassword(mySavePasswordCheckBox.isSelected());
      credentials.setPassphrase(null);
      credentials.setStorePassphrase(false);
      credentials.setPrivateKeyFile(null);
    }
  }

  @NotNull
  protected JComponent createEditor() {
    return myMainPanel;
  }

  public ValidationInfo createValidationInfo(ErrorMessageAndField errorMessageAndField) {
    String fieldName = errorMessageAndField.getSecond();
    JComponent component = (fieldName == null ? null : myField2Component.get(fieldName));
    return new ValidationInfo(errorMessageAndField.getFirst(), component);
  }

  public void setEnabled(boolean enabled) {
    UIUtil.setEnabled(myMainPanel, enabled, true);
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
    myMainPanel.setLayout(new GridLayoutManager(7, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JBLabel jBLabel1 = new JBLabel();
    jBLabel1.setText("Host:");
    jBLabel1.setDisplayedMnemonic('H');
    jBLabel1.setDisplayedMnemonicIndex(0);
    myMainPanel.add(jBLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                  GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel1, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null,
                                                null));
    myHostField = new JTextField();
    panel1.add(myHostField,
               new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
    final JLabel jLabel1 = new JLabel();
    jLabel1.setText("Port:");
    jLabel1.setDisplayedMnemonic('P');
    jLabel1.setDisplayedMnemonicIndex(0);
    panel1.add(jLabel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPortField = new JTextField();
    myPortField.setText("");
    panel1.add(myPortField,
               new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW,
                                   GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(50, 22), null));
    final JLabel jLabel2 = new JLabel();
    jLabel2.setText("User name:");
    jLabel2.setDisplayedMnemonic('U');
    jLabel2.setDisplayedMnemonicIndex(0);
    myMainPanel.add(jLabel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                 GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JLabel jLabel3 = new JLabel();
    jLabel3.setText("Auth type:");
    jLabel3.setDisplayedMnemonic('Y');
    jLabel3.setDisplayedMnemonicIndex(6);
    myMainPanel.add(jLabel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                 GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAuthTypeCombo = new JComboBox();
    myMainPanel.add(myAuthTypeCombo,
                    new GridConstraints(2, 1, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                        GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPasswordLabel = new JBLabel();
    myPasswordLabel.setText("Password:");
    myPasswordLabel.setDisplayedMnemonic('A');
    myPasswordLabel.setDisplayedMnemonicIndex(1);
    myMainPanel.add(myPasswordLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                         null));
    myPasswordField = new JPasswordField();
    myMainPanel.add(myPasswordField,
                    new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, 22), null));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    myPrivateKeyFileLabel = new JLabel();
    myPrivateKeyFileLabel.setText("Private key file:");
    myPrivateKeyFileLabel.setDisplayedMnemonic('K');
    myPrivateKeyFileLabel.setDisplayedMnemonicIndex(8);
    myMainPanel.add(myPrivateKeyFileLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                               GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                               null, null));
    myPrivateKeyFileField = new TextFieldWithBrowseButton();
    myMainPanel.add(myPrivateKeyFileField,
                    new GridConstraints(4, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                        GridConstraints.SIZEPOLICY_WANT_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPassphraseLabel = new JLabel();
    myPassphraseLabel.setText("Passphrase:");
    myPassphraseLabel.setDisplayedMnemonic('A');
    myPassphraseLabel.setDisplayedMnemonicIndex(1);
    myMainPanel.add(myPassphraseLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                           GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                           null));
    myPassphraseField = new JPasswordField();
    myMainPanel.add(myPassphraseField,
                    new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, 22), null));
    myUsernameField = new JTextField();
    myMainPanel.add(myUsernameField,
                    new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(200, -1), null));
    mySavePasswordCheckBox = new JBCheckBox();
    mySavePasswordCheckBox.setText("Save password");
    mySavePasswordCheckBox.setMnemonic('E');
    mySavePasswordCheckBox.setDisplayedMnemonicIndex(3);
    myMainPanel.add(mySavePasswordCheckBox, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                                                                null, null));
    mySavePassphraseCheckbox = new JCheckBox();
    mySavePassphraseCheckbox.setText("Save passphrase");
    mySavePassphraseCheckbox.setMnemonic('E');
    mySavePassphraseCheckbox.setDisplayedMnemonicIndex(3);
    myMainPanel.add(mySavePassphraseCheckbox, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                  GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer spacer2 = new Spacer();
    myMainPanel.add(spacer2, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                                 GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                                 GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null,
                                                 null));
    jBLabel1.setLabelFor(myHostField);
    jLabel1.setLabelFor(myPortField);
    jLabel2.setLabelFor(myUsernameField);
    jLabel3.setLabelFor(myAuthTypeCombo);
    myPasswordLabel.setLabelFor(myPasswordField);
    myPrivateKeyFileLabel.setLabelFor(myPrivateKeyFileField);
    myPassphraseLabel.setLabelFor(myPassphraseField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}

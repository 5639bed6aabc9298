package com.jetbrains.python.remote;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PySelectRemoteInterpreterForm extends JPanel {
  private static final String AUTH_PASSWORD = WDBundle.message("auth.password");
  private static final String AUTH_KEYPAIR = WDBundle.message("auth.keypair");
  private JPanel myMainPanel;
  private JTextField myHostField;
  private JBLabel myHostLabel;
  private JBLabel myInterpreterPathLabel;
  private JPasswordField myPasswordField;
  private JBCheckBox mySavePasswordCheckBox;
  private TextFieldWithBrowseButton myInterpreterPathField;
  private JLabel myPortLabel;
  private JTextField myPortField;
  private JLabel myAuthTypeLabel;
  private JLabel myUsernameLabel;
  private JTextField myUsernameField;
  private JCheckBox myAnonymousCheckBox;
  private JLabel myPrivateKeyFileLabel;
  private TextFieldWithBrowseButton myPrivateKeyFileField;
  private JLabel myPassphraseLabel;
  private JPasswordField myPassphraseField;
  private JCheckBox mySavePassphraseCheckbox;
  private JPanel mySpacer2;
  private JComboBox myAuthTypeCombo;
  private JBLabel myPasswordLabel;
  private TextFieldWithBrowseButton myPycharmHelpersPathField;
  private JBLabel myStatusLabel;
  private JTextField myNameField;
  private JBLabel myNameLabel;
  private JPanel myFillFromDeploymentPanel;
  private JBLabel myFillFromDeploymentLabel;
  private JPanel myStatusPanel;
  private boolean myPasswordIsSpecified;
  private boolean myPassphraseIsSpecified;
  private boolean myNameVisible;

  public PySelectRemoteInterpreterForm() {
    super(new BorderLayout());
    add(myMainPanel, BorderLayout.CENTER);
    setNameVisible(false);

    if (PyRemoteSdkUtil.getSftpServerList().size() > 0) {
      initFillFromDeploymentServerLink();
    } else {
      myFillFromDeploymentLabel.setVisible(false);
    }

    myAnonymousCheckBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateOnAnonymousChange();
        }
      }
    );

    myPasswordField.getDocument().addDocumentListener(
      new DocumentAdapter() {
        protected void textChanged(DocumentEvent e) {
          if (myPasswordField.getPassword().length == 0) {
            myPasswordIsSpecified = false;
          }
        }
      }
    );

    myPrivateKeyFileLabel.setLabelFor(myPrivateKeyFileField.getTextField());
    myPrivateKeyFileField.getTextField().getDocument().addDocumentListener(
      new DocumentAdapter() {
        protected void textChanged(DocumentEvent e) {
          updateNeedsPassphrase();
        }
      }
    );

    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, true, false, false);
    myPrivateKeyFileField.addActionListener(
      new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(
        WDBundle.message("choose.private.key"),
        "",
        myPrivateKeyFileField,
        null,
        descriptor,
        TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT
      )
    );

    myPassphraseField.getDocument().addDocumentListener(
      new DocumentAdapter() {
        protected void textChanged(DocumentEvent e) {
          if (myPassphraseField.getPassword().length == 0) {
            myPassphraseIsSpecified = false;
          }
        }
      }
    );

    myAuthTypeCombo.setModel(new CollectionComboBoxModel(Arrays.asList(new String[]{AUTH_PASSWORD, AUTH_KEYPAIR}), AUTH_PASSWORD));
    myAuthTypeCombo.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          updateOnAuthTypeChange();
          JTextField focus = (myAuthTypeCombo.getSelectedItem() == AUTH_PASSWORD)? myPasswordField : myPrivateKeyFileField.getTextField();
          IdeFocusManager.findInstanceByComponent(focus).requestFocus(focus, false);
        }
      }
    );

    myInterpreterPathLabel.setLabelFor(myInterpreterPathField.getTextField());
    addShowBrowseRemoteDialogAction(myInterpreterPathField, "Select Python Interpreter", getStateComputable());
    addShowBrowseRemoteDialogAction(myPycharmHelpersPathField, "Select folder for PyCharm helpers", getStateComputable());

    updateOnAuthTypeChange();
    initWithDefaultValues();
  }

  private Computable<WebServerConfig> getStateComputable() {
    return new Computable<WebServerConfig>() {
      @Override
      public WebServerConfig compute() {
        return getCurrentState();
      }
    };
  }

  private void initWithDefaultValues() {
    myPortField.setText("22");
    myInterpreterPathField.setText("/usr/bin/python");
    mySavePassphraseCheckbox.setSelected(true);
    mySavePasswordCheckBox.setSelected(true);
  }

  private void setNameVisible(boolean b) {
    myNameField.setVisible(b);
    myNameLabel.setVisible(b);
    myNameVisible = b;
  }

  public void setSdkName(String suggestedName) {
    setNameVisible(true);
    myNameField.setText(suggestedName);
  }

  public void init(PythonRemoteSdkAdditionalData data) {
    initSettings(PyRemoteSdkUtil.createFromRemoteSdkData(data));
    myInterpreterPathField.setText(data.getInterpreterPath());
    myPycharmHelpersPathField.setText(data.getPyCharmTempFilesPath());
  }

  public static void addShowBrowseRemoteDialogAction(final TextFieldWithBrowseButton pathField,
                                                     final String title, final Computable<WebServerConfig> stateComputable)
  {
    pathField.addActionListener(
      new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          ServerBrowserDialog d = showBrowseRemoteDialog(title, pathField, false, stateComputable.compute());
          if (d.isOK()) {
            WebServerConfig.RemotePath path = d.getPath();
            if (path != null) {
              pathField.setText(path.path);
            }
          }
        }
      }
    );
  }

  private static ServerBrowserDialog showBrowseRemoteDialog(final String title, final TextFieldWithBrowseButton field,
                                                            boolean foldersOnly, WebServerConfig server)
  {
    WebServerConfig.RemotePath initialPath = new WebServerConfig.RemotePath(field.getText());
    Project project = (Project)PlatformDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(field));

    ServerBrowserDialog d;
    if (project != null) {
      d = new ServerBrowserDialog(project, server, title, foldersOnly, FileTransferConfig.Origin.ForceRoot, initialPath);
    }
    else {
      d = new ServerBrowserDialog(field, server, title, foldersOnly, FileTransferConfig.Origin.ForceRoot, initialPath);
    }
    d.show();
    return d;
  }

  private void initSettings(FileTransferConfig config) {
    myHostField.setText(config.getHost());
    myPortField.setText(Integer.toString(config.getPort()));
    myAnonymousCheckBox.setSelected(config.isAnonymous());
    setAuthTypeCombo(config);

    myUsernameField.setText(config.getUserName());
    myPasswordField.setText(config.getPassword());
    myPrivateKeyFileField.setText(config.getPrivateKeyFile());
    myPassphraseField.setText(config.getPassphrase());

    mySavePasswordCheckBox.setSelected(config.getPasswordState() == FileTransferConfig.PasswordState.Store);
    mySavePassphraseCheckbox.setSelected(config.getPassphraseState() == FileTransferConfig.PasswordState.Store);
  }

  private void setAuthTypeCombo(final FileTransferConfig config) {
    if (config.isUseKeyPair()) {
      myAuthTypeCombo.setSelectedItem(AUTH_KEYPAIR);
    } else {
      myAuthTypeCombo.setSelectedItem(AUTH_PASSWORD);
    }
    updateOnAuthTypeChange();
  }

  private void updateNeedsPassphrase() {
    if (StringUtil.isNotEmpty(myPrivateKeyFileField.getText())) {
      boolean needsPassphrase = true;
      File file = new File(myPrivateKeyFileField.getText());
      if (file.isFile() && file.canRead()) {
        try {
          KeyPair keyPair = KeyPair.load(new JSch(), file.getAbsolutePath());
          needsPassphrase = (keyPair == null) || keyPair.isEncrypted();
        } catch (JSchException e1) {
          // key could not be read: keep asking for a passphrase
        }
      }
      if (needsPassphrase) {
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

      // hide keypair components
      myPrivateKeyFileLabel.setVisible(false);
      myPrivateKeyFileField.setText(null);
      int width = myPrivateKeyFileLabel.getPreferredSize().width;
      myPasswordLabel.setMinimumSize(new Dimension(width, myPasswordLabel.getMinimumSize().height));

      myPrivateKeyFileField.setVisible(false);
      myPassphraseLabel.setVisible(false);
      myPassphraseField.setText(null);
      myPassphraseField.setVisible(false);
      mySavePassphraseCheckbox.setVisible(false);
      mySavePassphraseCheckbox.setSelected(false);
    }
    else {
      // hide password components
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
  }

  private void updateOnAnonymousChange() {
    if (myAnonymousCheckBox.isSelected()) {
      myUsernameField.setText("anonymous");
      myPasswordField.setText(null);
      myUsernameField.setEnabled(false);
      myPasswordField.setEnabled(false);
      mySavePasswordCheckBox.setSelected(false);
      mySavePasswordCheckBox.setEnabled(false);
    }
    else {
      myUsernameField.setEnabled(true);
      myUsernameField.setText(null);
      myPasswordField.setEnabled(true);
      mySavePasswordCheckBox.setEnabled(true);
      myPasswordIsSpecified = false;
      IdeFocusManager.findInstanceByComponent(myMainPanel).requestFocus(myUsernameField, false);
    }
  }


  public String getInterpreterPath() {
    return myInterpreterPathField.getText();
  }

  public String getPycharmHelpersPath() {
    return myPycharmHelpersPathField.getText();
  }

  public WebServerConfig getCurrentState() {
    WebServerConfig config = new WebServerConfig();
    config.setName("Remote host");
    applyTo(config.getFileTransferConfig());
    return config;
  }

  private void applyTo(final FileTransferConfig config) {
    config.setAccessType(AccessType.SFTP);
    config.setHost(myHostField.getText());
    String port = myPortField.getText();
    config.setPort(StringUtil.isNotEmpty(port) && port.matches("\\d+") ? Integer.parseInt(port) : 0);

    if (myAnonymousCheckBox.isSelected()) {
      config.setAnonymous(true);
      config.setUserName(null);
      config.setPassword(null, false);
    }
    else {
      config.setAnonymous(false);
      String username = myUsernameField.getText();
      if (username != null) {
        username = username.trim();
      }
      config.setUserName(username);
      config.setUseKeyPair(myAuthTypeCombo.getSelectedItem() == AUTH_KEYPAIR);

      if (myAuthTypeCombo.getSelectedItem() == AUTH_KEYPAIR) {
        config.setPassword(null, false);
        config.setStorePassword(false);
        config.setPassphrase(new String(myPassphraseField.getPassword()), myPassphraseIsSpecified);
        config.setStorePassphrase(mySavePassphraseCheckbox.isSelected());
        config.setPrivateKeyFile(myPrivateKeyFileField.getText());
      }
      else {
        config.setPassword(new String(myPasswordField.getPassword()), myPasswordIsSpecified);
        config.setStorePassword(mySavePasswordCheckBox.isSelected());
        config.setPassphrase(null, false);
        config.setStorePassphrase(false);
        config.setPrivateKeyFile(null);
      }
    }
  }

  @Nullable
  public String validateConnection() {
    final FileTransferConfig config = getCurrentState().getFileTransferConfig();

    String validation = config.validateFast();
    if (validation != null) {
      return validation;
    }

    try {
      validation = config.validateSlow(500, false);
    }
    catch (TimeoutException e) {
      validation = "Connection timeout";
      if (e.getMessage() != null) {
        validation += ":" + e.getMessage();
      }
    }
    if (validation != null) {
      return validation;
    }

    return null;
  }

  @Nullable
  public String getSdkName() {
    if (myNameVisible) {
      return myNameField.getText().trim();
    }
    return null;
  }

  private void initFillFromDeploymentServerLink() {
    myFillFromDeploymentLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    myFillFromDeploymentLabel.addMouseListener(
      new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
            selectDeploymentServer(myFillFromDeploymentLabel);
          }
        }
      }
    );
  }

  private void selectDeploymentServer(Component popupOwner) {
    List<WebServerConfig> sftp = PyRemoteSdkUtil.getSftpServerList();
    ListPopupStep sdkHomesStep =
      new BaseListPopupStep<WebServerConfig>("Select Deployment Server", sftp)
      {
        @NotNull
        public String getTextFor(WebServerConfig value)
        {
          String name = value.getName();
          if (name == null) {
            throw new IllegalStateException("@NotNull method com/jetbrains/python/remote/PySelectRemoteInterpreterForm$9.getTextFor must not return null");
          }
          return name;
        }

        public PopupStep onChosen(WebServerConfig webConfig, boolean finalChoice) {
          initSettings(webConfig.getFileTransferConfig());
          return FINAL_CHOICE;
        }
      };

    ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);
    popup.showUnderneathOf(popupOwner);
  }

  {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
    $$$setupUI$$$();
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
    myMainPanel.setLayout(new GridLayoutManager(9, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1,
                    new GridConstraints(8, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                        GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 10),
                                        null, null));
    myInterpreterPathLabel = new JBLabel();
    myInterpreterPathLabel.setText("Python interpreter path:");
    myMainPanel.add(myInterpreterPathLabel,
                    new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInterpreterPathField = new TextFieldWithBrowseButton();
    myMainPanel.add(myInterpreterPathField,
                    new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                        GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel panel1 = new JPanel();
    panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(panel1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    final JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayoutManager(6, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel2.putClientProperty("BorderFactoryClass", "com.intellij.ui.IdeBorderFactory$PlainSmallWithIndent");
    myMainPanel.add(panel2, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    panel2.setBorder(IdeBorderFactory.PlainSmallWithIndent.createTitledBorder(BorderFactory.createEtchedBorder(), "Settings", 0, 0, null,
                                                                              null));
    myPasswordLabel = new JBLabel();
    myPasswordLabel.setText("Password:");
    panel2.add(myPasswordLabel,
               new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    mySavePasswordCheckBox = new JBCheckBox();
    mySavePasswordCheckBox.setText("Save password");
    panel2.add(mySavePasswordCheckBox,
               new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUsernameLabel = new JLabel();
    myUsernameLabel.setText("User name:");
    myUsernameLabel.setDisplayedMnemonic('U');
    myUsernameLabel.setDisplayedMnemonicIndex(0);
    panel2.add(myUsernameLabel,
               new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myUsernameField = new JTextField();
    panel2.add(myUsernameField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                    null, new Dimension(200, -1), null));
    myAnonymousCheckBox = new JCheckBox();
    myAnonymousCheckBox.setText("Login as anonymous");
    myAnonymousCheckBox.setMnemonic('L');
    myAnonymousCheckBox.setDisplayedMnemonicIndex(0);
    panel2.add(myAnonymousCheckBox, new GridConstraints(1, 2, 1, 4, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                        GridConstraints.SIZEPOLICY_FIXED,
                                                        null, new Dimension(122, 22), null));
    myAuthTypeLabel = new JLabel();
    myAuthTypeLabel.setText("Auth type:");
    myAuthTypeLabel.setDisplayedMnemonic('Y');
    myAuthTypeLabel.setDisplayedMnemonicIndex(6);
    panel2.add(myAuthTypeLabel,
               new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPrivateKeyFileField = new TextFieldWithBrowseButton();
    panel2.add(myPrivateKeyFileField, new GridConstraints(4, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                          GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                          GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                                                          null, null));
    myPassphraseLabel = new JLabel();
    myPassphraseLabel.setText("Passphrase:");
    myPassphraseLabel.setDisplayedMnemonic('S');
    myPassphraseLabel.setDisplayedMnemonicIndex(2);
    panel2.add(myPassphraseLabel,
               new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPassphraseField = new JPasswordField();
    panel2.add(myPassphraseField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                      GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                      null, new Dimension(200, 22), null));
    mySavePassphraseCheckbox = new JCheckBox();
    mySavePassphraseCheckbox.setText("Save passphrase");
    mySavePassphraseCheckbox.setMnemonic('V');
    mySavePassphraseCheckbox.setDisplayedMnemonicIndex(2);
    panel2.add(mySavePassphraseCheckbox, new GridConstraints(5, 2, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPasswordField = new JPasswordField();
    panel2.add(myPasswordField, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                    GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                    null, new Dimension(200, 22), null));
    myHostLabel = new JBLabel();
    myHostLabel.setText("Host:");
    panel2.add(myHostLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPrivateKeyFileLabel = new JLabel();
    myPrivateKeyFileLabel.setText("Private key file:");
    myPrivateKeyFileLabel.setDisplayedMnemonic('K');
    myPrivateKeyFileLabel.setDisplayedMnemonicIndex(8);
    panel2.add(myPrivateKeyFileLabel,
               new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myAuthTypeCombo = new JComboBox();
    panel2.add(myAuthTypeCombo, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                    GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                    null));
    final Spacer spacer2 = new Spacer();
    panel2.add(spacer2, new GridConstraints(3, 4, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                            GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
    final JPanel panel3 = new JPanel();
    panel3.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel2.add(panel3, new GridConstraints(0, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                           GridConstraints.SIZEPOLICY_WANT_GROW,
                                           GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    myHostField = new JTextField();
    panel3.add(myHostField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_FIXED,
                                                null, new Dimension(150, -1), null));
    myPortLabel = new JLabel();
    myPortLabel.setText("Port:");
    myPortLabel.setDisplayedMnemonic('P');
    myPortLabel.setDisplayedMnemonicIndex(0);
    panel3.add(myPortLabel,
               new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                   GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPortField = new JTextField();
    myPortField.setText("");
    panel3.add(myPortField, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                                                null, new Dimension(50, 22), null));
    mySpacer2 = new JPanel();
    mySpacer2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(mySpacer2,
                    new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                        null, new Dimension(-1, 10), null));
    final JLabel label1 = new JBLabel();
    label1.setText("Copy PyCharm helpers to:");
    myMainPanel.add(label1, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myPycharmHelpersPathField = new TextFieldWithBrowseButton();
    myMainPanel.add(myPycharmHelpersPathField, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                                   GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                   GridConstraints.SIZEPOLICY_FIXED,
                                                                   null, null, null));
    myStatusLabel = new JBLabel();
    myMainPanel.add(myStatusLabel, new GridConstraints(7, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                       new Dimension(-1, 10), null, null));
    myNameLabel = new JBLabel();
    myNameLabel.setText("Name:");
    myMainPanel.add(myNameLabel,
                    new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myNameField = new JTextField();
    myMainPanel.add(myNameField, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                     GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                     GridConstraints.SIZEPOLICY_FIXED,
                                                     null, new Dimension(150, -1), null));
    myFillFromDeploymentPanel = new JPanel();
    myFillFromDeploymentPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(myFillFromDeploymentPanel, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                                   null, null, null));
    myFillFromDeploymentLabel = new JBLabel();
    myFillFromDeploymentLabel.setText("<html><a href=\"#\">Fill from deployment server settings");
    myFillFromDeploymentPanel.add(myFillFromDeploymentLabel,
                                  new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE,
                                                      GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null,
                                                      null));
    final Spacer spacer3 = new Spacer();
    myFillFromDeploymentPanel.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                               GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                               GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}

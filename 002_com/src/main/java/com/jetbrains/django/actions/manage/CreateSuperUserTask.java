/*
 * Runs Django's createsuperuser command in two stages. A dialog collects user name, email and
 * password, and the command runs with the user name, the email and --noinput. An after-task then
 * sets the password by running a Python script in the project. getAdditionalParameters saves the
 * user name and password in fields that setPassword reads later, so the dialog must be completed
 * before the after-task runs.
 */
package com.jetbrains.django.actions.manage;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.manage.BaseCommand;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.ui.IdeaDialog;

import java.awt.Dimension;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class CreateSuperUserTask extends BaseCommand {
  private static Logger LOG = Logger.getInstance(CreateSuperUserTask.class);
  /**
   * Filled from the last accepted dialog and read by setPassword.
   */
  private String myUsername;
  private String myPassword;

  /**
   * MessageFormat pattern: {0} is the user name, {1} the password and {2} the dotted settings
   * module. MessageFormat turns each doubled single quote into one, giving username='bob' and
   * set_password('secret'). The script takes the first user with that name, so the user must
   * already exist.
   */
  private static final String SET_PASSWORD_SCRIPT = "from django.core.management import setup_environ;import " +
                                                         "{2} as settings;setup_environ(settings);" +
                                                         "from django.contrib.auth.models import User;users = User.objects.filter" +
                                                         "(username=''{0}'');" +
                                                         "u = users[0];u.set_password(''{1}'');u.save()";

  public CreateSuperUserTask() {
    super("createsuperuser");
  }

  protected List<String> getAdditionalParameters(final Module module) {
    final CreateUserDialog dialog = new CreateUserDialog(module.getProject());
    dialog.show();
    // On cancel no parameters are produced and nothing is stored.
    if (dialog.getExitCode() == DialogWrapper.CANCEL_EXIT_CODE) return null;
    // With --noinput createsuperuser does not prompt, so it cannot take the password; the
    // after-task sets it.
    final List<String> result = Lists.newArrayList(new String[]{"--username=" + dialog.getUsername(),
                                                                "--email=" + dialog.getEmail(),
                                                                "--noinput"});
    myUsername = dialog.getUsername();
    myPassword = dialog.getPassword();
    return result;
  }

  protected Runnable getAfterTask(final Module module) {
    return new Runnable() {
      public void run() {
        setPassword(module);
      }
    };
  }

  private void setPassword(Module module) {
    DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    // Without a Django facet the password step does nothing.
    if (djangoFacet != null) {
      DjangoFacetConfiguration djangoFacetConfiguration = (DjangoFacetConfiguration)djangoFacet.getConfiguration();
      String settingsFilePath = FileUtil.toSystemIndependentName(djangoFacetConfiguration.getSettingsFilePath());
      // The settings path loses its extension and its slashes become dots, so a path such as
      // mysite/settings.py gives the module mysite.settings.
      String script = MessageFormat.format(SET_PASSWORD_SCRIPT, escapePythonString(myUsername), escapePythonString(myPassword),
                                           FileUtil.getNameWithoutExtension(settingsFilePath).replaceAll("/", ".")
                                           );
      final String projectPath = djangoFacetConfiguration.getProjectRootPath();
      try {
        DjangoAdmin.runPython(module.getProject(), PythonSdkType.findPythonSdk(module), projectPath, script);
      }
      catch (final ExecutionException e) {
        // The error dialog is posted to the UI thread in case the after-task runs off it.
        UIUtil.invokeLaterIfNeeded(new Runnable() {
          public void run() {
            Messages.showErrorDialog(module.getProject(), e.getMessage(), "Error Running Task");
          }
        });
      }
    }
  }

  // Escapes a value for use inside a single-quoted Python string literal
  private static String escapePythonString(String value) {
    // A null value stays null, which MessageFormat then writes as the text null.
    if (value == null) return null;
    // Backslashes are doubled first; otherwise the backslashes added for quotes and line breaks
    // would be doubled too. For example, it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  public static class CreateUserDialog extends IdeaDialog {
    private JTextField myUsername;
    private JTextField myEmail;
    private JPasswordField myPassword;
    private JPanel myPanel;

    private CreateUserDialog(Project project) {
      super(project);
      setupUI();
      setTitle(DjangoBundle.message("create-superuser"));
      addUpdater(myUsername);
      addUpdater(myEmail);
      addUpdater(myPassword);
      init();
      // OK is disabled after init, so the empty form cannot be confirmed at first.
      getOKAction().setEnabled(false);
    }

    protected JComponent createCenterPanel() {
      return myPanel;
    }

    public String getUsername() {
      return myUsername.getText();
    }

    public String getEmail() {
      return myEmail.getText();
    }

    public String getPassword() {
      return new String(myPassword.getPassword());
    }

    protected ValidationInfo doValidate() {
      // Checks run in order and report the first failure against its field. The user name must be
      // a Java identifier (bob_1 passes, bob smith fails), the email must be non-empty and pass
      // isEmail, and the password must be non-empty.
      if (!StringUtil.isJavaIdentifier(getUsername())) {
        return new ValidationInfo("User name is not valid", myUsername);
      }
      if (StringUtil.isEmpty(getEmail()) || !PythonStringUtil.isEmail(getEmail())) {
        return new ValidationInfo("Email address is not valid", myEmail);
      }
      if (StringUtil.isEmpty(getPassword())) {
        return new ValidationInfo("Password is empty", myPassword);
      }
      return super.doValidate();
    }

    public JComponent getPreferredFocusedComponent() {
      return myUsername;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void setupUI() {
      // The grid has four rows and two columns: rows 0 to 2 hold the label and field for user
      // name, email and password, and row 3 holds a vertical spacer.
      final JPanel panel1 = new JPanel();
      myPanel = panel1;
      panel1.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      final JLabel label1 = new JLabel();
      // Bundle texts may mark a mnemonic with &, which loadLabelText turns into the label's
      // mnemonic.
      loadLabelText(label1, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("user-name"));
      panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JLabel label2 = new JLabel();
      loadLabelText(label2, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("email"));
      panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final Spacer spacer1 = new Spacer();
      panel1.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
      final JLabel label3 = new JLabel();
      loadLabelText(label3, ResourceBundle.getBundle("com/jetbrains/django/ui/Django").getString("password"));
      panel1.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JTextField usernameField = new JTextField();
      myUsername = usernameField;
      usernameField.setColumns(20);
      panel1.add(usernameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
      final JTextField emailField = new JTextField();
      myEmail = emailField;
      panel1.add(emailField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
      final JPasswordField passwordField1 = new JPasswordField();
      myPassword = passwordField1;
      panel1.add(passwordField1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
      // Linking labels to fields lets each label's mnemonic focus its field.
      label1.setLabelFor(usernameField);
      label2.setLabelFor(emailField);
      label3.setLabelFor(passwordField1);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
      return myPanel;
    }

    /**
     * The first & followed by another character marks that character as the mnemonic, && gives a
     * literal &, and a trailing & is dropped. &User name gives the text User name with mnemonic U
     * at index 0, and A&&B gives A&B with no mnemonic.
     */
    private void loadLabelText(final JLabel label, final String text) {
      StringBuffer result = new StringBuffer();
      boolean haveMnemonic = false;
      char mnemonic = '\0';
      int mnemonicIndex = -1;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '&') {
          i++;
          if (i == text.length()) break;
          if (!haveMnemonic && text.charAt(i) != '&') {
            haveMnemonic = true;
            mnemonic = text.charAt(i);
            // The index is taken before appending, so it points at the mnemonic character in the
            // output text.
            mnemonicIndex = result.length();
          }
        }
        result.append(text.charAt(i));
      }
      label.setText(result.toString());
      if (haveMnemonic) {
        label.setDisplayedMnemonic(mnemonic);
        label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
    }
  }
}

/*
 * A wizard step that asks for a project name and a local folder, keeps the folder following the
 * name, checks both, and writes them into the shared CreateProjectModel on commit. doInit fills
 * the fields from the model, or derives defaults when the model has none. Typing a name rewrites
 * the path as base folder plus name, and the browse button can replace that base folder. Each path
 * edit refreshes the warning label and calls fireStateChanged, so the wizard asks isComplete and
 * getNextStepId again. The Default/Custom radio pair decides whether PublishOptionsStep follows
 * and whether commit resets the model's config.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.ComponentWithBrowseButton;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.NewDirectoryProjectDialog;
import com.intellij.ui.DocumentAdapter;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpecifyLocalPathStep extends BaseStep {
  /**
   * The class object itself is the key of this step; getStepId returns it.
   */
  public static final Object ID = SpecifyLocalPathStep.class ;

  private TextFieldWithBrowseButton myPathField;
  private JPanel myContentPane;
  private JTextField myProjectNameField;
  private JLabel myPathLabel;
  private JLabel myMessageLabel;
  private JRadioButton myDefaultOptionsRB;
  private JRadioButton myCustomOptionsRB;

  /**
   * Parent folder that the project name is resolved against. It starts as the platform's default
   * project base directory and is replaced whenever a folder is picked through the browse button.
   */
  private String myBaseDir;

  public SpecifyLocalPathStep(CreateProjectModel model) {
    super(WDBundle.message("create.web.project.choose.local.path.step.title"), model);
    // The components must exist before the listeners below are attached, because every field is
    // null until this call fills it.
    $$$setupUI$$$();

    myPathLabel.setLabelFor(myPathField.getTextField());
    myMessageLabel.setIcon(UIUtil.getBalloonWarningIcon());
    myBaseDir = NewDirectoryProjectDialog.getBaseDir();

    // Each name change overwrites the path as base/name, so base "/home/u/Projects" and name
    // "site" give "/home/u/Projects/site"; a path edited by hand is lost on the next keystroke in
    // the name field. The setText also triggers the path listener below.
    myProjectNameField.getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        myPathField.setText(new File(myBaseDir, myProjectNameField.getText()).getPath());
        updateLabel();
      }
    });

    // Besides refreshing the warning, fireStateChanged makes the wizard re-query isComplete, which
    // enables or disables moving on.
    myPathField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      protected void textChanged(DocumentEvent e) {
        updateLabel();
        fireStateChanged();
      }
    });

    // Only folders can be chosen; the second flag is the only one set.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
    ComponentWithBrowseButton.BrowseFolderActionListener<JTextField> listener =
      new ComponentWithBrowseButton.BrowseFolderActionListener<JTextField>(null, "", myPathField, null, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {
        // The chosen folder becomes the new base and the current name is appended, so picking
        // "/work" with name "site" leaves "/work/site" in the field.
        protected void onFileChoosen(VirtualFile chosenFile) {
          super.onFileChoosen(chosenFile);
          myBaseDir = chosenFile.getPath();
          myPathField.setText(new File(chosenFile.getPath(), myProjectNameField.getText()).getPath());
        }
      };

    myPathField.addActionListener(listener);

    // Switching between Default and Custom changes getNextStepId, so the wizard is told to refresh
    // its navigation.
    ActionListener rbListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireStateChanged();
      }
    };
    myDefaultOptionsRB.addActionListener(rbListener);
    myCustomOptionsRB.addActionListener(rbListener);
  }

  /**
   * Shows the first validation message beside the warning icon and hides the label when validate
   * returns null.
   */
  private void updateLabel() {
    String errorMessage = validate();
    myMessageLabel.setText(errorMessage);
    myMessageLabel.setVisible(errorMessage != null);
  }

  @NotNull
  public Object getStepId() {
    return ID;
  }

  @Override
  public Object getNextStepId() {
    // Only Custom leads on to PublishOptionsStep; null means no step follows, so Default ends the
    // wizard here.
    return myCustomOptionsRB.isSelected() ? PublishOptionsStep.ID : null;
  }

  public Object getPreviousStepId() {
    return ChooseWebPathStep.ID;
  }

  public boolean isComplete() {
    // For the NoServer and LocalServer scenarios the step counts as complete without running
    // validate, even while a warning is shown.
    if (myModel.scenario == CreateProjectModel.Scenario.NoServer || myModel.scenario == CreateProjectModel.Scenario.LocalServer) {
      return true;
    }
    return validate() == null;
  }

  /**
   * Runs the checks in order and returns the first failing message, or null when all pass. A path
   * starting with two backslashes is a UNC path and is rejected. For a mounted server, the
   * canonical project path must not equal or lie under the mounted folder: with mount "/mnt/site",
   * "/mnt/site/proj" is rejected.
   */
  @Nullable
  private String validate() {
    if (StringUtil.isEmpty(myProjectNameField.getText())) {
      return WDBundle.message("project.name.empty");
    }

    if (StringUtil.isEmpty(myPathField.getText())) {
      return WDBundle.message("path.empty");
    }
    if (myPathField.getText().startsWith("\\\\")) {
      return WDBundle.message("unc.path.not.supported", myPathField.getText());
    }

    if (myModel.scenario == CreateProjectModel.Scenario.MountedServer) {
      File mountedFolder = new File(myModel.getServer().getFileTransferConfig().getMountedFolder());
      File path = getProjectPath();
      if (VfsUtil.isAncestor(mountedFolder, path, false)) {
        return WDBundle.message("path.is.under.mounted.folder", mountedFolder);
      }
    }

    return null;
  }

  /**
   * The canonical form resolves ".." and links, so the mounted-folder check and the stored path
   * use the real location; if resolving fails, the path is used as typed.
   */
  private File getProjectPath() {
    File path = new File(myPathField.getText());
    try {
      return path.getCanonicalFile();
    }
    catch (IOException ignored) {
      return path;
    }
  }

  /**
   * Copies the name and canonical path into the model. Default discards any custom config in the
   * model, while Custom keeps it for PublishOptionsStep to edit.
   */
  public void commit(final AbstractWizardStepEx.CommitType commitType) throws CommitStepException {
    myModel.projectName = myProjectNameField.getText();
    myModel.localPath = getProjectPath().getPath();
    if (myDefaultOptionsRB.isSelected()) {
      myModel.resetConfig();
    }
  }

  @Override
  public JComponent getInnerComponent() {
    return myContentPane;
  }

  @Override
  public void doInit() {
    // Values already in the model are kept, so returning to this step shows what was entered
    // before.
    String projectName = myModel.projectName;
    if (StringUtil.isEmpty(projectName)) {
      // compute name
      String baseName;
      // The server name alone is used when the chosen server path is the server root; otherwise
      // the last path segment is appended, so server "prod" and path "/var/www/blog" give
      // "prod-blog".
      if (myModel.getServer().getRootPath().equals(myModel.getServerPath())) {
        baseName = myModel.getServer().getName();
      }
      else {
        baseName = MessageFormat.format("{0}-{1}", myModel.getServer().getName(), DeploymentPathUtils.getFileName(myModel.getServerPath()));
      }
      // The name is adjusted to a variant of baseName for which no file exists yet in the base
      // folder.
      projectName = FileUtil.findSequentNonexistentFile(new File(myBaseDir), baseName, "").getName();
    }

    // compute local path
    String localPath = myModel.localPath;
    if (StringUtil.isEmpty(localPath)) {
      localPath = new File(myBaseDir, projectName).getPath();
    }

    // The name is set first because its listener overwrites the path; setting the path afterwards
    // keeps a localPath restored from the model.
    myProjectNameField.setText(projectName);
    myPathField.setText(localPath);
    // Selecting the suggested name lets typing replace it at once.
    myProjectNameField.selectAll();

    updateLabel();
  }

  public JComponent getPreferredFocusedComponent() {
    return myProjectNameField;
  }

  public String getHelpId() {
    return "reference.dialogs.new.project.from.existing.files.specify.local.path";
  }

  @Override
  @Nls
  @NotNull
  protected String getSummaryText() {
    return WDBundle.message("create.web.project.specify.local.path.step.summary");
  }

  /**
   * Builds a 10-row, 3-column grid: name label and field in rows 0–1, path label and field in rows
   * 3–4, the options label in row 6, both radio buttons in row 7, and the warning label in row 9,
   * with spacers between.
   */
  private void $$$setupUI$$$() {
    JPanel panel = new JPanel();
    myContentPane = panel;
    panel.setLayout(new GridLayoutManager(10, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    panel.add(new Spacer(), new GridConstraints(8, 0, 1, 1, 0, 2, 1, 6, null, null, null));

    JLabel nameLabel = new JLabel();
    nameLabel.setText("Project name:");
    nameLabel.setDisplayedMnemonic('R');
    nameLabel.setDisplayedMnemonicIndex(1);
    panel.add(nameLabel, new GridConstraints(0, 0, 1, 3, 8, 0, 0, 0, null, null, null));
    panel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 0, null, new Dimension(-1, 10), null));

    JLabel pathLabel = new JLabel();
    myPathLabel = pathLabel;
    pathLabel.setText("Project local path:");
    pathLabel.setDisplayedMnemonic('L');
    pathLabel.setDisplayedMnemonicIndex(8);
    panel.add(pathLabel, new GridConstraints(3, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    TextFieldWithBrowseButton pathField = new TextFieldWithBrowseButton();
    myPathField = pathField;
    panel.add(pathField, new GridConstraints(4, 0, 1, 3, 0, 1, 6, 0, null, null, null));

    JTextField nameField = new JTextField();
    myProjectNameField = nameField;
    panel.add(nameField, new GridConstraints(1, 0, 1, 3, 8, 1, 6, 0, null, new Dimension(150, -1), null));

    JLabel messageLabel = new JLabel();
    myMessageLabel = messageLabel;
    messageLabel.setText("Label");
    panel.add(messageLabel, new GridConstraints(9, 0, 1, 3, 8, 0, 0, 0, null, null, null));
    panel.add(new Spacer(), new GridConstraints(5, 0, 1, 1, 0, 2, 1, 0, null, new Dimension(-1, 10), null));

    JLabel optionsLabel = new JLabel();
    optionsLabel.setText("Deployment options (can be changed later at Settings | Deployment | Options panel):");
    panel.add(optionsLabel, new GridConstraints(6, 0, 1, 3, 8, 0, 0, 0, null, null, null));

    JRadioButton defaultButton = new JRadioButton();
    myDefaultOptionsRB = defaultButton;
    defaultButton.setText("Default");
    defaultButton.setMnemonic('D');
    defaultButton.setDisplayedMnemonicIndex(0);
    // Default starts selected, so unless Custom is picked there is no next step and commit resets
    // the config.
    defaultButton.setSelected(true);
    panel.add(defaultButton, new GridConstraints(7, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    JRadioButton customButton = new JRadioButton();
    myCustomOptionsRB = customButton;
    customButton.setText("Custom");
    customButton.setMnemonic('C');
    customButton.setDisplayedMnemonicIndex(0);
    panel.add(customButton, new GridConstraints(7, 1, 1, 1, 8, 0, 3, 0, null, new Dimension(65, 22), null));
    panel.add(new Spacer(), new GridConstraints(7, 2, 1, 1, 0, 1, 6, 1, null, null, null));

    nameLabel.setLabelFor(nameField);
    // Grouping the two buttons makes them exclusive, so exactly one of Default and Custom is
    // selected at a time.
    ButtonGroup group = new ButtonGroup();
    group.add(defaultButton);
    group.add(customButton);
  }

  public JComponent $$$getRootComponent$$$() {
    return myContentPane;
  }
}

package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.VirtualFileUtil;

import java.awt.GridLayout;
import java.io.File;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Django facet's settings: the project root, and the settings file and manage script under it.
 * Its validators and root listener are the classes DjangoSettingsPanel$1..$4.
 */
public class DjangoSettingsPanel extends JPanel {
  private final Project myProject;
  final JTextField myProjectRootField = new JTextField();
  final JTextField mySettingsFileField = new JTextField();
  final JTextField myManageScriptField = new JTextField();
  final FileChooserDescriptor myFileChooserDescriptor = new FileChooserDescriptor(false, true, false, false, false, false);

  public DjangoSettingsPanel(Project project) {
    super(new GridLayout(3, 2));
    myProject = project;
    add(new JLabel(DjangoBundle.message("facet.project.root")));
    add(myProjectRootField);
    add(new JLabel(DjangoBundle.message("facet.settings.file")));
    add(mySettingsFileField);
    add(new JLabel(DjangoBundle.message("facet.manage.script")));
    add(myManageScriptField);
    myProjectRootField.getDocument().addDocumentListener(new DjangoSettingsPanel$4(this));
  }

  public void registerValidators(FacetValidatorsManager validatorsManager) {
    validatorsManager.registerValidator(new DjangoSettingsPanel$1(this), myProjectRootField);
    validatorsManager.registerValidator(new DjangoSettingsPanel$2(this), mySettingsFileField, myProjectRootField);
    validatorsManager.registerValidator(new DjangoSettingsPanel$3(this), myManageScriptField, myProjectRootField);
  }

  public boolean isModified(DjangoFacetConfiguration configuration) {
    return !Objects.equals(text(myProjectRootField), configuration.getProjectRootPath()) ||
           !Objects.equals(text(mySettingsFileField), configuration.getSettingsFilePath()) ||
           !Objects.equals(text(myManageScriptField), configuration.getManageFilePath());
  }

  public void apply(DjangoFacetConfiguration configuration) {
    configuration.setProjectRootPath(text(myProjectRootField));
    configuration.setSettingsFilePath(text(mySettingsFileField));
    configuration.setManageFilePath(text(myManageScriptField));
  }

  public void reset(DjangoFacetConfiguration configuration) {
    myProjectRootField.setText(Objects.toString(configuration.getProjectRootPath(), ""));
    mySettingsFileField.setText(Objects.toString(configuration.getSettingsFilePath(), ""));
    myManageScriptField.setText(Objects.toString(configuration.getManageFilePath(), ""));
  }

  private static String text(JTextField field) {
    String text = field.getText().trim();
    return text.isEmpty() ? null : text;
  }

  /** The project root must be an existing folder. */
  private static ValidationResult validateProjectRoot(String path) {
    VirtualFile root = VirtualFileUtil.findFile(path);
    if (root == null || !root.isDirectory()) return new ValidationResult(DjangoBundle.message("facet.project.root.not.found"));
    return ValidationResult.OK;
  }

  /** A file given relative to the project root must exist there. */
  private ValidationResult validateRelativeFile(String what, String relativePath) {
    VirtualFile root = VirtualFileUtil.findFile(myProjectRootField.getText());
    if (root == null) return ValidationResult.OK;
    if (relativePath == null || relativePath.trim().isEmpty() || root.findFileByRelativePath(relativePath.trim()) == null) {
      return new ValidationResult(DjangoBundle.message("facet.file.not.found", what));
    }
    return ValidationResult.OK;
  }

  /** The file, given relative to the project root or as an absolute path, must exist. */
  ValidationResult validateFile(String what, String path) {
    if (path != null && new File(path.trim()).isAbsolute()) {
      return VirtualFileUtil.findFile(path) != null ? ValidationResult.OK : new ValidationResult(DjangoBundle.message("facet.file.not.found", what));
    }
    return validateRelativeFile(what, path);
  }

  /** With a new root, a settings file that is not under it gives way to the root's settings.py. */
  private void rootChangedForSettings(VirtualFile root) {
    if (root.findFileByRelativePath(mySettingsFileField.getText().trim()) == null && root.findChild("settings.py") != null) {
      mySettingsFileField.setText("settings.py");
    }
  }

  /** With a new root, a manage script that is not under it gives way to the root's manage.py. */
  private void rootChangedForManageScript(VirtualFile root) {
    if (root.findFileByRelativePath(myManageScriptField.getText().trim()) == null && root.findChild("manage.py") != null) {
      myManageScriptField.setText("manage.py");
    }
  }

  // the accessors that the validator and listener classes call
  static ValidationResult access$100(String path) {
    return validateProjectRoot(path);
  }

  static ValidationResult access$300(DjangoSettingsPanel panel, String what, String relativePath) {
    return panel.validateRelativeFile(what, relativePath);
  }

  static void access$700(DjangoSettingsPanel panel, VirtualFile root) {
    panel.rootChangedForSettings(root);
  }

  static void access$800(DjangoSettingsPanel panel, VirtualFile root) {
    panel.rootChangedForManageScript(root);
  }
}

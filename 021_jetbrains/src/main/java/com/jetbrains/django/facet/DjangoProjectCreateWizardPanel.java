package com.jetbrains.django.facet;

import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.templateLanguages.TemplateLanguagePanel;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The new-Django-project wizard's fields: the project name (the location's last folder), the application to start
 * in it, whether the admin stays enabled, and the template language with its templates folder.
 */
public class DjangoProjectCreateWizardPanel extends JPanel {
  private static final String TEMPLATES_FOLDER = "templates";
  private final JTextField myProjectNameField = new JTextField();
  private final JTextField myApplicationNameField = new JTextField();
  private final JCheckBox myEnableAdminCheckBox = new JCheckBox("Enable Django admin", true);
  private final TemplateLanguagePanel myTemplatesPanel = new TemplateLanguagePanel();

  public DjangoProjectCreateWizardPanel() {
    super(new GridLayout(4, 2));
    myTemplatesPanel.setTemplateLanguage("Django");
    myTemplatesPanel.setTemplatesFolder(TEMPLATES_FOLDER);
    add(new JLabel("Project name:"));
    add(myProjectNameField);
    add(new JLabel("Application name:"));
    add(myApplicationNameField);
    add(myEnableAdminCheckBox);
    add(new JLabel());
    add(myTemplatesPanel);
  }

  /** Takes the project name from a location (its last folder) or from a plain name. */
  public void setProjectName(String location) {
    myProjectNameField.setText(new File(location).getName());
  }

  /** Any change of a name field asks the wizard to validate again. */
  public void registerValidators(final FacetValidatorsManager validatorsManager) {
    DocumentListener listener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        validatorsManager.validate();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        validatorsManager.validate();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        validatorsManager.validate();
      }
    };
    myProjectNameField.getDocument().addDocumentListener(listener);
    myApplicationNameField.getDocument().addDocumentListener(listener);
    myTemplatesPanel.registerValidators(validatorsManager);
  }

  public void saveSettings(DjangoWizardSettingsHolder settings) {
    settings.setProjectName(myProjectNameField.getText().trim());
    String applicationName = myApplicationNameField.getText().trim();
    settings.setApplicationName(applicationName.isEmpty() ? null : applicationName);
    settings.setEnableAdmin(myEnableAdminCheckBox.isSelected());
    myTemplatesPanel.saveSettings(settings);
  }

  public TemplateLanguagePanel getTemplatesPanel() {
    return myTemplatesPanel;
  }

  /** django-admin startproject takes a Python identifier only. */
  public static ValidationResult validateProjectName(String projectName) {
    if (!PyNames.isIdentifier(projectName)) {
      return new ValidationResult("'" + projectName + "' is not a valid Django project name: use a Python identifier");
    }
    return ValidationResult.OK;
  }

  /** The project (named after the location's last folder) and the application must not take Django's or each other's name. */
  public ValidationResult validateDjangoNames(String projectName) {
    String applicationName = myApplicationNameField.getText().trim();
    if ("django".equals(projectName) || "django".equals(applicationName)) {
      return new ValidationResult("'django' conflicts with the Django package");
    }
    if (applicationName.equals(projectName)) {
      return new ValidationResult("The application cannot have the project's name");
    }
    return ValidationResult.OK;
  }

  /** The panel's own fields: the application name (optional) must be an identifier, and a templates folder is needed. */
  public ValidationResult getValidationResult() {
    String applicationName = myApplicationNameField.getText().trim();
    if (!applicationName.isEmpty() && !PyNames.isIdentifier(applicationName)) {
      return new ValidationResult("'" + applicationName + "' is not a valid application name: use a Python identifier");
    }
    String templatesFolder = myTemplatesPanel.getTemplatesFolder();
    if (templatesFolder == null || templatesFolder.trim().isEmpty()) {
      return new ValidationResult("Specify the templates folder");
    }
    return ValidationResult.OK;
  }
}

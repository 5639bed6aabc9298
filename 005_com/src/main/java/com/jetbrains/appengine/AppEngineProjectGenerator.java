/*
 * Creates a new Google App Engine project in a directory, optionally with a Django project inside
 * it. showGenerationSettings runs a modal dialog seeded from the directory and copies its values
 * into a settings holder. It throws ProcessCanceledException unless the user confirms.
 * generateProject then uses that holder in a fixed order: synchronous write actions set the
 * project SDK, create the application files, create the Django project when a name was given, and
 * create the templates folder. After project initialization it adds the facet, library, run
 * configuration and template settings, and later opens app.yaml and main.py.
 */
package com.jetbrains.appengine;

import com.intellij.execution.ExecutionException;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.facet.AppEngineWizardSettingsHolder;
import com.jetbrains.appengine.facet.AppEngineWizardSettingsPanel;
import com.jetbrains.appengine.run.AppEngineServerRunConfigurationType;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.django.DjangoProjectGenerator;
import com.jetbrains.django.facet.DjangoProjectCreateWizardPanel;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AppEngineProjectGenerator implements DirectoryProjectGenerator<AppEngineWizardSettingsHolder> {
  @Override
  @Nls
  public String getName() {
    return "Google App Engine project";
  }

  @Override
  public AppEngineWizardSettingsHolder showGenerationSettings(VirtualFile baseDir) throws ProcessCanceledException {
    // A fresh holder supplies the SDK folder first shown in the dialog, and the same holder is
    // filled from the dialog afterwards.
    AppEngineWizardSettingsHolder settings = new AppEngineWizardSettingsHolder();
    AppEngineGenerationSettingsDialog dlg = new AppEngineGenerationSettingsDialog();
    dlg.settingsPanel.setAppEngineSdkFolder(settings.getAppEngineSdkFolder());
    // Runs after the SDK folder is set and fills the application id, templates root and Django
    // project name from the directory.
    dlg.initFromDirectory(baseDir);
    dlg.show();
    if (dlg.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      // Cancelling or closing the dialog aborts generation with an exception instead of returning
      // a partial holder.
      throw new ProcessCanceledException();
    }
    // Values are copied into the holder only after OK was pressed.
    dlg.saveSettings(settings);
    return settings;
  }


  @Override
  public void generateProject(@NotNull final Project project, final VirtualFile baseDir,
                              final AppEngineWizardSettingsHolder settings, final Module module) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        try {
          // An IOException from either call is shown in an error dialog, and the steps below still
          // run.
          SdkConfigurationUtil.setDirectoryProjectSdk(project, settings.getSdk());
          AppEngineUtil.createProject(baseDir, settings.getAppEngineSdkFolder(), settings.getApplicationId(),
                                      settings.getPythonRuntime(), settings.getDjangoProjectName());
        }
        catch (IOException e) {
          Messages.showErrorDialog(project, "Error creating Google App Engine application: " + e.getMessage(),
                                   "Create App Engine Application");
        }
      }
    });
    // The dialog's saveSettings sets this name only when Django support was checked.
    if (settings.getDjangoProjectName() != null) {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          final VirtualFile djangoHelperPath = AppEngineUtil.getDjangoBinFolder(settings.getAppEngineSdkFolder());
          // The Django helper comes from the App Engine SDK folder; if it cannot be found, the
          // error is shown and Django creation is skipped.
          if (djangoHelperPath == null) {
            Messages.showErrorDialog(project,
                                     "Incorrect or corrupted App Engine SDK: cannot find Django installation",
                                     "Create App Engine Application");
          }
          else {
            try {
              final Sdk sdk = settings.getSdk();
              // Uses the SDK chosen in the dialog and the path of the helper folder found in the
              // App Engine SDK.
              DjangoAdmin.createProject(project, sdk, baseDir, settings.getDjangoProjectName(), settings.getDjangoAppName(),
                                        settings.getTemplatesFolder(), djangoHelperPath.getPath(), false, true);
            }
            catch (ExecutionException e) {
              Messages.showErrorDialog(project, "Error creating Django application: " + e.getMessage(),
                                       "Create App Engine Application");
            }
          }
        }
      });
    }
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs even if earlier steps failed; it leaves an existing folder as it is, for example
          // one the Django step already created.
          VfsUtil.createDirectoryIfMissing(settings.getTemplatesFolder());
        }
        catch (IOException e) {
          Messages.showErrorDialog(project, "Error creating Google App Engine application: " + e.getMessage(),
                                   "Create App Engine Application");
        }
      }
    });

    // The write actions above have finished by this point, since runWriteAction returns only after
    // its task runs; facet and library setup wait until the project is initialized.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
      @Override
      public void run() {
        configureFacetModule(module, settings, baseDir.getPath());
        // Passes no facet configuration, only the SDK folder path, to attach the library.
        AppEngineUtil.initAppEngineModuleLibrary(module, null, settings.getAppEngineSdkFolder());

        if (settings.getDjangoProjectName() != null) {
          // With Django, the templates folder goes to the Django facet setup; otherwise it is set
          // directly on the templates service.
          DjangoProjectGenerator.configureDjangoFacet(module, settings.getTemplatesFolder(), baseDir, settings.getDjangoProjectName());
        }
        else {
          TemplatesService.getInstance(module).setTemplateFolderPaths(settings.getTemplatesFolder());
        }
        // Queued to run after this task; the synchronous refresh makes the generated files visible
        // before app.yaml and main.py are opened.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            baseDir.getFileSystem().refresh(false);
            DjangoProjectGenerator.openFilesInEditor(project, baseDir, "app.yaml", "main.py");
          }
        });
      }
    });
  }

  @Override
  @NotNull
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Accepts any directory path without checks.
    return ValidationResult.OK;
  }

  private static void configureFacetModule(Module module, AppEngineWizardSettingsHolder settings, String projectRoot) {
    // A facet is created only if the module has none, but a run configuration is added in every
    // call.
    if (AppEngineFacet.getInstance(module) == null) {
      final AppEngineFacetConfiguration config = AppEngineFacetType.getDefaultConfiguration(module.getProject());
      config.setSdkFolder(settings.getAppEngineSdkFolder());
      config.setProjectRoot(projectRoot);
      AppEngineFacetType.createAppEngineFacet(module, config);
    }
    PyRunConfigurationFactory.getInstance()
      .createRunConfiguration(module, AppEngineServerRunConfigurationType.getInstance().getConfigurationFactory());
  }

  static class AppEngineGenerationSettingsDialog extends DialogWrapper {
    private JPanel rootPanel;
    private JCheckBox djangoCheckBox;
    private JPanel centerPanel;
    private JPanel djangoPanel;
    private JTextField projectNameField;
    private JTextField appNameField;
    /**
     * Package-visible so showGenerationSettings can set the SDK folder on it directly.
     */
    AppEngineWizardSettingsPanel settingsPanel;

    protected AppEngineGenerationSettingsDialog() {
      super(true);
      // Order matters: init calls createCenterPanel, which needs both centerPanel from this call
      // and the settingsPanel created next.
      $$$setupUI$$$();
      settingsPanel = new AppEngineWizardSettingsPanel();
      init();
      setTitle("App Engine Project Settings");
      djangoCheckBox.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          updateFieldStates();
        }
      });
      // Validation changes inside the App Engine panel call back here to recompute the OK button
      // state.
      settingsPanel.registerValidators(new ValidatorHandler() {
        @Override
        protected void validateListeners() {
          updateOkState();
        }
      });
      // One listener serves both Django name fields, so every edit revalidates the dialog.
      final DocumentListener listener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          updateOkState();
        }

        public void removeUpdate(DocumentEvent e) {
          updateOkState();
        }

        public void changedUpdate(DocumentEvent e) {
          updateOkState();
        }
      };
      projectNameField.getDocument().addDocumentListener(listener);
      appNameField.getDocument().addDocumentListener(listener);

      // Computes the initial OK state, so the dialog opens with OK disabled if the seeded values
      // fail validation.
      updateFieldStates();
    }

    final void updateOkState() {
      // Errors from the App Engine panel take precedence; the Django names are checked only once
      // that panel is valid, so only one message is shown.
      final ValidationResult result = settingsPanel.getValidationResult();
      if (!result.isOk()) {
        setOKActionEnabled(false);
        setErrorText(result.getErrorMessage());
        return;
      }
      if (djangoCheckBox.isSelected()) {
        // Django names are validated only while the box is checked, so invalid names do not block
        // a plain App Engine project.
        ValidationResult djangoNameResult = DjangoProjectCreateWizardPanel.validateDjangoNames(projectNameField.getText(), appNameField.getText());
        if (!djangoNameResult.isOk()) {
          setOKActionEnabled(false);
          setErrorText(djangoNameResult.getErrorMessage());
          return;
        }
      }
      setOKActionEnabled(true);
      setErrorText(null);
    }

    final void updateFieldStates() {
      // Toggles the application name field with the box, then revalidates because the Django name
      // rules depend on the box.
      appNameField.setEnabled(djangoCheckBox.isSelected());
      updateOkState();
    }

    @Override
    protected JComponent createCenterPanel() {
      // Called by init; places the App Engine panel above the Django section.
      centerPanel.add(settingsPanel, BorderLayout.CENTER);
      return rootPanel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      // Initial focus goes to whichever field the App Engine panel names.
      return settingsPanel.getPreferredFocusedComponent();
    }

    private void saveSettings(AppEngineWizardSettingsHolder settings) {
      settingsPanel.saveSettings(settings);
      if (djangoCheckBox.isSelected()) {
        settings.setDjangoProjectName(projectNameField.getText());
        settings.setDjangoAppName(appNameField.getText());
      }
    }

    private void initFromDirectory(VirtualFile baseDir) {
      // The directory name is the default for both the application id and the Django project name;
      // a directory named guestbook gives guestbook for both.
      settingsPanel.setApplicationId(baseDir.getName());
      settingsPanel.setTemplatesRoot(baseDir.getPath());
      projectNameField.setText(baseDir.getName());
    }

    @Override
    protected String getHelpId() {
      return "App_Engine_Project_Settings";
    }

    /**
     * Builds the dialog's form layout.
     */
    private void $$$setupUI$$$() {
      rootPanel = new JPanel();
      rootPanel.setLayout(new BorderLayout(0, 0));
      centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout(0, 0));
      rootPanel.add(centerPanel, BorderLayout.NORTH);
      final JPanel panel1 = new JPanel();
      // Four rows and two columns with a 4 pixel top inset: the check box, two rows for the Django
      // fields, and a vertical spacer that absorbs extra height.
      panel1.setLayout(new GridLayoutManager(4, 2, new Insets(4, 0, 0, 0), -1, -1, false, false));
      rootPanel.add(panel1, BorderLayout.CENTER);
      djangoCheckBox = new JCheckBox();
      djangoCheckBox.setText("Enable Django support");
      panel1.add(djangoCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                                                     GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                     GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
      final Spacer spacer1 = new Spacer();
      panel1.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                              GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
      djangoPanel = new JPanel();
      djangoPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
      // Spans rows 1 and 2 and both columns, so the name fields line up under the check box.
      panel1.add(djangoPanel, new GridConstraints(1, 0, 2, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                  GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
      final JLabel label1 = new JLabel();
      label1.setText("Project name:");
      djangoPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                                                  GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                                  GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
      projectNameField = new JTextField();
      projectNameField.setEnabled(false);
      // Preferred width 150 pixels; -1 leaves the height to the layout.
      djangoPanel.add(projectNameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                                                            GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                            GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
      final JLabel label2 = new JLabel();
      label2.setText("Application name:");
      djangoPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                                                  GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                                  GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1, false));
      appNameField = new JTextField();
      djangoPanel.add(appNameField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                                                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
      // Associates each label with its field, so activating the label focuses the field.
      label1.setLabelFor(projectNameField);
      label2.setLabelFor(appNameField);
    }

    /**
     * Returns the same root panel that createCenterPanel gives the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
      return rootPanel;
    }
  }
}

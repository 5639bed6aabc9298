/*
 * Creates a new Django project from the new-project wizard. showGenerationSettings shows a modal
 * dialog that fills a DjangoWizardSettingsHolder, and generateProject then consumes that holder.
 * generateProject optionally installs Django under a modal progress task, checks that Django can
 * be found in the chosen SDK, and creates the project files inside a write action. After the
 * project finishes initializing, it sets up the Django facet and template folders, adds a server
 * run configuration, and opens settings.py and urls.py. validate checks the project name taken
 * from the chosen location.
 */
package com.jetbrains.django;

import com.intellij.execution.ExecutionException;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.facet.DjangoProjectCreateWizardPanel;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.packaging.PyExternalProcessException;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoProjectGenerator implements PyFrameworkProjectGenerator<DjangoWizardSettingsHolder> {
  @Nls
  @Override
  public String getName() {
    return "Django project";
  }

  @Override
  public String getFrameworkTitle() {
    return "Django";
  }

  @Override
  public boolean isFrameworkInstalled(Project project, Sdk sdk) {
    // A framework counts as installed exactly when DjangoUtil can resolve a Django path for the
    // given SDK.
    return DjangoUtil.getDjangoPath(sdk) != null;
  }

  @Override
  public DjangoWizardSettingsHolder showGenerationSettings(VirtualFile baseDir) throws ProcessCanceledException {
    DjangoWizardSettingsHolder settings = new DjangoWizardSettingsHolder();
    DjangoGenerationSettingsDialog dialog = new DjangoGenerationSettingsDialog();
    // Accessing wizardPanel directly here is possible only because the dialog constructor calls
    // init(), which builds the panel through createCenterPanel before show().
    dialog.wizardPanel.setProjectName(baseDir.getName());
    dialog.wizardPanel.setTemplatesRoot(FileUtil.toSystemDependentName(baseDir.getPath()));
    dialog.show();
    // Cancelling the dialog aborts the wizard with ProcessCanceledException, so the caller never
    // receives a partly filled holder.
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) throw new ProcessCanceledException();
    dialog.wizardPanel.saveSettings(settings);
    return settings;
  }

  @Override
  public void generateProject(final Project project, final VirtualFile baseDir,
                              final DjangoWizardSettingsHolder settings, final Module module) {

    // The flag is a one-element array because the anonymous task class can update an element of a
    // captured final array but cannot assign to a captured local variable. It defaults to true so
    // that projects without an install step go straight on to the path check.
    final boolean[] hasDjango = new boolean[] {true};
    if (settings.installFramework()) {
      // The task is modal and created with canBeCancelled set to false. It completes before the
      // hasDjango check below, so that check sees the install outcome.
      ProgressManager.getInstance().run(
        new Task.Modal(project, "Installing Django", false) {

          public void run(@NotNull final ProgressIndicator indicator) {
            final PyPackageManager packageManager = PyPackageManager.getInstance(settings.getSdk());
            try {
              indicator.setText("Installing Django...");
              packageManager.install("Django");
            }
            catch (final PyExternalProcessException e) {
              hasDjango[0] = false;
              // The error dialog is posted to the Swing event thread instead of being shown from
              // inside the progress task.
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  packageManager.showInstallationError(project, "Install Django failed", e.toString());
                }
              });
            }
          }
        });
    }

    if (!hasDjango[0]) return;
    // Even after a successful install the path is looked up again. A null path means the SDK still
    // has no usable Django, and the method stops before any files are written.
    final String djangoPath = DjangoUtil.getDjangoPath(settings.getSdk());
    if (djangoPath == null) {
      Messages.showErrorDialog(project, "Error creating Django application: could not find Django installation under " +
                                        settings.getSdk().getHomePath(), "Create Django Application");
      return;
    }

    // Project files are created inside a write action. The remaining setup is deferred until the
    // project is initialized, because facets, template folders and run configurations need an
    // initialized project.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {

      public void run() {
        try {
          DjangoAdmin.createProject(project, settings.getSdk(), baseDir, settings.getProjectName(), settings.getApplicationName(),
                                    settings.getTemplatesFolder(), djangoPath, settings.isEnableAdmin(), false);
          StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {

            public void run() {
              DjangoProjectGenerator.configureDjangoFacet(module, settings.getTemplatesFolder(), baseDir, settings.getProjectName());

              PyRunConfigurationFactory.getInstance().createRunConfiguration(
                module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory()
              );

              ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                  // Opening the editors is pushed to a later event-thread turn. The directory is
                  // the subfolder named after the project under baseDir; if that subfolder is
                  // missing, openFilesInEditor does nothing.
                  openFilesInEditor(project, baseDir.findChild(settings.getProjectName()),
                                    DjangoNames.SETTINGS_FILE, DjangoNames.URLS_FILE);
                }
              });
            }
          });
        }
        catch (ExecutionException e) {
          Messages.showErrorDialog(project, "Error creating Django application: " + e.getMessage(), "Create Django Application");
        }
      }
    });
  }

  @Override
  @NotNull
  public ValidationResult validate(@NotNull String path) {
    // Only the part of the path picked out by getLastSuffix with the platform separator is
    // checked, as a Django project name.
    ValidationResult result = DjangoProjectCreateWizardPanel.validateProjectName(
      PythonStringUtil.getLastSuffix(path, String.valueOf(File.separatorChar)));
    return result;
  }


  /**
   * Modal settings dialog that wraps DjangoProjectCreateWizardPanel and enables OK only while the
   * panel's input is valid.
   */
  private static class DjangoGenerationSettingsDialog extends DialogWrapper {
    private JPanel centerPanel;
    private DjangoProjectCreateWizardPanel wizardPanel;

    protected DjangoGenerationSettingsDialog() {

      // The true argument lets this dialog act as a parent for other dialogs.
      super(true);
      init();
      setTitle("Django Project Settings");
    }

    @Override
    protected JComponent createCenterPanel() {
      centerPanel = new JPanel(new BorderLayout());
      wizardPanel = new DjangoProjectCreateWizardPanel();
      // The panel reports input changes through validate(), which re-evaluates the OK button.
      // registering extra validators through this manager is not supported and throws.
      wizardPanel.registerValidators(new FacetValidatorsManager() {

        public void registerValidator(FacetEditorValidator facetEditorValidator, JComponent... jComponents) {
          throw new UnsupportedOperationException();
        }

        public void validate() {
          updateOkButtonState();
        }
      });
      centerPanel.add(wizardPanel, BorderLayout.CENTER);
      return centerPanel;
    }

    /**
     * A failing result disables OK and shows the panel's error message. A passing result
     * re-enables OK and clears the error text.
     */
    private void updateOkButtonState() {
      ValidationResult validationResult = wizardPanel.getValidationResult();
      if (!validationResult.isOk()) {
        setOKActionEnabled(false);
        setErrorText(validationResult.getErrorMessage());
      }
      else {
        setOKActionEnabled(true);
        setErrorText(null);
      }
    }

    public JComponent getPreferredFocusedComponent() {
      return wizardPanel.getPreferredFocusComponent();
    }

    @Override
    protected String getHelpId() {
      return "Django_Project_Settings";
    }
  }

  /**
   * Opens each named file that exists in dir and skips names that are not found. Focus is
   * requested only for the file whose name is the same reference as the last array element. For
   * example, with settings.py and urls.py, both files open and urls.py ends up focused.
   */
  public static void openFilesInEditor(Project project, VirtualFile dir, String... fileNames) {
    if (dir == null) return;
    PsiDirectory psiDir = PsiManager.getInstance(project).findDirectory(dir);
    if (psiDir != null) {
      for (String fileName : fileNames) {
        PsiFile file = psiDir.findFile(fileName);
        if (file != null) {
          file.navigate(fileName == fileNames[fileNames.length - 1]);
        }
      }
    }
  }

  /**
   * Sets up a module for Django. It adds the facet if the module has none, and sets Django as the
   * template language with templatesFolder as the template folder only when no template folders
   * are configured yet, so existing choices are kept.
   */
  public static void configureDjangoFacet(@NotNull final Module module, @NotNull final String templatesFolder,
                                          VirtualFile baseDir, String projectName) {
    if (DjangoFacet.getInstance(module) == null) {
      DjangoFacetType.createDjangoFacet(module, DjangoFacetType.createDefaultConfiguration(module.getProject()));
    }

    final TemplatesService service = TemplatesService.getInstance(module);
    if (service.getTemplateFolders().size() == 0) {
      service.setTemplateLanguage("Django");
      service.setTemplateFolderPaths(templatesFolder);
    }

    // The facet is fetched again because it may have been created just above. Its settings file
    // path is stored relative to baseDir, and it is left unchanged when no settings file is found
    // for projectName.
    DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
    if (djangoFacet != null) {
      VirtualFile settings = DjangoAdmin.findSettings(baseDir, projectName);
      if (settings != null) {
        DjangoFacetConfiguration facetConfiguration = djangoFacet.getConfiguration();
        facetConfiguration.setSettingsFilePath(VirtualFileUtil.getRelativePath(baseDir, settings));
      }
    }
  }

}

/*
 * Creates a new Django project from the IDE's new-project wizard. getSettingsPanel builds the
 * wizard panel; locationChanged, validate, warningValidation and getProjectSettings all read or
 * update that panel afterwards. generateProject then does its work in order: it installs Django if
 * requested, sets up the template engine, and creates the project files inside a write action.
 * Once the project is initialized, it adds a Django server run configuration and opens settings.py
 * and urls.py.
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
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.webcore.packaging.PackagesNotificationPanel;
import com.jetbrains.django.facet.DjangoProjectCreateWizardPanel;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.model.DjangoAdmin;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.ui.PyPackageManagementService;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoProjectGenerator extends PythonProjectGenerator implements PyFrameworkProjectGenerator<DjangoWizardSettingsHolder> {
  /**
   * Assigned only in getSettingsPanel and null until then, so locationChanged, getProjectSettings,
   * validate and warningValidation need that call to have run first.
   */
  private DjangoProjectCreateWizardPanel wizardPanel;

  @Override
  @NotNull
  @Nls
  public String getName() {
    return "Django";
  }

  @Override
  public String getFrameworkTitle() {
    return "Django";
  }

  @Override
  public boolean isFrameworkInstalled(Sdk sdk) {
    // A failure to query the interpreter's packages is treated the same as Django not being
    // installed.
    try {
      return PyPackageManager.getInstance(sdk).findPackage("django", false) != null;
    }
    catch (ExecutionException e) {
      return false;
    }
  }

  @Override
  public void locationChanged(@NotNull String newLocation) {
    super.locationChanged(newLocation);
    // Keeps the panel's project name in step with the location chosen in the wizard.
    wizardPanel.setProjectName(newLocation);
  }

  @Override
  public boolean acceptsRemoteSdk() {
    return false;
  }

  @Override
  public boolean supportsPython3() {
    return true;
  }

  @Override
  @Nullable
  public Icon getLogo() {
    return PythonUltimateIcons.Django.Django_logo;
  }

  @Override
  public DjangoWizardSettingsHolder showGenerationSettings(VirtualFile baseDir) throws ProcessCanceledException {
    // Settings are read from the panel through getProjectSettings instead, so this returns null.
    return null;
  }

  @Nullable
  @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    wizardPanel = new DjangoProjectCreateWizardPanel();
    wizardPanel.setProjectName(baseDir.getName());
    // Connects panel validation to the wizard: validate() fires a state change so the wizard
    // re-checks its input, while registering a separate validator is not supported and throws.
    wizardPanel.registerValidators(new FacetValidatorsManager() {
      @Override
      public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void validate() {
        fireStateChanged();
      }
    });
    return wizardPanel;
  }

  @Override
  public DjangoWizardSettingsHolder getProjectSettings() {
    // Each call builds a fresh holder filled from the panel's current field values.
    DjangoWizardSettingsHolder holder = new DjangoWizardSettingsHolder();
    wizardPanel.saveSettings(holder);
    return holder;
  }

  @Override
  public void generateProject(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                              @NotNull final DjangoWizardSettingsHolder settings, @NotNull final Module module) {
    // A one-element array lets the anonymous task write the flag; it stays true when installation
    // is not requested.
    final boolean[] hasDjango = new boolean[] { true };
    final Sdk sdk = settings.getSdk();
    final PyPackageManager packageManager = PyPackageManager.getInstance(sdk);
    if (settings.installFramework()) {
      // The task is modal, so it has finished, and hasDjango holds its outcome, by the time the
      // flag is checked below.
      ProgressManager.getInstance().run(new Task.Modal(project, "Installing Django", false) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          try {
            indicator.setText("Installing Django...");
            packageManager.install("Django");
          }
          catch (final ExecutionException e) {
            hasDjango[0] = false;
            // The error panel is shown later on the Swing event thread rather than from inside the
            // task body.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                PackagesNotificationPanel.showError("Install Django failed", PyPackageManagementService.toErrorDescription(Collections.singletonList(e), sdk));
              }
            });
          }
        }
      });
    }

    // This runs before the hasDjango check, so the template engine is set up even when the Django
    // install failed.
    TemplatesService.getInstance(module).installTemplateEngine(settings, packageManager, project, "django-");

    if (!hasDjango[0]) {
      return;
    }

    // The path is looked up after any installation, so a package installed just above can be
    // found.
    final String djangoPath = DjangoUtil.getDjangoPath(sdk);
    if (djangoPath == null) {
      Messages.showErrorDialog(project, "Error creating Django application: could not find Django installation under " + sdk.getHomePath(),
                               "Create Django Application");
      return;
    }

    // The project files are created inside a write action because they change the virtual file
    // system.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        try {
          DjangoAdmin.createProject(baseDir, djangoPath, settings, module, false);

          // Creating the run configuration waits until the project is initialized, and opening
          // editors is deferred further with invokeLater.
          StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
            @Override
            public void run() {
              PyRunConfigurationFactory.getInstance()
                .createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
              ApplicationManager.getApplication().invokeLater(new Runnable() {
                @Override
                public void run() {
                  // The created project lives in the child of baseDir named after the project; if
                  // that child is missing, openFilesInEditor returns without doing anything.
                  openFilesInEditor(project, baseDir.findChild(settings.getProjectName()), "settings.py", "urls.py");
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

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Only the last path segment is validated as the project name, so "/work/mysite" is checked as
    // "mysite".
    final String basePath = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));
    // The checks run in order and stop at the first failure: the project name, then the Django
    // names in the panel, then the panel's own result.
    ValidationResult result = DjangoProjectCreateWizardPanel.validateProjectName(basePath);
    if (result.isOk()) {
      result = wizardPanel.validateDjangoNames(basePath);
      if (result.isOk()) {
        result = wizardPanel.getValidationResult();
      }
    }
    return result;
  }

  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    // A null result means the template check found nothing to report, so the parent's warning
    // check decides.
    ValidationResult validationResult = PyTemplatesUtil.checkInstalled(sdk, wizardPanel.getTemplatesPanel(), "django-");
    if (validationResult == null) {
      return super.warningValidation(sdk);
    }
    return validationResult;
  }

  public static void openFilesInEditor(Project project, final VirtualFile root, String... filesToOpen) {
    // A null root means the project directory was not found, so there is nothing to open.
    if (root == null) return;
    PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(root);
    if (psiDirectory != null) {
      for (String pyFile : filesToOpen) {
        // Requested files that don't exist in the directory are skipped without any message.
        final PsiFile file = psiDirectory.findFile(pyFile);
        if (file != null) {
          // only the last file requested takes focus
          file.navigate(pyFile == filesToOpen[filesToOpen.length-1]);
        }
      }
    }
  }
}

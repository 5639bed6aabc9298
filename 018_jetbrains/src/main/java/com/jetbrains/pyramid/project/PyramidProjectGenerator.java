/*
 * Creates a new Pyramid web project in the IDE. getSettingsPanel builds the options panel and
 * stores it in a field that getProjectSettings, warningValidation and locationChanged read later,
 * so it must be called before them. generateProject can install the Pyramid package in a modal
 * task, then installs the chosen template engine and runs the pcreate entry point with the
 * selected scaffold. Once the project is initialized, it generates templates, adds run
 * configurations, adds template-engine includes to __init__.py and the .ini files, and opens
 * views.py. validate accepts only directory names that are Java-style identifiers.
 */
package com.jetbrains.pyramid.project;

import com.google.common.collect.ImmutableMap;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.webcore.packaging.PackagesNotificationPanel;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.ui.PyPackageManagementService;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyramidProjectGenerator extends PythonProjectGenerator implements PyFrameworkProjectGenerator<PyramidNewProjectSettings> {
  /**
   * Set by getSettingsPanel and null until then; the other panel-reading methods depend on that
   * call having happened first.
   */
  private PyramidProjectCreatePanel myCreatePanel;

  @Override
  public String getFrameworkTitle() {
    return "Pyramid";
  }

  @Override
  public boolean isFrameworkInstalled(Sdk sdk) {
    // Treats an ExecutionException from the package manager as "not installed", so a failing
    // interpreter query never reaches the caller.
    try {
      return PyPackageManager.getInstance(sdk).findPackage("pyramid", false) != null;
    }
    catch (ExecutionException e) {
      return false;
    }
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
  public Icon getLogo() {
    return PythonUltimateIcons.Pyramid.Pyramid_logo;
  }

  @Override
  @Nls
  @NotNull
  public String getName() {
    return "Pyramid";
  }

  @Override
  @Nullable
  public PyramidNewProjectSettings showGenerationSettings(VirtualFile baseDir) throws ProcessCanceledException {
    // Returns no settings here; the panel from getSettingsPanel supplies them through
    // getProjectSettings.
    return null;
  }

  @Override
  public JComponent getSettingsPanel(final File baseDir) throws ProcessCanceledException {
    // The panel is seeded with the last path component of the chosen location.
    myCreatePanel = new PyramidProjectCreatePanel(baseDir.getName());
    // This adapter only supports validate, which forwards to fireStateChanged so the surrounding
    // wizard re-checks its state; registering a validator throws.
    myCreatePanel.registerValidators(new FacetValidatorsManager() {
      @Override
      public void registerValidator(FacetEditorValidator validator, JComponent... components) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void validate() {
        fireStateChanged();
      }
    });
    return myCreatePanel.createCenterPanel();
  }


  @Override
  public PyramidNewProjectSettings getProjectSettings() {
    PyramidNewProjectSettings settings = new PyramidNewProjectSettings();
    // Each call builds a fresh settings object from the panel's current values.
    myCreatePanel.saveSettings(settings);
    return settings;
  }

  @Override
  public void generateProject(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                              @Nullable final PyramidNewProjectSettings settings, @NotNull final Module module) {
    // Settings must be present even though the parameter is marked nullable.
    assert settings != null;
    // One-element array so the anonymous task can clear the flag; it stays true when no install is
    // requested.
    final boolean[] hasPyramid = {true};
    final Sdk sdk = settings.getSdk();
    final PyPackageManager packageManager = PyPackageManager.getInstance(sdk);
    if (settings.installFramework()) {
      // The modal task blocks until the install ends, so hasPyramid holds its final value by the
      // check below; the false argument makes it non-cancellable.
      ProgressManager.getInstance().run(new Task.Modal(project, "Installing Pyramid", false) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          try {
            indicator.setText("Installing Pyramid...");
            packageManager.install("Pyramid");
          }
          catch (final ExecutionException e) {
            hasPyramid[0] = false;
            // The error panel is shown later on the event thread, not from inside the progress
            // task.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                PackagesNotificationPanel.showError("Install Pyramid failed",
                                                    PyPackageManagementService.toErrorDescription(Collections.singletonList(e), sdk));
              }
            });
          }
        }
      });
    }

    // The template engine is installed even when the Pyramid install failed, before that failure
    // is checked.
    TemplatesService.getInstance(module).installTemplateEngine(settings, packageManager, project, "pyramid_");

    // After a failed install, pcreate, template generation, run configurations and navigation are
    // all skipped.
    if (!hasPyramid[0]) {
      return;
    }


    final String scaffold = settings.getScaffold();
    // The helper script starts the entry point named by the environment below: distribution
    // pyramid, entry point pcreate.
    final String pcreatePath = PythonHelpersLocator.getHelperPath("pycharm/pycharm_load_entry_point.py");
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        String sdkPath = sdk.getHomePath();
        // Without an SDK home path pcreate is skipped, but the post-initialization steps are still
        // scheduled.
        if (sdkPath != null) {
          final Map<String, String> envs = ImmutableMap.of("PYCHARM_EP_DIST", "pyramid", "PYCHARM_EP_NAME", "pcreate");

          // Runs in the parent directory with the base directory's name as the target, so pcreate
          // fills baseDir itself, e.g. python pycharm_load_entry_point.py -s <scaffold> myapp; the
          // timeout is 5000 ms.
          final ProcessOutput output =
            PySdkUtil.getProcessOutput(baseDir.getParent().getPath(), new String[]{sdkPath, pcreatePath, "-s", scaffold, baseDir.getName()},
                                       envs, 5000);

          // Any stderr output at all counts as failure: an error dialog is shown and none of the
          // follow-up steps are scheduled.
          if (output.getStderr().length() > 0) {
            showCreateError(output.getStderr(), project);
            return;
          }
        }

        // Templates, run configurations and file edits wait until the project is fully
        // initialized.
        StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
          @Override
          public void run() {
            TemplatesService.getInstance(module).generateTemplates(settings, baseDir);
            PyramidUtils.createRunConfigurations(module, baseDir);
            configureTemplateEngine(project, settings, baseDir);

            // Navigation is queued on the event thread after the generation steps above.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                // The package directory is the lowercased project name, e.g. base directory MyApp
                // opens MyApp/myapp/views.py.
                VirtualFile viewsPy = baseDir.findChild(baseDir.getName().toLowerCase());
                if (viewsPy != null) {
                  PsiDirectory dir = PsiManager.getInstance(project).findDirectory(viewsPy);
                  if (dir != null) {
                    PsiFile file = dir.findFile("views.py");
                    if (file != null) {
                      file.navigate(true);
                    }
                  }
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Inserts include lines for the chosen template language into the package __init__.py and both
   * .ini files, all inside one write command.
   */
  private static void configureTemplateEngine(@Nullable final Project project, @NotNull final PyramidNewProjectSettings settings,
                                              @NotNull final VirtualFile projectRoot) {
    new WriteCommandAction(project) {
      @Override
      protected void run(final @NotNull Result result) throws Throwable {
        // A synchronous, recursive refresh makes the files pcreate wrote on disk visible to the
        // virtual file system before they are read.
        projectRoot.refresh(false, true);
        final FileDocumentManager documentManager = FileDocumentManager.getInstance();

        String templateLanguage = settings.getTemplateLanguage();
        // No template language means nothing to include; the refresh has still happened.
        if (templateLanguage == null) return;

        VirtualFile projectContentRoot = projectRoot.findChild(projectRoot.getName().toLowerCase());
        if (projectContentRoot != null) {
          VirtualFile initPy = projectContentRoot.findChild("__init__.py");

          if (initPy != null) {
            initPy.refresh(false, false);
            Document document = documentManager.getDocument(initPy);
            if (document == null) {
              return;
            }

            boolean afterConfigurator = false;

            // Inserts at the start of the line after the first one containing "config =
            // Configurator", indented four spaces, e.g. language Jinja2 gives "
            // config.include('pyramid_jinja2')"; if that line is the last one, nothing is
            // inserted.
            for (int i = 0; i < document.getLineCount(); i++) {
              int lineStartOffset = document.getLineStartOffset(i);
              int lineEndOffset = document.getLineEndOffset(i);
              // Line text without its line separator.
              String line = document.getCharsSequence().subSequence(lineStartOffset, lineEndOffset).toString();
              if (afterConfigurator) {
                document.insertString(lineStartOffset, "    config.include('pyramid_" + templateLanguage.toLowerCase() + "')\n");
                break;
              }
              if (line.contains("config = Configurator")) {
                afterConfigurator = true;
              }
            }
          }
        }

        VirtualFile developmentIni = projectRoot.findChild("development.ini");
        if (developmentIni != null) {
          addIncludeToIniFile(templateLanguage, developmentIni);
        }

        VirtualFile productionIni = projectRoot.findChild("production.ini");
        if (productionIni != null) {
          addIncludeToIniFile(templateLanguage, productionIni);
        }
      }

      // Inserts "pyramid.includes = pyramid_<language>" as the first line after the [app:main]
      // header; it is used for both development.ini and production.ini despite the parameter name.
      private void addIncludeToIniFile(@NonNls @NotNull final String language, @NotNull final VirtualFile developmentIni) {
        final FileDocumentManager documentManager = FileDocumentManager.getInstance();
        developmentIni.refresh(false, false);
        Document document = documentManager.getDocument(developmentIni);
        if (document == null) {
          return;
        }

        boolean afterAppMain = false;

        for (int i = 0; i < document.getLineCount(); i++) {
          int lineStartOffset = document.getLineStartOffset(i);
          int lineEndOffset = document.getLineEndOffset(i);
          String line = document.getCharsSequence().subSequence(lineStartOffset, lineEndOffset).toString();
          if (afterAppMain) {
            document.insertString(lineStartOffset, "pyramid.includes = pyramid_" + language.toLowerCase() + "\n");
            break;
          }
          if (line.startsWith("[app:main]")) {
            afterAppMain = true;
          }
        }
      }
    }.execute();
  }

  private static void showCreateError(final String message, final Project project) {
    // The message carries pcreate's raw stderr text.
    Messages.showErrorDialog(project, "Error creating Pyramid project: " + message, "Create Pyramid Project");
  }

  @Override
  @NotNull
  public ValidationResult validate(@NotNull final String baseDirPath) {
    // Checks only the segment after the last separator, e.g. "/work/my-app" fails because of the
    // hyphen while "/work/my_app" passes.
    if (!StringUtil.isJavaIdentifier(PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar)))) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }
    return ValidationResult.OK;
  }


  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    // A null result from the templates check means nothing to warn about, so the superclass
    // decides.
    ValidationResult result = PyTemplatesUtil.checkInstalled(sdk, myCreatePanel.getTemplatesPanel(), "pyramid_");
    return result == null ? super.warningValidation(sdk) : result;
  }

  @Override
  public void locationChanged(@NonNls @NotNull String projectName) {
    // Lowercased to match the package directory name pcreate produces.
    myCreatePanel.getTemplatesPanel().locationChanged(projectName.toLowerCase());
  }
}

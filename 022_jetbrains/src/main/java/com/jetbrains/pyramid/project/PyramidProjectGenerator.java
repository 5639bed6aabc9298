/*
 * Plugs Pyramid into the Python new-project wizard: it supplies the settings form, validates the
 * location and interpreter, and generates the project. getSettingsPanel creates the
 * PyramidProjectCreatePanel and keeps it in myPyramidPanel, which getProjectSettings,
 * warningValidation and locationChanged then read, so the panel must exist before any of them
 * runs. generateProject optionally installs Pyramid, installs the chosen template engine and runs
 * the scaffold through a helper script. Once the project is initialized it generates templates and
 * run configurations, adds include lines to __init__.py and the ini files, then opens views.py.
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
import com.jetbrains.python.packaging.PyPackage;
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

public class PyramidProjectGenerator extends PythonProjectGenerator implements PyFrameworkProjectGenerator<PyramidNewProjectSettings>
 {
  /**
   * Set only by getSettingsPanel and null until then.
   */
  private PyramidProjectCreatePanel myPyramidPanel;

  @Override
  public String getFrameworkTitle() {
    return "Pyramid";
  }

  @Override
  public boolean isFrameworkInstalled(Sdk sdk) {
    // A lookup that throws ExecutionException is treated like a missing package and yields false.
    try {
      PyPackage pyramid = PyPackageManager.getInstance(sdk).findPackage("pyramid", false);
      if (pyramid != null)
        return true;
    }
    catch (ExecutionException ignored) {
    }
    return false;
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

   @Nullable
  @Override
   public PyramidNewProjectSettings showGenerationSettings(VirtualFile baseDir) throws ProcessCanceledException {
     return null;
   }

   @Nls
   @NotNull
  @Override
  public String getName() {
    return "Pyramid";
  }


   @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    // Only the directory's last name is passed; the panel lowercases it to form the templates
    // folder.
    myPyramidPanel = new PyramidProjectCreatePanel(baseDir.getName());
    // Adapter for the templates panel: validate turns into fireStateChanged, while
    // registerValidator throws UnsupportedOperationException.
    myPyramidPanel.registerValidators(new FacetValidatorsManager() {
      public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
        throw new UnsupportedOperationException();
      }

      public void validate() {
        fireStateChanged();
      }
    });
    return myPyramidPanel.createCenterPanel();
  }

  @Override
  public PyramidNewProjectSettings getProjectSettings() {
    PyramidNewProjectSettings settings = new PyramidNewProjectSettings();
    // Requires getSettingsPanel to have run, since myPyramidPanel is null before that.
    myPyramidPanel.saveSettings(settings);
    return settings;
  }


  public void generateProject(@NotNull final Project project, @NotNull final VirtualFile baseDir, @Nullable final PyramidNewProjectSettings settings, @NotNull final Module module) {
    assert settings != null;
    // One-element array so the anonymous modal task can clear a flag that this method checks after
    // the task.
    final boolean [] hasPyramid = new boolean[] { true };
    final Sdk sdk = settings.getSdk();
    final PyPackageManager packageManager = PyPackageManager.getInstance(sdk);
    if (settings.installFramework()) {
      // Modal and not cancellable (the false argument); on failure the error panel is posted to
      // the event thread with invokeLater, since the task body may run off it.
      ProgressManager.getInstance().run(new Task.Modal(project, "Installing Pyramid", false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            indicator.setText("Installing Pyramid...");
            packageManager.install("Pyramid");
          }
          catch (final ExecutionException e) {
            hasPyramid[0] = false;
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
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    // Runs whether or not the Pyramid install succeeded.
    templatesService.installTemplateEngine(settings, packageManager,  project, "pyramid_");

    // Stops after a failed install: no scaffold is run and nothing else is configured.
    if (!hasPyramid[0])
      return;
    final String scaffold = settings.getScaffold();
    // Path of the bundled helper script that the process below runs with the interpreter; a null
    // result shows an error and ends generation.
    final String pcreatePath = PythonHelpersLocator.getHelperPath("pycharm/pycharm_load_entry_point.py");
    if (pcreatePath == null) {
      showError("could not find Pyramid installation under " + sdk.getHomePath(), project);
      return;
    }
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        // With no interpreter home the process is skipped, but the post-initialization steps are
        // still scheduled.
        final String sdkHome = sdk.getHomePath();
        if (sdkHome != null) {
          // The environment names the pyramid distribution and pcreate for the helper script.
          final Map<String, String> env = ImmutableMap.of("PYCHARM_EP_DIST", "pyramid",
                                                          "PYCHARM_EP_NAME", "pcreate");
          // Runs in the parent of baseDir with the directory name as project name; for /work/Shop
          // and scaffold alchemy that is "<python> <helper> -s alchemy Shop" in /work, with 5000
          // as the timeout argument.
          final ProcessOutput output = PySdkUtil.getProcessOutput(baseDir.getParent().getPath(),
                                                                  new String[]{sdkHome, pcreatePath, "-s", scaffold, baseDir.getName()},
                                                                  env, 5000);
          // Any stderr text counts as failure: it is shown in an error dialog and the remaining
          // steps are not scheduled.
          if (output.getStderr().length() > 0) {
            showError(output.getStderr(), project);
            return;
          }
        }
        // Deferred until the project is initialized; templates, run configurations and include
        // lines then go into the files the scaffold created.
        StartupManager.getInstance(project).runWhenProjectIsInitialized(new Runnable() {
          @Override
          public void run() {
            final TemplatesService service = TemplatesService.getInstance(module);
            service.generateTemplates(settings, baseDir);

            PyramidUtils.createRunConfigurations(module, baseDir);
            configureTemplateEngine(project, settings, baseDir);
            // Opening views.py is posted to the event thread; for base dir Shop it looks for
            // shop/views.py and does nothing if any lookup comes back null.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                VirtualFile applicationBase = baseDir.findChild(baseDir.getName().toLowerCase());
                if (applicationBase != null) {
                  PsiDirectory psiBaseDir = PsiManager.getInstance(project).findDirectory(applicationBase);
                  if (psiBaseDir != null) {
                    PsiFile psiFile = psiBaseDir.findFile("views.py");
                    if (psiFile != null)
                      psiFile.navigate(true);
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
   * Wires the chosen template language into the scaffold. For language Jinja2 it inserts "
   * config.include('pyramid_jinja2')" into the package's __init__.py and "pyramid.includes =
   * pyramid_jinja2" into development.ini and production.ini, all within one write command.
   */
  private static void configureTemplateEngine(@Nullable final Project project, @NotNull final PyramidNewProjectSettings settings,
                                              @NotNull final VirtualFile projectRoot) {
    new WriteCommandAction(project) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        // Synchronous recursive refresh so files written by the external pcreate process are
        // visible to the findChild calls below.
        projectRoot.refresh(false, true);
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        final String language = settings.getTemplateLanguage();
        // With no template language nothing is edited, including the ini files.
        if (language == null)
          return;
        VirtualFile projectPackage = projectRoot.findChild(projectRoot.getName().toLowerCase());
        if (projectPackage != null) {
          VirtualFile init = projectPackage.findChild("__init__.py");
          if (init != null) {
            init.refresh(false, false);
            Document document = fileDocumentManager.getDocument(init);
            if (document == null)
              return;

            //add include in main method
            boolean inMain = false;
            // Inserts before the line that follows the first one containing "config =
            // Configurator", then stops; if that marker is absent or on the last line, nothing is
            // inserted.
            for (int line = 0; line < document.getLineCount(); line++) {
              int lineStart = document.getLineStartOffset(line);
              int lineEnd = document.getLineEndOffset(line);
              String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
              if (inMain) {
                document.insertString(lineStart, "    config.include('pyramid_" + language.toLowerCase() + "')\n");
                break;
              }
              if (lineText.contains("config = Configurator"))
                inMain = true;
            }
          }
        }

        //add include in ini files
        VirtualFile developmentIni = projectRoot.findChild("development.ini");
        if (developmentIni != null) 
          addIncludeToIniFile(language, developmentIni);
        VirtualFile productionIni = projectRoot.findChild("production.ini");
        if (productionIni != null) 
          addIncludeToIniFile(language, productionIni);
      }

      // Same scan as for __init__.py, keyed on a line starting with "[app:main]": the include line
      // goes directly under that section header, once. Used for both ini files despite the
      // parameter name.
      private void addIncludeToIniFile(@NonNls @NotNull String language, @NotNull VirtualFile developmentIni) {
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        developmentIni.refresh(false, false);
        Document document = fileDocumentManager.getDocument(developmentIni);
        if (document == null)
          return;
        boolean inMain = false;
        for (int line = 0; line < document.getLineCount(); line++) {
          int lineStart = document.getLineStartOffset(line);
          int lineEnd = document.getLineEndOffset(line);
          String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
          if (inMain) {
            document.insertString(lineStart, "pyramid.includes = pyramid_" + language.toLowerCase() + "\n");
            break;
          }
          if (lineText.startsWith("[app:main]"))
            inMain = true;
        }
      }
    }.execute();
  }

  private static void showError(String errorMessage, Project project) {
    Messages.showErrorDialog(project, "Error creating Pyramid project: " + errorMessage, "Create Pyramid Project");
  }

  @NotNull
  @Override
  public ValidationResult validate(@NotNull String baseDirPath) {
    // The last path segment must be a Java identifier, so "my-app" fails on its hyphen while
    // "my_app" passes.
    String projectName = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));
    if (!StringUtil.isJavaIdentifier(projectName)) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }
    return ValidationResult.OK;
  }

  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    ValidationResult validationResult = PyTemplatesUtil.checkInstalled(sdk, myPyramidPanel.getTemplatesPanel(), "pyramid_");
    // A null result from checkInstalled means no template-engine warning, so the superclass check
    // decides instead.
    return validationResult == null ? super.warningValidation(sdk) : validationResult;
  }

  @Override
  public void locationChanged(@NonNls @NotNull final String projectName) {
    // Lowercased, as the panel constructor also does with the directory name it receives.
    myPyramidPanel.getTemplatesPanel().locationChanged(projectName.toLowerCase());
  }
}

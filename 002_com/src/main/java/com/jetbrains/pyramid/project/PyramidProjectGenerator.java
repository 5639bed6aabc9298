/*
 * Creates a new Pyramid project and then adapts the scaffold output to the template language the
 * user picked. getSettingsPanel builds the panel that later supplies settings, warnings and
 * location updates. configureProject can install Pyramid in a modal task, then runs the pcreate
 * scaffold through a Python helper entry point inside a write action. Once the project is
 * initialized, it generates templates and run configurations. configureTemplateEngine then
 * rewrites __init__.py, the ini files, setup.py, the template files and the view renderers, and
 * finally views.py is opened in the editor.
 */
package com.jetbrains.pyramid.project;

import com.google.common.collect.ImmutableMap;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.facet.ui.FacetEditorValidator;
import com.intellij.facet.ui.FacetValidatorsManager;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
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
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.newProject.PyFrameworkProjectGenerator;
import com.jetbrains.python.newProject.PythonProjectGenerator;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.remote.PyProjectSynchronizer;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;
import com.jetbrains.python.templateLanguages.TemplatesService;

import icons.PythonUltimateIcons;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "UnusedParameters"})
public class PyramidProjectGenerator extends PythonProjectGenerator<PyramidNewProjectSettings> implements PyFrameworkProjectGenerator {
  private static final Logger LOG = Logger.getInstance(PyramidProjectGenerator.class);
  // Set only by getSettingsPanel; getProjectSettings and locationChanged use it without a null
  // check, so getSettingsPanel must run before them, while warningValidation treats null as
  // nothing to check.
  private PyramidProjectCreatePanel myPyramidPanel;
  // Maps a template language name to the file extension used for generated template files and for
  // the names of internal file templates, for example Mako to "mako", so "mytemplate.mako".
  private static final Map<String, String> ourExtensions = new ContainerUtil.ImmutableMapBuilder<String, String>()
    .put(ChameleonLanguage.INSTANCE.getTemplateLanguageName(), "pt")
    .put(MakoLanguage.INSTANCE.getTemplateLanguageName(), "mako")
    .build();

  @NotNull
  @Override
  public String getFrameworkTitle() {
    return "Pyramid";
  }

  @Override
  public boolean isFrameworkInstalled(@NotNull Sdk sdk) {
    // Refreshes the interpreter's package list modally, so the caller blocks until the listing
    // finishes, then checks it for a package named "pyramid".
    List<PyPackage> packages = PyPackageUtil.refreshAndGetPackagesModally(sdk);
    return PyPackageUtil.findPackage(packages, "pyramid") != null;
  }

  @Override
  public boolean supportsPython3() {
    return true;
  }

  public Icon getLogo() {
    return PythonUltimateIcons.Pyramid.Pyramid_logo;
  }

  @Override
  @NotNull
  @Nls
  public String getName() {
    return "Pyramid";
  }

  @Override
  public JComponent getSettingsPanel(File baseDir) throws ProcessCanceledException {
    myPyramidPanel = new PyramidProjectCreatePanel(baseDir.getName());
    // The panel only calls validate, which is forwarded as a state change so the wizard re-runs
    // its checks; registering extra validators is not supported.
    myPyramidPanel.registerValidators(new FacetValidatorsManager() {
      @Override
      public void registerValidator(FacetEditorValidator validator, JComponent... componentsToWatch) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void validate() {
        fireStateChanged();
      }
    });
    return myPyramidPanel.createCenterPanel();
  }

  @Override
  public PyramidNewProjectSettings getProjectSettings() {
    PyramidNewProjectSettings settings = new PyramidNewProjectSettings();
    // Each call builds a fresh settings object from the panel's current field values.
    myPyramidPanel.saveSettings(settings);
    return settings;
  }

  @Override
  public void configureProject(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                               @NotNull final PyramidNewProjectSettings settings, @NotNull final Module module,
                               @Nullable PyProjectSynchronizer synchronizer) {
    // A one-element array lets the anonymous task record failure; it starts true so that the flow
    // continues when no installation is requested.
    final boolean[] hasPyramid = new boolean[]{true};
    final Sdk sdk = settings.getSdk();
    // Without an interpreter nothing can be installed or scaffolded, so the failure is reported
    // and no files are generated.
    if (sdk == null) {
      reportPackageInstallationFailure("Pyramid", null);
      return;
    }
    final PyPackageManager packageManager = PyPackageManager.getInstance(sdk);
    if (settings.installFramework()) {
      // The modal task blocks until the install finishes, so hasPyramid is already final when it
      // is read below; the false argument makes the task non-cancellable.
      ProgressManager.getInstance().run(new Task.Modal(project, "Installing Pyramid", false) {
        @Override
        public void run(@NotNull final ProgressIndicator indicator) {
          try {
            indicator.setText("Installing Pyramid...");
            packageManager.install("Pyramid");
          }
          catch (ExecutionException e) {
            hasPyramid[0] = false;
            reportPackageInstallationFailure("Pyramid", Pair.create(sdk, e));
          }
        }
      });
    }
    // The template engine is installed even when the Pyramid install failed; the failure check
    // only comes afterwards.
    TemplatesService.getInstance(module).installTemplateEngine(settings, sdk, project, "pyramid_");
    if (!hasPyramid[0]) return;
    final String scaffold = settings.getScaffold();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final String sdkHome = sdk.getHomePath();

        if (sdkHome != null) {
          // These variables tell the helper script which distribution and entry point to load,
          // here the pcreate script of the pyramid distribution.
          final Map<String, String> env = ImmutableMap.of("PYCHARM_EP_DIST", "pyramid", "PYCHARM_EP_NAME", "pcreate");
          // For scaffold "alchemy" and base directory "MyApp" this builds "-s alchemy
          // --ignore-conflicting-name MyApp"; running it in the parent directory makes pcreate
          // write into the base directory itself.
          List<String> params = Arrays.asList("-s", scaffold, "--ignore-conflicting-name", baseDir.getName());
          GeneralCommandLine cmd = PythonHelper.LOAD_ENTRY_POINT.newCommandLine(sdkHome, params);
          // The process gets at most 5000 ms.
          final ProcessOutput output = PySdkUtil.getProcessOutput(cmd, baseDir.getParent().getPath(), env, 5000);
          // Any text on stderr is treated as failure: an error dialog is shown and all
          // post-processing is skipped, while stdout is only logged.
          if (output.getStderr().length() > 0) {
            showError(output.getStderr(), project);
            return;
          }
          if (output.getStdout().length() > 0) {
            LOG.info("New pyramid project");
            LOG.info(output.getStdout());
          }
        }

        // Deferred until the project is initialized so that templates, run configurations and file
        // rewrites work on a ready project; opening views.py is queued after that on the UI
        // thread.
        StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
          final TemplatesService service = TemplatesService.getInstance(module);
          service.generateTemplates(settings, baseDir);
          PyramidUtils.createRunConfigurations(module, baseDir);
          configureTemplateEngine(project, settings, baseDir);
          ApplicationManager.getApplication().invokeLater(() -> {
            // pcreate names the package directory after the lowercased project name, so "MyApp"
            // gives "myapp/views.py".
            final VirtualFile applicationBase = baseDir.findChild(baseDir.getName().toLowerCase());
            if (applicationBase != null) {
              final PsiDirectory psiBaseDir = PsiManager.getInstance(project).findDirectory(applicationBase);
              if (psiBaseDir != null) {
                final PsiFile psiFile = psiBaseDir.findFile("views.py");
                if (psiFile != null) {
                  psiFile.navigate(true);
                }
              }
            }
          });
        });
      }
    });
  }

  // Runs inside a write command action. Jinja2 or an unset language leaves the scaffold as
  // generated; any other language swaps the include, requirement, templates and renderers.
  private static void configureTemplateEngine(@NotNull final Project project, @NotNull final PyramidNewProjectSettings settings,
                                              @NotNull final VirtualFile projectRoot) {
    try {
      WriteCommandAction.writeCommandAction(project).run(() -> {
        // A synchronous recursive refresh makes the files written by the external pcreate process
        // visible to the VFS before they are searched.
        projectRoot.refresh(false, true);
        final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();

        String language = settings.getTemplateLanguage();
        if (language == null || language.equals(Jinja2Language.INSTANCE.getTemplateLanguageName())) return;

        VirtualFile projectPackage = projectRoot.findChild(projectRoot.getName().toLowerCase());
        if (projectPackage != null) {
          final VirtualFile init = projectPackage.findChild("__init__.py");
          if (init != null) {
            init.refresh(false, false);
            final Document document = fileDocumentManager.getDocument(init);
            if (document == null) return;

            // Only the first line containing the Jinja2 include is replaced, with a
            // four-space-indented include; for Mako it becomes "config.include('pyramid_mako')".
            for (int line = 0; line < document.getLineCount(); ++line) {
              int lineStart = document.getLineStartOffset(line);
              int lineEnd = document.getLineEndOffset(line);

              String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
              if (lineText.contains("config.include('pyramid_jinja2')")) {
                document.replaceString(lineStart, lineEnd, "    config.include('pyramid_" + language.toLowerCase() + "')\n");
                break;
              }
            }
          }
        }
        // Both ini files are optional; each one that exists gets the same include entry.
        final VirtualFile developmentIni = projectRoot.findChild("development.ini");
        if (developmentIni != null) {
          addIncludeToIniFile(language, developmentIni);
        }
        final VirtualFile productionIni = projectRoot.findChild("production.ini");
        if (productionIni != null) {
          addIncludeToIniFile(language, productionIni);
        }
        updateSetupPy(language, projectRoot);

        // generateTemplates returns null when the scaffold has no package or templates directory,
        // and updateViews then leaves the views untouched.
        final String templatesFolder = generateTemplates(settings.getScaffold(), projectRoot, settings, project);
        updateViews(templatesFolder, projectRoot, project, settings);
      });
    }
    catch (IOException e) {
      LOG.error(e);
    }
  }

  // Replaces the first line of setup.py that mentions pyramid_jinja2 with a tab-indented
  // requirement, for example "'pyramid_chameleon',". A missing file, no document or no match
  // leaves setup.py unchanged.
  private static void updateSetupPy(String language, VirtualFile projectRoot) {
    final VirtualFile setupPy = projectRoot.findChild("setup.py");
    if (setupPy != null) {
      final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
      setupPy.refresh(false, false);
      final Document document = fileDocumentManager.getDocument(setupPy);
      if (document == null) return;
      for (int line = 0; line < document.getLineCount(); ++line) {
        int lineStart = document.getLineStartOffset(line);
        int lineEnd = document.getLineEndOffset(line);
        String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
        if (lineText.contains("pyramid_jinja2")) {
          document.replaceString(lineStart, lineEnd, "\t'pyramid_" + language.toLowerCase() + "',");
          break;
        }
      }
    }
  }

  // When the package has no views.py, the views/default.py and views/notfound.py layout is handled
  // instead; those modules sit one level deeper, hence the "../" prefix. With Chameleon and the
  // folder "myapp/templates", the default view's renderer becomes "../templates/mytemplate.pt".
  private static void updateViews(@Nullable String templatesFolder, VirtualFile projectRoot,
                                 Project project, PyramidNewProjectSettings settings) throws IOException {
    if (templatesFolder == null) return;
    final VirtualFile applicationBase = projectRoot.findChild(projectRoot.getName().toLowerCase());
    if (applicationBase == null) return;
    final PsiDirectory psiBaseDir = PsiManager.getInstance(project).findDirectory(applicationBase);
    if (psiBaseDir == null) return;
    PyFile viewsFile = (PyFile)psiBaseDir.findFile("views.py");
    // The extension is looked up once and shared by every renderer name built below.
    String ext = ourExtensions.get(settings.getTemplateLanguage());
    if (viewsFile == null) {
      PsiDirectory subdirectory = psiBaseDir.findSubdirectory("views");
      if (subdirectory != null) {
        viewsFile = (PyFile)subdirectory.findFile("default.py");
        if (viewsFile != null) {
          changeTemplateReferenceInView(templatesFolder, viewsFile, "../", project, "my_view", "mytemplate." + ext, "view_config");
        }
        viewsFile = (PyFile)subdirectory.findFile("notfound.py");
        if (viewsFile != null) {
          changeTemplateReferenceInView(templatesFolder, viewsFile, "../", project, "notfound_view", "404" + "." + ext,
                                        "notfound_view_config");
        }
      }
    }
    else {
      changeTemplateReferenceInView(templatesFolder, viewsFile, "", project, "my_view", "mytemplate." + ext, "view_config");
    }
  }

  @Nullable
  private static String generateTemplates(String scaffold, VirtualFile projectRoot,
                                          PyramidNewProjectSettings settings, Project project) throws IOException {
    // Lowercasing with the default locale gives the same package name that the other lookups
    // derive.
    final VirtualFile app = projectRoot.findChild(projectRoot.getName().toLowerCase(Locale.getDefault()));
    if (app == null) return null;
    final VirtualFile templates = app.findChild("templates");
    if (templates == null) return null;
    // The scaffold's own templates directory is deleted first; new files are then created in the
    // configured folder, which is resolved relative to the project root and created if missing.
    templates.delete(projectRoot);

    final String templatesFolder = settings.getTemplatesFolder();
    final VirtualFile templatesDir = VfsUtil.createDirectoryIfMissing(projectRoot, FileUtil.toSystemIndependentName(templatesFolder));
    final String extension = ourExtensions.get(settings.getTemplateLanguage());

    // Internal template names combine the extension twice, for example "Pyramid layout pt.pt" for
    // Chameleon.
    final FileTemplate layout = FileTemplateManager.getInstance(project).getInternalTemplate("Pyramid layout " + extension +
                                                                                            "." + extension);
    final FileTemplate mytemplate = FileTemplateManager.getInstance(project).getInternalTemplate("Pyramid mytemplate " + extension +
                                                                                                 "." + extension);
    try {
      final PsiDirectory baseDir = PsiManager.getInstance(project).findDirectory(templatesDir);
      final Properties properties = new Properties();
      properties.setProperty("project_name", projectRoot.getName());
      properties.setProperty("repo_name", projectRoot.getName());
      // Exposes a literal dollar sign to the template text as the variable D.
      properties.setProperty("D", "$");
      FileTemplateUtil.createFromTemplate(mytemplate, "mytemplate." + extension, properties, baseDir);
      FileTemplateUtil.createFromTemplate(layout, "layout." + extension, properties, baseDir);
    }
    catch (Exception e) {
      LOG.error("Can't create template files in " + templatesDir.getCanonicalPath(), e);
    }
    // Only the alchemy scaffold gets an empty 404 template, which matches the not-found view whose
    // renderer updateViews points at "404" plus the extension.
    if ("alchemy".equals(scaffold)) templatesDir.createChildData(projectRoot, "404" + "." + extension);
    return templatesFolder;
  }

  // Inserts a tab-indented "pyramid_" plus the lowercased language as a new line after the first
  // line containing "pyramid.includes", for example "pyramid_mako". If that line is the last one,
  // nothing is inserted.
  private static void addIncludeToIniFile(@NonNls @NotNull String language, @NotNull VirtualFile developmentIni) {
    final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
    developmentIni.refresh(false, false);
    boolean checkForIncludes = false;
    final Document document = fileDocumentManager.getDocument(developmentIni);
    if (document == null) return;
    // insert the include on the line right after "pyramid.includes"
    for (int line = 0; line < document.getLineCount(); ++line) {
      int lineStart = document.getLineStartOffset(line);
      int lineEnd = document.getLineEndOffset(line);
      String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
      if (checkForIncludes) {
        document.insertString(lineStart, '\t' + "pyramid_" + language.toLowerCase() + "\n");
        break;
      }
      if (lineText.contains("pyramid.includes")) {
        checkForIncludes = true;
      }
    }
  }

  // Changes nothing unless the top-level function, its decorator list, the named decorator and a
  // string-literal renderer (third positional argument or the "renderer" keyword) all exist. The
  // new value is the prefix, the last segment of templatesFolder, "/" and the template name;
  // "myapp/templates", "../" and "404.mako" give "../templates/404.mako". Callers pass a non-null
  // folder.
  private static void changeTemplateReferenceInView(@Nullable String templatesFolder,
                                                    PyFile viewsFile,
                                                    @NotNull String prefix,
                                                    @NotNull Project project,
                                                    @NotNull String viewName,
                                                    @NotNull String templateName,
                                                    @NotNull String decoractor) {
    PyFunction view = viewsFile.findTopLevelFunction(viewName);
    if (view == null) return;
    PyDecoratorList list = view.getDecoratorList();
    if (list == null) return;
    PyDecorator viewConfig = list.findDecorator(decoractor);
    if (viewConfig == null) return;
    StringLiteralExpression renderer = viewConfig.getArgument(2, "renderer", StringLiteralExpression.class);
    if (renderer == null) return;
    List<String> path = FileUtil.splitPath(templatesFolder);
    renderer.replace(PyElementGenerator.getInstance(project).
      createStringLiteralFromString(prefix + path.get(path.size() - 1) + "/" + templateName));
  }


  // Called from inside a write action, so the dialog is queued on the UI thread instead of being
  // shown at once.
  private static void showError(final String errorMessage, final Project project) {
    ApplicationManager.getApplication().invokeLater(() ->
      Messages.showErrorDialog(project, "Error creating Pyramid project: " + errorMessage, "Create Pyramid Project"));
  }

  @NotNull
  public ValidationResult validate(@NotNull String baseDirPath) {
    // Only the last path segment is checked, and it must be a Java identifier: "/work/my_app"
    // passes, "/work/my-app" or "/work/1app" is rejected.
    String projectName = PythonStringUtil.getLastSuffix(baseDirPath, String.valueOf(File.separatorChar));
    if (!StringUtil.isJavaIdentifier(projectName)) {
      return new ValidationResult("Project name should only contain letters, numbers and underscores");
    }
    return ValidationResult.OK;
  }

  @Override
  public ValidationResult warningValidation(@Nullable Sdk sdk) {
    // Before the panel exists there is nothing to check. After that, a missing "pyramid-" template
    // package yields a warning, and a null result falls back to the inherited check.
    if (myPyramidPanel == null) return ValidationResult.OK;
    final ValidationResult result = PyTemplatesUtil.checkInstalled(sdk, myPyramidPanel.getTemplatesPanel(), "pyramid-");
    return result == null ? super.warningValidation(sdk) : result;
  }

  @Override
  public void locationChanged(@NonNls @NotNull String projectName) {
    // Lowercased to match the package directory name that pcreate creates from the project name.
    myPyramidPanel.getTemplatesPanel().locationChanged(projectName.toLowerCase());
  }
}

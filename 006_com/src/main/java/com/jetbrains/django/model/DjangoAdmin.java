/*
 * Scaffolds a new Django project on disk and then edits the generated files to match the wizard
 * settings. createProject runs the project generator and, optionally, manage.py startapp as Python
 * tasks, then hands off to configureSettingsAndFacet, either at once or after a caller-supplied
 * remote sync reports success. That step edits settings.py and urls.py in write commands, attaches
 * and fills the Django facet, and ends with configureTemplates, which creates the templates folder
 * and points the settings at it. Every editing step locates settings.py through findSettings, so
 * they all agree on which file they change.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.webcore.packaging.PackageVersionComparator;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.templateFSLoader.PyDjangoTemplateFSLoader;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.PythonFunctionParameters;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoAdmin {

  /**
   * Maps each template language to a marker substring; chooseTemplateLanguage picks the first
   * language whose marker occurs anywhere in the settings text. HashMap order is unspecified, so
   * if several markers match, which language wins is not fixed.
   */
  private static final Map<PythonTemplateLanguage, String> LANGUAGE_TRACKS = new HashMap<>();

  static {
    LANGUAGE_TRACKS.put(MakoLanguage.INSTANCE, "MakoMiddleware");
    LANGUAGE_TRACKS.put(ChameleonLanguage.INSTANCE, "chameleon.context_processors.theme");
    LANGUAGE_TRACKS.put(Jinja2Language.INSTANCE, "django_jinja");
  }

  private DjangoAdmin() {
  }

  public static void createProject(@NotNull final VirtualFile contentRoot,
                                   @Nullable Sdk sdk,
                                   @NotNull final DjangoWizardSettingsHolder settings,
                                   @NotNull final Module module,
                                   boolean createSubFolder,
                                   @Nullable final Consumer<Consumer<Boolean>> syncCallBack)
    throws ExecutionException {


    // The helper script receives the project name and the content root's canonical path, in that
    // order.
    final PythonTask generateProjectTask = new PythonTask(module, "Generate", sdk);
    final String runnerScript = PythonHelpersLocator.getHelperPath("pycharm/_jb_django_project_creator.py");
    generateProjectTask.setRunnerScript(runnerScript);
    final String projectDir = contentRoot.getCanonicalPath();
    generateProjectTask.setParameters(Arrays.asList(settings.getProjectName(), projectDir));

    generateProjectTask.runNoConsole();

    // Synchronous recursive refresh, so the virtual file system sees the generated files before
    // manage.py is looked up in them.
    contentRoot.refresh(false, true);


    final String applicationName = settings.getApplicationName();
    if (!StringUtil.isEmpty(applicationName)) {
      final PythonTask createApplicationTask = new PythonTask(module, "Creating application", sdk);
      // manage.py is resolved against the working directory, which is the same directory the
      // generator was just told to fill.
      createApplicationTask.setRunnerScript("manage.py");
      createApplicationTask.setWorkingDirectory(projectDir);
      createApplicationTask.setParameters(Arrays.asList("startapp", applicationName));
      createApplicationTask.runNoConsole();
      contentRoot.refresh(false, true);
    }

    // Without a callback the files are local and are patched right away. With one, the caller
    // receives a consumer and must call it with true once the remote copy is synchronized; false
    // only shows a warning and leaves the files unpatched.
    if (syncCallBack == null) {
      configureSettingsAndFacet(module, contentRoot, settings, applicationName);
      return;
    }
    syncCallBack.accept(success -> {
      if (success) {
        configureSettingsAndFacet(module, contentRoot, settings, applicationName);
      }
      else {
        Messages.showWarningDialog(module.getProject(), "Remote project has not been synchronized with local version." +
                                                        " PyCharm can't patch it according to your settings." +
                                                        "Project may still be available on remote site." +
                                                        " In this case you need to download it manually",
                                   "Can't Patch Created Project");
      }
    });
  }

  /**
   * Generates template files, creates the configured templates folder and records it in the
   * settings, then in a write command sets the loader's language and adds the Mako middleware
   * entry when Mako is chosen.
   */
  private static void configureTemplates(@NotNull Module module,
                                         @NotNull VirtualFile contentRoot,
                                         @NotNull final DjangoWizardSettingsHolder settings,
                                         @NotNull final VirtualFile settingsFile) {
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final Sdk sdk = settings.getSdk();


    templatesService.generateTemplates(settings, contentRoot);


    // create templates folder
    String templatesFolderPath = settings.getTemplatesFolder();

    try {
      // A blank folder setting skips folder creation entirely but still lets the language and
      // middleware steps below run.
      if (!StringUtil.isEmptyOrSpaces(templatesFolderPath)) {
        File templatesFolderPathFile = new File(templatesFolderPath);
        if (!templatesFolderPathFile.isAbsolute()) { // it's local folder
          // Relative paths are taken from the content root, e.g. "templates" with root /p becomes
          // /p/templates.
          templatesFolderPathFile = new File(contentRoot.getPath(), templatesFolderPath);
        }
        templatesFolderPath = templatesFolderPathFile.getAbsolutePath();

        // A null result and an IOException lead to the same error dialog; only the null case
        // returns early and skips the write command below.
        VirtualFile templatesFolder = VfsUtil.createDirectoryIfMissing(templatesFolderPath);
        if (templatesFolder == null) {
          createTemplatesFolderError(templatesFolderPath);
          return;
        }


        setTemplatesFolderInSettings(sdk, contentRoot.getPath(), module.getProject(), templatesFolder);
      }
    }
    catch (IOException e) {
      createTemplatesFolderError(templatesFolderPath);
    }

    contentRoot.refresh(false, true);

    new WriteCommandAction(module.getProject()) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        // The loader language is only set when both a settings PyFile for the module and a chosen
        // language exist.
        String templateLanguage = settings.getTemplateLanguage();
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        final PyFile settingsPy = DjangoSettingsPy.getSettingsFile(module);

        if (settingsPy != null && templateLanguage != null) {
          final PyDjangoTemplateFSLoader loader = PyDjangoTemplateFSLoader.getForSettings(settingsPy);
          if (loader != null) {
            loader.setLanguage(templateLanguage);
          }
        }

        String middleware = null;
        // Only Mako needs a middleware entry; for any other language middleware stays null and the
        // isEmptyOrSpaces check below skips insertion.
        if ("Mako".equals(templateLanguage)) {
          middleware = "djangomako.middleware.MakoMiddleware";
        }

        settingsFile.refresh(false, false);
        final Document document = fileDocumentManager.getDocument(settingsFile);
        if (document == null) {
          return;
        }

        boolean doneMiddleware = false;
        boolean inMiddleware = false;
        // Scans for the "MIDDLEWARE_CLASSES =" line, then inserts the entry before the first line
        // starting with "]" after it; doneMiddleware limits this to one insertion.
        for (int line = 0; line < document.getLineCount(); line++) {
          int lineStart = document.getLineStartOffset(line);
          int lineEnd = document.getLineEndOffset(line);
          final String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();
          if (lineText.startsWith("MIDDLEWARE_CLASSES =")) {
            inMiddleware = true;
          }
          if (inMiddleware && !doneMiddleware && lineText.startsWith("]") && !StringUtil.isEmptyOrSpaces(middleware)) {
            document.insertString(lineStart, "    '" + middleware + "',\n");
            doneMiddleware = true;
          }
        }
      }
    }.execute();
  }

  /**
   * Runs as one write command: patch INSTALLED_APPS, comment out admin URLs when the admin is
   * disabled, attach the facet if missing, then configure templates with the same settings file.
   */
  private static void configureSettingsAndFacet(@NotNull final Module module,
                                                @NotNull final VirtualFile projectRoot,
                                                @NotNull final DjangoWizardSettingsHolder settingsHolder,
                                                @Nullable final String appName) {

    final boolean enableAdmin = settingsHolder.isEnableAdmin();
    final Project project = module.getProject();

    new WriteCommandAction(project) {
      @Override
      protected void run(@NotNull final Result result) throws Throwable {
        final FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();

        final VirtualFile settingsFile = findSettings(projectRoot, project);
        if (settingsFile != null) {
          settingsFile.refresh(false, true);
          final Document document = fileDocumentManager.getDocument(settingsFile);

          if (document != null) {
            // appName may be null, giving a set that holds null; modifyInstalledApps skips null
            // and empty names, so nothing is added in that case.
            final Set<String> appsToAdd = new HashSet<>(Collections.singletonList(appName));
            if ("Jinja2".equals(settingsHolder.getTemplateLanguage())) {
              appsToAdd.add("django_jinja");
            }

            // When the admin is enabled the removal set holds only null, which modifyInstalledApps
            // ignores, so no line is deleted.
            modifyInstalledApps(document, appsToAdd, Sets.newHashSet(new String[]{(!enableAdmin ? "django.contrib.admin" : null)}));

            fileDocumentManager.saveDocument(document);
          }
        }

        if (!enableAdmin) {
          // urls.py is looked up beside settings.py when settings were found, otherwise directly
          // in the project root.
          final VirtualFile root = settingsFile != null ? settingsFile.getParent() : projectRoot;
          final VirtualFile urlsFile = root.findChild("urls.py");
          if (urlsFile != null) {
            urlsFile.refresh(false, false);
            final Document document = fileDocumentManager.getDocument(urlsFile);
            if (document != null) {
              commentAdminUrls(document);
              fileDocumentManager.saveDocument(document);
            }
          }
        }

        if (!DjangoFacet.isPresent(module)) {
          configureDjangoFacet(module, projectRoot);
        }

        if (settingsFile != null) {
          // Runs only once a settings file is known, because the middleware insertion edits that
          // file's document.
          DjangoAdmin.configureTemplates(module, projectRoot, settingsHolder, settingsFile);
        }
      }
    }.execute();
  }


  /**
   * Queries the SDK's installed packages and compares the Django version found there with the
   * expected one.
   */
  public static boolean isDjangoVersionAtLeast(@NotNull final Sdk sdk, @NotNull final String expectedVersion)
    throws ExecutionException {
    String version = getDjangoVersion(sdk);
    return isDjangoVersionAtLeast(expectedVersion, version);
  }

  /**
   * Returns "" when the package list is unavailable or contains no django package, rather than
   * null.
   */
  private static String getDjangoVersion(@NotNull Sdk sdk) throws ExecutionException {
    final List<PyPackage> packages = PyPackageUtil.refreshAndGetPackagesModally(sdk);
    if (packages == null) return "";
    PyPackage django = PyPackageUtil.findPackage(packages, "django");
    return django != null ? django.getVersion() : "";
  }

  /**
   * True when version sorts at or above expectedVersion under the packaging comparator, e.g.
   * "1.8.2" against "1.8".
   */
  public static boolean isDjangoVersionAtLeast(@NotNull final String expectedVersion, String version) {
    return PackageVersionComparator.VERSION_COMPARATOR.compare(version, expectedVersion) >= 0;
  }

  @Nullable
  private static VirtualFile findSettings(@NotNull final VirtualFile projectRoot, @NotNull final Project project) {
    // Lookup order: the module named by DJANGO_SETTINGS_MODULE in manage.py, then settings.py in
    // the root, then settings.py in a child folder named like the root, e.g.
    // mysite/mysite/settings.py.
    VirtualFile settingsFile = fetchSettingsFromManagePy(project, projectRoot);
    if (settingsFile != null) {
      return settingsFile;
    }
    settingsFile = projectRoot.findChild("settings.py");
    if (settingsFile == null) {
      VirtualFile website = projectRoot.findChild(projectRoot.getName());
      if (website != null) {
        settingsFile = website.findChild("settings.py");
      }
    }
    return settingsFile;
  }

  public static void configureDjangoFacet(@NotNull Module module, @NotNull VirtualFile baseDir) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    // Creates a facet with default configuration when none exists, then fetches it again because
    // the creation call's result is not used here.
    if (facet == null) {
      DjangoFacetConfiguration configuration = DjangoFacetType.createDefaultConfiguration(module.getProject());
      DjangoFacetType.createDjangoFacet(module, configuration);
    }
    facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      final VirtualFile settings = findSettings(baseDir, module.getProject());
      if (settings != null) {
        // The stored settings path is relative to baseDir.
        facet.getConfiguration().setSettingsFilePath(VirtualFileUtil.getRelativePath(baseDir, settings));
      }

      // An existing project root path is kept; baseDir is only filled in when none is set.
      if (facet.getConfiguration().getProjectRootPath() == null) {
        facet.getConfiguration().setProjectRootFolderFile(baseDir);
      }
    }

    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile != null) {
      // The module's template language is derived from markers in the settings text, falling back
      // to the Django language.
      templatesService.setTemplateLanguage(chooseTemplateLanguage(settingsFile).getTemplateLanguageName());
    }
  }

  @NotNull
  private static PythonTemplateLanguage chooseTemplateLanguage(@NotNull PyFile settingsFile) {
    final String settingsFileText = settingsFile.getText();
    for (Map.Entry<PythonTemplateLanguage, String> entry : LANGUAGE_TRACKS.entrySet()) {
      if (settingsFileText.contains(entry.getValue())) {
        return entry.getKey();
      }
    }

    return DjangoTemplateLanguage.INSTANCE;
  }

  /**
   * Deletes lines containing any name in appsToRemove, and inside the INSTALLED_APPS block either
   * uncomments an existing "    # 'app" line or, at the closing ")" or "]", inserts the remaining
   * apps as indented quoted entries.
   */
  private static void modifyInstalledApps(@NotNull Document document,
                                          Set<String> appsToAdd,
                                          Set<String> appsToRemove) {
    boolean inInstalledApps = false;

    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      int lineEnd = document.getLineEndOffset(line);
      final String lineText = document.getCharsSequence().subSequence(lineStart, lineEnd).toString();

      for (String app : appsToRemove) {
        if (!StringUtil.isEmpty(app) && lineText.contains(app)) {
          document.deleteString(lineStart, lineEnd + 1);
        }
      }

      if (lineText.startsWith("INSTALLED_APPS =")) {
        inInstalledApps = true;
      }
      else if (inInstalledApps && (lineText.startsWith(")") || lineText.startsWith("]"))) {
        for (String app : appsToAdd) {
          if (!StringUtil.isEmpty(app)) {
            document.insertString(lineStart, "    '" + app + "',\n");
          }
        }
        break;
      }
      else if (inInstalledApps) {
        Iterator<String> it = appsToAdd.iterator();
        while (it.hasNext()) {
          String app = it.next();
          if (!StringUtil.isEmpty(app) && lineText.startsWith("    # '" + app)) {
            // Removes the two characters "# " after the four-space indent, turning "    # 'app',"
            // into "    'app',"; the app is then dropped from the set so it is not inserted again
            // at the closing bracket.
            document.replaceString(lineStart + 4, lineStart + 6, "");
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Reverses commentAdminUrls: removes "# " at column 0 for the import and autodiscover lines and
   * at column 4 for indented admin URL patterns.
   */
  private static void uncommentAdminUrls(@NotNull Document document) {
    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      String lineText = document.getCharsSequence().subSequence(lineStart, document.getLineEndOffset(line)).toString();
      if (lineText.startsWith("# from django.contrib import admin") || lineText.startsWith("# admin.autodiscover")) {
        document.deleteString(lineStart, lineStart + 2);
      }
      else if (lineText.startsWith("    # (r'^admin/'") || lineText.startsWith("    # url(r'^admin/")) {
        document.deleteString(lineStart + 4, lineStart + 6);
      }
    }
  }

  /**
   * Prefixes "# " at column 0 for the admin import and autodiscover lines, and after the
   * four-space indent for admin URL patterns, e.g. "    url(r'^admin/', ...)" becomes "    #
   * url(r'^admin/', ...)", the exact form uncommentAdminUrls matches.
   */
  private static void commentAdminUrls(@NotNull Document document) {
    for (int line = 0; line < document.getLineCount(); line++) {
      int lineStart = document.getLineStartOffset(line);
      String lineText = document.getCharsSequence().subSequence(lineStart, document.getLineEndOffset(line)).toString();
      if (lineText.startsWith("from django.contrib import admin") || lineText.startsWith("admin.autodiscover")) {
        document.insertString(lineStart, "# ");
      }
      else if (lineText.startsWith("    (r'^admin/'") || lineText.startsWith("    url(r'^admin/")) {
        document.insertString(lineStart + 4, "# ");
      }
    }
  }

  /**
   * Shows a modal error dialog built from the localized bundle messages, naming the folder path.
   */
  private static void createTemplatesFolderError(String templatesFolderPath) {
    Messages.showErrorDialog(DjangoBundle.message("create-folder-error", templatesFolderPath),
                             DjangoBundle.message("project-create-error"));
  }

  /**
   * Writes the templates folder into the settings' template loader as an os.path.join expression
   * built on BASE_DIR, with a path relative to the parent of the settings file's directory.
   */
  private static void setTemplatesFolderInSettings(@NotNull Sdk sdk,
                                                   @NotNull String projectRoot,
                                                   @NotNull Project project,
                                                   @NotNull VirtualFile templatesFolder) {
    final VirtualFile rootFolder = VirtualFileUtil.findFile(projectRoot);
    if (rootFolder == null) return;

    // Each missing piece (root folder, settings file, its PyFile, or a loader) ends the method
    // quietly without changes.
    final VirtualFile settings = findSettings(rootFolder, project);
    if (settings == null) return;

    final VirtualFile baseDir = settings.getParent();
    String relativePath = findRelativePath(baseDir, templatesFolder);

    final String templateDirs = "os.path.join(BASE_DIR,  '" + relativePath + "')";
    final PsiManagerEx managerEx = PsiManagerEx.getInstanceEx(project);
    final PyFile settingsFile = PyUtil.as(managerEx.getFileManager().findFile(settings), PyFile.class);
    if (settingsFile == null) return;

    try {
      // The loader lookup depends on the installed Django version; if querying packages fails, the
      // exception is only logged as a warning and the folder is not set.
      final PyDjangoTemplateFSLoader loader = PyDjangoTemplateFSLoader.getForSettings(settingsFile, getDjangoVersion(sdk));
      if (loader == null) return;
      loader.setFolder(templateDirs);
    }
    catch (ExecutionException e) {
      Logger.getInstance(DjangoAdmin.class).warn(e);
    }
  }

  // Walks up from the parent of the given directory until the templates folder is below it, prefixing "../" per step
  private static String findRelativePath(VirtualFile settings, VirtualFile templatesFolder) {
    settings = settings.getParent();
    final StringBuilder up = new StringBuilder();
    // Keeps climbing while no relative path exists, e.g. starting from /p with templates at /q/t,
    // it reaches / and returns "../q/t" when / yields "q/t".
    while (VirtualFileUtil.getRelativePath(settings, templatesFolder) == null) {
      settings = settings.getParent();
      up.append("../");
    }

    final String rel = VirtualFileUtil.getRelativePath(settings, templatesFolder);
    if (rel != null) {
      return up.append(rel).toString();
    }

    return null;
  }

  @Nullable
  private static VirtualFile fetchSettingsFromManagePy(@NotNull final Project project, @NotNull final VirtualFile projectRoot) {
    final VirtualFile managePy = projectRoot.findChild("manage.py");
    if (managePy == null) {
      return null;
    }
    PsiFile managePyPsi = PsiManager.getInstance(project).findFile(managePy);
    if (managePyPsi == null) {
      return null;
    }
    Ref<VirtualFile> result = new Ref<>();
    managePyPsi.accept(new PyRecursiveElementVisitor() {
      @Override
      public void visitPyCallExpression(PyCallExpression node) {
        // Matches any call whose callee text is setdefault, e.g.
        // os.environ.setdefault("DJANGO_SETTINGS_MODULE", "mysite.settings").
        if (node.isCalleeText("setdefault")) {
          PyExpression key = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_KEY, PyExpression.class);
          PyExpression value = node.getArgument(PythonFunctionParameters.ENV_SET_DEFAULT_FAILOBJ, PyExpression.class);
          if (key == null || value == null) {
            super.visitPyCallExpression(node);
            return;
          }
          String keyString = PyEvaluator.evaluate(key, String.class);
          String valueString = PyEvaluator.evaluate(value, String.class);
          // Arguments that do not evaluate to constant strings are skipped, but the visit still
          // continues into the call's children.
          if (keyString == null || valueString == null) {
            super.visitPyCallExpression(node);
            return;
          }
          if (keyString.equals("DJANGO_SETTINGS_MODULE")) {
            // The dotted module name becomes a path under the project root, e.g. "mysite.settings"
            // maps to mysite/settings.py; later matches overwrite earlier ones, and a missing file
            // stores null.
            result.set(projectRoot.findFileByRelativePath(
                      String.format("%s.py", StringUtil.replace(valueString, ".", "/"))));
          }
        }
        super.visitPyCallExpression(node);
      }
    });

    return result.get();
  }
}

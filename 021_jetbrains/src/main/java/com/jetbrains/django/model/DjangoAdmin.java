/*
 * Creates a Django project for an IDE wizard. It runs django-admin.py startproject and manage.py
 * startapp with the SDK's Python, then edits the generated settings.py and urls.py text in place.
 * createProject is the entry point, and it calls three steps in order. createProjectInFolder runs
 * the processes and records the templates folder, apps and admin state. configureTemplates adds
 * template-language loaders, apps or middleware. configureDjangoFacet binds the module's facet to
 * the settings file and picks a template language. Every step locates settings through
 * findSettings, and document edits run inside write command actions; the only shared state is a
 * static marker map filled once at class load.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Output;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.webcore.packaging.PackageVersionComparator;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.facet.DjangoWizardSettingsHolder;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoFileUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.run.ProcessRunner;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers to work with 'django-admin.py'
 */
public final class DjangoAdmin {
  /**
   * Static helpers only; no instances are made.
   */
  private DjangoAdmin() {
  }

  /**
   * Pairs each non-default template language with a marker string. chooseTemplateLanguage returns
   * the first language whose marker occurs anywhere in the settings text, and HashMap iteration
   * order decides which one wins if several markers appear.
   */
  private final static Map<PythonTemplateLanguage, String> middlewareByLanguage = new HashMap<PythonTemplateLanguage, String>();

  private final static String djangoAdminScriptName = "django-admin.py";
  private final static String startProjectCommand = "startproject";
  private final static String startAppCommand = "startapp";

  /**
   * Used both to detect an existing TEMPLATE_DIRS tuple and as the anchor for replacements, so it
   * must match the settings text exactly, including spacing and the opening parenthesis.
   */
  private final static String templateDirsMarker = "TEMPLATE_DIRS = (";

  static {
    middlewareByLanguage.put(MakoLanguage.INSTANCE, "MakoMiddleware");
    middlewareByLanguage.put(ChameleonLanguage.INSTANCE, "chameleon.context_processors.theme");
    middlewareByLanguage.put(Jinja2Language.INSTANCE, "django_jinja");
  }

  /**
   * Project files must exist before configureTemplates and configureDjangoFacet run, because both
   * look up settings.py. contentRoot is passed to configureTemplates both as the content root and
   * as the root searched for settings.
   */
  public static void createProject(@NotNull final VirtualFile contentRoot,
                                   @Nullable final String djangoPath,
                                   @NotNull final DjangoWizardSettingsHolder settings,
                                   @NotNull Module module,
                                   boolean createInSubfolder) throws ExecutionException {
    final Project project = module.getProject();
    final String applicationName = settings.getApplicationName();
    final boolean enableAdmin = settings.isEnableAdmin();
    final String templatesFolderName = settings.getTemplatesFolder();
    createProjectInFolder(project, settings.getSdk(), contentRoot,
                          applicationName, templatesFolderName, djangoPath, enableAdmin, createInSubfolder);
    configureTemplates(module, contentRoot, settings, contentRoot);
    configureDjangoFacet(module, contentRoot);
  }

  /**
   * Generates template files, then patches settings: Jinja2 gets two loaders plus the django_jinja
   * app, Mako gets a middleware entry, and any other language leaves all three empty, so no line
   * changes. Each tuple's entries go in before the first line starting with ")" after the line
   * that opens that tuple.
   */
  private static void configureTemplates(@NotNull final Module module, @NotNull final VirtualFile contentRoot,
                                         @NotNull final DjangoWizardSettingsHolder settings, @NotNull final VirtualFile projectRoot) {
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    templatesService.generateTemplates(settings, contentRoot);

    new WriteCommandAction(module.getProject()) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        final String templateLanguage = settings.getTemplateLanguage();
        final FileDocumentManager manager = FileDocumentManager.getInstance();
        String middleware = null;
        ArrayList<String> templateLoaders = Lists.newArrayList();
        String templateApp = null;
        if ("Jinja2".equals(templateLanguage)) {
          Collections.addAll(templateLoaders, "django_jinja.loaders.AppLoader", "django_jinja.loaders.FileSystemLoader");
          templateApp = "django_jinja";
        }
        if ("Mako".equals(templateLanguage)) {
          middleware = "djangomako.middleware.MakoMiddleware";
        }
        // This local shadows the wizard settings parameter; from here on the name refers to the
        // settings.py file.
        VirtualFile settings = findSettings(projectRoot, module.getProject());
        if (settings == null)
          return;
        // Refreshing first lets the document see files that the external startproject process just
        // wrote.
        settings.refresh(false, false);
        Document document = manager.getDocument(settings);
        if (document == null) return;
        boolean middlewareDone = false;
        boolean inMiddleware = false;
        boolean templateLoadersModified = false;
        boolean inTemplateLoaders = false;
        boolean templateAppsModified = false;
        boolean inTemplateApps = false;
        // getLineCount is re-read on each pass, so inserted lines are scanned too; they begin with
        // spaces and never match the ")" checks.
        for (int line = 0; line < document.getLineCount(); line++) {
          final int start = document.getLineStartOffset(line);
          final int end = document.getLineEndOffset(line);
          String lineString = document.getCharsSequence().subSequence(start, end).toString();

          if (lineString.startsWith("MIDDLEWARE_CLASSES =")) {
            inMiddleware = true;
          }
          if (lineString.startsWith("TEMPLATE_LOADERS = ")) {
            inTemplateLoaders = true;
          }
          if (lineString.startsWith("INSTALLED_APPS = ")) {
            inTemplateApps = true;
          }


          // Inserting at the start of the closing-paren line makes the new entry the tuple's last
          // element. A null middleware counts as empty, so nothing is inserted.
          if (inMiddleware && !middlewareDone && lineString.startsWith(")") && !StringUtil.isEmptyOrSpaces(middleware)) {
            document.insertString(start, "    '" + middleware + "',\n");
            middlewareDone = true;
          }

          if (inTemplateApps && !templateAppsModified && lineString.startsWith(")") && !StringUtil.isEmptyOrSpaces(templateApp)) {
            document.insertString(start, "    '" + templateApp + "',\n");
            templateAppsModified = true;
          }

          // Every loader is inserted at the same offset, so each one lands above the previous one.
          // For Jinja2, FileSystemLoader therefore ends up above AppLoader.
          if (inTemplateLoaders && !templateLoadersModified && lineString.startsWith(")")) {
            for (String templateLoader : templateLoaders) {
              document.insertString(start, "    '" + templateLoader + "',\n");
              templateLoadersModified = true;
            }
          }
        }

        // Used when no TEMPLATE_LOADERS tuple was found. For Jinja2 it appends "\nTEMPLATE_LOADERS
        // = (\n    'django_jinja.loaders.AppLoader',\n
        // 'django_jinja.loaders.FileSystemLoader',\n    \n)", ending with a spaces-only line
        // before ")".
        if (!templateLoadersModified && !templateLoaders.isEmpty()) {
          document.insertString(document.getTextLength(), "\nTEMPLATE_LOADERS = (\n    ");
          for (String templateLoader : templateLoaders) {
            document.insertString(document.getTextLength(), "'" + templateLoader + "',\n    ");
          }
          document.insertString(document.getTextLength(), "\n)");
        }
      }
    }.execute();
  }

  /**
   * Runs startproject, optionally hoists the generated folder, runs startapp, writes
   * TEMPLATE_DIRS, then edits INSTALLED_APPS and admin URLs. Each early return skips all later
   * steps here, while createProject still goes on to configure templates and the facet.
   */
  private static void createProjectInFolder(@Nullable Project project,
                                            @NotNull Sdk sdk,
                                            @NotNull VirtualFile contentRoot,
                                            @Nullable String applicationName,
                                            @Nullable String templatesFolderName,
                                            @Nullable String djangocorepath,
                                            boolean enableAdmin, boolean createInSubfolder) throws ExecutionException {
    if (djangocorepath == null) {
      Messages.showErrorDialog(DjangoBundle.message("no-django"), DjangoBundle.message("project-create-error"));
      return;
    }
    // This environment is reused for startapp; generateProject builds its own copy from the same
    // path.
    final Map<String, String> env = createDjangoEnvironment(djangocorepath);
    // startproject is given the content root's own folder name, so it creates <root>/<root name>.
    final String projectName = contentRoot.getName();

    Output output = generateProject(project, sdk, contentRoot.getPath(), djangocorepath, projectName);
    if (hasErrorOutput(output.getStderr()))
      return;

    contentRoot.refresh(false, true);
    // Without a subfolder, the generated folder's content is moved up so manage.py sits directly
    // in the content root.
    if (!createInSubfolder) {
      moveProjectFolder(contentRoot.getPath(), projectName);
      contentRoot.refresh(false, true);
    }


    // startapp runs through manage.py in its working directory. In subfolder mode the root is
    // therefore re-pointed to the generated folder, and every later step (templates folder,
    // settings lookup) uses that new root.
    if (!StringUtil.isEmpty(applicationName)) {
      if (createInSubfolder) {
        final VirtualFile child = contentRoot.findChild(projectName);
        if (child == null) {
          Messages.showErrorDialog(DjangoBundle.message("no-project-folder"), DjangoBundle.message("project-create-error"));
          return;
        }
        contentRoot = child;
      }
      output = runStartApp(project, sdk, contentRoot.getPath(), applicationName, env);
      // A failed startapp only clears the application name so it is not added to INSTALLED_APPS;
      // project setup continues.
      if (hasErrorOutput(output.getStderr()))
        applicationName = null;
    }
    // Reads the Django version installed in the SDK. It chooses between the BASE_DIR form of
    // TEMPLATE_DIRS and the replacement form, and decides which admin edits apply.
    final boolean djangoVersionAtLeast1_6 = isDjangoVersionAtLeast(sdk, "1.6");
    try {
      // A relative folder name is resolved against the current root, for example "templates" under
      // /work/site becomes /work/site/templates.
      if (!StringUtil.isEmptyOrSpaces(templatesFolderName)) {
        File templatesFolder = new File(templatesFolderName);
        if (!templatesFolder.isAbsolute()) {
          templatesFolder = new File(contentRoot.getPath(), templatesFolderName);
        }
        templatesFolderName = templatesFolder.getAbsolutePath();
        VirtualFile templatesFolderFile = VfsUtil.createDirectoryIfMissing(templatesFolderName);
        if (templatesFolderFile == null) {
          showCreateFolderError(templatesFolderName);
          return;
        }
        setTemplatesFolderInSettings(djangoVersionAtLeast1_6, contentRoot.getPath(), project, templatesFolderFile);
      }
    }
    catch (IOException e) {
      // Reports the folder problem and still continues to configureSettings.
      showCreateFolderError(templatesFolderName);
    }

    contentRoot.refresh(false, true);
    // When the root has no child named after the project, the app is registered in dotted form,
    // for example project "site" and app "blog" give "site.blog".
    if (!StringUtil.isEmpty(applicationName) && contentRoot.findChild(projectName) == null) {
      applicationName = projectName +"." + applicationName;
    }
    configureSettings(project, djangoVersionAtLeast1_6, projectName, contentRoot, enableAdmin, applicationName);
  }

  /**
   * Case-insensitive. Empty output is no error; "WARNING: x" is no error; "Traceback ..." is an
   * error because it lacks "warning"; "warning: error" is an error because it contains "error".
   */
  private static boolean hasErrorOutput(@NonNls String errorOutput) {
    return errorOutput.length() > 0 &&
           (errorOutput.toLowerCase().contains("error") || !errorOutput.toLowerCase().contains("warning"));
  }

  /**
   * The folder is first renamed to an unused sibling name based on "<name>.bk". Its content, which
   * may include a child with the folder's own name, can then move into the parent without
   * colliding with the folder itself.
   */
  private static void moveProjectFolder(String contentRootPath, String projectName) {
    File projectFolderParent = new File(contentRootPath);
    File projectFolder = new File(projectFolderParent, projectName);
    File tempMoveFolder = FileUtil.findSequentNonexistentFile(projectFolderParent, projectName + ".bk", "");
    try {
      FileUtil.rename(projectFolder, tempMoveFolder);
    }
    catch (Exception e) {
      // After this dialog, the content move is still attempted from the temporary path.
      Messages.showErrorDialog("Cant move project folder", DjangoBundle.message("project-create-error"));
    }
    FileUtil.moveDirWithContent(tempMoveFolder, projectFolderParent);
  }

  /**
   * Adds the application to INSTALLED_APPS and adjusts admin wiring in one write action. Admin is
   * edited in only two cases: removed when it is unwanted on 1.6 or later, and added when it is
   * wanted below 1.6. In the other two combinations urls.py is left untouched.
   */
  private static void configureSettings(@Nullable final Project project,
                                        final boolean djangoVersionAtLeast1_6,
                                        String projectName,
                                        @NotNull final VirtualFile projectRoot,
                                        final boolean enableAdmin,
                                        @Nullable final String applicationName) {
    new WriteCommandAction(project) {
      @Override
      protected void run(@NotNull Result result) throws Throwable {
        FileDocumentManager manager = FileDocumentManager.getInstance();

        final boolean adminDisabled = !enableAdmin && djangoVersionAtLeast1_6;
        final boolean adminEnabled = enableAdmin && !djangoVersionAtLeast1_6;
        VirtualFile settings = findSettings(projectRoot, project);
        if (settings != null) {
          settings.refresh(false, false);

          Document document = manager.getDocument(settings);

          if (document != null) {
            // The ternaries can put null into these sets; modifyInstalledApps skips null and empty
            // names.
            modifyInstalledApps(document, Sets.newHashSet(adminEnabled ? "django.contrib.admin" : null, applicationName),
                                Sets.newHashSet(adminDisabled ? "django.contrib.admin" : null));
            manager.saveDocument(document);
          }
        }
        if (adminEnabled || adminDisabled) {
          // urls.py is looked for next to the settings file, or in the project root if no settings
          // file was found.
          VirtualFile urlsPy = (settings != null ? settings.getParent() : projectRoot).findChild("urls.py");
          if (urlsPy != null) {
            urlsPy.refresh(false, false);

            Document document = manager.getDocument(urlsPy);

            if (document != null) {
              if (adminEnabled) {
                uncommentAdminUrls(document);
              }

              if (adminDisabled) {
                commentAdminUrls(document);
              }
              manager.saveDocument(document);
            }
          }
        }
      }
    }.execute();
  }

  /**
   * Compares the installed django package version with the expected one; equal counts as at least,
   * so "1.6" passes and "1.5.4" does not.
   */
  public static boolean isDjangoVersionAtLeast(@NotNull Sdk sdk, @NotNull String expectedVersion) throws ExecutionException {
    final PyPackage djangoPackage = PyPackageManager.getInstance(sdk).findPackage("django", false);
    String v = djangoPackage != null ? djangoPackage.getVersion() : "";
    return PackageVersionComparator.VERSION_COMPARATOR.compare(v, expectedVersion) >= 0;
  }

  /**
   * Lookup order: a module named in manage.py, then <root>/settings.py, then <root>/<root
   * name>/settings.py; null if none exists.
   */
  @Nullable
  private static VirtualFile findSettings(@NotNull VirtualFile projectRoot, @NotNull Project project) {
    final VirtualFile settingsStartedFromManagePy = fetchSettingsFromManagePy(project, projectRoot);
    if (settingsStartedFromManagePy != null) return settingsStartedFromManagePy;

    VirtualFile settings = projectRoot.findChild("settings.py");
    if (settings == null) {
      VirtualFile child = projectRoot.findChild(projectRoot.getName());
      if (child != null)
        settings = child.findChild("settings.py");
    }
    return settings;
  }

  /**
   * Creates the facet if the module lacks one, then re-fetches it. It records the settings path
   * relative to baseDir and sets the project root only when none is stored. The template language
   * is then taken from the settings text.
   */
  public static void configureDjangoFacet(@NotNull Module module, @NotNull VirtualFile baseDir) {
    if (DjangoFacet.getInstance(module) == null) {
      DjangoFacetType.createDjangoFacet(module, DjangoFacetType.createDefaultConfiguration(module.getProject()));
    }
    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      final VirtualFile settings = findSettings(baseDir, module.getProject());
      if (settings != null)
        ((DjangoFacetConfiguration)facet.getConfiguration()).setSettingsFilePath(VirtualFileUtil.getRelativePath(baseDir, settings));
      if (((DjangoFacetConfiguration)facet.getConfiguration()).getProjectRootPath() == null) {
        ((DjangoFacetConfiguration)facet.getConfiguration()).setProjectRootFolderFile(baseDir);
      }
    }
    final TemplatesService templatesService = TemplatesService.getInstance(module);
    final PyFile settingsFile = DjangoSettingsPy.getSettingsFile(module);
    if (settingsFile != null) {
      templatesService.setTemplateLanguage(chooseTemplateLanguage(settingsFile).getTemplateLanguageName());
    }
  }

  /**
   * Falls back to the plain Django template language when no marker from the map is found.
   */
  @NotNull
  private static PythonTemplateLanguage chooseTemplateLanguage(@NotNull PyFile settingsFile) {
    final String text = settingsFile.getText();
    for (Map.Entry<PythonTemplateLanguage, String> entry : middlewareByLanguage.entrySet()) {
      if (text.contains(entry.getValue()))
        return entry.getKey();
    }
    return DjangoTemplateLanguage.INSTANCE;
  }

  /**
   * Single pass over the document. Any line containing a name from toRemove is deleted, even
   * outside INSTALLED_APPS. Inside the block, commented-out entries are re-enabled, and at the
   * block's closing ")" the remaining names are inserted and the method returns. Without an
   * INSTALLED_APPS line, only the removals happen.
   */
  static void modifyInstalledApps(@NotNull Document document, Set<String> applicationNames, Set<String> toRemove) {
    boolean installedAppsFound = false;
    for (int line = 0; line < document.getLineCount(); line++) {
      int start = document.getLineStartOffset(line);
      int end = document.getLineEndOffset(line);
      String lineString = document.getCharsSequence().subSequence(start, end).toString();
      for (String deletedApp : toRemove) {
        if (!StringUtil.isEmpty(deletedApp) && lineString.contains(deletedApp)) {
          // end + 1 also removes the line's newline, so no blank line is left behind.
          document.deleteString(start, end + 1);
        }
      }
      if (lineString.startsWith("INSTALLED_APPS =")) {
        installedAppsFound = true;
      }
      else if (installedAppsFound && lineString.startsWith(")")) {
        for (String applicationName : applicationNames) {
          if (!StringUtil.isEmpty(applicationName)) {
            document.insertString(start, "    '" + applicationName + "',\n");
          }
        }
        return;
      }
      else if (installedAppsFound) {
        final Iterator<String> it = applicationNames.iterator();
        while (it.hasNext()) {
          String applicationName = it.next();
          if (!StringUtil.isEmpty(applicationName) && lineString.startsWith("    # '" + applicationName)) {
            // Removes "# " at columns 4 to 5, turning "    # 'django.contrib.admin'," into "
            // 'django.contrib.admin',".
            document.replaceString(start + 4, start + 6, "");
            // Dropping the name prevents a second copy at the closing ")". This mutates the
            // caller's set, which must therefore be modifiable.
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Strips the "# " prefix from admin import, autodiscover and URL-pattern lines, either at column
   * 0 or after a four-space indent.
   */
  private static void uncommentAdminUrls(@NotNull Document document) {
    for (int line = 0; line < document.getLineCount(); line++) {
      int start = document.getLineStartOffset(line);
      int end = document.getLineEndOffset(line);
      final String lineString = document.getCharsSequence().subSequence(start, end).toString();
      if (lineString.startsWith("# from django.contrib import admin")
          || lineString.startsWith("# admin.autodiscover")) {
        document.deleteString(start, start + 2);
      }
      else if (lineString.startsWith("    # (r'^admin/'")
               || lineString.startsWith("    # url(r'^admin/")) {
        document.deleteString(start + 4, start + 6);
      }
    }
  }

  /**
   * Inverse of uncommentAdminUrls: inserts "# " at the same positions on the matching uncommented
   * lines.
   */
  private static void commentAdminUrls(@NotNull Document document) {
    for (int line = 0; line < document.getLineCount(); line++) {
      int start = document.getLineStartOffset(line);
      int end = document.getLineEndOffset(line);
      final String lineString = document.getCharsSequence().subSequence(start, end).toString();
      if (lineString.startsWith("from django.contrib import admin")
          || lineString.startsWith("admin.autodiscover")) {
        document.insertString(start, "# ");
      }
      else if (lineString.startsWith("    (r'^admin/'")
               || lineString.startsWith("    url(r'^admin/")) {
        document.insertString(start + 4, "# ");
      }
    }
  }

  private static void showCreateFolderError(String templatesFolderName) {
    Messages.showErrorDialog(DjangoBundle.message("create-folder-error", templatesFolderName), DjangoBundle.message("project-create-error"));
  }

  /**
   * On 1.6 or later with no TEMPLATE_DIRS yet, a new tuple built on BASE_DIR is appended.
   * Otherwise the computed expression plus a comma goes to DjangoFileUtil.replace, anchored on the
   * marker and ")". An os.path.join expression also triggers a second replace that puts "import
   * os" before the marker.
   */
  private static void setTemplatesFolderInSettings(boolean djangoVersionAtLeast1_6,
                                                   @NotNull String contentRoot,
                                                   @NotNull Project project,
                                                   @NotNull VirtualFile templatesFolder) throws IOException {
    final VirtualFile contentFolder = VirtualFileUtil.findFile(contentRoot);
    if (contentFolder == null)
      return;
    final VirtualFile settings = findSettings(contentFolder, project);
    if (settings == null)
      return;
    final String content = StringUtil.join(DjangoFileUtil.readFileLines(settings.getPath()), "");
    final boolean hasTemplateDirs = content.contains(templateDirsMarker);

    if (djangoVersionAtLeast1_6 && !hasTemplateDirs) {
      // relativePathBetween starts at its argument's parent, so this measures from the settings
      // folder's parent. Example: settings /r/site/settings.py with templates /r/templates gives
      // "templates".
      final String relPath = relativePathBetween(settings.getParent(), templatesFolder);
      final String added = "TEMPLATE_DIRS = (\n" +
                           "    os.path.join(BASE_DIR,  '" + relPath + "'),\n" +
                           ')';
      DjangoFileUtil.add(settings.getPath(), added);
    }
    else {
      final String added = templateDirsExpression(settings, templatesFolder);
      if (added.length() > 0) {
        DjangoFileUtil.replace(settings.getPath(),
                               templateDirsMarker, ")",
                               added + ",", true);
        if (added.startsWith("os.path.join")) {
          DjangoFileUtil.replace(settings.getPath(),
                                 templateDirsMarker, "os.path.join",
                                 "import os\nTEMPLATE_DIRS = (", false);
        }
      }
    }
  }

  /**
   * Builds the expression relative to the settings file's folder. Example: /r/site/settings.py
   * with /r/templates gives relPath "../templates" and os.path.join(os.path.dirname(__file__),
   * '..', 'templates').replace('\\','/'). If no relative path is found, the absolute path is
   * quoted instead.
   */
  private static String templateDirsExpression(VirtualFile settings, VirtualFile templatesFolder) {
    final String relPath = relativePathBetween(settings, templatesFolder);
    if (relPath != null) {
      StringBuilder buf = new StringBuilder();
      buf.append("os.path.join(os.path.dirname(__file__)");
      for (String segm : relPath.split("/")) {
        buf.append(", '").append(segm).append("'");
      }
      // The Java literal produces Python source '\\', a single backslash, so Windows separators
      // become "/".
      buf.append(").replace('\\\\','/')");
      return buf.toString();
    }
    else
      return "'" + templatesFolder.getPath() + "'";
  }

  /**
   * Climbs one parent per loop, adding "../" each time, until the target lies below the ancestor;
   * the prefix is then joined with the remaining path.
   */
  private static String relativePathBetween(VirtualFile currentPath, VirtualFile targetPath) {
    VirtualFile ancestor = currentPath.getParent();
    StringBuilder buf = new StringBuilder();
    while (VirtualFileUtil.getRelativePath(ancestor, targetPath) == null) {
      ancestor = ancestor.getParent();
      buf.append("../");
    }
    final String relPath = VirtualFileUtil.getRelativePath(ancestor, targetPath);
    if (relPath != null)
      return buf.append(relPath).toString();
    else
      return null;
  }


  /**
   * Runs "<python> <djangocorepath>/django-admin.py startproject <name>" with the parent directory
   * as the working directory.
   */
  private static Output generateProject(@Nullable Project project, @NotNull Sdk sdk, @Nullable String parent,
                                        @NotNull String djangocorepath, @NotNull String name) throws ExecutionException {
    final String scriptPath = VirtualFileUtil.buildSystemIndependentPath(djangocorepath, djangoAdminScriptName);
    final Map<String, String> env = createDjangoEnvironment(djangocorepath);
    return ProcessRunner.runInPath(project, parent, true, env, sdk.getHomePath(), scriptPath, startProjectCommand, name);
  }

  private static Map<String, String> createDjangoEnvironment(String djangocorepath) {
    HashMap<String, String> env = Maps.newHashMap();
    DjangoUtil.addDjangoPathToEnv(djangocorepath, env);
    return env;
  }

  private static Output runStartApp(Project project, Sdk sdk, String parentdir, String appName, Map<String, String> env) throws ExecutionException {
    return runManage(project, sdk, parentdir, env, startAppCommand, appName);
  }

  /**
   * Prefixes the Python path and "manage.py", so ("startapp", "blog") runs "<python> manage.py
   * startapp blog". parentdir must be the folder that holds manage.py.
   */
  public static Output runManage(Project project, Sdk sdk, String parentdir, Map<String, String> env, String... commandAndArgs)
    throws ExecutionException {
    final String[] cmdAndArgs = new String[commandAndArgs.length + 2];
    cmdAndArgs[0] = sdk.getHomePath();
    cmdAndArgs[1] = "manage.py";
    System.arraycopy(commandAndArgs, 0, cmdAndArgs, 2, commandAndArgs.length);
    return ProcessRunner.runInPath(project, parentdir, true, env, cmdAndArgs);
  }

  /**
   * Runs "<python> -c <command>" with no added environment; a nonzero exit throws with stdout
   * followed by stderr as the message.
   */
  public static void runPython(Project project, Sdk sdk, String parentdir, String command) throws ExecutionException {
    Output output = ProcessRunner.runInPath(project, parentdir, false, null, sdk.getHomePath(), "-c", command);
    if (output.getExitCode() != 0) {
      throw new ExecutionException(output.getStdout() + output.getStderr());
    }
  }

  @Nullable
  private static VirtualFile fetchSettingsFromManagePy(@NotNull Project project, @NotNull final VirtualFile projectRoot) {
    final VirtualFile managePy = projectRoot.findChild("manage.py");
    if (managePy == null) return null;

    final PsiFile managePyPsi = PsiManager.getInstance(project).findFile(managePy);

    if (managePyPsi == null) return null;

    final Ref<VirtualFile> settingsVF = new Ref<VirtualFile>();
    managePyPsi.accept(new PyRecursiveElementVisitor() {
      @Override
      public void visitPyCallExpression(PyCallExpression node) {
        if ("setdefault".equals(node.getCallee().getName()) && node.getArguments().length == 2) {
          final PyExpression second = node.getArguments()[1];
          if (second instanceof PyStringLiteralExpression) {
            final String modName = ((PyStringLiteralExpression)second).getStringValue();
            if(modName.endsWith(".settings")) {
              final String relativeSettingsPath = modName.replace(".settings", ".py");
              settingsVF.set(projectRoot.findChild(relativeSettingsPath));
            }
          }
        }
        // Continues the walk into nested calls, so matches inside other calls are found too.
        super.visitPyCallExpression(node);
      }
    });
    return settingsVF.get();
  }
}

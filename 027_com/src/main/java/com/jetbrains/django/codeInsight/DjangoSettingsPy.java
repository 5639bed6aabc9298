/*
 * Finds the Django settings module of an IntelliJ module, evaluates it without running it, and
 * serves the results from a cache. getCachedData resolves the settings file through
 * getSettingsFile. It keeps one CachedValue in that file's user data, built by a PyBlockEvaluator
 * pass and recomputed when any file the evaluator visited changes. getSettingsMembers walks the
 * settings file and Django's global_settings, following from-imports, to supply named members that
 * resolveSettingsMember searches. insertAppToInstalledApps edits the INSTALLED_APPS list inside a
 * write command and shows a warning notification whenever the edit cannot be made.
 */
package com.jetbrains.django.codeInsight;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfig;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyEvaluator;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveImportUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility methods related to Django's settings.py
 */
public final class DjangoSettingsPy {
  /**
   * Snapshot of one evaluation of a settings file; strings are null and lists are empty when a
   * setting is absent from NO_SETTINGS, otherwise they hold whatever the evaluator returned.
   */
  private static final class DjangoSettingsCache {
    private final List<String> myInstalledApps;
    private final List<String> myTemplateLoaders;
    private final List<String> myMiddleware;
    private final List<String> myOldTemplateDirs;
    /**
     * Kept as PSI dict literals rather than evaluated values, so callers can inspect the TEMPLATES
     * entries themselves.
     */
    private final Collection<PyDictLiteralExpression> myTemplateDicts;
    /**
     * Unevaluated PSI expressions assigned to STATICFILES_DIRS; they can become invalid after
     * edits, which getStaticfilesDirs checks in verbose mode.
     */
    private final List<PyExpression> myStaticfilesDirs;
    private final String myRootUrlconf;
    private final String myMediaUrl;
    private final String myTestRunner;
    private final String myStaticRoot;
    private final String myMediaRoot;

    /**
     * Parameter order differs from field order: middleware is fifth and templateDicts tenth, so
     * callers must follow this list, not the fields.
     */
    private DjangoSettingsCache(List<String> apps,
                                List<String> templateLoaders,
                                List<String> oldTemplateDirs,
                                List<PyExpression> staticfilesDirs,
                                List<String> middleware,
                                String rootUrlconf,
                                String mediaUrl,
                                String testRunner,
                                String staticRoot,
                                Collection<PyDictLiteralExpression> templateDicts,
                                String mediaRoot) {
      myInstalledApps = apps;
      myTemplateDicts = templateDicts;
      myTemplateLoaders = templateLoaders;
      myOldTemplateDirs = oldTemplateDirs;
      myStaticfilesDirs = staticfilesDirs;
      myMiddleware = middleware;
      myRootUrlconf = rootUrlconf;
      myMediaUrl = mediaUrl;
      myTestRunner = testRunner;
      myStaticRoot = staticRoot;
      myMediaRoot = mediaRoot;
    }
  }

  /**
   * Returned when no settings file can be found; every list is an immutable empty list and every
   * string is null, so list getters never return null.
   */
  private static final DjangoSettingsCache NO_SETTINGS =
    new DjangoSettingsCache(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                            Collections.emptyList(), null, null, null, null, Collections.emptyList(), null);

  /**
   * User-data key under which each settings PyFile carries its own lazily built cached value.
   */
  private static final Key<CachedValue<DjangoSettingsCache>> DJANGO_SETTINGS_CACHE_KEY = Key.create("DjangoSettingsPy.DjangoSettingsCache");

  // Prevent instantiation
  private DjangoSettingsPy() {
  }

  /**
   * Collects all members defined in the settings of the given module.
   * <p>This method goes through the following entries while looking for members:</p>
   * <ol>
   *   <li>The settings file that is usually {@code settings.py} and is configured for the given module.</li>
   *   <li>The default settings file ({@code global_settings.py} of Django) configured for the given module.</li>
   * </ol>
   */
  @ApiStatus.Internal
  @NotNull
  public static Collection<PyCustomMember> getSettingsMembers(@NotNull Module module) {
    // The user's settings are collected before the defaults, so a name defined in both appears
    // twice with the user's entry first, and resolveSettingsMember picks that first match.
    List<PyCustomMember> members = new ArrayList<>();
    // One visited set is shared by both walks, so a file reached from settings.py, for example
    // through a star import of global_settings, is not collected a second time, and import cycles
    // end.
    Set<PyFile> visitedFiles = new HashSet<>();

    PyFile settingsFile = getSettingsFile(module);
    if (settingsFile != null) {
      collectAllMembers(settingsFile, members, visitedFiles);
    }

    PyFile defaultSettingsFile = getDefaultSettingsFile(module);
    if (defaultSettingsFile != null) {
      collectAllMembers(defaultSettingsFile, members, visitedFiles);
    }

    return members;
  }

  /**
   * Returns the settings file for Django that is used for the given module.
   */
  @RequiresBackgroundThread(generateAssertion = false)
  @RequiresReadLock
  @Nullable
  public static PyFile getSettingsFile(@Nullable Module module) {
    ThreadingAssertions.softAssertReadAccess();
    if (module == null) return null;
    // A configured settings path takes precedence; the facet-based lookup runs only when it yields
    // null, not when the configured file exists but is not a Python file.
    VirtualFile file = DjangoCoreUtil.getSettingsFile(module);
    if (file != null) {
      return asPyFile(module.getProject(), file);
    } else {
      return findSettingsFile(module);
    }
  }

  /**
   * Returns the {@code global_settings.py} file from Django's sources that is used for the given module.
   * <p>This is the default {@code settings.py} file provided by Django.</p>
   */
  @RequiresBackgroundThread(generateAssertion = false)
  @RequiresReadLock
  @Nullable
  public static PyFile getDefaultSettingsFile(@NotNull Module module) {
    ThreadingAssertions.softAssertReadAccess();
    PyQualifiedNameResolveContext context = PyResolveImportUtil.fromModule(module);
    List<PsiElement> elements = PyResolveImportUtil.resolveQualifiedName(QualifiedName.fromDottedString("django.conf.global_settings"), context);
    // Only the first resolve result is used; if it is not a PyFile, for example a directory, the
    // method returns null.
    PsiElement element = !elements.isEmpty() ? elements.get(0) : null;
    if (element instanceof PyFile file) {
      return file;
    }
    else {
      return null;
    }
  }

  @RequiresBackgroundThread(generateAssertion = false)
  @Nullable
  public static PyFile findSettingsFile(@Nullable Module module) {
    if (module == null)
      return null;

    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null)
      return null;

    // Settings path taken from the facet configuration and looked up relative to the project root
    // folder first, then to each content root.
    String settings = facet.getConfiguration().getSettingsFilePath();

    VirtualFile projectRootFolderFile = facet.getConfiguration().getProjectRootFolderFile();
    if (projectRootFolderFile == null) return null;
    // findChild looks only at direct children by name; if nothing matches, the relative-path
    // lookup over content roots below gets a chance.
    VirtualFile settingsVFile = projectRootFolderFile.findChild(settings);
    if (settingsVFile != null) {
      return asPyFile(module.getProject(), settingsVFile);
    }
    else {
      // The first content root that contains the path wins.
      for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
        settingsVFile = contentRoot.findFileByRelativePath(settings);
        if (settingsVFile != null) {
          return asPyFile(module.getProject(), settingsVFile);
        }
      }
    }

    return null;
  }

  /**
   * Appends {@code <appName>.apps.<AppName>Config} to {@code INSTALLED_APPS} in the settings file of the given module.
   * The user is notified if the settings file or a list literal for {@code INSTALLED_APPS} cannot be found.
   */
  public static void insertAppToInstalledApps(@NotNull String appName, @NotNull Module module) {
    // Lookup, edit and navigation all run inside one write command, so the insertion forms a
    // single command in the project.
    WriteCommandAction.writeCommandAction(module.getProject()).run(() -> {
      PyFile settingsFile = getSettingsFile(module);
      if (settingsFile == null) {
        notifyInsertAppFailed(null,
                              DjangoBundle.message("notification.manage.install.app.failed.settings"),
                              appName,
                              module);
        return;
      }

      PyTargetExpression installedAppsTargetExpression = settingsFile.findTopLevelAttribute("INSTALLED_APPS");

      if (installedAppsTargetExpression == null) {
        notifyInsertAppFailed(settingsFile,
                              DjangoBundle.message("notification.manage.install.app.failed.installed.apps"),
                              appName,
                              module);
        return;
      }

      PyExpression assignedValue = installedAppsTargetExpression.findAssignedValue();

      if (assignedValue == null) {
        notifyInsertAppFailed(settingsFile,
                              DjangoBundle.message("notification.manage.install.app.failed.installed.apps.value"),
                              appName,
                              module);
        return;
      }

      // Only a list literal can be appended to; a tuple or any other expression falls through to
      // the "not a list" notification.
      if (assignedValue instanceof PyListLiteralExpression pyListLiteralExpression) {
        PyElementGenerator pyElementGenerator = PyElementGenerator.getInstance(module.getProject());

        // Example: "video_path" is lowercased, capitalizeWords with "_" gives "Video_Path",
        // removing "_" gives "VideoPath", and the entry becomes "video_path.apps.VideoPathConfig".
        // The original appName, not the lowercased one, is the module prefix.
        String appNameLowercase = StringUtil.toLowerCase(appName);
        // for video_path -> VideoPath
        String appConfigName = StringUtil.replace(StringUtil.capitalizeWords(appNameLowercase, "_", true, true), "_", "");

        String pathToAppConfig = appName + ".apps." + appConfigName + "Config";

        // Infer quotes from the existing list elements
        boolean preferDoubleQuotes = false;

        PyExpression[] elements = pyListLiteralExpression.getElements();
        if (elements.length > 0) {
          // The quote style follows the first element only. A list starting with
          // "django.contrib.admin" in double quotes gives double quotes; an empty list keeps the
          // non-double default.
          preferDoubleQuotes = elements[0].getText().startsWith("\"");
        }

        // add returns the element actually inserted into the tree, which is then used to place the
        // separator and navigate.
        final PsiElement addedElement =
          pyListLiteralExpression.add(pyElementGenerator.createStringLiteralFromString(pathToAppConfig, preferDoubleQuotes));

        // Newline whitespace passed to addListNode so the new entry is placed on its own line.
        var newLine = pyElementGenerator.<PsiWhiteSpace>createFromText(LanguageLevel.getDefault(), PsiWhiteSpace.class, "\n");

        // insert comma to the previous sibling element if possible
        PyUtil.addListNode(addedElement.getParent(), newLine, addedElement.getNode(), true, true, false);

        // Opens the editor at the new entry when the inserted element supports navigation.
        if (addedElement instanceof Navigatable) {
          ((Navigatable)addedElement).navigate(true);
        }
      }
      else {
        notifyInsertAppFailed(settingsFile,
                              DjangoBundle.message("notification.manage.install.app.failed.installed.apps.not.list"),
                              appName,
                              module);
      }
    });
  }

  /**
   * Warning in the "Django Notifications" group titled with the app name; the action that opens
   * the settings file is added only when a file was found, so it is missing when the settings file
   * itself is absent.
   */
  private static void notifyInsertAppFailed(@Nullable PyFile settingsFile,
                                            @NlsContexts.NotificationContent @NotNull String text,
                                            @NotNull String appName,
                                            @NotNull Module module) {
    var notification =
      new Notification("Django Notifications",
                       DjangoBundle.message("notification.manage.install.app.failed.title", appName),
                       text,
                       NotificationType.WARNING);
    if (settingsFile != null) {
      notification.addAction(
        NotificationAction.createSimple(DjangoBundle.message("notification.manage.install.app.failed.open.settings.file.button"),
                                        () -> settingsFile.navigate(true)));
    }
    notification.notify(module.getProject());
  }

  @RequiresReadLock
  @Nullable
  private static PyFile asPyFile(@NotNull Project project, @NotNull VirtualFile settingsVFile) {
    ThreadingAssertions.softAssertReadAccess();
    // Files that are no longer valid, for example after deletion, give null instead of a PSI
    // lookup.
    if (!settingsVFile.isValid()) return null;
    // A settings package is a directory; its __init__.py stands in for it. Without that file the
    // method returns null, and if it is not a PyFile the lookup continues with the directory
    // itself.
    if (settingsVFile.isDirectory()) {
      VirtualFile initFile = settingsVFile.findChild("__init__.py");
      if (initFile == null || !initFile.isValid()) return null;
      PsiFile settingsFile = PsiManager.getInstance(project).findFile(initFile);
      if (settingsFile instanceof PyFile) return (PyFile)settingsFile;
    }
    PsiFile settingsFile = PsiManager.getInstance(project).findFile(settingsVFile);
    if (settingsFile instanceof PyFile) return (PyFile)settingsFile;
    return null;
  }

  /**
   * Resolves a custom member contributed via settings.
   * <p>Uses the members returned by {@link #getSettingsMembers(Module)} to perform resolve.</p>
   */
  @ApiStatus.Internal
  @Nullable
  public static PsiElement resolveSettingsMember(@NotNull Module module,
                                                 @NotNull PsiElement element,
                                                 @NotNull String name,
                                                 @NotNull PyResolveContext resolveContext) {
    return resolveSettingsMember(getSettingsMembers(module), element, name, resolveContext);
  }

  /**
   * Linear scan where the first member with the exact name wins, so the order built by
   * getSettingsMembers decides shadowing; the match is resolved in the context of element.
   */
  @Nullable
  private static PsiElement resolveSettingsMember(@NotNull Collection<PyCustomMember> settings,
                                                 @NotNull PsiElement element,
                                                 @NotNull String name,
                                                 @NotNull PyResolveContext resolveContext) {
    for (PyCustomMember setting : settings) {
      if (setting.getName().equals(name)) {
        return setting.resolve(element, resolveContext);
      }
    }
    return null;
  }

  @NotNull
  public static List<DjangoAppConfig> getInstalledApps(@NotNull Module module) {
    List<DjangoAppConfig> result = new ArrayList<>();
    // Entries the evaluator could not turn into strings arrive as null and are skipped; the rest
    // keep their INSTALLED_APPS order.
    for (String app : getCachedData(module).myInstalledApps) {
      if (app == null) continue;
      var djangoAppConfig = DjangoAppConfigClassUtil.getApplicationInfo(module, app);
      result.add(djangoAppConfig);
    }
    return result;
  }

  @NotNull
  public static List<String> getMiddleware(@Nullable Module module) {
    return getCachedData(module).myMiddleware;
  }

  /**
   * The settings file is resolved again on every call, so a change of configured file switches to
   * that file's own cache. A null module also leads to NO_SETTINGS.
   */
  private static DjangoSettingsCache getCachedData(@Nullable Module module) {
    PyFile file = getSettingsFile(module);
    if (file == null) {
      return NO_SETTINGS;
    }
    CachedValue<DjangoSettingsCache> data = file.getUserData(DJANGO_SETTINGS_CACHE_KEY);
    // The CachedValue is created once per file and then kept. It recomputes its contents itself
    // when its dependencies change, so it never needs replacing.
    if (data == null) {
      data = buildCachedData(file);
      file.putUserData(DJANGO_SETTINGS_CACHE_KEY, data);
    }
    return data.getValue();
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull PyFile settingsPy) {
    // Separate evaluator pass just for TEMPLATE_DIRS; a missing or non-list value gives an empty
    // list. This overload is not cached on its own and is called from buildCachedData.
    PyBlockEvaluator evaluator = new PyBlockEvaluator();
    evaluator.trackDeclarations("TEMPLATE_DIRS");

    evaluator.evaluate(settingsPy);

    List<String> result = evaluator.getValueAsList("TEMPLATE_DIRS");
    return result != null ? result : Collections.emptyList();
  }

  private static CachedValue<DjangoSettingsCache> buildCachedData(PyFile settingsFile) {
    return CachedValuesManager.getManager(settingsFile.getProject()).createCachedValue(
      () -> {
        PyBlockEvaluator evaluator = new PyBlockEvaluator();
        // trackDeclarations keeps the assigned PSI expressions, not only values, which
        // STATICFILES_DIRS and TEMPLATES need for their PSI-based results.
        evaluator.trackDeclarations("STATICFILES_DIRS");
        evaluator.trackDeclarations("TEMPLATES");
        evaluator.evaluate(settingsFile);

        // Copied into a mutable list because the empty fallback is immutable.
        List<String> oldTemplateDirs = new ArrayList<>(getOldTemplateDirs(settingsFile));
        // Only dict literal entries of TEMPLATES are kept; any other expression listed there is
        // dropped.
        List<PyDictLiteralExpression> declarations = ContainerUtil.filterIsInstance(evaluator.getDeclarations("TEMPLATES"),
                                                                       PyDictLiteralExpression.class);

        // Finds every key-value pair anywhere in the settings file whose key evaluates to
        // "loaders", then every sequence beneath it. For example, OPTIONS {'loaders':
        // [('cached.Loader', ['a.Loader'])]} yields the outer list, the tuple and the inner list.
        // Only this file is searched, not imported ones.
        PsiQuery<PySequenceExpression> newSyntaxTemplateLoaders =
          new PsiQuery<PyFile>(settingsFile)
            .descendants(PyKeyValueExpression.class)
            .filter(o -> "loaders".equals(PyEvaluator.evaluate(o.getKey(), String.class)))
            .descendants(PySequenceExpression.class);


        PsiQuery<PyExpression> loadersQuery = PsiQuery
          .createFromQueries(List.of(newSyntaxTemplateLoaders));
        PsiQuery<PyStringLiteralExpression> innerLoadersQuery = loadersQuery
          .descendants(new PsiQuery.PsiFilter<>(PyStringLiteralExpression.class));

        // string values of the loader sequences and of the strings nested in them
        @SuppressWarnings("SSBasedInspection") Set<String> templateLoaders = loadersQuery.addElements(innerLoadersQuery)
          .asStream()
          .map(o -> PyEvaluator.evaluate(o, String.class))
          .collect(Collectors.toSet());

        // Arguments follow the constructor's parameter order, not the field order.
        DjangoSettingsCache cache = new DjangoSettingsCache(
          evaluator.getValueAsStringList("INSTALLED_APPS"),
          new ArrayList<>(templateLoaders),
          oldTemplateDirs,
          evaluator.getDeclarations("STATICFILES_DIRS"),
          evaluator.getValueAsStringList("MIDDLEWARE"),
          evaluator.getValueAsString("ROOT_URLCONF"),
          evaluator.getValueAsString("MEDIA_URL"),
          evaluator.getValueAsString("TEST_RUNNER"),
          evaluator.getValueAsString("STATIC_ROOT"),
          declarations,
          evaluator.getValueAsString("MEDIA_ROOT")
        );
        // Every file the evaluator visited becomes a dependency, so editing settings.py or any
        // module it imported from invalidates the snapshot. The false flag disables value
        // tracking.
        return new CachedValueProvider.Result<>(cache, evaluator.getVisitedFiles().toArray());
      }, false
    );
  }

  @NotNull
  public static List<PyExpression> getStaticfilesDirs(@NotNull Module module) {
    List<PyExpression> dirs = getCachedData(module).myStaticfilesDirs;
    // The validity check runs only in verbose mode because cached PSI expressions may have gone
    // stale since evaluation.
    PyUtil.verboseOnly(() -> dirs.forEach(PyPsiUtils::assertValid));
    return dirs;
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull Module module) {
    return getCachedData(module).myOldTemplateDirs;
  }

  @NotNull
  public static List<String> getTemplateLoaders(Module module) {
    return getCachedData(module).myTemplateLoaders;
  }

  @NotNull
  public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull Module module) {
    return getCachedData(module).myTemplateDicts;
  }

  @Nullable
  public static String getRootUrlconf(Module module) {
    // Null when ROOT_URLCONF is unset, cannot be evaluated to a string, or no settings file
    // exists; the same holds for the string getters below.
    return getCachedData(module).myRootUrlconf;
  }

  @Nullable
  public static String getMediaUrl(Module module) {
    return getCachedData(module).myMediaUrl;
  }

  @Nullable
  public static String getTestRunner(Module module) {
    return getCachedData(module).myTestRunner;
  }

  @Nullable
  public static String getStaticRoot(Module module) {
    return getCachedData(module).myStaticRoot;
  }

  @Nullable
  public static String getMediaRoot(Module module) {
    return getCachedData(module).myMediaRoot;
  }

  private static void collectAllMembers(PyFile file, List<PyCustomMember> result, Set<PyFile> processedFiles) {
    // Guards both against reading the same module twice across the two walks and against infinite
    // recursion on circular from-imports.
    if (processedFiles.contains(file)) return;
    processedFiles.add(file);
    // Only top-level assignments become members; targets without a name are skipped.
    for (PyTargetExpression expression : file.getTopLevelAttributes()) {
      String name = expression.getName();
      if (name != null) {
        result.add(new PyCustomMember(name, expression));
      }
    }
    // Only from-imports are followed, and a resolved source module contributes all its top-level
    // names, whether the import was a star import or named specific names.
    List<PyFromImportStatement> imports = file.getFromImports();
    for (PyFromImportStatement element : imports) {
      PyReferenceExpression expression = element.getImportSource();
      if (expression == null) {
        continue;
      }
      // The import source is resolved and followed only when it yields a PyFile; anything else is
      // skipped.
      PsiElement resolved = expression.getReference().resolve();
      if (resolved instanceof PyFile resolvedFile) {
        collectAllMembers(resolvedFile, result, processedFiles);
      }
    }
  }
}

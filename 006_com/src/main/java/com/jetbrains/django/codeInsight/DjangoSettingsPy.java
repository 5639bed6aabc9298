/*
 * Reads selected Django settings from a module's settings file by static evaluation rather than by
 * running it. getSettingsFile first tries the path configured through DjangoUtil and otherwise
 * searches the Django facet's project root folder and the module content roots. asPyFile turns a
 * hit into a PyFile, mapping a package directory to its __init__.py. getCachedData evaluates that
 * file once with PyBlockEvaluator into a DjangoSettingsCache, stored as a CachedValue in the
 * file's user data. The cache is recomputed when any file the evaluator visited changes. When no
 * settings file is found, every getter reads the NO_SETTINGS defaults. getSettingsMembers
 * separately lists top-level assignments, following from-imports, for name resolution.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.applications.DjangoAppConfigClassUtil;
import com.jetbrains.django.templateFSLoader.DjangoTemplateFSLoaderPre8;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access random Django settings that can be accessed as a simple literal.
 */
public class DjangoSettingsPy {
  /**
   * One evaluated snapshot of the settings. Fields are final and hold the lists and strings
   * exactly as the evaluator returned them.
   */
  private static class DjangoSettingsCache {
    private final List<String> myInstalledApps;
    private final List<String> myMiddleware;
    private final List<String> myOldTemplateLoaders;
    private final List<String> myOldTemplateDirs;
    private final Collection<PyDictLiteralExpression> myTemplateDicts;
    private final List<PyExpression> myStaticfilesDirs;
    private final String myRootUrlconf;
    private final String myMediaUrl;
    private final String myTestRunner;
    private final String myStaticRoot;
    private final String myMediaRoot;

    private DjangoSettingsCache(final List<String> apps,
                                final List<String> middleware,
                                final List<String> oldTemplateLoaders,
                                final List<String> oldTemplateDirs,
                                final List<PyExpression> staticfilesDirs,
                                final String rootUrlconf,
                                final String mediaUrl,
                                final String testRunner,
                                final String staticRoot,
                                final Collection<PyDictLiteralExpression> templateDicts,
                                final String mediaRoot) {
      myInstalledApps = apps;
      myMiddleware = middleware;
      myTemplateDicts = templateDicts;
      myOldTemplateLoaders = oldTemplateLoaders;
      myOldTemplateDirs = oldTemplateDirs;
      myStaticfilesDirs = staticfilesDirs;
      myRootUrlconf = rootUrlconf;
      myMediaUrl = mediaUrl;
      myTestRunner = testRunner;
      myStaticRoot = staticRoot;
      myMediaRoot = mediaRoot;
    }
  }

  /**
   * Used when no settings file can be found: list getters then return empty lists and string
   * getters return null.
   */
  private static final DjangoSettingsCache NO_SETTINGS = new DjangoSettingsCache(Collections.<String>emptyList(),
                                                                                 Collections.<String>emptyList(),
                                                                                 Collections.<String>emptyList(),
                                                                                 Collections.<String>emptyList(),
                                                                                 Collections.<PyExpression>emptyList(),
                                                                                 null,
                                                                                 null,
                                                                                 null,
                                                                                 null,
                                                                                 Collections.<PyDictLiteralExpression>emptyList(), null);
  /**
   * User-data key under which the cached settings live on the settings PyFile itself.
   */
  private static final Key<CachedValue<DjangoSettingsCache>> DJANGO_SETTINGS_CACHE_KEY = Key.create("DjangoSettingsPy.DjangoSettingsCache");

  private DjangoSettingsPy() {
    // static class
  }

  /**
   * Adds its members as elements that PyModuleType does not know about.
   */
  public static Collection<PyCustomMember> getSettingsMembers(Project project) {
    // locate a module to worry about
    Module[] modules = ModuleManager.getInstance(project).getModules();
    // Zero modules or more than one module means no settings members are offered.
    if (modules.length != 1) {
      return Collections.emptyList();
    }
    // as there's one module only, follow the official settings for Django
    final PyFile settingsFile = getSettingsFile(modules[0]);
    if (settingsFile == null) {
      return Collections.emptyList();
    }


    // enumerate what's there, recursively
    List<PyCustomMember> members = Lists.newArrayList();
    // A fresh visited set per call stops cyclic from-imports from recursing forever.
    collectAllMembers(settingsFile, members, Sets.<PyFile>newHashSet());
    return members;
  }

  /**
   * @return null if the settings file can't be determined
   */
  @Nullable
  public static PyFile getSettingsFile(@Nullable Module module) {
    if (module == null) {
      return null;
    }
    // try the fast path: access the setting file straight from the config
    VirtualFile settingsFile = DjangoUtil.getSettingsFile(module);
    // A configured path wins. If it exists but cannot be turned into a PyFile, null is returned
    // without trying the slower search.
    if (settingsFile != null) {
      return asPyFile(module.getProject(), settingsFile);
    }
    // fall back to the slow method: find the file based on pre-set conditions
    return findSettingsFile(module);
  }

  /**
   * Locate "the" settings file of the given module.
   * The settings file is first located, and then converted to a PyFile, if possible.
   * Fails for modules lacking Django facet configuration that specifies their project's root folder.
   * Imports of __init__.py in the root folder will not be accounted for.
   *
   * @return null when the setting file, or a project root folder, cannot be determined specifically
   * @see #getSettingsFile(com.intellij.openapi.module.Module)
   */
  @Nullable
  public static PyFile findSettingsFile(@Nullable Module module) {
    if (module == null) {
      return null;
    }
    // find which project dir's settings file we could load
    DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet == null) {
      return null;
    }
    // A path relative to the project root folder or to a content root.
    String settings = facet.getConfiguration().getSettingsFilePath();
    // We use both the project root folder and module content roots.

    VirtualFile projectRootFolderFile = facet.getConfiguration().getProjectRootFolderFile();
    // Without a project root folder the content roots are not searched either.
    if (projectRootFolderFile == null) return null;
    // findChild looks only at a direct child with this name; the content-root search below uses a
    // relative-path lookup, so nested paths can still match there.
    VirtualFile settingsVFile = projectRootFolderFile.findChild(settings);

    if (settingsVFile != null) {
      return asPyFile(module.getProject(), settingsVFile);
    }

    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    // The first content root that contains the path wins, in the order getContentRoots returns
    // them.
    for (VirtualFile contentRoot: contentRoots) {
      settingsVFile = contentRoot.findFileByRelativePath(settings);
      if (settingsVFile != null) {
        return asPyFile(module.getProject(), settingsVFile);
      }
    }

    return null;
  }

  @Nullable
  private static PyFile asPyFile(@NotNull Project project, @NotNull VirtualFile settingsVFile) {
    if (!settingsVFile.isValid()) {
      return null;
    }
    // A directory is treated as a package, and its __init__.py is used as the settings file.
    if (settingsVFile.isDirectory()) {
      VirtualFile initFile = settingsVFile.findChild("__init__.py");
      if (initFile == null || !initFile.isValid()) {
        return null;
      }
      // If the __init__.py is not a PyFile, control falls through to the lookup on the directory
      // itself below.
      PsiFile settingsFile = PsiManager.getInstance(project).findFile(initFile);
      if (settingsFile instanceof PyFile) {
        return (PyFile)settingsFile;
      }
    }
    PsiFile settingsFile = PsiManager.getInstance(project).findFile(settingsVFile);
    if (settingsFile instanceof PyFile) {
      return (PyFile)settingsFile;
    }
    return null;
  }

  /**
   * Hooks into Python resolution to report settings elements.
   */
  @Nullable
  public static PsiElement resolveSettingsMember(@NotNull PsiElement element, @NotNull final String name) {
    Project project = element.getProject();
    // The member list is rebuilt on every call; it is not cached.
    Collection<PyCustomMember> settings = getSettingsMembers(project);
    // resolve name
    for(PyCustomMember setting : settings) {
      // The first match wins. The settings file's own assignments are collected before those of
      // imported files, so a local definition shadows an imported one of the same name.
      if (setting.getName().equals(name)) {
        return setting.resolve(element);
      }
    }
    return null;
  }

  /**
   * @return settings.INSTALLED_APPS; may be empty, never null.
   * If it is an app config, return the application name from it, else the name as given
   */
  @NotNull
  public static List<String> getInstalledApps(@Nullable Module module) {
    // A null module always reaches NO_SETTINGS through getSettingsFile, so this returns that empty
    // list unchanged.
    if (module == null) {
      return getCachedData(null).myInstalledApps;
    }
    List<String> result = new ArrayList<>();
    for (String app : getCachedData(module).myInstalledApps) {
      // Null entries are dropped from the result.
      if (app == null) continue;
      // An entry that names an app config class is replaced by the application name the utility
      // finds for it; otherwise the entry is kept as written.
      final String realName = DjangoAppConfigClassUtil.getApplicationNameByConfigClassName(module, app);
      result.add(realName != null ? realName : app);
    }
    return result;
  }

  /**
   * @return settings.MIDDLEWARE_CLASSES; may be empty, never null.
   */
  @NotNull
  public static List<String> getMiddleware(@Nullable Module module) {
    return getCachedData(module).myMiddleware;
  }

  private static DjangoSettingsCache getCachedData(@Nullable Module module) {
    final PyFile file = getSettingsFile(module);
    if (file == null) {
      return NO_SETTINGS;
    }
    // The first call on a file creates and stores the CachedValue; later calls reuse it, and
    // getValue recomputes only when its dependencies have changed.
    CachedValue<DjangoSettingsCache> data = file.getUserData(DJANGO_SETTINGS_CACHE_KEY);
    if (data == null) {
      data = buildCachedData(file);
      file.putUserData(DJANGO_SETTINGS_CACHE_KEY, data);
    }
    return data.getValue();
  }

  private static CachedValue<DjangoSettingsCache> buildCachedData(final PyFile settingsFile) {
    return CachedValuesManager.getManager(settingsFile.getProject()).createCachedValue(() -> {
      PyBlockEvaluator evaluator = new PyBlockEvaluator();
      // STATICFILES_DIRS is tracked as declarations, so its PSI expressions are kept rather than
      // being reduced to strings; getDeclarations reads them back below.
      evaluator.trackDeclarations("STATICFILES_DIRS");
      evaluator.evaluate(settingsFile);

      List<String> oldTemplateDirs = new ArrayList<>();
      // Template folders for the older template configuration come from the pre-8 loader, not from
      // the evaluator.
      oldTemplateDirs.addAll(DjangoTemplateFSLoaderPre8.getFolders(settingsFile));
      findTemplatesEngines(settingsFile);

      final DjangoSettingsCache cache = new DjangoSettingsCache(evaluator.getValueAsStringList("INSTALLED_APPS"),
                                                                evaluator.getValueAsStringList("MIDDLEWARE_CLASSES"),
                                                                evaluator.getValueAsStringList("TEMPLATE_LOADERS"),
                                                                oldTemplateDirs,
                                                                evaluator.getDeclarations("STATICFILES_DIRS"),
                                                                evaluator.getValueAsString("ROOT_URLCONF"),
                                                                evaluator.getValueAsString("MEDIA_URL"),
                                                                evaluator.getValueAsString("TEST_RUNNER"),
                                                                evaluator.getValueAsString("STATIC_ROOT"),
                                                                findTemplatesEngines(settingsFile),
                                                                evaluator.getValueAsString("MEDIA_ROOT"));
      // Every file the evaluator visited, including imported settings modules, becomes a
      // dependency, so editing any of them invalidates the cache.
      return new CachedValueProvider.Result<>(cache, evaluator.getVisitedFiles().toArray());
    }, false);
  }

  @NotNull
  private static Collection<PyDictLiteralExpression> findTemplatesEngines(@NotNull PyFile settingsFile) {
    // Only a top-level TEMPLATES assignment is considered; a value that is not a sequence yields
    // an empty collection.
    final PyTargetExpression templates = settingsFile.findTopLevelAttribute("TEMPLATES");
    if (templates != null) {
      final PySequenceExpression listOfTemplateEngines = PyUtil.as(templates.findAssignedValue(), PySequenceExpression.class);
      if (listOfTemplateEngines != null) {
        // findChildrenOfType collects dict literals at any depth, so an engine dict that contains
        // an OPTIONS dict contributes two entries.
        final Collection<PyDictLiteralExpression> collection = PsiTreeUtil.findChildrenOfType(listOfTemplateEngines,
                                                                                              PyDictLiteralExpression.class);
        return collection;
      }
    }
    return Collections.emptyList();
  }

  /**
   * @return settings.STATICFILES_DIRS; may be empty, never null.
   */
  @NotNull
  public static List<PyExpression> getStaticfilesDirs(@NotNull Module module) {
    final List<PyExpression> result = getCachedData(module).myStaticfilesDirs;
    // Validity checks on each expression run through PyUtil.verboseOnly; the list is returned as
    // cached.
    PyUtil.verboseOnly(() -> result.stream().forEach(PyPsiUtils::assertValid));
    return result;
  }

  @NotNull
  public static List<String> getOldTemplateDirs(@NotNull Module module) {
    return getCachedData(module).myOldTemplateDirs;
  }

  @NotNull
  public static List<String> getOldTemplateLoaders(Module module) {
    return getCachedData(module).myOldTemplateLoaders;
  }

  @NotNull
  public static Collection<PyDictLiteralExpression> getTemplateDicts(@NotNull Module module) {
    return getCachedData(module).myTemplateDicts;
  }

  @Nullable
  public static String getRootUrlconf(Module module) {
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

  /**
   * The file is marked as processed before its imports are followed, so each file is visited once
   * and cycles terminate.
   */
  private static void collectAllMembers(final PyFile settingsFile, final List<PyCustomMember> result, final Set<PyFile> processedFiles) {
    if (processedFiles.contains(settingsFile)) return;
    processedFiles.add(settingsFile);

    for (PyTargetExpression expression : settingsFile.getTopLevelAttributes()) {
      String name = expression.getName();
      // Targets without a name are skipped.
      if (name != null) {
        result.add(new PyCustomMember(name, expression));
      }
    }

    // follow "from x import ..." statements into the imported files
    List<PyFromImportStatement> imports = settingsFile.getFromImports();
    for (PyFromImportStatement element : imports) {
      // An import with no source reference is skipped.
      PyReferenceExpression expression = element.getImportSource();
      if (expression == null) {
        continue;
      }
      PsiElement resolved = expression.getReference().resolve();
      // Only imports whose source resolves to a PyFile are followed; any other resolve result is
      // ignored.
      if (resolved instanceof PyFile) {
        collectAllMembers((PyFile)resolved, result, processedFiles);
      }
    }
  }
}

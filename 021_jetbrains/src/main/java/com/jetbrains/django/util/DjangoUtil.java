package com.jetbrains.django.util;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.BuildoutFacetConfiguration;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.sdk.PythonSdkType;

import icons.PythonUltimateIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the parts of a Django project lie (root, settings, manage.py) and which Django a module uses.
 */
public class DjangoUtil {
  public static final String SETTINGS_MODULE_ENV = "DJANGO_SETTINGS_MODULE";
  public static final String MANAGE_MODULE_ENV = "PYCHARM_DJANGO_MANAGE_MODULE";

  public static final Icon DJANGO_ICON = PythonUltimateIcons.Django.Django;

  private DjangoUtil() {
  }

  @Nullable
  private static DjangoFacetConfiguration getConfiguration(@Nullable Module module) {
    DjangoFacet facet = DjangoFacet.getInstance(module);
    return facet == null ? null : facet.getConfiguration();
  }

  /** The project root set in the Django facet, or null. */
  @Nullable
  public static String getProjectRoot(@NotNull Module module) {
    DjangoFacetConfiguration configuration = getConfiguration(module);
    return configuration == null ? null : configuration.getProjectRootPath();
  }

  /** The project root set in the facet of the project's Django module, as a directory, or null. */
  @Nullable
  public static PsiDirectory getProjectRoot(@NotNull PsiElement element) {
    Module module = getDjangoModule(element.getProject());
    String path = module == null ? null : getProjectRoot(module);
    VirtualFile root = path == null ? null : LocalFileSystem.getInstance().findFileByPath(path);
    return root == null ? null : PsiManager.getInstance(element.getProject()).findDirectory(root);
  }

  /** The first module of the project with a Django facet, or null. */
  @Nullable
  public static Module getDjangoModule(@NotNull Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (DjangoFacet.isPresent(module)) return module;
    }
    return null;
  }

  /** The manage script of the facet (relative to its project root), else manage.py in a content root. */
  @Nullable
  public static VirtualFile getManageFile(@NotNull Module module) {
    DjangoFacetConfiguration configuration = getConfiguration(module);
    if (configuration != null) {
      VirtualFile root = configuration.getProjectRootFolderFile();
      if (root != null && configuration.getManageFilePath() != null) {
        VirtualFile file = root.findFileByRelativePath(configuration.getManageFilePath());
        if (file != null) return file;
      }
    }
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile file = contentRoot.findChild("manage.py");
      if (file != null) return file;
    }
    return null;
  }

  /** The path of the facet's manage script ({@link #getManageFile}); "" without a module, a facet or a manage script. */
  @NotNull
  public static String getManageScript(@Nullable Module module) {
    if (module == null || DjangoFacet.getInstance(module) == null) return "";
    VirtualFile file = getManageFile(module);
    return file == null ? "" : file.getPath();
  }

  /** The buildout runner script of the module's buildout facet, or null without one. */
  @Nullable
  public static String getBuildoutRunnerScript(@Nullable Module module) {
    BuildoutFacet facet = module == null ? null : BuildoutFacet.getInstance(module);
    if (facet == null || !(facet.getConfiguration() instanceof BuildoutFacetConfiguration)) return null;
    return ((BuildoutFacetConfiguration)facet.getConfiguration()).getScriptName();
  }

  /** django-admin.py among the interpreter's executables (its folder), or null. */
  @Nullable
  public static String getDjangoAdmin(@Nullable String interpreterPath) {
    File bin = interpreterPath == null ? null : new File(interpreterPath).getParentFile();
    File admin = bin == null ? null : new File(bin, "django-admin.py");
    return admin != null && admin.isFile() ? admin.getPath() : null;
  }

  /** Names the module of the file (dotted, from the facet's project root, else a content root) in the environment variable. */
  public static Map<String, String> addModuleToEnv(@NotNull Module module, @NotNull Map<String, String> env, @Nullable VirtualFile file,
                                                   @NotNull String name) {
    if (file == null) return env;
    String root = getProjectRoot(module);
    VirtualFile rootFile = root == null ? null : LocalFileSystem.getInstance().findFileByPath(root);
    for (VirtualFile base : rootFile != null ? new VirtualFile[]{rootFile} : ModuleRootManager.getInstance(module).getContentRoots()) {
      String relativePath = VfsUtilCore.getRelativePath(file, base, '/');
      if (relativePath != null) {
        env.put(name, toModuleName(relativePath));
        break;
      }
    }
    return env;
  }

  /**
   * Names the module of the test run's own settings file (set from buildout) as the settings module of the process; without one
   * the manage script chooses its settings.
   */
  public static Map<String, String> addCustomTestSettingsModule(@Nullable Module module, @NotNull Map<String, String> env,
                                                                @NotNull DjangoTestsRunConfiguration configuration) {
    String settingsFile = configuration.getSettingsFile();
    if (module == null || settingsFile == null || settingsFile.isEmpty()) return env;
    return addModuleToEnv(module, env, LocalFileSystem.getInstance().findFileByPath(settingsFile), SETTINGS_MODULE_ENV);
  }

  /** The name of the file that stands in a standard Django project's root: manage.py. */
  @NotNull
  public static com.intellij.patterns.ElementPattern<String> createDjangoStandardProjectFileNamePattern() {
    return com.intellij.patterns.StandardPatterns.string().oneOf("manage.py");
  }

  /**
   * Whether the file lies inside a Django package (a folder "django" with an __init__.py), looking up from the file to
   * the stop folder (to the file system's root when null).
   */
  public static boolean isInsideDjango(@NotNull VirtualFile file, @Nullable VirtualFile stopAt) {
    for (VirtualFile dir = file; dir != null && !dir.equals(stopAt); dir = dir.getParent()) {
      if (dir.isDirectory() && dir.getName().equals("django") && dir.findChild("__init__.py") != null) return true;
    }
    return false;
  }

  /**
   * The first "django" package (a folder holding bin/django-admin.py) in the folder or in its
   * folders down to three levels, or null.
   */
  @Nullable
  public static VirtualFile findDjango(@NotNull VirtualFile root) {
    return findDjango(root, 3);
  }

  @Nullable
  private static VirtualFile findDjango(@NotNull VirtualFile dir, int depth) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory() && child.getName().equals("django")) {
        VirtualFile bin = child.findChild("bin");
        VirtualFile admin = bin == null ? null : bin.findChild("django-admin.py");
        if (admin != null && !admin.isDirectory()) return child;
      }
    }
    if (depth == 0) return null;
    for (VirtualFile child : dir.getChildren()) {
      if (child.isDirectory()) {
        VirtualFile found = findDjango(child, depth - 1);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * The "django/bin" folder (holding django-admin.py) of the Django on the interpreter's path (its class roots), or null.
   */
  @Nullable
  public static String getDjangoPath(@Nullable com.intellij.openapi.projectRoots.Sdk sdk) {
    if (sdk == null || sdk.getHomePath() == null) return null;
    try {
      Process process = new ProcessBuilder(sdk.getHomePath(), "-c", "import sys\nfor p in sys.path: print(p)").start();
      process.getOutputStream().close();
      String out = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      if (process.waitFor() != 0) return null;
      for (String root : out.split("\n")) {
        File bin = new File(root.trim(), "django/bin");
        if (!root.trim().isEmpty() && new File(bin, "django-admin.py").isFile()) return bin.getPath();
      }
    }
    catch (java.io.IOException | InterruptedException e) {
      return null;
    }
    return null;
  }

  /** Puts the folder that holds Django's package (the path without its "django/bin") on the PYTHONPATH of the environment. */
  public static void addDjangoPathToEnv(@NotNull String djangoPath, @NotNull Map<String, String> env) {
    String path = djangoPath.replace('\\', '/');
    if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    if (path.endsWith("django/bin")) path = path.substring(0, path.length() - "django/bin".length());
    path = new File(path).getPath();
    String old = env.get("PYTHONPATH");
    env.put("PYTHONPATH", old == null || old.isEmpty() ? path : path + File.pathSeparator + old);
  }

  /** The settings file of the facet (relative to its project root), or null. */
  @Nullable
  public static VirtualFile getSettingsFile(@NotNull Module module) {
    DjangoFacetConfiguration configuration = getConfiguration(module);
    if (configuration == null || configuration.getSettingsFilePath() == null) return null;
    VirtualFile root = configuration.getProjectRootFolderFile();
    return root == null ? null : root.findFileByRelativePath(configuration.getSettingsFilePath());
  }

  /**
   * Whether the module's Django version is 1.{from} or later and earlier than 1.{to}.
   * Without Django (or without a module) it is false.
   */
  public static boolean isDjangoVersion(@Nullable Module module, int from, int to) {
    if (module == null) return false;
    String version;
    try {
      PyPackage django = PyPackageManager.getInstance(PythonSdkType.findPythonSdk(module)).findPackage("django", false);
      if (django == null) return false;
      version = django.getVersion();
    }
    catch (ExecutionException e) {
      return false;
    }
    return compareVersions(version, 1, from) >= 0 && (to == Integer.MAX_VALUE || compareVersions(version, 1, to) < 0);
  }

  /** Compares the major.minor part of a version such as "3.2.25" with major.minor. */
  static int compareVersions(@NotNull String version, int major, int minor) {
    String[] parts = version.split("\\.");
    int[] actual = new int[2];
    for (int i = 0; i < 2 && i < parts.length; i++) {
      String digits = parts[i].replaceAll("\\D.*", "");
      actual[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
    if (actual[0] != major) return Integer.compare(actual[0], major);
    return Integer.compare(actual[1], minor);
  }

  /** Names the settings module (e.g. "mysite.settings") for the process, from the facet's settings file; the environment given. */
  public static Map<String, String> addPyCharmSettingsModule(@NotNull Module module, @NotNull Map<String, String> env) {
    String settingsModule = getSettingsModule(module);
    if (settingsModule != null) env.put(SETTINGS_MODULE_ENV, settingsModule);
    return env;
  }

  /** Names the manage module (e.g. "manage") for the process, from the manage script's path under the project root; the environment given. */
  public static Map<String, String> addPyCharmManageModule(@NotNull Module module, @NotNull Map<String, String> env) {
    DjangoFacetConfiguration configuration = getConfiguration(module);
    if (configuration == null || configuration.getManageFilePath() == null) return env;
    env.put(MANAGE_MODULE_ENV, toModuleName(configuration.getManageFilePath()));
    return env;
  }

  /** The settings module (e.g. "mysite.settings") of the facet's settings file, or null. */
  @Nullable
  public static String getSettingsModule(@NotNull Module module) {
    DjangoFacetConfiguration configuration = getConfiguration(module);
    if (configuration == null || configuration.getSettingsFilePath() == null) return null;
    return toModuleName(configuration.getSettingsFilePath());
  }

  /** An action that needs Django is shown and enabled only in a project with a Django module; its presentation. */
  public static Presentation updateDjangoRequiredAction(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Project project = e.getData(CommonDataKeys.PROJECT);
    presentation.setEnabledAndVisible(project != null && getDjangoModule(project) != null);
    return presentation;
  }

  private static String toModuleName(String relativePath) {
    String path = relativePath.replace('\\', '/');
    if (path.endsWith(".py")) path = path.substring(0, path.length() - ".py".length());
    return path.replace('/', '.');
  }

  /**
   * The folder of a dotted path (e.g. "blog.management.commands") found from the anchor's folder upwards,
   * then under the module's content roots.
   */
  @Nullable
  public static PsiDirectory searchProjectFolder(@NotNull String dottedPath, @Nullable PsiElement anchor, @NotNull Module module) {
    String relativePath = dottedPath.replace('.', '/');
    List<VirtualFile> starts = new ArrayList<VirtualFile>();
    VirtualFile anchorDir = null;
    if (anchor instanceof PsiDirectory) {
      anchorDir = ((PsiDirectory)anchor).getVirtualFile();
    }
    else if (anchor != null) {
      PsiFile file = anchor.getContainingFile();
      if (file != null && file.getVirtualFile() != null) anchorDir = file.getVirtualFile().getParent();
    }
    for (VirtualFile dir = anchorDir; dir != null; dir = dir.getParent()) starts.add(dir);
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) starts.add(contentRoot);
    for (VirtualFile start : starts) {
      VirtualFile folder = start.findFileByRelativePath(relativePath);
      if (folder != null && folder.isDirectory()) return PsiManager.getInstance(module.getProject()).findDirectory(folder);
    }
    return null;
  }

  /**
   * Whether the name ends with an extension Django templates are written in (e.g. "blog/index.html").
   */
  public static boolean hasDjangoTemplateExtension(@Nullable String name) {
    if (name == null) return false;
    int dot = name.lastIndexOf('.');
    return dot >= 0 && TEMPLATE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase());
  }

  private static final List<String> TEMPLATE_EXTENSIONS = java.util.Arrays.asList("html", "htm", "xml", "txt");

  /**
   * Whether the file type's language is JavaScript or one of its dialects (a template over such a file keeps its language).
   */
  public static boolean isJavaScriptFileType(@NotNull com.intellij.openapi.fileTypes.LanguageFileType type) {
    return type.getLanguage().isKindOf(com.intellij.lang.javascript.JavascriptLanguage.INSTANCE);
  }
}

/*
 * Static helpers for App Engine Python modules. They locate the application root and its app.yaml
 * or index.yaml, read settings, scaffold a new project, build the SDK library path list and
 * recognize GQL strings in Python code. The static methods share no state, so each call reads the
 * file system, VFS or PSI again. createProject writes main.py, then app.yaml, from bundled
 * resources or the SDK template folder, then refreshes the VFS. GQL detection climbs from a string
 * literal to its nearest enclosing call, checks the callee text and that the literal is the first
 * argument, and for gql calls asks ModelManager whether the resolved class is a model.
 */
package com.jetbrains.appengine.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.model.ModelManager;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.facet.FacetLibraryConfigurator;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.impl.PyQualifiedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;

public class AppEngineUtil {
  private final static Logger LOG = Logger.getInstance("#com.jetbrains.appengine.util.AppEngineUtil");

  public static final String APP_YAML = "app.yaml";
  public static final String INDEX_YAML = "index.yaml";
  public static final String DEV_APPSERVER = "dev_appserver.py";
  public static final String APP_CFG = "appcfg.py";

  public static final String APP_SETTING_APPLICATION = "application";

  private static final String MAIN_PY_FILE_NAME = "main.py";
  private static final String PROJECT_NAME_PLACEHOLDER = "${project_name}";
  private static final String TEMPLATE_DIR_NAME = "new-project-template";

  private static final String GQL_CALLEE_NAME = "gql";

  private AppEngineUtil() {
  }

  /**
   * Library name used both when attaching and when detaching, so the two must stay the same for
   * detachLibrary to find what attachLibrary added.
   */
  public static final String APPENGINE_LIBRARY_NAME = AppEngineBundle.message("app-engine-sdk");

  public static final String PYTHON_RUNTIME_25 = "python";
  /**
   * Only this exact value takes the bundled python27 resources in the writers; any other runtime
   * string goes through the SDK template folder.
   */
  public static final String PYTHON_RUNTIME_27 = "python27";

  /**
   * Walks each content root in order and returns the directory of the first app.yaml found, as a
   * presentable URL, or null if no root has one.
   */
  public static @Nullable String findRoot(Module module) {
    for(VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      // A fresh finder per root keeps a hit from one root from being read as a result for another.
      final ConfigFileFinder configFileFinder = new ConfigFileFinder();
      VfsUtil.processFilesRecursively(root, configFileFinder);
      final VirtualFile configFile = configFileFinder.appYamlFile;

      if (configFile != null) {
        return configFile.getParent().getPresentableUrl();
      }
    }
    return null;
  }

  public static boolean isGql(PyStringLiteralExpression pyStringLiteralExpression) {
    return isGqlQuery(pyStringLiteralExpression) || isEntityGql(pyStringLiteralExpression);
  }

  /**
   * Treats a folder as an SDK only when it contains both dev_appserver.py and a google entry;
   * blank or null paths are rejected before any file check.
   */
  public static boolean isAppEngineSdkFolder(final String path) {
    if (StringUtil.isEmptyOrSpaces(path)) {
      return false;
    }
    return new File(path, DEV_APPSERVER).exists() && new File(path, "google").exists();
  }

  private static class ConfigFileFinder implements Processor<VirtualFile> {
    private VirtualFile appYamlFile;

    @Override
    public boolean process(VirtualFile virtualFile) {
      if (!virtualFile.isDirectory() && APP_YAML.equals(virtualFile.getName())) {
        appYamlFile = virtualFile;
        // Returning false stops processFilesRecursively, so only the first app.yaml met in
        // traversal order is kept.
        return false;
      }
      return true;
    }
  }

  /**
   * Looks only directly inside rootPath, not in subfolders, and returns null when the folder or
   * the file is missing.
   */
  public static @Nullable YAMLFile getAppYaml(Project project, String rootPath) {
    final VirtualFile root = VirtualFileUtil.findFile(rootPath);

    if (root != null) {
      final VirtualFile appYamlVirtualFile = root.findChild(APP_YAML);
      if (appYamlVirtualFile != null) {
        return (YAMLFile)PsiManager.getInstance(project).findFile(appYamlVirtualFile);
      }
    }

    return null;
  }

  public static @Nullable String getSetting(Project project, String rootPath, String name) {
    final YAMLFile project_yaml = getAppYaml(project, rootPath);

    if (project_yaml == null) {
      return null;
    }

    final Pair pair = YAMLUtil.getValue(project_yaml, name);

    // The second element of the pair is cast to String, which assumes YAMLUtil stored the value as
    // text.
    return (pair != null) ? (String)pair.getSecond() : null;
  }

  /**
   * Does nothing when templatesPath cannot be found. Both writers skip files that already exist,
   * so user files are never overwritten; the Django variants are chosen whenever djangoProjectName
   * is non-null.
   */
  public static void createProject(VirtualFile projectRoot, String templatesPath, String appName, String pythonRuntime,
                                   String djangoProjectName) throws IOException {
    final VirtualFile sdkRoot = VirtualFileUtil.findFile(templatesPath);
    if (sdkRoot == null) {
      return;
    }

    final VirtualFile templatesDir = sdkRoot.findChild("new_project_template");
    if (templatesDir != null) {
      writeMainPy(projectRoot, templatesDir, pythonRuntime, djangoProjectName);
      writeAppYaml(projectRoot, templatesDir, pythonRuntime, appName, djangoProjectName != null);

      // The files are written through java.io, so a synchronous recursive refresh is needed before
      // the VFS and PSI see them.
      projectRoot.refresh(false, true);
    }
  }

  private static void writeAppYaml(VirtualFile projectRoot, VirtualFile templatesDir, String pythonRuntime, String appName,
                                   boolean django) throws IOException {
    final File appYamlFile = new File(projectRoot.getPath(), APP_YAML);
    if (appYamlFile.exists()) {
      return;
    }

    final String text;
    // The python27 runtime uses bundled resources, while other runtimes read app.yaml from the SDK
    // template folder and write nothing if it is absent.
    if (pythonRuntime.equals(PYTHON_RUNTIME_27)) {
      text = loadResourceText(django ? "app27-django.yaml" : "app27.yaml");
    }
    else {
      final File template = new File(templatesDir.getPath(), pythonRuntime.equals(PYTHON_RUNTIME_27) ? "app27.yaml.txt" : APP_YAML);
      if (!template.exists()) {
        return;
      }

      text = com.intellij.openapi.util.io.FileUtil.loadFile(template);
    }

    // Every occurrence of the template folder name is replaced by appName, and the bytes use the
    // platform default charset.
    com.intellij.openapi.util.io.FileUtil.writeToFile(appYamlFile, text.replace(TEMPLATE_DIR_NAME, appName).getBytes());
  }

  private static void writeMainPy(VirtualFile projectRoot, VirtualFile templatesDir, String pythonRuntime,
                                  String djangoProjectName) throws IOException {
    final File mainPyFile = new File(projectRoot.getPath(), MAIN_PY_FILE_NAME);

    if (mainPyFile.exists()) {
      return;
    }

    if (djangoProjectName != null) {
      // templatesDir's parent is the SDK root, so the version is "1.2" exactly when lib/django_1_2
      // exists there.
      final String djangoVersion = getDefaultDjangoVersion(templatesDir.getParent());

      // Resource choice: python27 gives main-django12-27.py, otherwise Django 1.2 gives
      // main-django12.py, else main.py; the project name placeholder is then filled in.
      com.intellij.openapi.util.io.FileUtil.writeToFile(mainPyFile,
                       ((pythonRuntime.equals(PYTHON_RUNTIME_27))
                       ? loadResourceText("main-django12-27.py")
                        : "1.2".equals(djangoVersion)
                       ? loadResourceText("main-django12.py")
                       : loadResourceText(MAIN_PY_FILE_NAME)).replace(PROJECT_NAME_PLACEHOLDER, djangoProjectName));
    }
    else {
      if (pythonRuntime.equals(PYTHON_RUNTIME_27)) {
        com.intellij.openapi.util.io.FileUtil.writeToFile(mainPyFile, loadResourceText("main27.py"));
      }
      else {
        // Without the template main.py, no main.py is written for a non-Django, non-python27
        // project.
        final VirtualFile mainPyTemplate = templatesDir.findChild(MAIN_PY_FILE_NAME);
        if (mainPyTemplate != null) {
          com.intellij.openapi.util.io.FileUtil.copy(new File(mainPyTemplate.getPath()), mainPyFile);
        }
      }
    }
  }

  /**
   * Appends ".txt" and loads relative to AppEngineBundle's class, so "main27.py" reads
   * "main27.py.txt".
   */
  private static String loadResourceText(String s) throws IOException {
    return FileUtil.loadResourceFileText(AppEngineBundle.class, s + ".txt");
  }

  /**
   * Order is the SDK root, then each lib entry whose name does not start with "django", then one
   * chosen Django folder. A null sdkPath gives an empty list, and a missing lib folder makes
   * listFiles return null, which adds no entries.
   */
  public static List<String> getAppEngineLibraryPaths(String sdkPath) {
    final List<String> paths = new ArrayList<String>();

    if (sdkPath != null) {
      paths.add(sdkPath);

      final File[] roots = new File(sdkPath, "lib").listFiles();
      if (roots != null) {
        for (File file : roots) {
          if (!file.getName().startsWith("django")) {
            paths.add(file.getPath());
          }
        }
      }

      final File djangoFolder = AppEngineUtil.getDjangoFolder(sdkPath);
      if (djangoFolder != null) {
        paths.add(djangoFolder.getPath());
      }
    }
    return paths;
  }

  public static void initAppEngineModuleLibrary(Module module, @Nullable ModifiableRootModel rootModel, String sdkPath) {
    final List<String> appEnginePaths = getAppEngineLibraryPaths(sdkPath);
    FacetLibraryConfigurator.attachLibrary(module, rootModel, APPENGINE_LIBRARY_NAME, appEnginePaths);
  }

  public static void detachAppEngineModuleLibrary(Module module) {
    FacetLibraryConfigurator.detachLibrary(module, APPENGINE_LIBRARY_NAME);
  }

  /**
   * The found folder is refreshed first so that a recently unpacked django/bin is visible; the
   * result is null for an empty path or when any step finds nothing.
   */
  public static @Nullable VirtualFile getDjangoBinFolder(final String sdkPath) {
    if (!StringUtil.isEmpty(sdkPath)) {
      final File djangoFolder = getDjangoFolder(sdkPath);
      if (djangoFolder != null) {
        final VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(djangoFolder);
        if (root != null) {
          root.refresh(false, true);
          return root.findFileByRelativePath("django/bin");
        }
      }
    }
    return null;
  }

  /**
   * Prefers lib/django_1_2 and falls back to lib/django; returns null when neither exists.
   */
  public static @Nullable File getDjangoFolder(String sdkPath) {
    if (sdkPath == null) return null;
    
    File djangoCandidate = new File(sdkPath, "lib/django_1_2");
    if (!djangoCandidate.exists()) {
      djangoCandidate = new File(sdkPath, "lib/django");
    }
    if (!djangoCandidate.exists()) {
      return null;
    }
    return djangoCandidate;
  }

  public static @Nullable String getDefaultDjangoVersion(VirtualFile root) {
    return root.findFileByRelativePath("lib/django_1_2") != null ? "1.2" : null;
  }

  /**
   * Reads index.yaml only from the facet's configured project root, and returns null when that PSI
   * file is not a YAMLFile.
   */
  public static @Nullable YAMLFile getIndex(final @NotNull Module module) {
    final AppEngineFacetConfiguration facetConfiguration = AppEngineFacet.getConfig(module);

    if (facetConfiguration != null) {
      final VirtualFile root = facetConfiguration.getProjectRootFolderFile();
      if (root != null) {
        final VirtualFile index = root.findChild(INDEX_YAML);
        if (index != null) {
          final PsiFile file = PsiManager.getInstance(module.getProject()).findFile(index);
          if (file != null && file instanceof YAMLFile) {
            return (YAMLFile) file;
          }
        }
      }
    }
    return null;
  }

  public static boolean isGqlQuery(PyStringLiteralExpression pyStringLiteralExpression) {
     if (pyStringLiteralExpression != null) {
       final PyCallExpression callExpr = PsiTreeUtil.getParentOfType(pyStringLiteralExpression, PyCallExpression.class);
       // The literal must be argument 0 of its nearest enclosing call, so in GqlQuery(f("x")) the
       // string "x" fails because its nearest call is f.
       return callExpr != null && callExpr.isCalleeText("GqlQuery") && isArgumentAt(callExpr, pyStringLiteralExpression, 0);
     }
    return false;
  }

  public static boolean isEntityGql(PyStringLiteralExpression pyStringLiteralExpression) {
    return getEntityClass(pyStringLiteralExpression) != null;
  }

  /**
   * Returns a class only when the literal is the first argument of a gql call and the class
   * resolved from that call is a datastore model for its module.
   */
  public static @Nullable PyClass getEntityClass(PyStringLiteralExpression pyStringLiteralExpression) {
    if (pyStringLiteralExpression != null) {
      final PyCallExpression callExpr = PsiTreeUtil.getParentOfType(pyStringLiteralExpression, PyCallExpression.class);
      if (callExpr != null && callExpr.isCalleeText(GQL_CALLEE_NAME) && isArgumentAt(callExpr, pyStringLiteralExpression, 0)) {
        return getEntityModelClass(callExpr);
      }
    }
    return null;
  }

  private static boolean isArgumentAt(PyCallExpression callExpr, PyExpression expression, int argumentIndex) {
    final PyArgumentList argumentList = callExpr.getArgumentList();
    if (argumentList != null) {
      final PyExpression[] expressions = argumentList.getArguments();
      // Compares by equals, so only a literal that is itself the argument matches, not one nested
      // inside a larger argument expression.
      return expressions.length > argumentIndex && expression.equals(expressions[argumentIndex]);
    }
    return false;
  }

  private static @Nullable PyClass getEntityModelClass(PyCallExpression callExpr) {
     PyClass gqlEntityClass = PythonUtil.getStaticMethodClass(callExpr);
     if (gqlEntityClass != null) {
       final Module module = ModuleUtil.findModuleForPsiElement(gqlEntityClass);
       // A class outside any module is rejected as well as one ModelManager does not call a model.
       if (module != null && ModelManager.getInstance(module).isModel(gqlEntityClass)) {
           return gqlEntityClass;
       }
     }
     return null;
   }

  /**
   * Reads the SDK's VERSION file and returns the first line starting with "release:"; for example,
   * release: "x.y.z" becomes x.y.z after trimming and stripping quotes. Returns null when the
   * file, or such a line, is missing, or when reading fails (that failure is only logged).
   */
  public static @Nullable String getAppEngineSdkVersion(final String sdkPath) {
    final File versionFile = new File(sdkPath, "VERSION");
    if (!versionFile.exists()) {
      return null;
    }

    final String RELEASE = "release:";
    try {
      final String[] lines = StringUtil.splitByLines(com.intellij.openapi.util.io.FileUtil.loadFile(versionFile));
      for(String line : lines) {
        if (line.startsWith(RELEASE)) {
          return StringUtil.stripQuotesAroundValue(line.substring(RELEASE.length()).trim());
        }
      }
    }
    catch (IOException e) {
      LOG.info("Failed to load content from App Engine VERSION file", e);
    }

    return null;
  }

  /**
   * Returns the first module, in ModuleManager order, that has the App Engine facet.
   */
  public static @Nullable Module getAppEngineModule(Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (AppEngineFacet.isPresent(module)) {
        return module;
      }
    }
    return null;
  }

  /**
   * Maps each class attribute name to the last component of its callee name when that name ends in
   * "Property", excluding reference kinds. For example, title = db.StringProperty() gives title →
   * StringProperty. A repeated name keeps the later entry.
   */
  public static Map<String, String> getProperties(final @NotNull PyClass pc) {
    final Map<String, String> properties = new HashMap<String, String>();

    for (PyTargetExpression attr : pc.getClassAttributes()) {
      final String name = attr.getName();
      final PyQualifiedName qualifiedName = attr.getCalleeName();

      if (name != null && qualifiedName != null) {
        if (qualifiedName.toString().endsWith("Property") &&
            !qualifiedName.endsWith("SelfReferenceProperty") &&
            !qualifiedName.endsWith("ReferenceProperty")) {
          properties.put(name, qualifiedName.getLastComponent());
        }
      }

    }

    return properties;
  }
}

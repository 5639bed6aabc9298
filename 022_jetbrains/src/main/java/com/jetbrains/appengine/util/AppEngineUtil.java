/*
 * Helpers for a Python App Engine project: they find the app root by locating app.yaml, read
 * settings from it, and build the list of SDK paths attached to a module as a Python library.
 * Building the library paths reads the runtime and libraries entries of app.yaml, walks the SDK
 * lib folder, and picks one directory for each versioned library, using the version app.yaml asks
 * for. Other helpers recognise GQL string literals in Python code, either as the first argument of
 * a GqlQuery call or of a gql call on a model class. They also read the SDK version, Django
 * folders, index.yaml and model property types.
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
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Processor;
import com.intellij.util.text.VersionComparatorUtil;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLPsiElement;
import org.jetbrains.yaml.psi.YAMLSequence;

public class AppEngineUtil {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.appengine.util.AppEngineUtil");

  // app engine files
  public static final  String INDEX_YAML                = "index.yaml";
  public static final  String DEV_APPSERVER             = "dev_appserver.py";
  public static final  String APP_CFG                   = "appcfg.py";
  public static final  String APP_SETTING_APPLICATION   = "application";

  private static final String MODEL_METHOD_GQL          = "gql";

  /**
   * The attach and detach methods both use this name, so the library found on detach is the one
   * created on attach.
   */
  public static final String APPENGINE_LIBRARY_NAME = AppEngineBundle.message("app-engine-sdk");

  public static final String PYTHON_RUNTIME_25 = "python";
  /**
   * Exact value of the app.yaml runtime key that switches library resolution to one chosen version
   * per library.
   */
  public static final String PYTHON_RUNTIME_27 = "python27";

  private AppEngineUtil() {}

  @Nullable
  public static String findRoot(Module module) {
    // Content roots are tried in order; the first root with an app.yaml anywhere below it decides
    // the result, and the app root is that file's directory, not the content root.
    for (VirtualFile contentRoot : ModuleRootManager.getInstance(module).getContentRoots()) {
      // A fresh finder per root keeps myConfigFile null unless this root holds app.yaml.
      ConfigFileFinder finder = new ConfigFileFinder();
      VfsUtil.processFilesRecursively(contentRoot, finder);
      VirtualFile configFile = finder.myConfigFile;
      if (configFile != null) {
        return configFile.getParent().getPresentableUrl();
      }
    }

    return null;
  }

  public static boolean isGql(PyStringLiteralExpression value) {
    return isGqlQuery(value) || isEntityGql(value);
  }

  /**
   * An SDK folder must contain both dev_appserver.py and a google entry; blank or whitespace-only
   * paths are rejected before any file access.
   */
  public static boolean isAppEngineSdkFolder(String appengineSdkPath) {
    return !StringUtil.isEmptyOrSpaces(appengineSdkPath) &&
           new File(appengineSdkPath, DEV_APPSERVER).exists() &&
           new File(appengineSdkPath, "google").exists();
  }

  /**
   * Only an exact python27 value counts; a missing runtime key or the value python gives false.
   */
  public static boolean isPython27Runtime(YAMLFile yamlFile) {
    final Pair<PsiElement, String> value = YAMLUtil.getValue(yamlFile, "runtime");
    return value != null && value.second.equals(PYTHON_RUNTIME_27);
  }

  /**
   * Visitor for processFilesRecursively that remembers the first regular file named app.yaml;
   * returning false stops the walk there, so any later match in deeper or sibling folders is
   * ignored.
   */
  private static class ConfigFileFinder implements Processor<VirtualFile> {
    private VirtualFile myConfigFile;

    @Override
    public boolean process(VirtualFile virtualFile) {
      if (!virtualFile.isDirectory() && "app.yaml".equals(virtualFile.getName())) {
        myConfigFile = virtualFile;
        return false;
      }
      return true;
    }
  }

  @Nullable
  public static YAMLFile getAppYaml(Project project, final String root) {
    final VirtualFile appRoot = VirtualFileUtil.findFile(root);
    if (appRoot != null) {
      final VirtualFile appYamlVfile = appRoot.findChild("app.yaml");
      if (appYamlVfile != null) {
        return (YAMLFile)PsiManager.getInstance(project).findFile(appYamlVfile);
      }
    }
    return null;
  }

  @Nullable
  public static String getSetting(Project project, final String root, final String name) {
    final YAMLFile appYaml = getAppYaml(project, root);
    if (appYaml == null) {
      return null;
    }

    final Pair<PsiElement, String> val = YAMLUtil.getValue(appYaml, name);
    return val != null ? val.getSecond() : null;
  }
  
  /**
   * Collects the SDK lib directories of one library, keyed by the version parsed from their names;
   * the TreeMap uses VersionComparatorUtil, so lastKey is the highest version.
   */
  private static class VersionedLibrary {

    final String myName;
    final TreeMap<String, File> myVersionPaths = new TreeMap<String, File>(VersionComparatorUtil.COMPARATOR);

    public VersionedLibrary(String name) {
      myName = name;
    }
    
    
    /**
     * The version is the directory name after the library name, with one leading dash or
     * underscore dropped and remaining underscores turned into dots: django_1_3 gives 1.3,
     * django-1.5 gives 1.5. A later directory that maps to the same version replaces the earlier
     * one.
     */
    public void addPath(File dir) {
      String version = dir.getName().substring(myName.length());
      if (version.startsWith("-") || version.startsWith("_")) {
        version = version.substring(1);
      }
      myVersionPaths.put(version.replace("_", "."), dir);
    }
    
    /**
     * A null version or latest, in any case, selects the highest version; any other value is
     * looked up through the same comparator, so 1.3 finds the directory django_1_3. Null when
     * nothing matches or no directory was added.
     */
    public String getPathForVersion(String version) {
      if (myVersionPaths.isEmpty()) {
        return null;
      }
      if (version == null || version.equalsIgnoreCase("latest")) {
        return myVersionPaths.get(myVersionPaths.lastKey()).getPath();
      }
      File dir = myVersionPaths.get(version);
      return dir != null ? dir.getPath() : null;
    }
  }
  
  /**
   * Name prefixes of libraries whose SDK lib directories are grouped by version on the python27
   * runtime; in processVersionedLibrary the first matching prefix claims a directory.
   */
  private static String[] VERSIONED_LIBRARY_NAMES = {"django", "webapp2", "webob", "yaml"}; 

  /**
   * Builds the library roots: the SDK folder itself, then each entry of its lib folder except
   * filtered webob variants and, on python27, versioned libraries, which are added afterwards with
   * one version each. Without an SDK folder the result is empty.
   */
  private static List<String> getAppEngineLibraryPaths(@Nullable String appEngineSdkFolder, Project project, String root) {
    final YAMLFile yamlFile = getAppYaml(project, root);
    // Treated as not python27 when app.yaml is missing.
    boolean python27runtime = false;
    if (yamlFile != null) {
      python27runtime = isPython27Runtime(yamlFile);
    }
    final List<String> result = new ArrayList<String>();
    final Map<String, VersionedLibrary> versionedLibraryMap = new HashMap<String, VersionedLibrary>();
    if (appEngineSdkFolder != null) {
      result.add(appEngineSdkFolder);

      final File libFile = new File(appEngineSdkFolder, "lib");
      // listFiles returns null when lib is absent or not a directory, which is checked below.
      final File[] files = libFile.listFiles();

      if (files != null) {
        for (File f : files) {
          final String name = f.getName();

          // Keeps only the webob variant that fits the runtime: on python27, webob entries not
          // starting with webob_1 or webob-1 are dropped; otherwise the entries that do start so
          // are dropped. So webob_1.1.1 survives only on python27, and plain webob only on other
          // runtimes.
          if (name.startsWith("webob") && (python27runtime ^ (name.startsWith("webob_1") || name.startsWith("webob-1")))) {
            continue;
          }
          
          // On python27, directories whose names start with a versioned-library prefix go to the
          // map instead of the result, so each library contributes one chosen version later.
          if (python27runtime && processVersionedLibrary(f, versionedLibraryMap)) {
            continue;
          }

          result.add(f.getPath());
        }
      }
    }
    
    if (python27runtime) {
      // yamlFile is non-null here, since python27runtime can only be true when app.yaml was found.
      addVersionedLibraries(yamlFile, versionedLibraryMap, result);
    } else {
      final VersionedLibrary library = versionedLibraryMap.get("django");
      if (library != null) {
        final String pathFor12 = library.getPathForVersion("1.2");
        if (pathFor12 != null) {
          result.add(pathFor12);  
        }
      }
    }
    return result;
  }
  
  /**
   * For each versioned library, adds the directory for the version app.yaml requests, or the
   * highest one found when none is requested; a library with no SDK directory, or a requested
   * version that is not present, adds nothing.
   */
  private static void addVersionedLibraries(YAMLFile yamlFile, Map<String, VersionedLibrary> versionedLibraryMap, List<String> result) {
    for (String libraryName : VERSIONED_LIBRARY_NAMES) {
      final String version = getLibraryVersion(yamlFile, libraryName);
      final VersionedLibrary library = versionedLibraryMap.get(libraryName);
      if (library != null) {
        String path = library.getPathForVersion(version);
        if (path != null) {
          result.add(path);
        }
      }
    }
  }

  /**
   * Files dir under the first prefix its name starts with, creating the library entry on first
   * use, and reports whether it was claimed. Matching is by plain prefix, so any name beginning
   * with yaml or django is taken.
   */
  private static boolean processVersionedLibrary(File dir, Map<String, VersionedLibrary> versionedLibraryMap) {
    for (String libraryName : VERSIONED_LIBRARY_NAMES) {
      if (dir.getName().startsWith(libraryName)) {
        VersionedLibrary library = versionedLibraryMap.get(libraryName);
        if (library == null) {
          library = new VersionedLibrary(libraryName);
          versionedLibraryMap.put(libraryName, library);
        }
        library.addPath(dir);
        return true;
      }
    }
    return false;
  }

  /**
   * Scans the libraries list of app.yaml for an item whose name equals libName and returns its
   * version text. Null when the list, a matching item or its version is missing, which
   * getPathForVersion treats as latest.
   */
  private static String getLibraryVersion(YAMLFile yamlFile, String libName) {
    YAMLPsiElement libraries = YAMLUtil.getRecord(yamlFile, "libraries");
    if (libraries instanceof YAMLKeyValue) {
      final List<YAMLSequence> librariesSequence = YamlUtil.getSequenceValue((YAMLKeyValue)libraries);
      for (YAMLSequence libSequence : librariesSequence) {
        final YAMLKeyValue nameKeyValue = YAMLUtil.findChildByName(libSequence, "name");
        if (nameKeyValue != null && nameKeyValue.getValueText().equals(libName)) {
          final YAMLKeyValue versionKeyValue = YAMLUtil.findChildByName(libSequence, "version");
          if (versionKeyValue != null) {
            return versionKeyValue.getValueText();
          }
        }
      }
    }
    return null;
  }

  /**
   * Recomputes the SDK paths for root and attaches them to the module as one Python library named
   * APPENGINE_LIBRARY_NAME through FacetLibraryConfigurator.
   */
  public static void initAppEngineModuleLibrary(Module module,
                                                @Nullable ModifiableRootModel rootModel,
                                                @Nullable String appEngineSdkFolder,
                                                String root) {
    final List<String> paths = getAppEngineLibraryPaths(appEngineSdkFolder, module.getProject(), root);
    FacetLibraryConfigurator.attachPythonLibrary(module, rootModel, APPENGINE_LIBRARY_NAME, paths);
  }

  /**
   * Takes the SDK folder and project root stored in the facet configuration and passes no
   * modifiable root model.
   */
  public static void initAppEngineModuleLibrary(Module module, AppEngineFacetConfiguration configuration) {
    initAppEngineModuleLibrary(module, null, configuration.getSdkFolder(), configuration.getProjectRoot());
  }

  public static void detachAppEngineModuleLibrary(Module module) {
    FacetLibraryConfigurator.detachPythonLibrary(module, APPENGINE_LIBRARY_NAME); 
  }

  /**
   * Finds the django/bin folder of the bundled Django that getDjangoFolder picks; null for an
   * empty path or when no folder is found.
   */
  @Nullable
  public static VirtualFile getDjangoBinFolder(String appEnginePath) {
    if (!StringUtil.isEmpty(appEnginePath)) {
      final File djangoFolder = getDjangoFolder(appEnginePath);

      if (djangoFolder != null) {

        final VirtualFile djangoVFile = LocalFileSystem.getInstance().findFileByIoFile(djangoFolder);
        if (djangoVFile != null) {
          // A synchronous, recursive refresh lets the VFS see the folder's current disk contents
          // before the relative lookup, which could otherwise miss django/bin.
          djangoVFile.refresh(false, true);

          return djangoVFile.findFileByRelativePath("django/bin");
        }
      }
    }
    return null;
  }

  /**
   * Checked in this order against folder/lib, newest named version first, with the bare django
   * directory as the last fallback.
   */
  private static String[] DJANGO_PATHS = {"django-1.5", "django-1.4", "django_1_3", "django_1_2", "django"};

  @Nullable
  public static File getDjangoFolder(@Nullable String folder) {
    if (folder == null) {
      return null;
    }
    for (String djangoPath : DJANGO_PATHS) {
      File result = new File(folder, "lib/" + djangoPath);
      if (result.exists()) {
        return result;
      }
    }
    return null;
  }
  
  @Nullable
  public static YAMLFile getIndex(@NotNull final Module module) {
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config != null) {
      final VirtualFile root = config.getProjectRootFolderFile();
      if (root != null) {
        final VirtualFile indexFile = root.findChild(INDEX_YAML);
        if (indexFile != null) {
          final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(indexFile);
          if (psiFile != null && psiFile instanceof YAMLFile) {
            return (YAMLFile)psiFile;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * True when the literal is the first positional argument of its nearest enclosing call whose
   * callee text is GqlQuery, as in GqlQuery("SELECT * FROM Greeting"). A literal nested in another
   * call inside GqlQuery finds that inner call first, so the result is false.
   */
  public static boolean isGqlQuery(PyStringLiteralExpression stringLiteralExpression) {
    if (stringLiteralExpression != null) {
      final PyCallExpression callExpression = PsiTreeUtil.getParentOfType(stringLiteralExpression, PyCallExpression.class);
      if (callExpression != null && callExpression.isCalleeText("GqlQuery")) {
        if (isArgument(callExpression, stringLiteralExpression, 0)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isEntityGql(PyStringLiteralExpression stringLiteralExpression) {
    return getEntityClass(stringLiteralExpression) != null;
  }

  @Nullable
  public static PyClass getEntityClass(PyStringLiteralExpression stringLiteralExpression) {
    if (stringLiteralExpression != null) {
      final PyCallExpression callExpression = PsiTreeUtil.getParentOfType(stringLiteralExpression, PyCallExpression.class);
      if (callExpression != null && callExpression.isCalleeText(MODEL_METHOD_GQL)) {
        if (isArgument(callExpression, stringLiteralExpression, 0)) {
          return getEntityClass(callExpression);
        }
      }
    }
    return null;
  }

  /**
   * Compares with equals against the argument at index argNum; a missing argument list, or one
   * shorter than argNum + 1, gives false.
   */
  private static boolean isArgument(PyCallExpression callExpression, PyExpression argument, int argNum) {
    final PyArgumentList argList = callExpression.getArgumentList();
    if (argList != null) {
      final PyExpression[] arguments = argList.getArguments();
      if (arguments.length > argNum && argument.equals(arguments[argNum])) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static PyClass getEntityClass(PyCallExpression callExpression) {
    final PyClass pyClass = PythonUtil.getStaticMethodClass(callExpression);
    if (pyClass != null) {
      final Module module = ModuleUtil.findModuleForPsiElement(pyClass);
      if (module != null) {
        final ModelManager modelManager = ModelManager.getInstance(module);
        if (modelManager.isModel(pyClass)) {
          return pyClass;
        }
      }
    }
    return null;
  }
  
  @Nullable
  public static String getAppEngineSdkVersion(String sdkPath) {
    final File versionFile = new File(sdkPath, "VERSION");
    if (!versionFile.exists()) {
      return null;
    }
    try {
      final String content = FileUtil.loadFile(versionFile);
      final String[] lines = StringUtil.splitByLines(content);
      final String prefix = "release:";
      for (String line : lines) {
        if (line.startsWith(prefix)) {
          String substring = line.substring(prefix.length());
          substring = substring.trim();
          return StringUtil.stripQuotesAroundValue(substring);
        }
      }
    }
    catch (IOException e) {
      // Read failures are logged at info level and reported as null.
      LOG.info("Failed to load content from App Engine VERSION file", e);
    }
    return null;
  }
  
  @Nullable
  public static Module getAppEngineModule(@NotNull Project project) {
    final ModuleManager moduleManager = ModuleManager.getInstance(project);
    for (Module module : moduleManager.getModules()) {
      if (AppEngineFacet.isPresent(module)) {
        return module;
      }
    }
    return null;
  }
  
  // returns property name to property type map
  public static Map<String, String> getProperties(@NotNull PyClass entityClass) {
    // Maps each class attribute assigned from a call whose callee ends in Property to the callee's
    // last name component, so title = db.StringProperty() maps title to StringProperty.
    // Reference-type properties and attributes without a name or callee are left out; for a
    // repeated name the last one wins.
    Map<String, String> result = new HashMap<String, String>();
    final List<PyTargetExpression> classAttributes = entityClass.getClassAttributes();
    for (PyTargetExpression expression : classAttributes) {
      final String name = expression.getName();
      final QualifiedName calleeName = expression.getCalleeName();
      if (name != null && calleeName != null && calleeName.toString().endsWith("Property")
          && !(calleeName.endsWith("SelfReferenceProperty") 
          || calleeName.endsWith("ReferenceProperty"))) {
        final String s = calleeName.getLastComponent();
        result.put(name, s);
      }
    }
    return result;
  }
}

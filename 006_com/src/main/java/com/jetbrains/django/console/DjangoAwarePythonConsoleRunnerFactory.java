/*
 * Builds the Python console runner for projects that have a Django facet, and falls back to the
 * plain Pydev runner otherwise. createConsoleRunner picks a module through getModule, then
 * createDjangoConsoleRunner resolves the project root and SDK, builds the startup fragments,
 * builds the environment and working directory, and passes them all to the inherited runner
 * factory. Paths go through the console's PathMapper when there is one, so a remote interpreter
 * sees its own paths. Console settings are read from DjangoConsoleOptions on each call, so a rerun
 * picks up changed settings.
 */
package com.jetbrains.django.console;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.PathMapper;
import com.intellij.util.PathUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.PydevConsoleRunnerFactory;
import com.jetbrains.python.console.PydevConsoleRunnerImpl;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoAwarePythonConsoleRunnerFactory extends PydevConsoleRunnerFactory {
  /**
   * Console type handed to the inherited factory so Django consoles are told apart from plain
   * Python ones.
   */
  public static final PyConsoleType DJANGO = new PyConsoleType("django", DjangoBundle.message("django.console"));


  /**
   * Returns the settings module name that constructPythonPathCommand puts in place of the
   * DJANGO_PROJECT_SETTINGS placeholder.
   */
  public static String getSettings(@NotNull Module module) {
    return DjangoUtil.getSettingsModule(module);
  }

  @NotNull
  @Override
  public PydevConsoleRunnerImpl createConsoleRunner(@NotNull Project project, @Nullable Module module) {
    // A Django facet in any module switches the whole project to the Django console, even when the
    // given module has no facet.
    if (DjangoFacet.isPresentInAnyModule(project)) {
      return createDjangoConsoleRunner(getModule(project, module));
    }
    return super.createConsoleRunner(project, module);
  }

  @NotNull
  private static Module getModule(@NotNull Project project, @Nullable Module module) {
    // The module is chosen in this order: the module named in the console settings, then the given
    // module if it has a Django facet, then whatever DjangoUtil reports as the project's Django
    // module.
    PyConsoleOptions.PyConsoleSettings consoleSettings = DjangoConsoleOptions.getInstance(project).getState();
    if (consoleSettings != null) {
      final String moduleName = consoleSettings.getModuleName();
      Module consoleModule = null;
      if (moduleName != null) {
        consoleModule = ModuleManager.getInstance(project).findModuleByName(moduleName);
        if (consoleModule != null) {
          return consoleModule;
        }
      }
    }
    if (module != null && DjangoFacet.isPresent(module)) {
      return module;
    }
    Module djangoModule = DjangoUtil.getDjangoModule(project);
    if (djangoModule != null) return djangoModule;
    // Reached only when none of the three lookups finds a module, which createConsoleRunner
    // expects a project with a Django facet never to allow.
    throw new AssertionError("Can't get here");
  }

  public static final String PROJECT_ROOT = "PROJECT_ROOT";
  /**
   * Python startup template: it prints the Python and Django versions, extends sys.path, calls
   * django.setup only when the installed Django has it, then starts django_manage_shell with the
   * project root; WORKING_DIR_AND_PYTHON_PATHS and PROJECT_ROOT are placeholders for
   * constructPythonPathCommand to fill.
   */
  public static final String DJANGO_CONSOLE_START_COMMAND = "import sys; print('Python %s on %s' % (sys.version, sys.platform))\n" +
                                                            "import django; print('Django %s' % django.get_version())\n" +
                                                            "sys.path.extend([WORKING_DIR_AND_PYTHON_PATHS])\n" +
                                                            "if 'setup' in dir(django): django.setup()\n" +
                                                            "import django_manage_shell; django_manage_shell.run(" +
                                                            PROJECT_ROOT + ")";

  public static final String DJANGO_PROJECT_SETTINGS = "DJANGO_PROJECT_SETTINGS";

  private PydevConsoleRunnerImpl createDjangoConsoleRunner(@NotNull final Module module) {
    // Saves open editors to disk first, so the console process reads the same source the user
    // sees.
    FileDocumentManager.getInstance().saveAllDocuments();
    final Project project = module.getProject();
    final PyConsoleOptions.PyConsoleSettings settingsProvider = DjangoConsoleOptions.getInstance(project).getState();

    VirtualFile manageFile = DjangoUtil.getManageFile(module);
    String projectRoot = null;
    // The folder holding manage.py counts as the project root; DjangoUtil's root is used only when
    // no manage file is found.
    if (manageFile != null) projectRoot = manageFile.getParent().getPath();
    if (projectRoot == null) projectRoot = DjangoUtil.getProjectRoot(module);

    Sdk sdk = null;
    // An SDK home set in the console settings wins over the module's own SDK; the assert covers
    // the case where neither gives an SDK.
    String sdkHome = settingsProvider == null ? null : settingsProvider.getSdkHome();
    if (sdkHome != null) {
      sdk = PythonSdkType.findSdkByPath(sdkHome);
    }
    if (sdk == null) {
      sdk = PythonSdkType.findPythonSdk(module);
    }
    assert sdk != null : String.format("Python SDK does not exist in home %s nor in module %s", sdkHome, module);

    final List<String> setupFragment = Lists.newArrayList();
    // buildout paths are prepended to sys.path first
    PathMapper pathMapper = PydevConsoleRunner.getPathMapper(project, sdk, settingsProvider);
    BuildoutFacet facet = BuildoutFacet.getInstance(module);
    // Buildout's extra path entries are added as the first fragment, so they run before the
    // sys.path extension and the custom script.
    if (facet != null) {
      final List<String> path = facet.getAdditionalPythonPath();
      if (path != null) {
        List<String> remotePath = pathMapper != null ? pathMapper.convertToRemote(path) : path;
        setupFragment.add(facet.getPathPrependStatement(remotePath));
      }
    }
    Collection<String> pythonPath = createAppendPath(module, settingsProvider);
    if (pathMapper != null) {
      pythonPath = pathMapper.convertToRemote(pythonPath);
    }
    String customStartScript = settingsProvider == null ? "" : settingsProvider.getCustomStartScript();
    // A non-blank custom script gets a leading newline so it begins on a line of its own.
    if (customStartScript.trim().length() > 0) {
      customStartScript = "\n" + customStartScript;
    }
    setupFragment.add(
      constructPythonPathCommand(pythonPath, customStartScript, projectRoot, getSettings(module)));

    // prepare env
    Map<String, String> environmentVariables;
    // Copies the stored env map, so the additions below never write into the saved console
    // settings.
    Map<String, String> envs = settingsProvider == null ? Maps.<String, String>newHashMap() :
                               Maps.newHashMap(settingsProvider.getEnvs());
    environmentVariables = PydevConsoleRunner.addDefaultEnvironments(sdk, envs, project);
    // Each DjangoUtil call gets a fresh copy of the map built so far and returns the map used from
    // then on.
    environmentVariables = DjangoUtil.addPyCharmManageModule(module, Maps.newHashMap(environmentVariables));
    environmentVariables = DjangoUtil.addPyCharmSettingsModule(module, Maps.newHashMap(environmentVariables));
    environmentVariables.put("IPYTHONENABLE", PyConsoleOptions.getInstance(project).isIpythonEnabled() ? "True" : "False");

    // working directory of the console, mapped to the remote side if needed
    String workingDir = DjangoUtil.getProjectRoot(module);
    if (pathMapper != null && workingDir != null) {
      workingDir = pathMapper.convertToRemote(workingDir);
    }

    // Rerunning builds a whole new runner through createConsoleRunner, which reads the module, SDK
    // and settings again, and keeps only the title of the old console.
    final Consumer<String> rerunAction = title -> {
      final PydevConsoleRunnerImpl runner = createConsoleRunner(project, module);
      runner.setConsoleTitle(title);
      runner.run();
    };

    return createConsoleRunner(project, sdk, workingDir, environmentVariables, DJANGO,  settingsProvider,
                               rerunAction, ArrayUtil.toStringArray(setupFragment));
  }

  /**
   * Quotes each path as a Python string literal and joins the literals with ", ". For example,
   * C:\a'b becomes 'C:\\a\'b'. Backslashes are doubled before quotes are escaped, so the added
   * escapes are not doubled again. The joined list replaces WORKING_DIR_AND_PYTHON_PATHS, the
   * project root wrapped in double quotes replaces PROJECT_ROOT, and the settings name replaces
   * DJANGO_PROJECT_SETTINGS.
   */
  private static String constructPythonPathCommand(Collection<String> pythonPath, String command, final String projectRoot, String settings) {
    String path = Joiner.on(", ").join(Collections2.transform(pythonPath, new Function<String, String>() {
      @Override
      public String apply(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
      }
    }));
    return command.replace("WORKING_DIR_AND_PYTHON_PATHS", path).replace(PROJECT_ROOT, "\"" + projectRoot + "\"").replace(DJANGO_PROJECT_SETTINGS, settings);
  }

  /**
   * Starts from the module's collected python path, with content and source roots added as the
   * settings choose. It then appends the canonical project root in system-dependent form, followed
   * by the pycharm and pydev helper folders.
   */
  private static Collection<String> createAppendPath(Module module,
                                                     PyConsoleOptions.PyConsoleSettings settingsProvider) {
    Collection<String> pythonPathList =
      PythonCommandLineState.collectPythonPath(module, settingsProvider.shouldAddContentRoots(),
                                               settingsProvider.shouldAddSourceRoots());
    String projectRoot = DjangoUtil.getProjectRoot(module);
    if (projectRoot != null) {
      pythonPathList.add(FileUtil.toSystemDependentName(PathUtil.getCanonicalPath(projectRoot)));
    }
    pythonPathList.add(PythonHelpersLocator.getHelperPath("pycharm"));
    pythonPathList.add(PythonHelpersLocator.getHelperPath("pydev"));
    return pythonPathList;
  }
}

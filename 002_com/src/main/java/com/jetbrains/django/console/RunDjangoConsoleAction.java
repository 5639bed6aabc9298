/*
 * Starts an interactive Django console for a module. actionPerformed picks the module, the
 * two-argument doRunDjangoConsole builds an ordered list of Python setup statements and an
 * environment map, and PydevConsoleRunner.createAndRun launches the console with them. The module
 * is chosen in this order: the module named in the Django console settings, then the context
 * module if it has a Django facet, then DjangoUtil.getDjangoModule. When the chosen SDK has path
 * mappings, every path sent to the console is first converted to its remote form.
 */
package com.jetbrains.django.console;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.RunPythonConsoleAction;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonSdkType;

import icons.PythonUltimateIcons;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunDjangoConsoleAction extends AnAction implements DumbAware {

  /**
   * Console type passed to PydevConsoleRunner.createAndRun for every console this class starts.
   */
  public static final PyConsoleType DJANGO = new PyConsoleType("django", PyBundle.message("django.console"));

  public RunDjangoConsoleAction() {
    getTemplatePresentation().setIcon(PythonUltimateIcons.Django.Django);
  }

  @Override
  public void update(AnActionEvent e) {
    // Visibility and enabled state are decided entirely by DjangoUtil.updateDjangoRequiredAction.
    DjangoUtil.updateDjangoRequiredAction(e);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    // A module named in the saved Django console settings wins if it still exists; the return
    // skips the context-based fallback below.
    if (project != null) {
      final PyConsoleOptions.PyConsoleSettings consoleSettings = DjangoConsoleOptions.getInstance(project).getState();

      if (consoleSettings != null) {
        String moduleName = consoleSettings.getModuleName();
        if (moduleName != null) {
          Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
          if (module != null) {
            doRunDjangoConsole(module);
            return;
          }
        }
      }
    }

    // Fallback: use the context module only if it has a Django facet, otherwise let DjangoUtil
    // pick a Django module of the project; if neither exists nothing happens.
    Module module = e.getData(LangDataKeys.MODULE);

    if (module != null && DjangoFacet.isPresent(module)) {
      doRunDjangoConsole(module);
    }
    else if (project != null) {
      Module djangoModule = DjangoUtil.getDjangoModule(project);
      if (djangoModule != null) {
        doRunDjangoConsole(djangoModule);
      }
    }
  }

  @Nullable
  public static PydevConsoleRunner doRunDjangoConsole(@NotNull Module module) {
    // The shell is rooted at the directory holding manage.py, or at the configured project root
    // when no manage file is found.
    VirtualFile manageFile = DjangoUtil.getManageFile(module);
    String root = null;
    if (manageFile != null) {
      root = manageFile.getParent().getPath();
    }
    if (root == null) {
      root = DjangoUtil.getProjectRoot(module);
    }
    // For a manage file at /p/site/manage.py this builds import django_manage_shell;
    // django_manage_shell.run("/p/site"). Because the commands are non-null, the setup_environ
    // branch of the overload is skipped.
    String[] initCommands =  new String[] {"import django_manage_shell; django_manage_shell.run(\"" + root + "\")"};
    return doRunDjangoConsole(module, initCommands);
  }

  @Nullable
  public static PydevConsoleRunner doRunDjangoConsole(@NotNull Module module,
                                            @Nullable String[] customCommands) {
    // Saves open editors so the console process reads current file contents from disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    final PyConsoleOptions.PyConsoleSettings pyConsoleSettings = DjangoConsoleOptions.getInstance(module.getProject()).getState();
    // The SDK comes from the sdkHome in the console settings when it resolves, otherwise from the
    // module's Python SDK; one of them must exist or the assertion fails.
    String sdkHome = pyConsoleSettings == null ? null : pyConsoleSettings.getSdkHome();
    Sdk selectedSdk = null;
    if (sdkHome != null) {
      selectedSdk = PythonSdkType.findSdkByPath(sdkHome);
    }
    if (selectedSdk == null) {
      selectedSdk = PythonSdkType.findPythonSdk(module);
    }
    assert selectedSdk != null : "Sdk is null";
    List<String> setupFragment = Lists.newArrayList();

    // Mappings are null for an SDK without path mappings, in which case all paths stay local.
    final PathMappingSettings mappingSettings = RunPythonConsoleAction.getMappings(module.getProject(), selectedSdk);
    BuildoutFacet facet = BuildoutFacet.getInstance(module);
    // With a buildout facet, its extra path is prepended first, so it takes effect before anything
    // else in the setup list.
    if (facet != null) {
      List<String> path = facet.getAdditionalPythonPath();
      if (mappingSettings != null) {
        path = mappingSettings.convertToRemote(path);
      }
      setupFragment.add(facet.getPathPrependStatement(path));
    }
    Collection<String> pathFolders = createAppendPath(module, pyConsoleSettings);
    if (mappingSettings != null) {
      pathFolders = mappingSettings.convertToRemote(pathFolders);
    }
    setupFragment.add(constructPythonPathCommand(pathFolders));

    // Without custom commands, Django is set up from the settings module: for mysite.settings this
    // adds from django.core import management;import
    // mysite.settings;management.setup_environ(mysite.settings).
    if (customCommands == null) {
      String settings = getSettings(module);
      setupFragment.add("from django.core import management;import " + settings + ";management.setup_environ("+settings+")");
    }
    else {
      setupFragment.addAll(Arrays.asList(customCommands));
    }

    // The user's start script is trimmed and added last, only if it is not blank, so it runs after
    // path and Django setup.
    String customStartScript = pyConsoleSettings == null ? "" : pyConsoleSettings.getCustomStartScript();
    if (customStartScript.trim().length() > 0) {
      setupFragment.add(customStartScript.trim());
    }

    // The saved env map is copied before anything is added, so the puts below do not change the
    // stored settings.
    HashMap<String, String> envs = pyConsoleSettings == null ? Maps.<String, String>newHashMap() : Maps.newHashMap(pyConsoleSettings.getEnvs());
    Map<String,String> environmentVariables = PydevConsoleRunner.addDefaultEnvironments(selectedSdk, envs);

    // Each DjangoUtil step receives a fresh HashMap copy of the current map, and its result
    // replaces the map.
    environmentVariables = DjangoUtil.addPyCharmManageModule(module, Maps.newHashMap(environmentVariables));
    environmentVariables = DjangoUtil.addPyCharmSettingsModule(module, Maps.newHashMap(environmentVariables));
    // This flag comes from the general Python console options, not from the Django console
    // options.
    String ipythonEnabled = PyConsoleOptions.getInstance(module.getProject()).isIpythonEnabled() ? "True" : "False";
    environmentVariables.put("IPYTHONENABLE", ipythonEnabled);
    // The console's working directory is the project root, remapped like the paths above.
    String root = DjangoUtil.getProjectRoot(module);
    if (mappingSettings != null) {
      root = mappingSettings.convertToRemote(root);
    }
    return PydevConsoleRunner.createAndRun(module.getProject(), selectedSdk, DJANGO,
                                     root,
                                     environmentVariables, ArrayUtil.toStringArray(setupFragment));

  }

  /**
   * Builds one Python statement that appends every path to sys.path. Backslashes are doubled
   * before quotes are escaped; in the other order the backslash added for a quote would itself be
   * doubled. For C:\a'b and /x the result is sys.path.extend(['C:\\a\'b', '/x']); an empty
   * collection gives sys.path.extend([]).
   */
  private static String constructPythonPathCommand(Collection<String> pythonPath) {
    String path = Joiner.on(", ").join(Collections2.transform(pythonPath, new Function<String, String>() {
      @Override
      public String apply(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
      }
    }));

    return "sys.path.extend([" + path + "])";
  }

  /**
   * Path list is the module's Python path (with content and source roots included per the settings
   * flags), then the canonical project root in system-dependent form, then the pycharm and pydev
   * helper directories. The adds require collectPythonPath to return a modifiable collection.
   */
  private static Collection<String> createAppendPath(Module module, PyConsoleOptions.PyConsoleSettings pyConsoleSettings) {
    Collection<String> path = PythonCommandLineState.collectPythonPath(module, pyConsoleSettings.addContentRoots(), pyConsoleSettings.addSourceRoots());
    String projectRoot = DjangoUtil.getProjectRoot(module);
    if (projectRoot != null) {
      path.add(FileUtil.toSystemDependentName(PathUtil.getCanonicalPath(projectRoot)));
    }
    path.add(PythonHelpersLocator.getHelperPath("pycharm"));
    path.add(PythonHelpersLocator.getHelperPath("pydev"));
    return path;
  }

  /**
   * Returns the module's Django settings module name, used as a Python import target above.
   */
  public static String getSettings(@NotNull Module module) {
    return DjangoUtil.getSettingsModule(module);
  }
}

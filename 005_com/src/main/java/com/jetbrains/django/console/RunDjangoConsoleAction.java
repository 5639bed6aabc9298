/*
 * Starts a Django console from the IDE. The action picks a module, then builds the Python
 * statements the console runs at startup: an optional Buildout path statement, a Python path
 * statement, either a django_manage_shell call or caller-given commands, and an optional user
 * start script. The interpreter and environment variables come from the Django console settings,
 * and everything is passed to PydevConsoleRunner.createAndRun. The one-argument doRunDjangoConsole
 * builds the startup command and delegates to the two-argument form, which does the launching.
 */
package com.jetbrains.django.console;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.console.PyConsoleOptionsProvider;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.RunPythonConsoleAction;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <i>Run Django Console</i> action
 *
 */
public class RunDjangoConsoleAction extends AnAction implements DumbAware {
  public RunDjangoConsoleAction() {
    getTemplatePresentation().setIcon(DjangoUtil.DJANGO_ICON);
  }

  @Override
  public void update(final AnActionEvent event) {
    // Whether the action is enabled and visible is decided by the shared Django-required check in
    // DjangoUtil.
    DjangoUtil.updateDjangoRequiredAction(event);
  }

  @Override
  public void actionPerformed(AnActionEvent event) {
    // The module is chosen from three sources in order: the module named in the Django console
    // settings, then the event's module if it has a Django facet, then the project's Django
    // module. If none resolves, nothing runs.
    Project project = event.getData(PlatformDataKeys.PROJECT);

    if (project != null) {
      final String moduleName = PyConsoleOptionsProvider.getInstance(project).getDjangoConsoleSettings().getModuleName();
      // A configured name that matches no module is not an error; control falls through to the
      // next source.
      if (moduleName != null) {
        final Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
        if (module != null) {
          doRunDjangoConsole(module);
          return;
        }
      }
    }

    Module module = event.getData(LangDataKeys.MODULE);
    if (module != null && DjangoFacet.isPresent(module)) {
      doRunDjangoConsole(module);
      return;
    }

    if (project != null) {
      final Module djangoModule = DjangoUtil.getDjangoModule(project);
      if (djangoModule != null) {
        doRunDjangoConsole(djangoModule);
      }
    }
  }

  @Nullable
  public static PydevConsoleRunner doRunDjangoConsole(@NotNull Module module) {
    String projectRoot = null;
    // The project root is the directory holding the manage file when one is found, and otherwise
    // whatever DjangoUtil reports for the module.
    VirtualFile manageFile = DjangoUtil.getManageFile(module);
    if (manageFile != null) {
      projectRoot = manageFile.getParent().getPath();
    }
    if (projectRoot == null) {
      projectRoot = DjangoUtil.getProjectRoot(module);
    }
    // The root is placed inside a Python string literal. For example, root /srv/site gives import
    // django_manage_shell; django_manage_shell.run("/srv/site").
    return doRunDjangoConsole(
      module,
      new String[]{
        "import django_manage_shell; django_manage_shell.run(\"" + projectRoot + "\")"
      }
    );
  }

  @Nullable
  public static PydevConsoleRunner doRunDjangoConsole(
    @NotNull final Module module,
    @Nullable final String[] commands
  ) {
    // All open documents are saved first so that the console imports what the editor shows rather
    // than older files on disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    final PyConsoleOptionsProvider.PyConsoleSettings settings = 
      PyConsoleOptionsProvider.getInstance(module.getProject()).getDjangoConsoleSettings();
    // An SDK at the configured home path takes precedence, and the module's own Python SDK is the
    // fallback.
    Sdk sdk = null;
    String sdkHome = settings.getSdkHome();
    if (sdkHome != null) {
      sdk = PythonSdkType.findSdkByPath(sdkHome);
    }
    if (sdk == null) {
      sdk = PythonSdkType.findPythonSdk(module);
    }
    assert sdk != null : "Sdk is null";

    final List<String> consoleArgs = Lists.newArrayList();
    // check if we are inside Buildout
    BuildoutFacet facet = BuildoutFacet.getInstance(module);
    // The Buildout statement is added first, ahead of the Python path statement and the Django
    // setup.
    if (facet != null) {
      consoleArgs.add(facet.getPathPrependStatement());
    }
    // pass python path
    consoleArgs.add(buildPythonPathCommand(module));

    // A null commands array selects the setup_environ form. With settings module mysite.settings
    // the statement is from django.core import management;import
    // mysite.settings;management.setup_environ(mysite.settings).
    if (commands == null) {
      String settingsModule = getSettings(module);
      consoleArgs.add(("from django.core import management;" +
                      "import " + settingsModule + ";" +
                      "management.setup_environ(" + settingsModule + ")"));
    }
    else {
      consoleArgs.addAll(Arrays.asList(commands));
    }
    final String customStartScript = settings.getCustomStartScript();
    // A custom script that is only whitespace is dropped; any other script is trimmed and added
    // last.
    if (customStartScript.trim().length() > 0) {
      consoleArgs.add(customStartScript.trim());
    }

    // The settings map is copied so that the defaults and Django variables added below do not
    // change it. Each DjangoUtil helper is also given a fresh HashMap copy of the current
    // variables.
    Map<String, String> environmentVariables = Maps.newHashMap(settings.getEnvs());
    environmentVariables = PydevConsoleRunner.addDefaultEnvironments(sdk, environmentVariables);
    environmentVariables = DjangoUtil.addPyCharmManageModule(module, Maps.newHashMap(environmentVariables));
    environmentVariables = DjangoUtil.addPyCharmSettingsModule(module, Maps.newHashMap(environmentVariables));

    // The console receives DjangoUtil's project root here, not the manage-file directory used in
    // the startup command above.
    return PydevConsoleRunner.createAndRun(
      module.getProject(),
      sdk,
      PyConsoleType.DJANGO,
      DjangoUtil.getProjectRoot(module),
      environmentVariables,
      ArrayUtil.toStringArray(consoleArgs));
  }

  /**
   * Builds one statement from the module's collected Python path, then the canonical project root
   * in system-dependent form when it is known, then the two helper directories from
   * PythonHelpersLocator, in that order.
   */
  private static String buildPythonPathCommand(Module module) {
    final Collection<String> pythonPathList = PythonCommandLineState.collectPythonPath(module, false);

    final String rootPath = DjangoUtil.getProjectRoot(module);
    if (rootPath != null) {
      pythonPathList.add(FileUtil.toSystemDependentName(PathUtil.getCanonicalPath(rootPath)));
    }
    pythonPathList.add(PythonHelpersLocator.getHelperPath("pycharm"));
    pythonPathList.add(PythonHelpersLocator.getHelperPath("pydev"));

    return RunPythonConsoleAction.constructPythonPathCommand(pythonPathList);
  }

  /**
   * Returns the settings module name used in the setup_environ statement when no commands are
   * given.
   */
  public static String getSettings(@NotNull final Module module) {
    return DjangoUtil.getSettingsModule(module);
  }
}

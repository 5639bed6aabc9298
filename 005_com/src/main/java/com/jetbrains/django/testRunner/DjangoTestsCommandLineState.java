/*
 * Builds the command line for a Django test run. It launches a bundled helper script with the
 * "test" subcommand, then the space-separated targets from the run configuration, then the
 * directory that holds the module's manage file. It also decides whether module content roots go
 * onto the Python path, and adds Django-specific environment variables after the ones the base
 * class adds.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.testing.PythonTestCommandLineStateBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DjangoTestsCommandLineState extends PythonTestCommandLineStateBase {

  private final DjangoTestsRunConfiguration runConfiguration;

  public DjangoTestsCommandLineState(DjangoTestsRunConfiguration configuration, ExecutionEnvironment environment) {
    super(configuration, environment);
    this.runConfiguration = configuration;
  }

  @Override
  protected Collection<String> collectPythonPath() {
    Module module = runConfiguration.getModule();
    // manageFile is null when the configuration has no module or no manage file is found for it.
    VirtualFile manageFile = (module != null) ?  DjangoUtil.getManageFile(module) : null;
    // Content roots are added when there is no manage file or it lies under the SDK's parent directory
    boolean appendContentRoots = false;
    final Sdk sdk = ProjectRootManager.getInstance(runConfiguration.getProject()).getProjectSdk();
    if (sdk != null) {
      final VirtualFile homeDirectory = sdk.getHomeDirectory();
      if (homeDirectory != null) {
        final VirtualFile sdkRoot = homeDirectory.getParent();
        appendContentRoots = VirtualFileUtil.getRelativePath(sdkRoot, manageFile) != null;
      }
    }
    // With no SDK or no SDK home directory, appendContentRoots stays false, so content roots are
    // then added only when the manage file is missing.
    return collectPythonPath(module, manageFile == null || appendContentRoots);
  }

  @Override
  protected void addTestRunnerParameters(GeneralCommandLine cmd) {
    // The "Script" parameter group is expected to exist already, and assertNotNull fails
    // otherwise; parameters added here keep their order in the final command.
    ParamsGroup paramsGroup = (ParamsGroup) ObjectUtils.assertNotNull(cmd.getParametersList().getParamsGroup("Script"));

    // The resulting argument order is the helper path, "test", each target, then the base path,
    // e.g. django_test_manage.py test polls polls.PollTests /home/me/mysite.
    paramsGroup.addParameter(PythonHelpersLocator.getHelperPath("pycharm/django_test_manage.py"));
    paramsGroup.addParameter("test");
    paramsGroup.addParameters(getTestSpecs());

    String basePath = null;
    Module module = runConfiguration.getModule();
    Project project = runConfiguration.getProject();
    // A configuration without a module falls back to the project's Django module, so a directory
    // argument can still be passed.
    if (module == null && project != null) {
        module = DjangoUtil.getDjangoModule(project);
    }
    if (module != null) {
      VirtualFile manageFile = DjangoUtil.getManageFile(module);
      if (manageFile != null) {
        basePath = manageFile.getParent().getPath();
      }
      // With no manage file found, the project base path is used instead.
      if (basePath == null) {
        basePath = project.getBasePath();
      }
      // Nothing is appended when no module could be resolved, so the command then ends with the
      // test targets.
      paramsGroup.addParameters(basePath);
    }
  }
  
  @Override
  protected List<String> getTestSpecs() {
    final List<String> result = new ArrayList<String>();
    final String target = runConfiguration.getTarget();
    // A blank or null target gives an empty list; "polls blog.Tests" gives ["polls",
    // "blog.Tests"].
    if (!StringUtil.isEmptyOrSpaces(target)) {
      for (String s : StringUtil.split(target, " ")) {
        result.add(s);
      }
    }
    return result;
  }

  @Override
  protected void addPredefinedEnvironmentVariables(final Map<String, String> envs, final boolean passParentEnvs) {
    // Base variables go in first; the Django helpers then add entries for the configured module,
    // which may be null here.
    super.addPredefinedEnvironmentVariables(envs, passParentEnvs);
    Module module = runConfiguration.getModule();
    DjangoUtil.addCustomTestSettingsModule(module, envs, runConfiguration);
    DjangoUtil.addPyCharmManageModule(module, envs);
  }
}

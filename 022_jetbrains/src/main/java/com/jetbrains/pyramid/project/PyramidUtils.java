/*
 * Pyramid project helpers: a structural check that recognizes a scaffolded Pyramid layout, and
 * creation of the unittest and Pyramid server run configurations for a generated project. Both
 * work from the project base directory, and the check expects the package folder to carry the
 * lowercased base directory name.
 */
package com.jetbrains.pyramid.project;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.pyramid.run.PyramidRunConfiguration;
import com.jetbrains.pyramid.run.PyramidRunConfigurationType;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.testing.AbstractPythonTestRunConfiguration;
import com.jetbrains.python.testing.PythonTestConfigurationType;
import com.jetbrains.python.testing.unittest.PythonUnitTestRunConfiguration;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class PyramidUtils {
  /**
   * Static helpers only, so no instances are made.
   */
  private PyramidUtils() {
  }

  /**
   * For base dir Shop it returns true only when an SDK is found and Shop holds setup.py,
   * development.ini and a shop folder that itself contains static, templates and views.py; any
   * missing piece gives false.
   */
  public static boolean isPyramidProject(@NotNull PsiElement element) {
    final Sdk sdk = PythonSdkType.getSdk(element);
    if (sdk == null) return false;
    VirtualFile baseDir = element.getProject().getBaseDir();
    if (baseDir == null) 
      return false;
    VirtualFile app = baseDir.findChild(baseDir.getName().toLowerCase());
    VirtualFile setup = baseDir.findChild("setup.py");
    VirtualFile developmentIni = baseDir.findChild("development.ini");
    if (app != null && setup != null && developmentIni != null) {
      VirtualFile aStatic = app.findChild("static");
      VirtualFile templates = app.findChild("templates");
      VirtualFile views = app.findChild("views.py");
      if (aStatic != null && templates != null && views != null) 
        return true;
    }
    return false;
  }

  public static void createRunConfigurations(Module module, VirtualFile baseDir) {
    final ConfigurationFactory testFactory = PythonTestConfigurationType.getInstance().PY_UNITTEST_FACTORY;
    Project project = module.getProject();
    RunManager runManager = RunManager.getInstance(project);
    // Created under the module name, then renamed just below.
    RunnerAndConfigurationSettings testSettings = runManager.createRunConfiguration(module.getName(), testFactory);
    PythonUnitTestRunConfiguration testConfiguration = (PythonUnitTestRunConfiguration)testSettings.getConfiguration();
    testConfiguration.setName("Tests in setup.py");
    // Runs setup.py as a test script from the base directory with the module's SDK; the script
    // path is the system-dependent base path plus the separator and setup.py.
    testConfiguration.setTestType(AbstractPythonTestRunConfiguration.TestType.TEST_SCRIPT);
    testConfiguration.setScriptName(FileUtil.toSystemDependentName(baseDir.getPath()) + File.separator + "setup.py");
    testConfiguration.setWorkingDirectory(baseDir.getPath());
    testConfiguration.setUseModuleSdk(true);
    testConfiguration.setModule(module);
    runManager.addConfiguration(testSettings, false);

    final ConfigurationFactory factory = PyramidRunConfigurationType.getInstance().PYRAMID_FACTORY;
    // The Pyramid run configuration is made through PyRunConfigurationFactory for the module and
    // pointed at development.ini, the same file isPyramidProject requires.
    RunnerAndConfigurationSettings runSettings = (PyRunConfigurationFactory.getInstance().createRunConfiguration(module, factory));
    PyramidRunConfiguration runConfiguration = (PyramidRunConfiguration)runSettings.getConfiguration();
    runConfiguration.setConfFile(FileUtil.toSystemDependentName(baseDir.getPath()) + File.separator + "development.ini");
    runConfiguration.setWorkingDirectory(baseDir.getPath());
  }


}

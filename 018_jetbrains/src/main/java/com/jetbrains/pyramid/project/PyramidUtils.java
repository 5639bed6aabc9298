/*
 * Static helpers for Pyramid projects: a layout check that decides whether a project's base
 * directory looks like a generated Pyramid project, and creation of the unittest and Pyramid
 * server run configurations for a new project. The project generator calls createRunConfigurations
 * after pcreate has run.
 */
package com.jetbrains.pyramid.project;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.module.Module;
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
  private PyramidUtils() {
  }

  /**
   * True only when a Python SDK is found for the element and the base directory holds setup.py,
   * development.ini and a package named after the lowercased directory name, and that package
   * contains static, templates and views.py; missing any one gives false.
   */
  public static boolean isPyramidProject(@NotNull PsiElement element) {
    if (PythonSdkType.getSdk(element) == null) {
      return false;
    }
    VirtualFile baseDir = element.getProject().getBaseDir();
    if (baseDir == null) {
      return false;
    }
    VirtualFile pkgName = baseDir.findChild(baseDir.getName().toLowerCase());
    VirtualFile setupPy = baseDir.findChild("setup.py");
    VirtualFile developmentIni = baseDir.findChild("development.ini");

    if (pkgName != null && setupPy != null && developmentIni != null) {
      VirtualFile staticDir = pkgName.findChild("static");
      VirtualFile templatesDir = pkgName.findChild("templates");
      VirtualFile viewsPy = pkgName.findChild("views.py");
      if (staticDir != null && templatesDir != null && viewsPy != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds two configurations from the base directory: a unittest configuration that runs setup.py
   * as a test script, and a Pyramid server configuration that uses development.ini.
   */
  public static void createRunConfigurations(Module module, VirtualFile baseDir) {
    final PythonTestConfigurationType.PythonUnitTestConfigurationFactory pyFactory =
      PythonTestConfigurationType.getInstance().PY_UNITTEST_FACTORY;
    final RunManager runManager = RunManager.getInstance(module.getProject());
    // Created under the module's name, then renamed below.
    final RunnerAndConfigurationSettings templateSettings = runManager.createRunConfiguration(module.getName(), pyFactory);
    final PythonUnitTestRunConfiguration configuration = (PythonUnitTestRunConfiguration)templateSettings.getConfiguration();
    configuration.setName("Tests in setup.py");
    configuration.setTestType(AbstractPythonTestRunConfiguration.TestType.TEST_SCRIPT);
    // The path is built from the system-dependent base path, e.g. base /work/app gives
    // /work/app/setup.py on Unix.
    configuration.setScriptName(FileUtil.toSystemDependentName(baseDir.getPath()) + File.separator + "setup.py");
    configuration.setWorkingDirectory(baseDir.getPath());
    configuration.setUseModuleSdk(true);
    configuration.setModule(module);
    // Registered with the run manager as a non-shared configuration.
    runManager.addConfiguration(templateSettings, false);

    final PyramidRunConfigurationType.PyramidRunConfigurationFactory applicationFactory =
      PyramidRunConfigurationType.getInstance().PYRAMID_FACTORY;
    final RunnerAndConfigurationSettings templateSettings1 =
      PyRunConfigurationFactory.getInstance().createRunConfiguration(module, applicationFactory);
    final PyramidRunConfiguration configuration1 = (PyramidRunConfiguration)templateSettings1.getConfiguration();
    // The server reads development.ini from the project root and runs with the root as working
    // directory.
    configuration1.setConfFile(FileUtil.toSystemDependentName(baseDir.getPath()) + File.separator + "development.ini");
    configuration1.setWorkingDirectory(baseDir.getPath());
  }
}

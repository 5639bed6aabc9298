/*
 * Creates and matches Django test run configurations from a location in the editor. For an element
 * in a module with a Django facet, findTestAppName walks from the element's file up to, but not
 * including, its content root. It returns the outermost directory on that path that has a child
 * named models* or views*, but only if some name on the path, the file's own included, starts with
 * "test". buildTestTarget appends the enclosing class and method to that app name to form a dotted
 * target. That target names a new configuration and is matched against the targets of existing
 * ones. When the module's buildout config has a django section that tests the same app, the
 * settings file it names is set as well.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.config.psi.BuildoutPsiUtil;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTestsConfigurationProducer extends RuntimeConfigurationProducer{
  /**
   * Set only by createConfigurationByElement when a test target was found, and kept on this
   * instance across later calls.
   */
  private PsiElement sourceElement;

  public DjangoTestsConfigurationProducer() {
    super(DjangoTestsConfigurationType.getInstance());
  }

  public static DjangoTestsConfigurationProducer getInstance() {
    return getInstance(DjangoTestsConfigurationProducer.class);
  }

  public PsiElement getSourceElement() {
    return sourceElement;
  }

  protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location, final ConfigurationContext context) {
    // The target is worked out with the location's module, but the configuration gets the module
    // found from the PSI element; if that is null, nothing is created.
    final String testTarget = findTestAppName(location.getModule(), location.getPsiElement());
    if (testTarget != null) {
      sourceElement = location.getPsiElement();
      final Module module = ModuleUtil.findModuleForPsiElement(sourceElement);
      if (module == null) return null;

      return createConfiguration(module, testTarget, context, location.getPsiElement());
    }
    return null;
  }

  public static RunnerAndConfigurationSettings createConfiguration(Module module, String testAppName, Project project) {
    // Passes no context and no source element, so the target is just the bare app name.
    return new DjangoTestsConfigurationProducer().createConfiguration(module, testAppName, null, null);
  }

  public RunnerAndConfigurationSettings createConfiguration(Module module, String testAppName, @Nullable ConfigurationContext context, @Nullable PsiElement sourceElement) {
    Project project = module.getProject();
    // Starts from a copy of the template configuration of this producer's type, which is why the
    // cast below holds.
    final RunnerAndConfigurationSettings settings = cloneTemplateConfiguration(project, context);
    String testName = buildTestTarget(testAppName, sourceElement);

    DjangoTestsRunConfiguration configuration = (DjangoTestsRunConfiguration)settings.getConfiguration();
    // E.g. app "polls", class PollTests, method test_vote gives the name "Test:
    // polls.PollTests.test_vote".
    configuration.setName("Test: " + testName);
    configuration.setUseModuleSdk(true);
    configuration.setModule(module);

    configuration.setTarget(testName);
    // Buildout matching uses the bare app name, not the dotted target.
    configureFromBuildout(configuration, testAppName);
    return settings;
  }

  private static void configureFromBuildout(DjangoTestsRunConfiguration configuration, String app) {
    final BuildoutFacet buildoutFacet = BuildoutFacet.getInstance(configuration.getModule());
    if (buildoutFacet != null) {
      final BuildoutCfgFile buildoutCfgFile = buildoutFacet.getConfigPsiFile();
      if (buildoutCfgFile != null) {
        BuildoutCfgSection djangoSection = BuildoutPsiUtil.getDjangoSection(buildoutCfgFile);
        // Applies only when the section's "test" option equals the app name exactly.
        if (djangoSection != null && app.equals(djangoSection.getOptionValue("test"))) {
          final String project = djangoSection.getOptionValue("project");
          final String settings = djangoSection.getOptionValue("settings");
          if (project != null && settings!= null) {
            // E.g. project "mysite" and settings "settings" look up "mysite/settings.py" in the
            // module's roots; if nothing is found, the settings file is left unchanged.
            VirtualFile file = PyUtil.findInRoots(configuration.getModule(), project+ "/" + settings + ".py");
            if (file != null) configuration.setSettingsFile(file.getPath());
          }
        }
      }
    }
  }

  protected RunnerAndConfigurationSettings findExistingByElement(final Location location,
                                                                 @NotNull final RunnerAndConfigurationSettings[] existingConfigurations,
                                                                 final ConfigurationContext context) {
    // testName is null when the element is not in a test app, and then only a configuration whose
    // target is also null would match.
    final String testName = buildTestTarget(findTestAppName(location.getModule(), location.getPsiElement()), location.getPsiElement());
    for (RunnerAndConfigurationSettings existingConfiguration : existingConfigurations) {
      final RunConfiguration configuration = existingConfiguration.getConfiguration();
      if (configuration instanceof DjangoTestsRunConfiguration) {
        if (Comparing.equal(testName, ((DjangoTestsRunConfiguration)configuration).getTarget())) {
          return existingConfiguration;
        }
      }
    }
    return null;
  }

  public int compareTo(final Object o) {
    // Returns -1 for every argument.
    return -1;
  }

  @Nullable
  private static String buildTestTarget(String app, @Nullable PsiElement location) {
    if (app != null) {
      // The class is searched strictly above location, and a null location finds no class, so the
      // bare app name is returned.
      final PyClass klass = PsiTreeUtil.getParentOfType(location, PyClass.class);
      if (klass != null) {
        // The function search includes location itself and stops at the first enclosing class, so
        // only a function inside the class found above is used.
        final PyFunction function = PsiTreeUtil.getParentOfType(location, PyFunction.class, false, PyClass.class);
        if (function != null) {
          return app + "." + klass.getName() + "." + function.getName();
        }
        return app + "." + klass.getName();
      }
      return app;
    }
    return null;
  }

  @Nullable
  private static String findTestAppName(@Nullable Module module, PsiElement element) {
    // Modules without a Django facet never produce a test target.
    if (module == null || DjangoFacet.getInstance(module) == null) {
      return null;
    }

    PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) {
      return null;
    }

    VirtualFile virtualFile = containingFile.getVirtualFile();
    if (virtualFile == null) {
      return null;
    }

    String appName = null;
    Project project = module.getProject();
    VirtualFile contentRootForFile =
      ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(virtualFile);
    boolean isTestDirectory = false;
    // walk up to the content root; the topmost app directory found wins
    while (virtualFile != null && !Comparing.equal(virtualFile, contentRootForFile)) {
      // The walk starts at the file itself, so a file such as tests.py also sets the flag; the
      // prefix check is case-sensitive.
      if (virtualFile.getName().startsWith("test")) {
        isTestDirectory = true;
      }
      // E.g. for proj/polls/tests/test_views.py with content root proj, "tests" sets the flag and
      // polls, which holds models.py, becomes the app; proj itself is never checked.
      if (isDjangoAppDirectory(virtualFile)) {
        appName = virtualFile.getName();
      }
      virtualFile = virtualFile.getParent();
    }
    return isTestDirectory ? appName : null;
  }

  private static boolean isDjangoAppDirectory(@NotNull VirtualFile virtualFile) {
    if (!virtualFile.isDirectory()) {
      return false;
    }
    for (VirtualFile child : virtualFile.getChildren()) {
      // Prefix match, so models.py, a models/ package or views_extra.py all mark an app directory.
      if (child.getName().startsWith("models") || child.getName().startsWith("views")) {
          return true;
      }
    }
    return false;
  }

}

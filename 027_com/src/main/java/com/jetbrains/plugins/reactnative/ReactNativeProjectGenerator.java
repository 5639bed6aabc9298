/*
 * Adds React Native to the IDE's npm-based new-project flow, running the community CLI package to
 * scaffold an app. The inherited generator machinery calls these overrides: packageName and
 * getNpxCommands pick the package, executable and generatorArgs form the command line, and
 * onProcessHandlerCreated answers the CLI's prompt once the process starts. The flags request
 * generation in a temporary location and a separate dependency install. configureProject then adds
 * run configurations, and customizeModule and validateProjectPath shape the module and check the
 * chosen folder name.
 */
package com.jetbrains.plugins.reactnative;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator;
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor;
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.util.PathUtil;
import com.intellij.xml.util.XmlStringUtil;

import icons.JavaScriptLanguageIcons;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class ReactNativeProjectGenerator extends NpmPackageProjectGenerator implements ReactLikeProjectGenerator {
  public static final String REACT_NATIVE_CLI = "@react-native-community/cli";
  private static final Logger LOG = Logger.getInstance(ReactNativeProjectGenerator.class);

  @Override
  public String getId() {
    return "ReactNative";
  }

  @Override
  public @NotNull @Nls String getName() {
    return ReactNativeDebuggerBundle.message("react.native.config.name");
  }

  @Override
  public String getDescription() {
    return ReactNativeDebuggerBundle.message("react.native.project.generator.description");
  }

  @Override
  protected Filter @NotNull [] filters(@NotNull Project project, @NotNull VirtualFile baseDir) {
    return Filter.EMPTY_ARRAY;
  }

  @Override
  protected @NotNull String executable(@NotNull NodePackage pkg) {
    // Points at the package's entry script; for a package at /opt/cli this gives /opt/cli/index.js
    // with the platform's separator.
    return pkg.getSystemDependentPath() + File.separator + "index.js";
  }

  @Override
  protected String @NotNull [] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir) {
    // The project name is the base folder's last segment, so a folder MyApp yields "init MyApp
    // --skip-install". The CLI skips installing packages, and installation is requested separately
    // through getShouldInstallDependencies.
    return new String[]{"init", baseDir.getName(), "--skip-install"};
  }

  @Override
  protected void customizeModule(@NotNull VirtualFile baseDir, ContentEntry entry) {
    // Entry may be null, in which case nothing is excluded; otherwise the native android and ios
    // folders are kept out of the module's indexed content.
    if (entry != null) {
      entry.addExcludeFolder(baseDir.getUrl() + "/android");
      entry.addExcludeFolder(baseDir.getUrl() + "/ios");
    }
  }

  @Override
  protected boolean getShouldInstallDependencies() {
    return true;
  }

  @Override
  protected boolean generateInTemp() {
    return true;
  }

  /**
   * Android is always created and iOS only on macOS; because rc is overwritten, the selected
   * configuration is iOS on a Mac and Android elsewhere. A disposed project gets nothing.
   */
  private static void createRunConfigurations(@NotNull Project project, @NotNull VirtualFile baseDir) {
    ConfigurationType configurationType = ReactNativeRunConfigurationType.getInstance();
    if (!project.isDisposed()) {
      final RunManager runManager = RunManager.getInstance(project);
      RunnerAndConfigurationSettings rc = createRunConfiguration(project, runManager, configurationType, ReactNativePlatform.ANDROID, baseDir);
      if (SystemInfo.isMac) {
        rc = createRunConfiguration(project, runManager, configurationType, ReactNativePlatform.IOS, baseDir);
      }

      RunManager.getInstance(project).setSelectedConfiguration(rc);
    }
  }

  private static @NotNull RunnerAndConfigurationSettings createRunConfiguration(Project project,
                                                                               RunManager runManager,
                                                                               ConfigurationType configurationType,
                                                                               ReactNativePlatform platform,
                                                                               VirtualFile baseDir) {
    // Uses the type's first factory and names the configuration after the platform's readable
    // name.
    final RunnerAndConfigurationSettings settings = runManager.createConfiguration(
      platform.getReadableName(),
      configurationType.getConfigurationFactories()[0]);

    final ReactNativeRunConfiguration rc = (ReactNativeRunConfiguration)settings.getConfiguration();
    rc.setPlatform(platform);

    // Resolving the project's Node interpreter and searching for the package happen inside a read
    // action; when no package is found, the configuration keeps its default package.
    NodePackage pack = ReadAction.compute(() -> {
      NodeJsInterpreter nodeJsInterpreter = NodeJsInterpreterRef.createProjectRef().resolve(project);
      return ReactNativeConfigurationEditorKt.findReactNativePackage(project, nodeJsInterpreter);
    });

    if (pack != null) {
      rc.setReactNativePackage(pack);
    }

    rc.setWorkingDirectory(baseDir.getPath());
    // Registered with the run manager before being returned, so the caller can select it.
    runManager.addConfiguration(settings);
    return settings;
  }


  @Override
  protected @NotNull String packageName() {
    return REACT_NATIVE_CLI;
  }

  @Override
  protected @NotNull String presentablePackageName() {
    return ReactNativeDebuggerBundle.message("react.native.project.generator.package.name");
  }

  @Override
  protected @NotNull List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    // One npx command runs the same CLI package, using "rnc-cli" as its command name.
    return Collections.singletonList(new NpxPackageDescriptor.NpxCommand(REACT_NATIVE_CLI, "rnc-cli"));
  }

  @Override
  public Icon getIcon() {
    return JavaScriptLanguageIcons.Logos.Jsx_16;
  }

  @Override
  protected void configureProject(@NotNull Project project, @NotNull VirtualFile baseDir) {
    createRunConfigurations(project, baseDir);
  }

  @Override
  protected void onProcessHandlerCreated(@NotNull ProcessHandler processHandler) {
    // Process input can be null; then only a warning is logged and no answer is sent.
    OutputStream processInput = processHandler.getProcessInput();
    if (processInput != null) {
      try {
        // answer the generator's confirmation prompt
        processInput.write("yes\n".getBytes(StandardCharsets.UTF_8));
        processInput.flush();
        // The stream is closed only when the handler is not one a terminal console accepts, so an
        // interactive terminal keeps its input open for the user.
        if (!TerminalExecutionConsole.isAcceptable(processHandler)) {
          processInput.close();
        }
      }
      catch (IOException e) {
        LOG.warn("Cannot write input to " + processHandler.getClass(), e);
      }
    }
    else {
      LOG.warn("Null process input");
    }
    // Logged even when writing failed or input was null.
    LOG.info("Answered 'yes' to prompt");
  }

  @Override
  protected String validateProjectPath(@NotNull String path) {
    final String projectName = PathUtil.getFileName(path);
    // The folder name must look like an identifier: a letter, underscore or dollar sign, then
    // letters, digits, underscores or dollar signs. "MyApp" passes on to the base checks, while
    // "my-app" (hyphen) or "1app" (leading digit) returns the HTML-wrapped error.
    if (!projectName.matches("[$a-zA-Z_][0-9a-zA-Z_$]*")) {
      return XmlStringUtil.wrapInHtml(ReactNativeDebuggerBundle.message("react.native.project.generator.validation", projectName));
    }

    return super.validateProjectPath(path);
  }
}

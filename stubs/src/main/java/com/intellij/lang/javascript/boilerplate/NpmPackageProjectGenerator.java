// Stand-in for the JavaScript plug-in: a new-project generator that runs an npm package's generator with Node.
package com.intellij.lang.javascript.boilerplate;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;

import javax.swing.Icon;
import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class NpmPackageProjectGenerator implements DirectoryProjectGenerator<NpmPackageProjectGenerator.Settings> {
  /** The Node interpreter and the generator's package chosen for the new project. */
  public static class Settings {
    public final NodeJsInterpreterRef myInterpreterRef;
    public final NodePackage myPackage;

    public Settings(NodeJsInterpreterRef interpreterRef, NodePackage pkg) {
      myInterpreterRef = interpreterRef;
      myPackage = pkg;
    }
  }

  public abstract String getId();

  public abstract String getDescription();

  public abstract Icon getIcon();

  @Override
  public Icon getLogo() {
    return getIcon();
  }

  protected abstract Filter[] filters(Project project, VirtualFile baseDir);

  protected abstract String executable(NodePackage pkg);

  protected abstract String[] generatorArgs(Project project, VirtualFile baseDir);

  protected abstract void customizeModule(VirtualFile baseDir, ContentEntry entry);

  protected abstract String packageName();

  protected abstract String presentablePackageName();

  protected boolean getShouldInstallDependencies() {
    return true;
  }

  protected boolean generateInTemp() {
    return false;
  }

  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return List.of();
  }

  protected void configureProject(Project project, VirtualFile baseDir) {
  }

  protected void onProcessHandlerCreated(ProcessHandler processHandler) {
  }

  /** Why a project can't be made in that folder; null when it can. */
  protected String validateProjectPath(String path) {
    return null;
  }

  /**
   * Runs the package's generator with Node in the project's folder (or in a temporary one, whose folder of the project's name
   * then moves into it), installs the dependencies with npm when the generator asks, then lets it shape the module's content
   * entry and the project.
   */
  @Override
  public void generateProject(Project project, VirtualFile baseDir, Settings settings, Module module) {
    try {
      File base = new File(baseDir.getPath());
      File workDir = generateInTemp() ? FileUtil.createTempDirectory(new File(System.getProperty("java.io.tmpdir")), "npm-generator", "", false) : base;
      GeneralCommandLine commandLine = new GeneralCommandLine();
      commandLine.addParameter(executable(settings.myPackage));
      commandLine.addParameters(generatorArgs(project, baseDir));
      commandLine.withWorkDirectory(workDir);
      NodeCommandLineConfigurator.find(settings.myInterpreterRef.resolveNotNull(project)).configure(commandLine);
      run(project, commandLine, true);
      if (generateInTemp()) {
        File generated = new File(workDir, baseDir.getName());
        FileUtil.copyDirContent(generated.isDirectory() ? generated : workDir, base);
        FileUtil.delete(workDir);
      }
      if (getShouldInstallDependencies()) run(project, new GeneralCommandLine("npm", "install").withWorkDirectory(base), false);
      baseDir.refresh(false, true);
      ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
      ContentEntry entry = null;
      for (ContentEntry candidate : model.getContentEntries()) if (candidate.getFile().equals(baseDir)) entry = candidate;
      customizeModule(baseDir, entry != null ? entry : model.addContentEntry(baseDir));
      model.commit();
      configureProject(project, baseDir);
    }
    catch (IOException | ExecutionException e) {
      throw new IllegalStateException(e);
    }
  }

  private void run(Project project, GeneralCommandLine commandLine, boolean generator) throws ExecutionException {
    OSProcessHandler handler = new OSProcessHandler(commandLine);
    new ConsoleViewImpl(project, true).attachToProcess(handler);
    if (generator) onProcessHandlerCreated(handler);
    handler.startNotify();
    handler.waitFor();
  }
}

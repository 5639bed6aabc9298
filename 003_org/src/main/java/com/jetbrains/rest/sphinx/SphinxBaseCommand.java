/*
 * Runs a Sphinx command-line tool found next to the module's Python interpreter, in the module's
 * first content root, and shows the tool's output in a run console. execute checks the interpreter
 * first, then whether the tool is executable, then starts the process; any failure ends in an
 * error dialog rather than a thrown exception. When the tool finishes, every content root is
 * refreshed so that files it created appear in the project. Subclasses pick the tool by overriding
 * getCommandName, which also serves as the title of the console and the dialogs.
 */
package com.jetbrains.rest.sphinx;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.sdk.PythonSdkType;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** Runs a Sphinx command of the module's Python interpreter in the module's folder, in a console. */
public class SphinxBaseCommand {
  protected String getCommandName() {
    return "sphinx-quickstart";
  }

  public void execute(@NotNull Module module) {
    Sdk sdk = PythonSdkType.findPythonSdk(module);
    if (sdk == null || sdk.getHomePath() == null) {
      Messages.showErrorDialog(module.getProject(), "No Python interpreter for module " + module.getName(), getCommandName());
      return;
    }
    // the command stands next to the interpreter (bin/ of a virtualenv, /usr/bin of the system's Python)
    File command = new File(new File(sdk.getHomePath()).getParentFile(), getCommandName());
    if (!command.canExecute()) {
      Messages.showErrorDialog(module.getProject(), command.getPath() + " is not found", getCommandName());
      return;
    }
    VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    // For example, a module with no content roots runs the tool in the project's base path.
    String workDirectory = roots.length > 0 ? roots[0].getPath() : module.getProject().getBasePath();
    GeneralCommandLine commandLine = new GeneralCommandLine(command.getPath()).withWorkDirectory(workDirectory);
    try {
      OSProcessHandler process = new OSProcessHandler(commandLine);
      new RunContentExecutor(module.getProject(), process)
        .withTitle(getCommandName())
        .withAfterCompletion(() -> {
          // refresh(true, true) is asynchronous and recursive, so the completion callback returns
          // without waiting for the scan.
          for (VirtualFile root : roots) root.refresh(true, true);
        })
        .run();
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(module.getProject(), e.getMessage(), getCommandName());
    }
  }
}

/*
 * A quick fix that runs the project's Python interpreter on "setup.py develop" in the project base
 * directory. applyFix finds the interpreter from the flagged element and finds the base directory
 * on the calling thread, then builds the command line. It starts the process on a pooled thread,
 * so the caller does not wait. After the process ends, the base directory is refreshed so new
 * files show up.
 */
package com.jetbrains.pyramid.annotator;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.sdk.PythonSdkType;
import org.jetbrains.annotations.NotNull;

/**
 * Installs a Pyramid project for development: runs "setup.py develop" with the project's Python in the project's base
 * directory, which makes the "<project>.egg-info" entry that PyramidSetupInspection looks for.
 */
public class PyramidSetupQuickFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(PyramidSetupQuickFix.class);

  @NotNull
  @Override
  public String getFamilyName() {
    return "setup.py develop";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The SDK is found from the flagged element; without an element there is no SDK, and the fix
    // does nothing.
    Sdk sdk = element == null ? null : PythonSdkType.getSdk(element);
    VirtualFile baseDir = project.getBaseDir();
    // If any piece is missing, the fix ends quietly: no process starts and nothing is logged.
    if (sdk == null || sdk.getHomePath() == null || baseDir == null) return;
    GeneralCommandLine commandLine = new GeneralCommandLine(sdk.getHomePath(), "setup.py", "develop");
    commandLine.setWorkDirectory(baseDir.getPath());
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        Process process = commandLine.createProcess();
        // Reads standard output to the end and discards it, so the child cannot block on a full
        // pipe before waitFor returns.
        process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        process.waitFor();
        // Asynchronous, non-recursive refresh of the base directory, so the IDE sees what the
        // command wrote there.
        baseDir.refresh(true, false);
      }
      catch (ExecutionException | java.io.IOException e) {
        LOG.warn(e);
      }
      catch (InterruptedException e) {
        // Restores the interrupt flag; in this case the directory is not refreshed.
        Thread.currentThread().interrupt();
      }
    });
  }
}

/*
 * Flags Python and plain-text files in a Pyramid project when the project base directory has no
 * "<project name>.egg-info" entry. The problem is registered on the whole file and offers
 * PyramidSetupQuickFix. Both visitor entry points send the file to the same doCheck method.
 */
package com.jetbrains.pyramid.annotator;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPlainTextFile;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.inspections.PyInspection;
import com.jetbrains.python.inspections.PyInspectionVisitor;
import com.jetbrains.python.psi.PyFile;

import org.jetbrains.annotations.NotNull;

public class PyramidSetupInspection extends PyInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    // A new visitor is created for each holder and session; isOnTheFly is not used.
    return new Visitor(holder, session);
  }

  private static class Visitor extends PyInspectionVisitor {
    Visitor(@NotNull final ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
      super(holder, session);
    }

    @Override
    public void visitPyFile(@NotNull PyFile node) { doCheck(node); }

    public void visitPlainTextFile(@NotNull PsiPlainTextFile file) { doCheck(file); }

    private void doCheck(@NotNull PsiFile node) {
      // Projects that are not Pyramid projects are skipped before any file lookup is made.
      if (!PyramidUtils.isPyramidProject(node)) return;
      Project project = node.getProject();
      final String projectName = project.getName();
      final VirtualFile rootDir = project.getBaseDir();
      // The entry's name comes from the project name, so a project called shop is checked for
      // shop.egg-info under the base directory.
      final VirtualFile egg_info = rootDir.findFileByRelativePath(projectName + ".egg-info");
      final ProblemsHolder holder = getHolder();
      // The problem is reported when the entry is not found or when it reports that it does not
      // exist. Nothing is reported without a holder.
      if (holder != null && (egg_info == null || !egg_info.exists())) {
        holder.registerProblem(node, PythonProBundle.message("pyramid.project.not.installed.for.development"),
                               new LocalQuickFix[]{new PyramidSetupQuickFix()});
      }
    }
  }
}

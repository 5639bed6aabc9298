package com.jetbrains.flask.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Flask's templates as Python code names them: render_template('name.html') names a file of a "templates" folder.
 */
public class FlaskTemplateManager {
  private static final String TEMPLATES_FOLDER = "templates";

  private FlaskTemplateManager() {
  }

  /**
   * Whether the literal is the template name of a call of Flask's render_template.
   */
  public static boolean isTemplateReference(@NotNull PyStringLiteralExpression literal) {
    return isCallArgument(literal, 0, "render_template", "templating.py");
  }

  /**
   * Whether the literal is the argument at that position of a call of the function of that name defined in a file of that name.
   */
  public static boolean isCallArgument(@NotNull PyStringLiteralExpression literal, int index, @NotNull String functionName,
                                       @NotNull String fileName) {
    PsiElement parent = literal.getParent();
    if (parent instanceof PyArgumentList) {
      parent = parent.getParent();
    }
    if (!(parent instanceof PyCallExpression)) return false;
    PyCallExpression call = (PyCallExpression)parent;
    PyExpression[] arguments = call.getArguments();
    if (index >= arguments.length || arguments[index] != literal) return false;
    PyCallable callee = call.resolveCalleeFunction(PyResolveContext.noImplicits());
    if (callee == null || !functionName.equals(callee.getName())) return false;
    PsiFile file = callee.getContainingFile();
    return file != null && fileName.equals(file.getName());
  }

  /**
   * The template names in the project's Python files that name the template.
   */
  @NotNull
  public static List<PyStringLiteralExpression> findTemplateReferences(@NotNull PsiFile template) {
    List<PyStringLiteralExpression> result = new ArrayList<PyStringLiteralExpression>();
    String name = getTemplateName(template.getVirtualFile());
    if (name == null) return result;
    Project project = template.getProject();
    for (VirtualFile file : FilenameIndex.getAllFilesByExt(project, "py")) {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (!(psiFile instanceof PyFile)) continue;
      for (PyStringLiteralExpression literal : PsiTreeUtil.collectElementsOfType(psiFile, PyStringLiteralExpression.class)) {
        if (name.equals(literal.getStringValue()) && isTemplateReference(literal)) {
          result.add(literal);
        }
      }
    }
    return result;
  }

  /**
   * The template's path under the nearest "templates" folder holding it, or null outside such a folder.
   */
  @Nullable
  private static String getTemplateName(@Nullable VirtualFile template) {
    if (template == null) return null;
    for (VirtualFile folder = template.getParent(); folder != null; folder = folder.getParent()) {
      if (TEMPLATES_FOLDER.equals(folder.getName())) {
        return VfsUtilCore.getRelativePath(template, folder, '/');
      }
    }
    return null;
  }
}

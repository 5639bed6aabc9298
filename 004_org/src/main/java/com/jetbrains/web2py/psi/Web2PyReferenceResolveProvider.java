/*
 * Web2PyReferenceResolveProvider adds resolve targets for referenced names in web2py projects. A
 * name is looked up in order: gluon's dal.py (only for a fixed set of database class names), then
 * gluon's __init__.py, then every other Python file directly in the current application's models
 * folder. Every hit is collected with its rate, and the search does not stop at the first one.
 * Nothing is added outside web2py projects, for files whose directory is named modules, or for the
 * name globals.
 */
package com.jetbrains.web2py.psi;

import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.PyReferenceResolveProvider;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class Web2PyReferenceResolveProvider implements PyReferenceResolveProvider {
  /**
   * A reference to this name is never resolved by this provider.
   */
  @NonNls private static final String GLOBALS_REF = "globals";
  /**
   * Only these names are looked up in dal.py. Any other name skips that file.
   */
  private static final Set<String> ourDBGlobals =
    ImmutableSet.<String>builder().add("SQLField").add("SQLTable").add("SQLXorable").add("SQLQuery").add("SQLSet").
                               add("SQLRows").add("SQLStorage").add("GQLDB").add("SQLDB").build();

  @Override
  @NotNull
  public List<RatedResolveResult> resolveName(@NotNull PyQualifiedExpression element, @NotNull TypeEvalContext context) {
    final List<RatedResolveResult> result = new ArrayList<>();
    final Project project = element.getProject();
    // Returning an empty list means this provider adds no candidates.
    if (!Web2PyUtils.isWeb2PyProject(project) && !Web2PyUtils.isWeb2PyApp(project)) return result;
    final PsiFile file = element.getContainingFile();
    final PsiDirectory directory = file.getContainingDirectory();
    // Only the file's own directory name is checked. A file in a subfolder of modules is still
    // handled.
    if ((directory != null && "modules".equals(directory.getName())) ||
        GLOBALS_REF.equals(element.getReferencedName())) return result;

    final String referencedName = element.getReferencedName();
    // Without a gluon directory both gluon lookups are skipped, but the models folder is still
    // searched.
    final VirtualFile gluon = Web2PyUtils.findGluon(project);
    if (gluon != null) {
      if (ourDBGlobals.contains(referencedName)) {
        final VirtualFile dalFile = gluon.findChild("dal.py");
        if (dalFile != null) {
          final PsiFile psiFile = PsiManager.getInstance(project).findFile(dalFile);
          if (psiFile instanceof PyFile) {
            final PsiElement resultElement = ((PyFile)psiFile).getElementNamed(referencedName);
            if (resultElement != null) {
              // Each hit is rated by the standard reference rating for the given type evaluation
              // context.
              result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
            }
          }
        }
      }
      // __init__.py is searched for every name, including dal names. A name defined in both files
      // gives two results.
      final PsiDirectory gluonDirectory = PsiManager.getInstance(project).findDirectory(gluon);
      PsiFile initFile = null;
      if (gluonDirectory != null) {
        initFile = gluonDirectory.findFile("__init__.py");
      }
      if (initFile instanceof PyFile) {
        final PsiElement resultElement = ((PyFile)initFile).getElementNamed(referencedName);
        if (resultElement != null) {
          result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
        }
      }
    }
    // The application base decides which models folder is searched. If none is found, only the
    // gluon results are returned.
    final PsiDirectory applicationBase = Web2PyUtils.getApplicationBase(file);
    if (applicationBase != null) {
      final PsiDirectory models = applicationBase.findSubdirectory("models");
      if (models != null) {
        for (PsiFile child : models.getFiles()) {
          // The file being resolved in is skipped, so a model's own definitions are not added
          // again here. getFiles returns only direct files, so subfolders of models are not
          // searched.
          if (!child.equals(file) && child instanceof PyFile) {
            final PsiElement resultElement = ((PyFile)child).getElementNamed(referencedName);
            if (resultElement != null) {
              result.add(new RatedResolveResult(PyReferenceImpl.getRate(resultElement, context), resultElement));
            }
          }
        }
      }
    }
    return result;
  }

}

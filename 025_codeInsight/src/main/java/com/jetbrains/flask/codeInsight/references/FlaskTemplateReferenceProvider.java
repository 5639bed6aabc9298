/*
 * Gives string literals inside templates a reference to a view function when they sit in a url_for
 * call. The anonymous subclass of FlaskViewMethodReference changes where view functions are looked
 * up. First the file of the first Python literal that refers to this template is used, then the
 * Flask app file found under the template's content root, and last the superclass default.
 */
package com.jetbrains.flask.codeInsight.references;

import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.flask.codeInsight.FlaskTemplateManager;
import com.jetbrains.flask.FlaskFinder;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.templateLanguages.psi.TemplateFunctionCall;
import com.jetbrains.python.templateLanguages.psi.TemplateStringLiteral;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FlaskTemplateReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    final TemplateStringLiteral literal = (TemplateStringLiteral) element;
    // The nearest enclosing call is taken, so the literal counts in any argument position.
    final TemplateFunctionCall call = PsiTreeUtil.getParentOfType(literal, TemplateFunctionCall.class);
    if (call != null) {
      final PsiElement callee = call.getCallee();
      // The raw callee text is compared, so a qualified or renamed call such as x.url_for does not
      // match.
      if (callee != null && callee.getText().equals("url_for")) {
        FlaskViewMethodReference viewMethodReference = new FlaskViewMethodReference(literal) {
          @Override
          protected PsiFile getViewFunctionsFile() {
              // The original file is used because the literal may live in a copy of the template,
              // for example during completion, and lookups must run against the real file.
              final PsiFile templateFile = ((StringLiteralExpression)getElement()).getContainingFile().getOriginalFile();
              List<PyStringLiteralExpression> references = FlaskTemplateManager.findTemplateReferences(templateFile);
              // When several Python files refer to this template, only the first one found is
              // used.
              if (references.size() > 0) {
                  return references.get(0).getContainingFile();
              }
              final VirtualFile vFile = templateFile.getVirtualFile();
              // A file with no virtual file skips the content-root search and goes straight to the
              // superclass default.
              if (vFile != null) {
                  final ProjectFileIndex projectFileIndex = ProjectFileIndex.SERVICE.getInstance(((StringLiteralExpression)getElement()).getProject());
                  final VirtualFile root = projectFileIndex.getContentRootForFile(vFile);
                  if (root != null) {
                      final VirtualFile appFile = FlaskFinder.findFlaskAppFile(root);
                      if (appFile != null) {
                          final PsiFile appPsiFile = ((StringLiteralExpression)getElement()).getManager().findFile(appFile);
                          // A found app file that is not a Python file is ignored, and the lookup
                          // falls through to the default.
                          if (appPsiFile instanceof PyFile) {
                              return appPsiFile;
                          }
                      }
                  }
              }
              return super.getViewFunctionsFile();
          }
        };
        PsiReference[] references = {viewMethodReference};
        return references;
      }

    }
    return PsiReference.EMPTY_ARRAY;
  }
}

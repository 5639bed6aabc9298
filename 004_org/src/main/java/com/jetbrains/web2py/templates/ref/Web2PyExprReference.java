/*
 * Resolves and completes unqualified names in web2py templates by adding template-specific lookups
 * before the normal Python resolution. Resolution looks in a fixed order: variables of "for" tags,
 * then model files and included templates, then keyword arguments of `dict(...)` returns in the
 * controller function. The standard Python results are used only when none of these finds
 * anything. Completion always keeps the standard Python variants and adds names from the model
 * files and the controller's returned dict keywords.
 */
package com.jetbrains.web2py.templates.ref;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReturnStatement;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.CompletionVariantsProcessor;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveProcessor;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.web2py.annotator.Web2PyControllerLineMarkerProvider;
import com.jetbrains.web2py.templates.Web2PyTemplateUtils;
import com.jetbrains.web2py.templates.psi.Web2PyFile;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provides usual Python resolve for expressions but first tries to
 * resolve to variables of "for" tags, to model and included files
 * and to keyword arguments of the dict returned by the web2py controller.
 */
public class Web2PyExprReference extends PyReferenceImpl {

  public Web2PyExprReference(PyQualifiedExpression element, PyResolveContext context) {
    super(element, context);
  }

  @Override
  public PsiElement resolve() {
    final ResolveResult[] resolveResults = multiResolve(false);
    // A name resolves only when exactly one result exists. Zero results or several ambiguous ones
    // give null.
    return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
  }

  @NotNull
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {

    // The Python results are computed first but used only as a fallback. Any web2py-specific
    // result, such as a for-tag variable, replaces them entirely.
    final ResolveResult[] resolveResults = super.multiResolve(incompleteCode);
    final List<ResolveResult> result = new ArrayList<>();
    resolveWeb2PyReference(result);
    if (result.isEmpty()) {
      Collections.addAll(result, resolveResults);
    }

    final ResolveResult[] ret = result.toArray(ResolveResult.EMPTY_ARRAY);
    return ret;
  }

  public void resolveWeb2PyReference(@NotNull List<ResolveResult> result) {
    // The for-tag search runs only when the element lies inside a Web2PyTag.
    Web2PyTag parent = PsiTreeUtil.getParentOfType(myElement, Web2PyTag.class);
    if (parent != null) {
      final PsiFile file = myElement.getContainingFile();
      // Every tag in the whole file is scanned, not just the enclosing ones. A name can therefore
      // match a for variable in any for tag of the file, even one placed after it.
      final Collection<Web2PyTag> children = PsiTreeUtil.findChildrenOfType(file, Web2PyTag.class);
      for (Web2PyTag tag : children) {
        if ("for".equals(tag.getName())) {
          final Collection<Web2PyReferenceExpression> children1 = PsiTreeUtil.findChildrenOfType(tag, Web2PyReferenceExpression.class);
          for (Web2PyReferenceExpression expression : children1) {
            // Matching is by text, and the break keeps only the first match in each for tag. For
            // example, two for tags that both bind `row` give two results, so resolve() returns
            // null.
            if (expression.getText().equals(myElement.getText())) {
              result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, expression));
              break;
            }
          }
        }
      }
    }
    // A for-tag match ends the search, so the model, include and controller lookups never run.
    if (!result.isEmpty())
      return;
    final String referencedName = myElement.getReferencedName();
    final PsiFile file = myElement.getContainingFile();

    // The result list is empty at this point, so the set starts empty. It then prevents the same
    // element from being added twice across the model and included files.
    final Set<PsiElement> elements = new HashSet<>();
    for (ResolveResult resolveResult : result) {
      elements.add(resolveResult.getElement());
    }

    if (referencedName != null && file instanceof Web2PyFile) {
      // Model files are searched before included templates. Both searches need a non-null
      // referenced name and a Web2PyFile as the containing file.
      final List<PyFile> modelFiles = Web2PyTemplateUtils.getModelFiles((Web2PyFile)file);
      for (PyFile pyFile : modelFiles) {
          addResolveFromFile(result, referencedName, elements, pyFile);
      }
      final List<Web2PyFile> files = Web2PyTemplateUtils.getIncludedFiles((Web2PyFile)file);
      for (Web2PyFile web2PyFile : files) {
        addResolveFromFile(result, referencedName, elements, web2PyFile);
      }
    }

    // This step runs even when the file is not a Web2PyFile. Its results are added after any model
    // or include results, without de-duplication.
    final PyFunction controllerFunction = Web2PyControllerLineMarkerProvider.getControllerFunction(file);
    if (controllerFunction != null) {
      controllerFunction.accept(new PyRecursiveElementVisitor() {
        public void visitPyReturnStatement(@NotNull PyReturnStatement returnStatement) {
          final PyExpression expression = returnStatement.getExpression();
          if (expression instanceof PyCallExpression) {
            final PyExpression callee = ((PyCallExpression)expression).getCallee();
            if (callee != null &&
                "dict".equals(callee.getName())) {
              final PyExpression[] arguments = ((PyCallExpression)expression).getArguments();
              for (PyExpression expression1 : arguments) {
                if (expression1 instanceof PyKeywordArgument) {
                  final String keyword = ((PyKeywordArgument)expression1).getKeyword();
                  // Every `return dict(...)` in the controller function is checked. For example,
                  // `return dict(form=f)` makes `form` resolve to the keyword argument `form=f`.
                  // Several returns with the same keyword give several results.
                  if (myElement.getText().equals(keyword)) {
                    result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, expression1));
                  }
                }
              }
            }
          }
        }
      });
    }
  }

  /**
   * Collects declarations of the name visible at file scope in pyFile, rated by the base class's
   * processor handling. It appends only elements not already in the set and records each added
   * element there.
   */
  private void addResolveFromFile(@NotNull List<ResolveResult> result,
                                  @NotNull String referencedName,
                                  @NotNull Set<PsiElement> elements, @NotNull PyFile pyFile) {
    PyResolveProcessor processor = new PyResolveProcessor(referencedName);

    PyResolveUtil.scopeCrawlUp(processor, pyFile, referencedName, pyFile);
    final List<RatedResolveResult> resultsFromProcessor = getResultsFromProcessor(referencedName, processor, pyFile, pyFile);
    for (RatedResolveResult r : resultsFromProcessor) {
      final PsiElement element = r.getElement();
      if (!elements.contains(element)) {
        result.add(r);
        elements.add(element);
      }
    }
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<Object> ret = new ArrayList<>();
    // The original file is used so that the model and controller lookups run against the real file
    // rather than a completion copy.
    final PsiFile file = myElement.getContainingFile().getOriginalFile();
    // Unlike resolve, completion always keeps the Python variants. Model and controller names are
    // appended without removing duplicates.
    final Object[] variants = super.getVariants();
    Collections.addAll(ret, variants);
    if (file instanceof Web2PyFile) {

      final List<PyFile> modelFiles = Web2PyTemplateUtils.getModelFiles((Web2PyFile)file);
      for (PyFile pyFile : modelFiles) {
        CompletionVariantsProcessor processor = new CompletionVariantsProcessor(myElement);
        // With no name and no scope limit given, the processor gathers every name visible at the
        // model file's top scope.
        PyResolveUtil.scopeCrawlUp(processor, pyFile, null, null);
        ret.addAll(processor.getResultList());
      }

      final PyFunction controllerFunction = Web2PyControllerLineMarkerProvider.getControllerFunction(file);
      if (controllerFunction != null) {
        controllerFunction.accept(new PyRecursiveElementVisitor() {
          @Override
          public void visitPyReturnStatement(@NotNull PyReturnStatement node) {
            final PyExpression expression = node.getExpression();
            if (expression instanceof PyCallExpression) {
              final PyExpression callee = ((PyCallExpression)expression).getCallee();
              if (callee != null &&
                  "dict".equals(callee.getName())) {
                final PyExpression[] arguments = ((PyCallExpression)expression).getArguments();
                for (PyExpression expression1 : arguments) {
                  if (expression1 instanceof PyKeywordArgument) {
                    final String keyword = ((PyKeywordArgument)expression1).getKeyword();
                    // Each named keyword in a returned dict becomes a lookup item with the field
                    // icon. Arguments with no keyword are skipped.
                    if (keyword != null) {
                      ret.add(LookupElementBuilder.create(keyword).withIcon(PlatformIcons.FIELD_ICON));
                    }
                  }
                }
              }
            }
          }
        });
      }
    }

    final Object[] os = ret.toArray();
    return os;
  }


}

/*
 * Highlights Cython type names, modifiers, keywords and builtins with the builtin-name text
 * attributes. annotate stores the holder in a field, walks the element and all its descendants
 * with the recursive visitor, and clears the field afterwards. Each visited element checks its own
 * node and its direct identifier-token children against the CythonNames sets, and adds an info
 * annotation on every match.
 */
package com.jetbrains.cython;

import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.highlighting.PyHighlighter;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;

import org.jetbrains.annotations.NotNull;

public class CythonBuiltinAnnotator extends PyRecursiveElementVisitor implements Annotator {
  private final TokenSet IDENTIFIERS_FILTER = TokenSet.create(PyTokenTypes.IDENTIFIER);

  /**
   * Non-null only while annotate runs; annotateBuiltinIdentifier dereferences it, so it must not
   * be reached outside that call.
   */
  private AnnotationHolder myHolder;

  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    myHolder = holder;
    try {
      element.accept(this);
    }
    finally {
      myHolder = null;
    }
  }

  @Override
  public void visitPyElement(PyElement element) {
    // References and targets get their own identifiers highlighted only when they name a Cython builtin
    if (element instanceof PyReferenceExpression || element instanceof PyTargetExpression) {
      final String name = element.getName();
      // Only three sets gate references and targets, while the identifier check below uses seven,
      // so a reference named by a visibility modifier gets none of its own identifiers
      // highlighted. Its children are still visited through the super call.
      if (!CythonNames.BASE_C_TYPES.contains(name) &&
          !CythonNames.BASE_CYTHON_TYPES.contains(name) &&
          !CythonNames.BUILTINS.contains(name)) {
        super.visitPyElement(element);
        return;
      }
    }
    final ASTNode node = element.getNode();
    if (node.getElementType() == PyTokenTypes.IDENTIFIER) {
      annotateBuiltinIdentifier(node);
    }
    for (ASTNode child : node.getChildren(IDENTIFIERS_FILTER)) {
      annotateBuiltinIdentifier(child);
    }
    super.visitPyElement(element);
  }

  private void annotateBuiltinIdentifier(ASTNode node) {
    final String text = node.getText();
    if (CythonNames.BASE_C_TYPES.contains(text) || 
        CythonNames.BASE_CYTHON_TYPES.contains(text) ||
        CythonNames.BASE_TYPE_MODIFIERS.contains(text) ||
        CythonNames.VISIBILITY_MODIFIERS.contains(text) ||
        CythonNames.CALLING_CONVENTIONS.contains(text) ||
        CythonNames.NON_RESERVED_KEYWORDS.contains(text) ||
        CythonNames.BUILTINS.contains(text)) {
      final Annotation ann = myHolder.createInfoAnnotation(node, null);
      ann.setTextAttributes(PyHighlighter.PY_BUILTIN_NAME);
    }
  }
}

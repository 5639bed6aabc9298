// Stand-in for the IDE host: collects the annotations an annotator makes.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolder {
  private final List<Annotation> myAnnotations = new ArrayList<>();

  public List<Annotation> getAnnotations() {
    return myAnnotations;
  }

  private Annotation create(TextRange range, HighlightSeverity severity, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message, message);
    myAnnotations.add(annotation);
    return annotation;
  }

  private PsiElement myCurrentElement;

  /** Runs the annotator on the element; an annotation built with no range of its own covers that element. */
  public void runAnnotatorWithContext(PsiElement element, Annotator annotator) {
    PsiElement previous = myCurrentElement;
    myCurrentElement = element;
    try {
      annotator.annotate(element, this);
    }
    finally {
      myCurrentElement = previous;
    }
  }

  /** A builder of an annotation with a message; create() adds it. */
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new AnnotationBuilder(this, severity, message);
  }

  /** A builder of an annotation with no message (e.g. only colours). */
  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return new AnnotationBuilder(this, severity, null);
  }

  Annotation create(TextRange range, HighlightSeverity severity, String message, com.intellij.openapi.editor.colors.TextAttributesKey textAttributes) {
    if (range == null) range = myCurrentElement == null ? TextRange.EMPTY_RANGE : myCurrentElement.getTextRange();
    Annotation annotation = create(range, severity, message);
    annotation.setTextAttributes(textAttributes);
    return annotation;
  }

  public Annotation createErrorAnnotation(PsiElement element, String message) { return create(element.getTextRange(), HighlightSeverity.ERROR, message); }
  public Annotation createErrorAnnotation(ASTNode node, String message) { return create(node.getTextRange(), HighlightSeverity.ERROR, message); }
  public Annotation createErrorAnnotation(TextRange range, String message) { return create(range, HighlightSeverity.ERROR, message); }
  public Annotation createWarningAnnotation(PsiElement element, String message) { return create(element.getTextRange(), HighlightSeverity.WARNING, message); }
  public Annotation createWarningAnnotation(ASTNode node, String message) { return create(node.getTextRange(), HighlightSeverity.WARNING, message); }
  public Annotation createWarningAnnotation(TextRange range, String message) { return create(range, HighlightSeverity.WARNING, message); }
  public Annotation createInfoAnnotation(PsiElement element, String message) { return create(element.getTextRange(), HighlightSeverity.INFORMATION, message); }
  public Annotation createInfoAnnotation(ASTNode node, String message) { return create(node.getTextRange(), HighlightSeverity.INFORMATION, message); }
  public Annotation createInfoAnnotation(TextRange range, String message) { return create(range, HighlightSeverity.INFORMATION, message); }
}

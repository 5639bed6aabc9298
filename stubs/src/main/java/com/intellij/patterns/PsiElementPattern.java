// Stand-in for the IDE host: a pattern of PSI elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  /**
   * Keeps no condition, so any element passes, while the platform checks the node's element type.
   */
  @SuppressWarnings("unchecked")
  public Self withElementType(IElementType type) {
    return (Self)this;
  }

  public Self withElementType(com.intellij.psi.tree.TokenSet types) {
    return withCondition((o, context) -> ((PsiElement)o).getNode() != null && types.contains(((PsiElement)o).getNode().getElementType()));
  }

  /**
   * The text pattern is ignored here, whereas the platform matches the element's text against it.
   */
  @SuppressWarnings("unchecked")
  public Self withText(ElementPattern<String> text) {
    return (Self)this;
  }

  /**
   * The file pattern is ignored here; the platform tests the file that contains the element.
   */
  @SuppressWarnings("unchecked")
  public Self inFile(ElementPattern<? extends com.intellij.psi.PsiFile> filePattern) {
    return (Self)this;
  }

  /**
   * Ignored here, while the platform tests the leaf before the element.
   */
  @SuppressWarnings("unchecked")
  public Self afterLeaf(ElementPattern<? extends PsiElement> pattern) {
    return (Self)this;
  }

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return withParent(PlatformPatterns.psiElement(parentClass));
  }

  public Self withParent(ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withSuperParent(int level, ElementPattern<? extends PsiElement> pattern) {
    return withCondition((o, context) -> {
      PsiElement element = (PsiElement)o;
      for (int i = 0; i < level && element != null; i++) element = element.getParent();
      return element != null && pattern.accepts(element, context);
    });
  }

  public Self inside(Class<? extends PsiElement> aClass) {
    return inside(PlatformPatterns.psiElement(aClass));
  }

  public Self inside(ElementPattern<? extends PsiElement> pattern) {
    return inside(false, pattern);
  }

  public Self inside(boolean strict, ElementPattern<? extends PsiElement> pattern) {
    return withCondition((o, context) -> {
      for (PsiElement element = strict ? ((PsiElement)o).getParent() : (PsiElement)o; element != null; element = element.getParent()) {
        if (pattern.accepts(element, context)) return true;
        if (element instanceof com.intellij.psi.PsiFile) break;
      }
      return false;
    });
  }

  /** The element's parent is of the first class, its grandparent of the second, and so on. */
  @SafeVarargs
  public final Self withParents(Class<? extends PsiElement>... parentClasses) {
    return withCondition((o, context) -> {
      PsiElement element = (PsiElement)o;
      for (Class<? extends PsiElement> parentClass : parentClasses) {
        element = element.getParent();
        if (!parentClass.isInstance(element)) return false;
      }
      return true;
    });
  }

  public Self withFirstChild(ElementPattern<? extends PsiElement> pattern) {
    return withCondition((o, context) -> {
      PsiElement first = ((PsiElement)o).getFirstChild();
      return first != null && pattern.accepts(first, context);
    });
  }

  public Self whitespace() {
    return withCondition((o, context) -> o instanceof com.intellij.psi.PsiWhiteSpace);
  }

  public Self withText(String text) {
    return withCondition((o, context) -> text.equals(((PsiElement)o).getText()));
  }

  /** The leaf before the element, leaves that fit skip passed over, fits the pattern. */
  public Self afterLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
    return withCondition((o, context) -> {
      PsiElement leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf((PsiElement)o);
      while (leaf != null && skip.accepts(leaf, context)) leaf = com.intellij.psi.util.PsiTreeUtil.prevLeaf(leaf);
      return leaf != null && pattern.accepts(leaf, context);
    });
  }

  public Self isFirstAcceptedChild(ElementPattern<? super PsiElement> pattern) {
    return withCondition((o, context) -> {
      PsiElement parent = ((PsiElement)o).getParent();
      if (parent == null) return false;
      for (PsiElement child : parent.getChildren()) {
        if (pattern.accepts(child, context)) return child == o;
      }
      return false;
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    protected Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}

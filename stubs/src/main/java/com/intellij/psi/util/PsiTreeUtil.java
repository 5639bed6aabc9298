// Stand-in for the IDE host: walks the PSI tree
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

public class PsiTreeUtil {
  /** The elements of the file's other language trees that begin where the outer (template data) element begins. */
  public static java.util.List<PsiElement> getInjectedElements(com.intellij.psi.templateLanguages.OuterLanguageElement outerLanguageElement) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    com.intellij.psi.PsiFile file = outerLanguageElement.getContainingFile();
    if (file == null) return result;
    int offset = outerLanguageElement.getTextRange().getStartOffset();
    com.intellij.psi.FileViewProvider provider = file.getViewProvider();
    if (!(provider instanceof com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider)) return result;
    for (com.intellij.lang.Language language : ((com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider)provider).getLanguages()) {
      if (language == file.getLanguage()) continue;
      PsiElement element = provider.findElementAt(offset, language);
      if (element != null) result.add(element);
    }
    return result;
  }

  /** The nearest element that holds both (or is one of them). */
  public static com.intellij.psi.PsiElement findCommonParent(com.intellij.psi.PsiElement element1, com.intellij.psi.PsiElement element2) {
    for (com.intellij.psi.PsiElement e = element1; e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) {
      if (isAncestor(e, element2, false)) return e;
    }
    return null;
  }

  /** The first leaf under the element. */
  public static com.intellij.psi.PsiElement getDeepestFirst(com.intellij.psi.PsiElement element) {
    while (element.getFirstChild() != null) element = element.getFirstChild();
    return element;
  }

  /** The leaf after the element in its file. */
  public static com.intellij.psi.PsiElement nextLeaf(com.intellij.psi.PsiElement element) {
    for (com.intellij.psi.PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (e.getNextSibling() != null) return getDeepestFirst(e.getNextSibling());
    }
    return null;
  }

  /** The leaf before the element in its file. */
  public static com.intellij.psi.PsiElement prevLeaf(com.intellij.psi.PsiElement element) {
    for (com.intellij.psi.PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      com.intellij.psi.PsiElement prev = e.getPrevSibling();
      if (prev != null) {
        while (prev.getLastChild() != null) prev = prev.getLastChild();
        return prev;
      }
    }
    return null;
  }

  /** The nearest parent of one of the classes. */
  public static com.intellij.psi.PsiElement getParentOfType(com.intellij.psi.PsiElement element, Class<?>... classes) {
    for (com.intellij.psi.PsiElement e = element == null ? null : element.getParent(); e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) {
      for (Class<?> aClass : classes) if (aClass.isInstance(e)) return e;
    }
    return null;
  }

  /** The element itself or its nearest parent that meets the condition, or null. */
  public static PsiElement findFirstParent(PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    // Unlike IntelliJ, whose findFirstParent gives null once it reaches a PsiFile the condition
    // rejects, this loop goes on past the file into its parents.
    for (PsiElement e = element; e != null; e = e.getParent()) if (condition.value(e)) return e;
    return null;
  }

  public static boolean isAncestor(com.intellij.psi.PsiElement ancestor, com.intellij.psi.PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (com.intellij.psi.PsiElement e = strict ? element.getParent() : element; e != null; e = e instanceof com.intellij.psi.PsiFile ? null : e.getParent()) {
      if (e == ancestor) return true;
    }
    return false;
  }

  public static <T extends com.intellij.psi.PsiElement> T getChildOfType(com.intellij.psi.PsiElement element, Class<T> aClass) { if (element == null) return null; for (com.intellij.psi.PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) return aClass.cast(child); return null; }
  /** The first child that is of any of the classes. */
  @SafeVarargs
  public static <T extends PsiElement> T getChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (Class<? extends T> aClass : classes) if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The children of the element that are of any of the classes (none for a null element). */
  @SafeVarargs
  public static <T extends PsiElement> java.util.List<T> getChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    java.util.List<T> result = new java.util.ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(child)) {
          result.add(aClass.cast(child));
          break;
        }
      }
    }
    return result;
  }

  /** The children of that class, or null when there are none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    java.util.List<T> result = getChildrenOfAnyType(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])java.lang.reflect.Array.newInstance(aClass, result.size()));
  }

  public static <T extends PsiElement> java.util.List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    return getChildrenOfAnyType(element, aClass);
  }

  /** Hands the element and every element under it to the processor, until it returns false; false when it did. */
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor processor) {
    if (element == null) return true;
    @SuppressWarnings("unchecked") boolean goOn = processor.execute(element);
    if (!goOn) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T> first, Class<? extends T> second) {
    return (T)getParentOfType(element, new Class<?>[]{first, second});
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    // Unlike IntelliJ, which stops at the containing PsiFile and gives null there, this loop
    // climbs past the file into its parents.
    for (PsiElement parent = element == null ? null : element.getParent(); parent != null; parent = parent.getParent()) {
      if (aClass.isInstance(parent)) return aClass.cast(parent);
    }
    return null;
  }

  /** The nearest parent of the class (there are no stubs here: the PSI parents). */
  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass);
  }

  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T answer = getParentOfType(element, aClass);
    while (answer != null) {
      T next = getParentOfType(answer, aClass);
      if (next == null) break;
      answer = next;
    }
    return answer;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
      T found = findChildOfType(child, aClass);
      if (found != null) return found;
    }
    return null;
  }

  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    // Unlike IntelliJ, this walk does not stop at the containing PsiFile, so a match or a stop
    // class above the file can still be reached.
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      for (Class<? extends PsiElement> stop : stopAt) if (stop.isInstance(e)) return null;
    }
    return null;
  }

  /** The descendants of that class (the element itself not included). */
  public static <T extends PsiElement> java.util.Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    if (element == null) return result;
    for (PsiElement child : element.getChildren()) collect(child, (Class<T>)aClass, result);
    return result;
  }

  public static <T extends PsiElement> java.util.Collection<T> collectElementsOfType(PsiElement element, Class<T> aClass) {
    java.util.List<T> result = new java.util.ArrayList<>();
    collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, Class<T> aClass, java.util.List<T> result) {
    if (element == null) return;
    if (aClass.isInstance(element)) result.add(aClass.cast(element));
    for (PsiElement child : element.getChildren()) collect(child, aClass, result);
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) if (aClass.isInstance(e)) return aClass.cast(e);
    return null;
  }

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) if (aClass.isInstance(e)) return aClass.cast(e);
    return null;
  }

  /** The element and the elements under it that the filter accepts, in tree order. */
  public static PsiElement[] collectElements(PsiElement element, PsiElementFilter filter) {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    collect(element, PsiElement.class, result);
    result.removeIf(e -> !filter.isAccepted(e));
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}

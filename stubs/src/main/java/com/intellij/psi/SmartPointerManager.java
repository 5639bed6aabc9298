// Stand-in for the IDE host: makes pointers to PSI elements (here they hold the element itself).
package com.intellij.psi;

public class SmartPointerManager {
  @SuppressWarnings("unchecked")
  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(PsiElement element) {
    return () -> (E)element;
  }

  private static final SmartPointerManager INSTANCE = new SmartPointerManager();

  public static SmartPointerManager getInstance(com.intellij.openapi.project.Project project) {
    return INSTANCE;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createPointer(element);
  }
}

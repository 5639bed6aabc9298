// Stand-in for the IDE host: what a caller asks of the references of an element (none asked here).
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
  /** The class of references asked for (null: any). */
  default Class<? extends PsiSymbolReference> getReferenceClass() {
    return null;
  }

  /** The offset in the element that the references must cover (-1: any). */
  default int getOffsetInElement() {
    return -1;
  }

  static PsiSymbolReferenceHints offsetHint(int offsetInElement) {
    return new PsiSymbolReferenceHints() {
      @Override
      public int getOffsetInElement() {
        return offsetInElement;
      }
    };
  }

  static PsiSymbolReferenceHints referenceClassHint(Class<? extends PsiSymbolReference> referenceClass) {
    return new PsiSymbolReferenceHints() {
      @Override
      public Class<? extends PsiSymbolReference> getReferenceClass() {
        return referenceClass;
      }
    };
  }
}

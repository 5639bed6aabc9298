// Stand-in for the IDE host: an element another language can be injected into.
package com.intellij.psi;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface PsiLanguageInjectionHost extends PsiElement {
  List<Pair<PsiElement, TextRange>> getInjectedPsi();

  void processInjectedPsi(InjectedPsiVisitor visitor);

  PsiLanguageInjectionHost updateText(String text);

  LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();

  interface InjectedPsiVisitor {
    void visit(PsiFile injectedPsi, List<Shred> places);
  }

  class Shred {
  }
}

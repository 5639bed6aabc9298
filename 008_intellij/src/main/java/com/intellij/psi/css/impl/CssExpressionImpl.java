/*
 * Lets other languages be injected into a CSS expression node. It enumerates the injected files,
 * replaces the expression's text in place, and maps decoded text back to host offsets. Decoding is
 * the identity: the text is copied unchanged and each offset maps to itself. decode must run
 * before getOffsetInHost, because decode fills the offset table that getOffsetInHost reads.
 */
package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ProperTextRange;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.css.CssExpression;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CssExpressionImpl extends CssElementImpl implements CssExpression, PsiLanguageInjectionHost {
  CssExpressionImpl() {
    super(CssElementTypes.CSS_EXPRESSION);
  }


  @Override
  public List<Pair<PsiElement, TextRange>> getInjectedPsi() {
    return InjectedLanguageUtil.getInjectedPsiFiles(this);
  }

  @Override
  public void processInjectedPsi(@NotNull InjectedPsiVisitor visitor) {
    InjectedLanguageUtil.enumerate(this, visitor);
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    // The expression's text lives in its first child, which must be a leaf. Replacing that leaf's
    // text updates the host without rebuilding this node.
    final ASTNode valueNode = getNode().getFirstChildNode();
    assert valueNode instanceof LeafElement;
    ((LeafElement)valueNode).replaceWithText(text);
    return this;
  }

  @NotNull
  @Override
  public LiteralTextEscaper<CssExpressionImpl> createLiteralTextEscaper() {
    return new MyLiteralEscaper(this);
  }

  private class MyLiteralEscaper extends LiteralTextEscaper<CssExpressionImpl> {
    /**
     * Filled by decode with one entry per decoded character, plus one for the end offset.
     */
    private int[] outSourceOffsets;

    protected MyLiteralEscaper(@NotNull CssExpressionImpl host) {
      super(host);
    }

    @Override
    public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
      ProperTextRange.assertProperRange(rangeInsideHost);
      final String subText = rangeInsideHost.substring(myHost.getText());
      // One slot longer than the text, so the offset just past the last character can also be
      // mapped.
      outSourceOffsets = new int[subText.length() + 1];
      return parseStringCharacters(subText, outChars, outSourceOffsets);
    }

    @Override
    public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
      // Offsets past the table map to -1. Example: with a 3-character range the table has 4
      // entries, so decoded offset 4 gives -1.
      int result = offsetInDecoded < outSourceOffsets.length ? outSourceOffsets[offsetInDecoded] : -1;
      if (result == -1) {
        return -1;
      }

      // Result is clamped to the range length and shifted by the range start. Example: a range
      // starting at 5 with length 3 maps decoded offset 2 to 7 and offset 3 to 8.
      return (result <= rangeInsideHost.getLength() ? result : rangeInsideHost.getLength()) + rangeInsideHost.getStartOffset();
    }

    @Override
    public boolean isOneLine() {
      return true;
    }
  }

  /**
   * Identity decoding: the text is appended as-is, entry i of sourceOffsets is set to i, and the
   * method always reports success.
   */
  private static boolean parseStringCharacters(final String chars, final StringBuilder outChars, final int[] sourceOffsets) {
    outChars.append(chars);
    if (sourceOffsets != null) {
      for(int i = 0; i < sourceOffsets.length; ++i) {
        sourceOffsets[i] = i;
      }
    }
    return true;
  }
}

package com.jetbrains.django.lang.template.structureView;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.formatter.MutableCompositeBlockBase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A structure view node as a formatting block, so that the block tree formatter can move the nodes
 * between a pair of Django tags under the opening one. It covers its element's text.
 */
public class StructureViewBlock extends MutableCompositeBlockBase implements ASTBlock {
  private final StructureViewTreeElement myElement;

  public StructureViewBlock(@NotNull StructureViewTreeElement element, @NotNull List<Block> subBlocks) {
    super(subBlocks);
    myElement = element;
  }

  public StructureViewTreeElement getElement() {
    return myElement;
  }

  private PsiElement getPsi() {
    Object value = myElement.getValue();
    return value instanceof PsiElement ? (PsiElement)value : null;
  }

  @Override
  public ASTNode getNode() {
    PsiElement psi = getPsi();
    return psi == null ? null : psi.getNode();
  }

  @NotNull
  @Override
  public TextRange getTextRange() {
    PsiElement psi = getPsi();
    return psi == null ? super.getTextRange() : psi.getTextRange();
  }

  @Override
  public Alignment getAlignment() {
    return null;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    return null;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    return new ChildAttributes(Indent.getNoneIndent(), null);
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return getSubBlocks().isEmpty();
  }

  @Override
  public Language getLanguage() {
    PsiElement psi = getPsi();
    return psi == null ? null : psi.getLanguage();
  }
}

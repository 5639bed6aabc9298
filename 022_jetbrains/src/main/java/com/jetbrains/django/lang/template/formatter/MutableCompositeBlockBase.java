package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Formatting block made of other blocks, whose children, indent and wrap may be replaced while the
 * block tree is rebalanced. It covers the text from its first child to its last.
 */
public abstract class MutableCompositeBlockBase implements BlockEx {
  private List<Block> mySubBlocks;
  private Indent myIndent;
  private Wrap myWrap;

  protected MutableCompositeBlockBase(@NotNull List<Block> subBlocks) {
    mySubBlocks = new ArrayList<Block>(subBlocks);
  }

  @Override
  @NotNull
  public List<Block> getSubBlocks() {
    return mySubBlocks;
  }

  public void setSubBlocks(List<Block> subBlocks) {
    mySubBlocks = new ArrayList<Block>(subBlocks);
  }

  @Override
  @NotNull
  public TextRange getTextRange() {
    if (mySubBlocks.isEmpty()) {
      return TextRange.EMPTY_RANGE;
    }
    return new TextRange(mySubBlocks.get(0).getTextRange().getStartOffset(),
                         mySubBlocks.get(mySubBlocks.size() - 1).getTextRange().getEndOffset());
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  public void setIndent(Indent indent) {
    myIndent = indent;
  }

  @Override
  public Wrap getWrap() {
    return myWrap;
  }

  public void setWrap(Wrap wrap) {
    myWrap = wrap;
  }
}

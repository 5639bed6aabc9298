/*
 * Represents a formatter node that groups a non-empty list of child blocks and adds no alignment
 * or spacing of its own. Construction and every later replacement of the children go through the
 * same emptiness check. The indent and alignment for a newly inserted child come from
 * DjangoTemplateFormatterUtil. The language is borrowed from the first child that can report one.
 */
package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.Language;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoCompositeBlock extends MutableCompositeBlockBase{

  public DjangoCompositeBlock(@NotNull List<Block> subBlocks) {
    // Defaults to no indent and a normal wrap whose second argument also lets the first element
    // wrap.
    this(subBlocks, null, Wrap.createWrap(WrapType.NORMAL, true));
  }

  public DjangoCompositeBlock(@NotNull List<Block> subBlocks,
                              @Nullable Indent indent,
                              @Nullable Wrap wrap) {
    super(subBlocks);
    // The base class stores the list first, so an empty list is rejected only after super runs;
    // the constructor then throws IllegalArgumentException.
    checkNotEmpty(subBlocks);
    setIndent(indent);
    setWrap(wrap);
  }

  private static void checkNotEmpty(List<Block> subBlocks) {
    if(subBlocks.size() < 1) {
      throw new IllegalArgumentException("subBlocks should not be empty");
    }
  }

  @Override
  public void setSubBlocks(List<Block> subBlocks) {
    // Checking before delegating means an empty list is never stored by this method.
    checkNotEmpty(subBlocks);
    super.setSubBlocks(subBlocks);
  }

  @Override
  public Alignment getAlignment() {
    return null;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    // Returning null sets no spacing rule of its own between any two children.
    return null;
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    Indent indent = DjangoTemplateFormatterUtil.getChildIndent(newChildIndex, getSubBlocks());
    return new ChildAttributes(indent, DjangoTemplateFormatterUtil.getFirstChildAlignment(this));
  }

  @Override
  public boolean isIncomplete() {
    return false;
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Nullable
  @Override
  public Language getLanguage() {
    // The first BlockEx in list order decides the result; later children are ignored, and null
    // comes back when none is a BlockEx.
    for (Block block : getSubBlocks()) {
      if (block instanceof BlockEx) {
        return ((BlockEx) block).getLanguage();
      }
    }
    return null;
  }
}

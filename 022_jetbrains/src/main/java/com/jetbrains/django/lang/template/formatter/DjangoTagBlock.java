/*
 * Represents a Django tag pair as a composite block that keeps its opening and closing tag blocks
 * next to the full child list. Unlike DjangoCompositeBlock it does not check whether the list is
 * empty. Child indent and alignment come from DjangoTemplateFormatterUtil, and the language comes
 * from the first BlockEx child.
 */
package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.Language;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTagBlock extends MutableCompositeBlockBase {
  private final Block myOpenTag;
  private final Block myCloseTag;

  /**
   * The open and close tags are stored separately from subBlocks, so callers can reach them
   * without searching the list.
   */
  public DjangoTagBlock(List<Block> subBlocks, Block openTag, Block closeTag) {
    super(subBlocks);

    myOpenTag = openTag;
    myCloseTag = closeTag;
  }

  public Block getOpenTag() {
    return myOpenTag;
  }

  public Block getCloseTag() {
    return myCloseTag;
  }

  @Override
  public Alignment getAlignment() {
    return null;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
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
    // Returns the language of the first BlockEx child, or null if the list is empty or holds none.
    for (Block block : getSubBlocks()) {
      if (block instanceof BlockEx) {
        return ((BlockEx) block).getLanguage();
      }
    }
    return null;
  }
}

/*
 * Formatter leaf for a single token inside a Django tag or expression. It has no children and sets
 * no spacing, which leaves the token's placement to the enclosing blocks.
 */
package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leaf block of one token inside a Django tag or expression.
 */
public class DjangoTemplateInsideTagBlock extends AbstractBlock {
  private final XmlFormattingPolicy myPolicy;

  public DjangoTemplateInsideTagBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @NotNull XmlFormattingPolicy policy) {
    super(node, wrap, null);
    myPolicy = policy;
  }

  @Override
  protected List<Block> buildChildren() {
    // EMPTY is AbstractBlock's shared empty list, so the block stays childless whenever its
    // children are built.
    return EMPTY;
  }

  @Override
  public Spacing getSpacing(Block child1, @NotNull Block child2) {
    // Null means no spacing rule comes from this block, and as a leaf it has no children to space.
    return null;
  }

  @Override
  public boolean isLeaf() {
    return true;
  }
}

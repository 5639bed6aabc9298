// Stand-in for the IDE host: a formatter block over a syntax tree node, its sub-blocks built once on first use.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;

import java.util.Collections;
import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  public static final List<Block> EMPTY = Collections.emptyList();
  protected final ASTNode myNode;
  protected final Wrap myWrap;
  protected final Alignment myAlignment;
  private List<Block> mySubBlocks;

  protected AbstractBlock(ASTNode node, Wrap wrap, Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  protected abstract List<Block> buildChildren();

  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildChildren();
    return mySubBlocks;
  }

  @Override public ASTNode getNode() { return myNode; }
  @Override public TextRange getTextRange() { return myNode.getTextRange(); }
  @Override public Wrap getWrap() { return myWrap; }
  @Override public Indent getIndent() { return null; }
  @Override public Alignment getAlignment() { return myAlignment; }
  @Override public ChildAttributes getChildAttributes(int newChildIndex) { return new ChildAttributes(Indent.getNoneIndent(), null); }
  /**
   * Always false here, while the IDE's block checks whether its node ends unfinished, for example
   * with an error element.
   */
  @Override public boolean isIncomplete() { return false; }
}

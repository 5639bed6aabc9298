/*
 * Builds formatter blocks for a Django template AST node. buildChildren walks the direct children
 * and skips whitespace-only, zero-length and template-character nodes. Complex elements become
 * nested DjangoTemplateBlocks and other children become DjangoTemplateInsideTagBlocks, so the tree
 * is built recursively. getSpacing then forces a single space next to tag and expression
 * delimiters and allows zero or one space elsewhere. The blank-line limit comes from the XML
 * formatting policy.
 */
package com.jetbrains.django.lang.template.formatter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.ReadOnlyBlockContainer;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateBlock extends AbstractBlock implements ReadOnlyBlockContainer, BlockEx {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.django.lang.template.formatter.DjangoTemplateBlock");
  private final XmlFormattingPolicy myPolicy;
  private final ASTNode myNode;

  protected DjangoTemplateBlock(@NotNull final ASTNode node,
                             @Nullable final Wrap wrap,
                             @Nullable final Alignment alignment,
                             @NotNull XmlFormattingPolicy policy) {
    super(node, wrap, alignment);
    myPolicy = policy;
    myNode = node;
  }

  @Override
  protected List<Block> buildChildren() {
    // A node without children gets EMPTY, which matches isLeaf returning true.
    if (myNode.getFirstChildNode() != null) {
      final List<Block> result = Lists.newArrayList();

      ASTNode child = myNode.getFirstChildNode();

      while (child != null) {
        if (!FormatterUtil.containsWhiteSpacesOnly(child) && child.getTextLength() > 0) {
          // processDjangoChild returns the node it was given, so the walk always moves forward one
          // sibling at a time.
          child = processDjangoChild(result, child);
        }

        if (child != null) {
          // Guards that the walk never leaves this node's direct children.
          LOG.assertTrue(child.getTreeParent() == myNode);
          child = child.getTreeNext();
        }
      }

      // The collected list is copied into an ImmutableList before it is returned.
      return ImmutableList.copyOf(result);
    }
    else {
      return EMPTY;
    }
  }

  private ASTNode processDjangoChild(List<Block> result, ASTNode child) {
    // Template character nodes produce no block at all; they are simply skipped.
    if (!DjangoTemplatePsiUtil.isTemplateCharacters(child)) {
      if (DjangoTemplateFormatterUtil.isComplexElement(child)) {
        result.add(new DjangoTemplateBlock(child, null, null, myPolicy));
      }
      else {
        result.add(new DjangoTemplateInsideTagBlock(child, null, myPolicy));
      }
    }

    return child;
  }

  @Override
  public Spacing getSpacing(final Block child1, @NotNull final Block child2) {
    // Both children must be ASTBlock instances or the cast throws; a null child1 passes the cast
    // and counts as not a delimiter.
    final ASTBlock astChild1 = (ASTBlock)child1;
    final ASTBlock astChild2 = (ASTBlock)child2;
    if (!isInjectionsStartOrEnd(astChild1) && !isInjectionsStartOrEnd(astChild2)) {
      // Between ordinary children there may be zero or one space, no line feed is required, line
      // breaks are not kept, and the policy caps blank lines.
      return Spacing.createSpacing(0, 1, 0, false, myPolicy.getKeepBlankLines());
    }
    else {
      // With a delimiter on either side, exactly one space is required, so for example a tag start
      // followed by a name gets a single space between them.
      return Spacing.createSpacing(1, 1, 0, false, myPolicy.getKeepBlankLines());
    }
  }

  private static boolean isInjectionsStartOrEnd(ASTBlock astBlock) {
    if (astBlock == null) {
      return false;
    }

    return astBlock.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_START
      || astBlock.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_EXPRESSION_END
      || astBlock.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_START
      || astBlock.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_TAG_END;
  }

  @Override
  public boolean isLeaf() {
    return myNode.getFirstChildNode() == null;
  }

  @Nullable
  @Override
  public Language getLanguage() {
    // The language comes from the template data language of this node's PSI element rather than
    // from the children.
    return DjangoTemplateFormatterUtil.getTemplateDataLanguage(getNode().getPsi());
  }
}

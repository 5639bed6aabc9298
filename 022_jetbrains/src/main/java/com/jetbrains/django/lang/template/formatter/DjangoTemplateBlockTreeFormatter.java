/*
 * Rebalances a formatter block tree so that each Django template tag pair (an opening tag,
 * optional middle tags and a closing tag) ends up as siblings under one parent, then indents the
 * blocks between them. reformat indexes the block tree in a BlockIndex, collects tag pairs from
 * the Django PSI with DjangoTagPairsRetrieveVisitor and handles them one by one. For each pair,
 * PSI elements are mapped to blocks, and blocks inside HTML start or end tags are widened to that
 * tag part. When open and close sit at different depths, the blocks between and after them are
 * detached from their nested parents and re-added under open's parent. The BlockIndex is the state
 * every step reads and changes through BlockModification.apply.
 */
package com.jetbrains.django.lang.template.formatter;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xml.util.XmlTagUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateBlockTreeFormatter {

  /**
   * Pairs are handled in the reverse of the order the visitor reports them, and each balanceBlocks
   * call receives the tree returned by the previous one, so the result carries every pair's
   * changes; the index is built once from the incoming tree and reused for all pairs.
   */
  @NotNull
  public Block reformat(@Nullable XmlFormattingPolicy policy, @NotNull Block blockTree, @NotNull PsiElement myDjangoPsiRoot) {
    BlockIndex blockIndex = createBlockIndex();
    blockIndex.doBuild(blockTree);

    DjangoTagPairsRetrieveVisitor visitor = new DjangoTagPairsRetrieveVisitor();
    myDjangoPsiRoot.accept(visitor);
    List<PsiElement[]> tagPairs = visitor.getTagPairs();
    Collections.reverse(tagPairs);

    for (PsiElement[] tagPair : tagPairs) {
      blockTree = balanceBlocks(policy, blockTree, tagPair, blockIndex);
    }
    return blockTree;
  }

  /**
   * Overridable factory for the index that every later step uses, so subclasses can supply their
   * own BlockIndex.
   */
  protected BlockIndex createBlockIndex() {
    return new BlockIndex();
  }

  /**
   * Fewer than two blocks is rejected with IllegalArgumentException. The first and last blocks are
   * the open and close, and any in between form the middle set. Nothing changes when open or close
   * is null or both resolve to the same block, e.g. two Django tags inside one HTML start tag.
   */
  private Block balanceBlocks(@Nullable XmlFormattingPolicy policy,
                              @NotNull Block blockTree,
                              @NotNull PsiElement[] oneLevelElements,
                              @NotNull BlockIndex index) {
    Block[] blocks = getBlocksFor(oneLevelElements, index);
    if (blocks.length < 2) {
      throw new IllegalArgumentException("blocks length should be >=2");
    }

    Block open = getValidBlock(blocks[0], index);
    Block close = getValidBlock(blocks[blocks.length - 1], index);

    Set<Block> middle = Sets.newHashSet();
    if (blocks.length > 2) {
      for (int i = 1; i < blocks.length - 1; i++) {
        middle.add(getValidBlock(blocks[i], index));
      }
    }

    if (open != close && open != null && close != null) {
      blockTree = balancePair(policy, open, close, middle, index);
    }
    return blockTree;
  }

  /**
   * Null stays null. For an ASTBlock inside an HtmlTag that is not itself a Django injection in
   * HTML, the start-tag range is tried first, then the end-tag range, and the first one containing
   * the block's range is looked up with getBlock. In every other case the block is resolved with
   * index.get.
   */
  @Nullable
  private static Block getValidBlock(@Nullable Block block, @NotNull BlockIndex index) {
    if (block == null) {
      return null;
    }
    if (block instanceof ASTBlock) {
      ASTBlock astBlock = (ASTBlock)block;
      HtmlTag tag = PsiTreeUtil.getParentOfType(astBlock.getNode().getPsi(), HtmlTag.class);
      if (tag != null && astBlock.getNode().getElementType() != DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML) {
        // A Django tag inside an HTML start or end tag is represented by the block of that whole HTML tag part
        TextRange textRange = null;
        TextRange tagStart = XmlTagUtil.getStartTagRange(tag);
        if (tagStart != null && tagStart.contains(astBlock.getTextRange())) {
          textRange = tagStart;
        }
        else {
          TextRange tagEnd = XmlTagUtil.getEndTagRange(tag);
          if (tagEnd != null && tagEnd.contains(astBlock.getTextRange())) {
            textRange = tagEnd;
          }
        }

        if (textRange != null) {
          return index.getBlock(textRange);
        }
      }
    }
    return index.get(block);
  }

  /**
   * The tree is restructured only when open and close have a common parent, are not both its
   * direct children, and each has a non-empty parent chain; the last entry of each chain is passed
   * on as openInParent and closeInParent. Open, close, middle and open's parent are looked up in
   * the index again after moveToOneLevel has changed the tree.
   */
  private Block balancePair(@Nullable XmlFormattingPolicy policy,
                            @NotNull Block open,
                            @NotNull Block close,
                            @NotNull Set<Block> middle,
                            @NotNull BlockIndex index) {

    Block commonParent = findCommonParent(index, open, close);
    ArrayList<Block> openParents = DjangoTemplateFormatterUtil.getParents(open, commonParent, index);
    ArrayList<Block> closeParents = DjangoTemplateFormatterUtil.getParents(close, commonParent, index);
    if (commonParent != null && !atOneLevel(open, close, commonParent, index)
        && openParents.size() > 0 && closeParents.size() > 0) {

      Block openInParent = openParents.get(openParents.size() - 1);
      Block closeInParent = closeParents.get(closeParents.size() - 1);
      moveToOneLevel(open, close, commonParent, openInParent, closeInParent, index);
    }
    return indentPair(policy, index.get(open), index.get(close), index.get(middle), index, index.getParent(open));
  }

  /**
   * Protected hook; the default applies BlockModification.indentInnerBlocksBetween to the index
   * and returns the tree that apply yields.
   */
  protected Block indentPair(@Nullable XmlFormattingPolicy policy,
                             Block open,
                             Block close,
                             Set<Block> middle,
                             BlockIndex index,
                             Block parent) {
    return BlockModification.indentInnerBlocksBetween(policy, open, close, middle, parent).apply(index);
  }

  private static void moveToOneLevel(@NotNull Block open,
                                     @NotNull Block close,
                                     @NotNull Block commonParent,
                                     @NotNull Block openInParent,
                                     @NotNull Block closeInParent,
                                     @NotNull BlockIndex index) {
    // When open already sits directly under the common parent, the moved blocks are inserted after
    // the block preceding closeInParent; otherwise after stays null.
    Block after = null;
    if (index.get(commonParent) == index.getParent(open)) {
      after = DjangoTemplateFormatterUtil.getPrevFor(index.get(closeInParent), index);
    }

    // l1 takes the blocks following open and l2 those following close, each level by level up to
    // the common parent.
    List<Block> l1 = moveAllAfterToLevel(open, commonParent, index.getParent(open), index);
    List<Block> l2 = moveAllAfterToLevel(close, commonParent, index.getParent(open), index);
    Block stop;
    if (after != null) {
      stop = after;
    }
    else {
      stop = openInParent;
    }
    // l3 takes what lies before close, bounded at the top level by stop, and ends with close
    // itself.
    List<Block> l3 = moveAllBeforeToLevel(close, commonParent, stop, index.getParent(open), index);

    // The order l1, l3, l2 keeps document order: what followed open, then what led up to close,
    // close itself, then what followed close.
    l1.addAll(l3);
    l1.addAll(l2);
    if (!l1.isEmpty()) {
      BlockModification.addBlocksAfter(l1, index.getParent(open), index.get(after)).apply(index);
    }
  }

  /**
   * Runs the recursive collector from close's parent upward, then deletes beforeWhat from its
   * parent. The collector appends each level's blocks reversed, bottom level first, so reversing
   * the whole list restores document order: levels [c1,c2] at the bottom, [b1,b2] in the middle
   * and [a1,a2] at the top are gathered as c2,c1,b2,b1,a2,a1 and become a1,a2,b1,b2,c1,c2,
   * followed by beforeWhat.
   */
  private static List<Block> moveAllBeforeToLevel(@NotNull Block beforeWhat,
                                                  @NotNull Block top,
                                                  @NotNull Block afterInTop,
                                                  @NotNull Block whereToMove,
                                                  @NotNull BlockIndex index) {
    List<Block> addList = Lists.newArrayList();
    moveAllBeforeToLevel(index.getParent(beforeWhat), index.get(beforeWhat), index.get(top), index.get(afterInTop),
                         index.getParent(whereToMove), index, addList);
    BlockModification.deleteBlocksFrom(Arrays.asList(new Block[]{index.get(beforeWhat)}), index.getParent(beforeWhat)).apply(index);
    Collections.reverse(addList);
    addList.add(beforeWhat);
    return addList;
  }

  private static List<Block> moveAllAfterToLevel(@NotNull Block afterWhat,
                                                 @NotNull Block top,
                                                 @NotNull Block whereToMove,
                                                 @NotNull BlockIndex index) {
    List<Block> result = Lists.newArrayList();
    moveAllAfterToLevel(index.getParent(afterWhat), index.get(afterWhat), index.get(top), whereToMove, index, result);
    return result;
  }

  /**
   * Walks from afterWhat's parent up to, but not including, top. At each level other than
   * whereToMove, every sibling after afterWhat is deleted from that level and appended to addList,
   * so the list grows nearest level first. Recursion also stops when the index reports no parent.
   * Blocks are compared by reference, so the arguments are looked up in the index again before
   * each step up.
   */
  private static void moveAllAfterToLevel(@NotNull Block fromWhere,
                                          @NotNull Block afterWhat,
                                          @NotNull Block top,
                                          @NotNull Block whereToMove,
                                          @NotNull BlockIndex index,
                                          @NotNull List<Block> addList) {
    if (fromWhere != top) {
      List<Block> subBlocks = fromWhere.getSubBlocks();
      if (fromWhere != whereToMove) {
        List<Block> list = Lists.newArrayList();
        // add turns on only after afterWhat has been seen, so afterWhat itself stays in place.
        boolean add = false;
        for (Block b : subBlocks) {
          if (add) {
            list.add(b);
          }
          if (b == afterWhat) {
            add = true;
          }
        }
        if (!list.isEmpty()) {
          BlockModification.deleteBlocksFrom(list, fromWhere).apply(index);
        }
        addList.addAll(list);
      }
      if (index.getParent(fromWhere) != null) {
        moveAllAfterToLevel(index.getParent(fromWhere), index.getParent(afterWhat), index.get(top), index.get(whereToMove), index, addList);
      }
    }
  }

  /**
   * Climbs from fromWhere to top, stopping early on a null parent. Below top, skip starts false
   * and turns true at beforeWhat, so everything preceding beforeWhat is taken. At top, skip starts
   * true and is cleared right after afterInTop, so only the blocks between afterInTop and
   * beforeWhat are taken. Each level's blocks are deleted and then appended in reverse.
   */
  private static void moveAllBeforeToLevel(Block fromWhere,
                                           Block beforeWhat,
                                           Block top,
                                           Block afterInTop,
                                           Block whereToMove,
                                           BlockIndex index,
                                           List<Block> addList) {
    if (fromWhere != null) {

      List<Block> subBlocks = fromWhere.getSubBlocks();
      List<Block> list = Lists.newArrayList();
      boolean skip = fromWhere == top;
      for (Block b : subBlocks) {
        if (b == beforeWhat) {
          skip = true;
        }
        if (!skip) {
          list.add(b);
        }
        if (b == afterInTop) {
          skip = false;
        }
      }
      if (!list.isEmpty()) {
        BlockModification.deleteBlocksFrom(list, fromWhere).apply(index);
        Collections.reverse(list);
        addList.addAll(list);
      }
      if (fromWhere != top) {
        moveAllBeforeToLevel(index.getParent(fromWhere), index.getParent(beforeWhat), index.get(top), index.get(afterInTop),
                             index.get(whereToMove), index, addList);
      }
    }
  }

  /**
   * True only when both blocks are direct children of commonParent, compared by reference.
   */
  private static boolean atOneLevel(@NotNull Block open, @NotNull Block close, @NotNull Block commonParent, @NotNull BlockIndex index) {
    return index.getParent(open) == commonParent
           && index.getParent(close) == commonParent;
  }

  @Nullable
  private static Block findCommonParent(BlockIndex blockIndex, Block... blocks) {
    return DjangoTemplateFormatterUtil.findCommonParent(blockIndex, blocks);
  }

  /**
   * One block per PSI element, in the same order, so the first and last entries stay the open and
   * close tags.
   */
  private static Block[] getBlocksFor(@NotNull PsiElement[] oneLevelElements, @NotNull BlockIndex blockIndex) {
    Block[] blocks = new Block[oneLevelElements.length];
    for (int i = 0; i < oneLevelElements.length; i++) {
      blocks[i] = blockIndex.getBlockForPsi(oneLevelElements[i]);
    }
    return blocks;
  }
}

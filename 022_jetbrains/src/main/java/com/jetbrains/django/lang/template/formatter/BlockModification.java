package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A change of the children of one block of the tree, applied through the block index. A block whose
 * children may not change (a read-only container) is replaced in its parent by a composite block with
 * the new children. Applying gives the root of the tree.
 */
public abstract class BlockModification {
  protected final Block myParent;

  protected BlockModification(Block parent) {
    myParent = parent;
  }

  /**
   * The new children of the parent, made from its current ones.
   */
  protected abstract List<Block> modify(@NotNull List<Block> children, @NotNull BlockIndex index);

  public Block apply(@NotNull BlockIndex index) {
    Block parent = index.get(myParent);
    if (parent == null) {
      return index.getRoot();
    }
    List<Block> children = modify(new ArrayList<Block>(parent.getSubBlocks()), index);
    if (parent instanceof MutableCompositeBlockBase) {
      ((MutableCompositeBlockBase)parent).setSubBlocks(children);
      index.reindexChildren(parent);
    }
    else if (!children.isEmpty()) {
      DjangoCompositeBlock copy = new DjangoCompositeBlock(children, parent.getIndent(), parent.getWrap());
      Block grandParent = index.getParent(parent);
      index.replace(parent, copy);
      if (grandParent instanceof MutableCompositeBlockBase) {
        List<Block> siblings = new ArrayList<Block>(grandParent.getSubBlocks());
        siblings.set(siblings.indexOf(parent), copy);
        ((MutableCompositeBlockBase)grandParent).setSubBlocks(siblings);
      }
      index.reindexChildren(copy);
    }
    return index.getRoot();
  }

  /**
   * Puts the blocks from open to close into a tag block; the blocks between open, the middle blocks
   * (else tags) and close go, run by run, into composite blocks with the normal indent.
   */
  public static BlockModification indentInnerBlocksBetween(@Nullable XmlFormattingPolicy policy,
                                                           final Block open,
                                                           final Block close,
                                                           final Set<Block> middle,
                                                           Block parent) {
    return new BlockModification(parent) {
      @Override
      protected List<Block> modify(@NotNull List<Block> children, @NotNull BlockIndex index) {
        int from = children.indexOf(index.get(open));
        int to = children.indexOf(index.get(close));
        if (from < 0 || to <= from) {
          return children;
        }
        Set<Block> middleBlocks = index.get(middle);
        List<Block> tagChildren = new ArrayList<Block>();
        List<Block> run = new ArrayList<Block>();
        tagChildren.add(children.get(from));
        for (int i = from + 1; i < to; i++) {
          Block block = children.get(i);
          if (middleBlocks.contains(block)) {
            addRun(tagChildren, run);
            tagChildren.add(block);
          }
          else {
            run.add(block);
          }
        }
        addRun(tagChildren, run);
        tagChildren.add(children.get(to));

        List<Block> result = new ArrayList<Block>(children.subList(0, from));
        result.add(new DjangoTagBlock(tagChildren, children.get(from), children.get(to)));
        result.addAll(children.subList(to + 1, children.size()));
        return result;
      }
    };
  }

  private static void addRun(List<Block> tagChildren, List<Block> run) {
    if (!run.isEmpty()) {
      tagChildren.add(new DjangoCompositeBlock(new ArrayList<Block>(run), Indent.getNormalIndent(), null));
      run.clear();
    }
  }

  /**
   * Inserts the blocks after the given child of the parent; with none given, at the parent's end.
   */
  public static BlockModification addBlocksAfter(final List<Block> blocks, Block parent, @Nullable final Block after) {
    return new BlockModification(parent) {
      @Override
      protected List<Block> modify(@NotNull List<Block> children, @NotNull BlockIndex index) {
        int at = after == null ? children.size() : children.indexOf(index.get(after)) + 1;
        if (at <= 0) {
          at = children.size();
        }
        List<Block> added = new ArrayList<Block>();
        for (Block block : blocks) {
          added.add(index.get(block));
        }
        children.addAll(at, added);
        return children;
      }
    };
  }

  public static BlockModification deleteBlocksFrom(final List<Block> blocks, Block parent) {
    return new BlockModification(parent) {
      @Override
      protected List<Block> modify(@NotNull List<Block> children, @NotNull BlockIndex index) {
        for (Block block : blocks) {
          children.remove(index.get(block));
        }
        return children;
      }
    };
  }
}

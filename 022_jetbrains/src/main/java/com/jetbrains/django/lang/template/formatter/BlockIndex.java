package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Block;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Index of a block tree: the parent of each block, the block of each PSI element and of each text
 * range, and the block that now stands for a block that a modification replaced.
 */
public class BlockIndex {
  private final Map<Block, Block> myParents = new IdentityHashMap<Block, Block>();
  private final Map<Block, Block> myReplacements = new IdentityHashMap<Block, Block>();
  private final Map<PsiElement, Block> myPsiBlocks = new IdentityHashMap<PsiElement, Block>();
  private Block myRoot;

  public void doBuild(@NotNull Block root) {
    myRoot = root;
    index(root);
  }

  private void index(@NotNull Block block) {
    if (block instanceof ASTBlock && ((ASTBlock)block).getNode() != null) {
      PsiElement psi = ((ASTBlock)block).getNode().getPsi();
      // The outermost block of an element stands for it.
      if (psi != null && !myPsiBlocks.containsKey(psi)) {
        myPsiBlocks.put(psi, block);
      }
    }
    for (Block child : block.getSubBlocks()) {
      myParents.put(child, block);
      index(child);
    }
  }

  /**
   * Re-reads the children of a block after its child list changed.
   */
  public void reindexChildren(@NotNull Block parent) {
    for (Block child : parent.getSubBlocks()) {
      myParents.put(child, parent);
      index(child);
    }
  }

  public void replace(@NotNull Block old, @NotNull Block replacement) {
    myReplacements.put(old, replacement);
    Block parent = myParents.get(old);
    if (parent != null) {
      myParents.put(replacement, parent);
    }
    if (old == myRoot) {
      myRoot = replacement;
    }
  }

  public Block getRoot() {
    return myRoot;
  }

  @Nullable
  public Block get(@Nullable Block block) {
    if (block == null) {
      return null;
    }
    Block current = block;
    Block next;
    while ((next = myReplacements.get(current)) != null) {
      current = next;
    }
    return current;
  }

  @NotNull
  public Set<Block> get(@NotNull Set<Block> blocks) {
    Set<Block> result = new LinkedHashSet<Block>();
    for (Block block : blocks) {
      result.add(get(block));
    }
    return result;
  }

  @Nullable
  public Block getParent(@Nullable Block block) {
    Block current = get(block);
    return current == null ? null : get(myParents.get(current));
  }

  @Nullable
  public Block getBlockForPsi(@NotNull PsiElement element) {
    return get(myPsiBlocks.get(element));
  }

  /**
   * The outermost block that covers exactly the range.
   */
  @Nullable
  public Block getBlock(@NotNull TextRange range) {
    return findBlock(myRoot, range);
  }

  @Nullable
  private static Block findBlock(@Nullable Block block, @NotNull TextRange range) {
    if (block == null || !block.getTextRange().contains(range)) {
      return null;
    }
    if (block.getTextRange().equals(range)) {
      return block;
    }
    for (Block child : block.getSubBlocks()) {
      Block found = findBlock(child, range);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}

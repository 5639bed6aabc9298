package com.jetbrains.django.lang.template.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFormatterUtil {
  private DjangoTemplateFormatterUtil() {
  }

  /**
   * A new child lines up with its neighbours: the indent of the block after it, else of the block
   * before it; none where neither has one.
   */
  @NotNull
  public static Indent getChildIndent(int newChildIndex, @NotNull List<Block> subBlocks) {
    if (newChildIndex < subBlocks.size() && subBlocks.get(newChildIndex).getIndent() != null) {
      return subBlocks.get(newChildIndex).getIndent();
    }
    if (newChildIndex > 0 && newChildIndex <= subBlocks.size() && subBlocks.get(newChildIndex - 1).getIndent() != null) {
      return subBlocks.get(newChildIndex - 1).getIndent();
    }
    return Indent.getNoneIndent();
  }

  @Nullable
  public static Alignment getFirstChildAlignment(@NotNull Block block) {
    List<Block> subBlocks = block.getSubBlocks();
    return subBlocks.isEmpty() ? null : subBlocks.get(0).getAlignment();
  }

  /**
   * The block and its ancestors up to, not including, the top block: the last one is the top's child.
   */
  @NotNull
  public static ArrayList<Block> getParents(@NotNull Block block, @Nullable Block top, @NotNull BlockIndex index) {
    ArrayList<Block> result = new ArrayList<Block>();
    Block current = index.get(block);
    while (current != null && current != top) {
      result.add(current);
      current = index.getParent(current);
    }
    return result;
  }

  /**
   * The nearest block that holds all the given blocks below it.
   */
  @Nullable
  public static Block findCommonParent(@NotNull BlockIndex index, Block... blocks) {
    if (blocks.length == 0) {
      return null;
    }
    List<Block> candidates = getParents(index.getParent(blocks[0]), null, index);
    for (Block candidate : candidates) {
      boolean holdsAll = true;
      for (Block block : blocks) {
        if (!getParents(index.getParent(block), null, index).contains(candidate)) {
          holdsAll = false;
          break;
        }
      }
      if (holdsAll) {
        return candidate;
      }
    }
    return null;
  }

  /**
   * The sibling just before the block in its parent, or null for a first child.
   */
  @Nullable
  public static Block getPrevFor(@Nullable Block block, @NotNull BlockIndex index) {
    Block parent = index.getParent(block);
    if (parent == null) {
      return null;
    }
    List<Block> siblings = parent.getSubBlocks();
    int i = siblings.indexOf(index.get(block));
    return i > 0 ? siblings.get(i - 1) : null;
  }

  @Nullable
  public static Language getTemplateDataLanguage(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    FileViewProvider viewProvider = file == null ? null : file.getViewProvider();
    return viewProvider instanceof TemplateLanguageFileViewProvider
           ? ((TemplateLanguageFileViewProvider)viewProvider).getTemplateDataLanguage() : null;
  }

  /**
   * An element made of other nodes gets a block with children; a token gets a leaf block.
   */
  public static boolean isComplexElement(@NotNull ASTNode node) {
    return node.getFirstChildNode() != null;
  }
}

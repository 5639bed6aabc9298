package com.jetbrains.django.lang.template.structureView;

import com.intellij.formatting.Block;
import com.intellij.ide.structureView.StructureViewTreeElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoStructureViewUtil {
  private DjangoStructureViewUtil() {
  }

  /**
   * The tree of nodes as a tree of blocks, one block a node.
   */
  @NotNull
  public static Block convertFromTreeViewToBlocks(@NotNull StructureViewTreeElement element) {
    List<Block> children = new ArrayList<Block>();
    for (com.intellij.ide.util.treeView.smartTree.TreeElement child : element.getChildren()) {
      children.add(convertFromTreeViewToBlocks((StructureViewTreeElement)child));
    }
    return new StructureViewBlock(element, children);
  }

  /**
   * The nodes of the root block's children, each with the children its block now has.
   */
  @NotNull
  public static List<StructureViewTreeElement> convertFromBlockTreeToTreeView(@NotNull Block root) {
    List<StructureViewTreeElement> result = new ArrayList<StructureViewTreeElement>();
    for (Block child : root.getSubBlocks()) {
      if (child instanceof StructureViewBlock) {
        result.add(new StructureViewBlockWrapper(((StructureViewBlock)child).getElement(), convertFromBlockTreeToTreeView(child)));
      }
      else {
        result.addAll(convertFromBlockTreeToTreeView(child));
      }
    }
    return result;
  }
}

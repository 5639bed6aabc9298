package com.jetbrains.django.lang.template.structureView;

import com.intellij.formatting.Block;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.jetbrains.django.lang.template.formatter.BlockIndex;
import com.jetbrains.django.lang.template.formatter.BlockModification;
import com.jetbrains.django.lang.template.formatter.DjangoTemplateBlockTreeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Balances the structure view's nodes as the formatter balances blocks, but puts what stands between
 * a pair of Django tags (the middle tags such as else among it) under the opening tag's node, and
 * drops the closing tag's node.
 */
public class StructureViewFormatter extends DjangoTemplateBlockTreeFormatter {
  @Override
  protected Block indentPair(@Nullable XmlFormattingPolicy policy,
                             final Block open,
                             final Block close,
                             Set<Block> middle,
                             final BlockIndex index,
                             Block parent) {
    if (!(open instanceof StructureViewBlock)) {
      return index.getRoot();
    }
    final List<Block> inner = new ArrayList<Block>();
    Block root = new BlockModification(parent) {
      @Override
      protected List<Block> modify(@NotNull List<Block> children, @NotNull BlockIndex blockIndex) {
        int from = children.indexOf(blockIndex.get(open));
        int to = children.indexOf(blockIndex.get(close));
        if (from < 0 || to <= from) {
          return children;
        }
        inner.addAll(children.subList(from + 1, to));
        List<Block> result = new ArrayList<Block>(children.subList(0, from + 1));
        result.addAll(children.subList(to + 1, children.size()));
        return result;
      }
    }.apply(index);
    if (!inner.isEmpty()) {
      StructureViewBlock openBlock = (StructureViewBlock)open;
      List<Block> children = new ArrayList<Block>(openBlock.getSubBlocks());
      children.addAll(inner);
      openBlock.setSubBlocks(children);
      index.reindexChildren(openBlock);
    }
    return root;
  }
}

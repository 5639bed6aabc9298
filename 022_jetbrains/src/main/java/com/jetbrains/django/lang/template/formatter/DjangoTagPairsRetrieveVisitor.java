/*
 * Walks a Django template and records each matched tag group as an array of PSI elements. The
 * parent visitor reports else branches before their if closes. Those else tags are buffered per
 * opening tag and emitted between the open and close elements when the close is reported.
 */
package com.jetbrains.django.lang.template.formatter;

import com.google.common.collect.Lists;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.django.lang.template.DjangoTemplateCloseTagHandlingVisitor;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTagPairsRetrieveVisitor extends DjangoTemplateCloseTagHandlingVisitor {
  /**
   * Returned directly by getTagPairs, so callers see and can change the live list.
   */
  private List<PsiElement[]> myTagPairs = Lists.newArrayList();
  /**
   * Keyed by the opening tag name; an entry lives only until that tag's close is handled.
   */
  private MultiMap<DjangoTagName, DjangoTagName> myIfToElseMap = MultiMap.create();

  public List<PsiElement[]> getTagPairs() {
    return myTagPairs;
  }

  @Override
  protected void handleElseWithIf(@NotNull DjangoTagName ifTag, @NotNull DjangoTagName elseTag) {
    myIfToElseMap.putValue(ifTag, elseTag);
  }

  @Override
  protected void handleTagClosed(@NotNull DjangoTagName openTag, @NotNull DjangoTagName closeTag) {
    final DjangoTagElementImpl open = getTagElement(openTag);
    final DjangoTagElementImpl close = getTagElement(closeTag);

    if (myIfToElseMap.containsKey(openTag)) {
      final Collection<DjangoTagName> elseTags = myIfToElseMap.get(openTag);
      // Example: an if with two else branches yields four slots, laid out as open, else1, else2,
      // close.
      PsiElement[] elements = new PsiElement[elseTags.size() + 2];
      elements[0] = open;
      elements[elements.length - 1] = close;
      int i = 1;
      // Fills the slots in the order the MultiMap returns the else tags.
      for (DjangoTagName tag : elseTags) {
        elements[i++] = getTagElement(tag);
      }
      myTagPairs.add(elements);
      // Dropping the entry keeps the else tags from attaching to any later close that reuses the
      // same key.
      myIfToElseMap.remove(openTag);
    }
    else {
      myTagPairs.add(new PsiElement[] {open, close});
    }
  }
}

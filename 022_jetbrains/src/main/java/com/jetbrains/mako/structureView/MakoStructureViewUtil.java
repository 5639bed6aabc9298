/*
 * Range helpers that map between the Mako PSI tree and the template-data PSI tree of the same view
 * provider. The containment tests decide whether an element lies inside an XML tag, or inside a
 * Mako code or tag block, by comparing text ranges. Both find methods take the element of the
 * requested language at the start offset of the given element. They widen it to an ancestor and
 * then collect it and its following siblings while each ends no later than the given element.
 */
package com.jetbrains.mako.structureView;

import com.google.common.collect.Lists;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoStructureViewUtil {
  /**
   * True when any XmlTag in the list has a text range containing the element's range, an equal
   * range included; non-tag entries never match.
   */
  public static boolean inXmlTag(PsiElement makoElement, List<PsiElement> xmlElements) {
    for (PsiElement xmlElement : xmlElements) {
      if (xmlElement instanceof XmlTag && xmlElement.getTextRange().contains(makoElement.getTextRange())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Counterpart of inXmlTag: true when a Mako code block or tag block in the list contains the XML
   * element's range.
   */
  public static boolean inMakoTag(PsiElement xmlElement, List<PsiElement> makoTags) {
    for (PsiElement makoElement : makoTags) {
      if ((makoElement instanceof MakoCodeBlock || makoElement instanceof MakoTagBlock) &&
          makoElement.getTextRange().contains(xmlElement.getTextRange())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Example: for a Mako element at 10..50, the data-language leaf at offset 10 is widened up its
   * parents, then it and its next siblings are added until one ends after 50. The result is empty
   * when no element of that language exists at the start offset.
   */
  public static List<PsiElement> findAllElementsInsideOfLanguage(PsiElement element, TemplateLanguageFileViewProvider viewProvider, Language language) {
    PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
    List<PsiElement> list = Lists.newArrayList();
    if (innerElement != null) {
      PsiElement biggestInner = biggestElementInside(element, innerElement);
      // A sibling that starts inside the range but ends past it stops the walk and is left out, as
      // are all siblings after it.
      while (biggestInner != null && biggestInner.getTextRange().getEndOffset() <= element.getTextRange().getEndOffset()) {
        list.add(biggestInner);
        biggestInner = biggestInner.getNextSibling();
      }
    }
    return list;
  }

  @NotNull
  private static PsiElement biggestElementInside(@NotNull PsiElement element, @NotNull PsiElement innerElement) {
    if (element == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "element", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "biggestElementInside"));
    } else if (innerElement == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "innerElement", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "biggestElementInside"));
    }
    // Climbs while the parent is not the XmlDocument and does not strictly contain the given
    // element's range, so the result is the outermost ancestor whose parent is wider. Stopping
    // below the XmlDocument keeps the result a top-level node rather than the document itself.
    while (innerElement.getParent() != null &&
        !(innerElement.getParent() instanceof XmlDocument) &&
        innerElement.getParent().getTextRange() != null &&
        !containsButNotEqual(innerElement.getParent().getTextRange(), element.getTextRange())) {
      innerElement = innerElement.getParent();
    }
    PsiElement biggest = innerElement;
    if (biggest == null) {
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "biggestElementInside"));
    } else {
      return biggest;
    }
  }

  /**
   * An equal range does not count, so an ancestor covering exactly the same text as the element is
   * still climbed into.
   */
  private static boolean containsButNotEqual(@NotNull TextRange biggerRange, @NotNull TextRange smallerRange) {
    if (biggerRange == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "biggerRange", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "containsButNotEqual"));
    } else if (smallerRange == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "smallerRange", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "containsButNotEqual"));
    }
    return (biggerRange.contains(smallerRange) && !biggerRange.equals(smallerRange));
  }

  /**
   * Same collection as findAllElementsInsideOfLanguage, but the widening below does no range
   * check. When findElementAt returns null, biggestElementInsideTemplateChars throws
   * IllegalArgumentException.
   */
  public static List<PsiElement> findAllElementsInsideTemplateChars(PsiElement element, TemplateLanguageFileViewProvider viewProvider, Language language) {
    PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
    List<PsiElement> list = Lists.newArrayList();
    for (PsiElement biggestInner = biggestElementInsideTemplateChars(innerElement); biggestInner != null
        && biggestInner.getTextRange().getEndOffset() <= element.getTextRange().getEndOffset(); biggestInner = biggestInner
        .getNextSibling()) {
      list.add(biggestInner);
    }
    return list;
  }

  @NotNull
  private static PsiElement biggestElementInsideTemplateChars(@NotNull PsiElement innerElement) {
    if (innerElement == null) {
      throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "innerElement", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "biggestElementInsideTemplateChars"));
    }
    // Climbs to the topmost ancestor below the XmlDocument, or to the root when there is none,
    // whatever its range.
    while (innerElement.getParent() != null && !(innerElement.getParent() instanceof XmlDocument) &&

        innerElement.getParent().getTextRange() != null) {
      innerElement = innerElement.getParent();
    }
    PsiElement element=innerElement;
    if(element==null){
      throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/jetbrains/mako/structureView/MakoStructureViewUtil", "biggestElementInsideTemplateChars"));
    } else{
      return element;
    }
  }
}

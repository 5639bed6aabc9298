/*
 * Range-based helpers that relate the Mako tree of a template to the XML tree of the same text.
 * Two finders start from the XML leaf at a Mako element's start offset and climb to a larger XML
 * element. They then collect it and its following siblings while these end within the Mako
 * element. Two containment checks tell whether an element of one tree lies inside a tag or block
 * of the other.
 */
package com.jetbrains.mako.structureView;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.mako.psi.MakoTagBlock;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MakoStructureViewUtil {
    public static boolean inXmlTag(PsiElement makoElement, List<? extends PsiElement> xmlElements) {
        for (PsiElement xmlElement : xmlElements) {
            // Containment is inclusive, so a tag with exactly the element's range counts; XML
            // elements other than tags never match.
            if (xmlElement instanceof XmlTag && xmlElement.getTextRange().contains(makoElement.getTextRange())) {
                return true;
            }
        }
        return false;
    }

    public static boolean inMakoTag(PsiElement xmlElement, List<? extends PsiElement> makoTags) {
        for (PsiElement makoElement : makoTags) {
            // Only code blocks and tag blocks can enclose; other Mako elements are skipped.
            if (!(makoElement instanceof MakoCodeBlock || makoElement instanceof MakoTagBlock)) {
                continue;
            }
            if (makoElement.getTextRange().contains(xmlElement.getTextRange())) {
                return true;
            }
        }
        return false;
    }


    public static List<PsiElement> findAllElementsInsideOfLanguage(PsiElement element,
                                                                   TemplateLanguageFileViewProvider viewProvider,
                                                                   Language language) {
        // Null when the language has no element at that offset, which gives an empty list.
        PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
        List<PsiElement> list = new ArrayList<>();
        if (innerElement != null) {
            PsiElement biggestInner = biggestElementInside(element, innerElement);
            // For a statement list at 10..50, a tag at 10..30 and text at 30..45 are kept, and a
            // sibling at 45..60 ends the walk.
            while (biggestInner != null
                    && biggestInner.getTextRange().getEndOffset() <= element.getTextRange().getEndOffset()) {
                list.add(biggestInner);
                biggestInner = biggestInner.getNextSibling();
            }
        }
        return list;
    }

    private static @NotNull PsiElement biggestElementInside(@NotNull PsiElement element,
                                                            @NotNull PsiElement innerElement) {
        // Climbs while the parent does not strictly contain the Mako range, and stops below the
        // XmlDocument; a parent with exactly the same range is still climbed into.
        while (innerElement.getParent() != null && !(innerElement.getParent() instanceof XmlDocument)
                && innerElement.getParent().getTextRange() != null
                && !containsButNotEqual(innerElement.getParent().getTextRange(), element.getTextRange())) {
            innerElement = innerElement.getParent();
        }
        return innerElement;
    }

    private static boolean containsButNotEqual(@NotNull TextRange biggerRange,
                                               @NotNull TextRange smallerRange) {
        return biggerRange.contains(smallerRange) && !biggerRange.equals(smallerRange);
    }

    public static List<PsiElement> findAllElementsInsideTemplateChars(PsiElement element,
                                                                      TemplateLanguageFileViewProvider viewProvider,
                                                                      Language language) {
        PsiElement innerElement = viewProvider.findElementAt(element.getTextRange().getStartOffset(), language);
        List<PsiElement> list = new ArrayList<>();
        if (innerElement != null) {
            // Unlike the finder above, this climb ignores the Mako element's range.
            PsiElement biggestInner = biggestElementInsideTemplateChars(innerElement);
            while (biggestInner != null
                    && biggestInner.getTextRange().getEndOffset() <= element.getTextRange().getEndOffset()) {
                list.add(biggestInner);
                biggestInner = biggestInner.getNextSibling();
            }
        }
        return list;
    }

    private static @NotNull PsiElement biggestElementInsideTemplateChars(@NotNull PsiElement innerElement) {
        // Climbs to the top-level element under the XmlDocument, so the result may start before
        // the Mako text. It is still collected, since only end offsets are checked.
        while (innerElement.getParent() != null && !(innerElement.getParent() instanceof XmlDocument)
                && innerElement.getParent().getTextRange() != null) {
            innerElement = innerElement.getParent();
        }
        return innerElement;
    }

}

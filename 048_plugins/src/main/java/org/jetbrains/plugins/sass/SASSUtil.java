/*
 * Classifies SASS PSI leaves: whitespace and comments count as insignificant, and attribute tokens
 * that mention color or background mark where a color value may follow.
 */
package org.jetbrains.plugins.sass;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

/**
 * Utility class.
 *
 */
public class SASSUtil {

    public static boolean isSignificantElement(PsiElement element) {
        return !(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment);
    }

    @Nullable
    static PsiElement getPreviousSignificantElement(PsiElement element) {
        // This yields the leaf directly before the element only when that leaf is significant; a
        // preceding whitespace or comment gives null instead of being skipped.
        element = PsiTreeUtil.prevLeaf(element);
        if (element != null && !isSignificantElement(element)) {
            return null;
        }
        return element;
    }

    /**
     * Either attribute side qualifies, and the match is case sensitive, so "border-color" matches
     * through "color".
     */
    public static boolean isColorAttribute(IElementType type, String text) {
        return (type == SASSTokenTypes.LEFT_ATTRIBUTE || type == SASSTokenTypes.RIGHT_ATTRIBUTE)
            && (text.contains("color") || text.contains("background"));
    }

}

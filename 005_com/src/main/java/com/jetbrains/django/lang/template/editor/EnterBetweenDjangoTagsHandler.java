/*
 * Handles Enter in Django templates when the caret sits between a matching opening and closing tag
 * on one line. preprocessEnter runs the editor's own Enter handler at once and returns
 * DefaultForceIndent to request forced indentation. In every other case it returns Continue and
 * leaves Enter to the usual chain. isBetweenPairedTags does the check on the file's
 * Django-language PSI.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;
import com.jetbrains.django.lang.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.util.DjangoTemplateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnterBetweenDjangoTagsHandler extends EnterHandlerDelegateAdapter {
    @Override
    public EnterHandlerDelegate.Result preprocessEnter(@NotNull final PsiFile file,
                                  @NotNull final Editor editor,
                                  @NotNull final Ref<Integer> caretOffsetRef,
                                  @NotNull final Ref<Integer> caretAdvanceRef,
                                  @NotNull final DataContext dataContext,
                                  final EditorActionHandler originalHandler) {
        if (file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
            // The check uses the Django-language tree rather than the file's base tree, since the
            // template tags are parsed there.
            if (isBetweenPairedTags(file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE),caretOffsetRef.get().intValue())) {
                originalHandler.execute(editor, dataContext);
                return EnterHandlerDelegate.Result.DefaultForceIndent;
            }
        }
        return EnterHandlerDelegate.Result.Continue;
    }

    /**
     * Finds the tag after the caret, crossing only whitespace with no line break, and the tag
     * before it, then asks TagLibrary whether the two form a pair.
     */
    private static boolean isBetweenPairedTags(PsiFile file, int offset){
        if (file == null) return false;

        PsiElement current = file.findElementAt(offset);
        if (current == null){
            return false;
        } else {
            // A line break at the caret means the tags are not on one line, so there is no special
            // handling.
            if (containsLineBreak(current)) return false;
            // Skips sibling whitespace that stays on the same line; whitespace containing a
            // newline stops the walk at that element.
            do{
                current = current.getNextSibling();
            }while (current != null && current instanceof PsiWhiteSpace && !containsLineBreak(current));
        }

        // Outer-language elements carry template tags only as injected elements, so the first of
        // those is used in their place.
        if (current instanceof OuterLanguageElement) {
            List<PsiElement> templTags = PsiTreeUtil.getInjectedElements(((OuterLanguageElement)current));
            if (templTags.size() > 0){
                current = templTags.get(0);
            }
        }

        DjangoTagElementImpl toTag = (DjangoTagElementImpl)PsiTreeUtil.getParentOfType(current, DjangoTagElementImpl.class);
        if (toTag == null) return false;
        String toTagName = DjangoTemplateUtil.getTagName(toTag);
        current = toTag;
        // Walks back over whitespace to the sibling before the closing tag; unlike the forward
        // walk, it does not check for line breaks.
        do{
            current = current.getPrevSibling();
        } while (current != null && DjangoTemplatePsiUtil.isWhiteSpace(current));
        // A tag with no name, or anything other than a tag before it, means there is no pair.
        if(toTagName != null && current instanceof DjangoTagElementImpl) {
            DjangoTagElementImpl fromTag = (DjangoTagElementImpl)current;
            return TagLibrary.isPair(fromTag, toTag);
        }

        return false;
    }
	
	private static boolean containsLineBreak(PsiElement element) {
		return element.getText().contains("\n");
	}
}

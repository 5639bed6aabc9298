/*
 * Adds color-preview gutter icons to SASS files on top of the base visitor's indentation checks.
 * After the base file visit, and only when the editor option is on, it walks every leaf in
 * document order and remembers the last significant one. Each leaf that follows a color attribute
 * goes to SASSColorGutterRenderer.getColor, and a parsable color gets an info annotation carrying
 * a renderer for that leaf.
 */
package org.jetbrains.plugins.sass.annotator;

import com.intellij.indentation.IndentationAnnotatorVisitor;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.sass.SASSEditorOptions;
import org.jetbrains.plugins.sass.SASSUtil;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

public class SASSAnnotatorVisitor extends IndentationAnnotatorVisitor {

    public SASSAnnotatorVisitor(@NotNull AnnotationHolder holder) {
        // This supplies the SASS indent, end-of-line and comment token types that the base
        // indentation visitor works with.
        super(holder, SASSTokenTypes.INDENT, SASSTokenTypes.EOL, SASSTokenTypes.COMMENTS);
    }

    @Override
    public void visitFile(PsiFile file) {
        super.visitFile(file);
        SASSEditorOptions sassEditorOptions = SASSEditorOptions.getInstance();
        if (sassEditorOptions == null || !sassEditorOptions.isShowSASSColorPreviewInGutter()) {
            return;
        }
        PsiElement prev = null;
        for (PsiElement element = PsiTreeUtil.getDeepestFirst(file); element != null; element = PsiTreeUtil.nextLeaf(element)) {
            // Check intermediate whitespaces
            if (prev != null && SASSUtil.isColorAttribute(prev.getNode().getElementType(), prev.getText())) {
                Color color = SASSColorGutterRenderer.getColor(element);
                if (color != null) {
                    Annotation annotation = myHolder.createInfoAnnotation(element, null);
                    annotation.setGutterIconRenderer(new SASSColorGutterRenderer(element, color));
                }
            }
            // Whitespace and comments never replace prev, so the leaf after them is still checked
            // against the same attribute. getColor itself returns null for those skipped leaves.
            if (SASSUtil.isSignificantElement(element)) {
                prev = element;
            }
        }
    }

}

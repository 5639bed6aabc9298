/*
 * Paints each CSS color value in the current editor's file with a background of that same color.
 * actionPerformed resolves the editor, project and PSI file, and for a file where CSS is supported
 * it walks every PSI element with a recursive visitor. addRangeHighlighter acts only on
 * declarations and adds an exact-range highlighter to the document's markup model for a value that
 * CssUtil.getColor can read as a color.
 */
package com.intellij.psi.css.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssSupportLoader;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssColorHightlightAction extends AnAction {
  /**
   * Matched as a substring of property names, so "color", "background-color" and "border-color"
   * all qualify.
   */
  @NonNls private static final String COLOR_DECLARATION = "color";

  public void actionPerformed(AnActionEvent e) {
    Editor editor = (Editor)PlatformDataKeys.EDITOR.getData(e.getDataContext());
    if (editor != null) {
      final Project project = editor.getProject();
      // Without a project there is no PSI document manager or markup model to use, so the action
      // does nothing.
      if(project==null) return;
      final Document document = editor.getDocument();
      final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);

      PsiFile psiFile = documentManager.getPsiFile(document);
      // Files where CSS is not supported are left unpainted.
      if (psiFile != null && CssSupportLoader.isInFileThatSupportsEmbeddedCss(psiFile)) {
        final MarkupModel model = document.getMarkupModel(project);
        // The visitor handles each element before descending into its children, so declarations
        // nested at any depth are reached.
        psiFile.accept(new XmlRecursiveElementVisitor() {
          public void visitElement(PsiElement element) {
            addRangeHighlighter(element, model);
            super.visitElement(element);
          }
        });
      }
    }
  }

  /**
   * Elements other than declarations are ignored; shorthand declarations are split into their
   * expanded property names, while for any other declaration its canonical property name decides.
   */
  private static void addRangeHighlighter(@NotNull PsiElement element, @NotNull MarkupModel model) {
    if (element instanceof CssDeclaration) {
      final CssDeclaration declaration = (CssDeclaration)element;
      final String name = CssDescriptorsUtil.getCannonicalPropertyName(declaration);
      if (declaration.isShorthandProperty()) {
        final String[] names = declaration.expandShorthandProperty();
        for (String property : names) {
          // Only the first expanded name containing "color" is examined: whether or not its value
          // yields a color, the method returns afterwards.
          if (property.contains(COLOR_DECLARATION)) {
            final PsiElement[] values = declaration.getShorthandPsiValue(property);
            if(values != null && values.length > 0) {
              // Only the first PSI value given for that sub-property is tried, and only its own
              // text range is painted.
              PsiElement valueElement = values[0];
              final Color color = CssUtil.getColor(valueElement);
              if (color != null) {
                final TextAttributes atr = new TextAttributes();
                atr.setBackgroundColor(color);
                final TextRange range = valueElement.getTextRange();
                // Layer 0 with EXACT_RANGE limits the background to exactly the value's
                // characters.
                model.addRangeHighlighter(range.getStartOffset(), range.getEndOffset(), 0, atr,
                                                  HighlighterTargetArea.EXACT_RANGE);
                return;
              }
            }
            return;
          }
        }
      } else {
        // Here the whole term list is passed to getColor and its full range is painted, so a value
        // with several terms is colored as one span if a color is found.
        if (name.contains(COLOR_DECLARATION)) {
          final CssTermList value = declaration.getValue();
          final Color color = CssUtil.getColor(value);
          if(color!=null) {
            final TextAttributes atr = new TextAttributes();
            atr.setBackgroundColor(color);
            final TextRange range = value.getTextRange();
            model.addRangeHighlighter(range.getStartOffset(), range.getEndOffset(), 0, atr,
                                             HighlighterTargetArea.EXACT_RANGE);
          }
        }
      }
    }
  }

}

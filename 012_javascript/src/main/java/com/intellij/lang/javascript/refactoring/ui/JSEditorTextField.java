/*
 * A JavaScript editor text field over a given document, whose editor highlights text according to
 * the name of the PSI file behind that document. The border flag and an optional height provider
 * are fixed at construction. When present, the provider is asked again on each preferred-size
 * query, and the width stays the superclass's.
 */
package com.intellij.lang.javascript.refactoring.ui;

import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.EditorTextField;

import java.awt.Dimension;

import org.jetbrains.annotations.Nullable;

public class JSEditorTextField extends EditorTextField {
  private final boolean myBorder;
  @Nullable
  private final Computable<Integer> myHeightProvider;

  /**
   * Gives a bordered field whose preferred size is left wholly to the superclass.
   */
  public JSEditorTextField(final Project project, final Document document) {
    this(project, document, true, null);
  }

  public JSEditorTextField(final Project project, final Document document, boolean border, @Nullable Computable<Integer> heightProvider) {
    super(document, project, JavaScriptSupportLoader.JAVASCRIPT);
    myBorder = border;
    myHeightProvider = heightProvider;
  }

  protected EditorEx createEditor() {
    final EditorEx editor = super.createEditor();
    // The document needs a PSI file here, since its name is read on the next line.
    final PsiFile file = PsiDocumentManager.getInstance(getProject()).getPsiFile(getDocument());
    // choose the highlighter from the name of the file behind the document
    editor.setHighlighter(EditorHighlighterFactory.getInstance().createEditorHighlighter(getProject(), file.getName()));
    return editor;
  }

  protected boolean shouldHaveBorder() {
    return myBorder;
  }

  public Dimension getPreferredSize() {
    // Copies the superclass size so that setting the height changes only this returned object.
    final Dimension result = new Dimension(super.getPreferredSize());
    if (myHeightProvider != null) {
      // For example, a provider returning 120 gives a height of 120 while the width stays as
      // computed.
      result.height = myHeightProvider.compute();
    }
    return result;
  }
}

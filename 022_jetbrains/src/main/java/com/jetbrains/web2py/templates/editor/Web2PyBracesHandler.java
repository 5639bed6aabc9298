/*
 * Inserts closing brackets as the user types in web2py templates. Before a character is typed, a
 * second '{' after an existing '{' is replaced by "{}}" so the caret lands between the braces.
 * After a '(' or '[' is typed, it adds the matching closer when the token at the caret is a web2py
 * tag end. Both checks first confirm the file or its view provider is web2py.
 */
package com.jetbrains.web2py.templates.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.web2py.templates.file.Web2PyFileViewProvider;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import org.jetbrains.annotations.NotNull;

public class Web2PyBracesHandler extends TypedHandlerDelegate {

  /**
   * Inserts str at the caret and puts the caret caretShift characters after the start of the
   * insertion; a shift of 0 leaves the caret in front of the inserted text.
   */
  static void typeInStringAndMoveCaret(final Editor editor, final String str, final int caretShift) {
    EditorModificationUtil.insertStringAtCaret(editor, str, true, caretShift);
  }

  @Override
  public Result charTyped(char c, Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    if (file instanceof Web2PyFile || file.getViewProvider() instanceof Web2PyFileViewProvider) {
      int offset = editor.getCaretModel().getOffset();
      // charTyped runs after the character is inserted, so offset minus one is the token that
      // holds the typed character.
      PsiElement element = file.findElementAt(offset - 1);
      if (element == null) return Result.CONTINUE;
      if (element.getNode().getElementType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
        String text = null;
        if (c == '(') text = ")";
        else if (c == '[') text = "]";
        if (text != null) {
          // A shift of 0 puts the caret before the closing bracket; STOP keeps other handlers from
          // adding their own pair.
          typeInStringAndMoveCaret(editor, text, 0);
          return Result.STOP;
        }
      }
    }
    return Result.CONTINUE;
  }


  @Override
  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    if (file instanceof Web2PyFile || file.getViewProvider() instanceof Web2PyFileViewProvider) {
      final Document document = editor.getDocument();
      final int offset = editor.getCaretModel().getOffset();
      final CharSequence chars = document.getCharsSequence();
      // a second '{' opens an interpolation, so its closing braces are inserted too
      if (offset > 0
              && chars.charAt(offset - 1) == '{'
              && c == '{'
              && (chars.length() <= offset + 1 || chars.charAt(offset + 1) != '}')) {
        // With "{|" before the caret and '{' typed, STOP drops the typed brace and "{}}" is
        // inserted with shift 1, giving "{{|}}". The check offset > 0 keeps charAt(offset - 1) in
        // range, and no braces are added when the character one past the caret is '}'.
        String interpolation = "{}}";
        typeInStringAndMoveCaret(editor, interpolation, 1);
        return Result.STOP;
      }
    }
    return Result.CONTINUE;
  }
}

/*
 * Auto-closes Mako constructs as the user types, but only in files whose view provider is a
 * MakoFileViewProvider. Before a character goes in, a "{" typed after "$" becomes a "{}" pair.
 * After a character goes in, the document is committed and the token just before the typed
 * character decides what to add: an "end" line for a control structure, a "</%doc>" section end, a
 * closing tag, or a ">" after "/". Each insertion goes through typeInStringAndMoveCaret and
 * returns STOP to end handling of that keystroke.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.mako.MakoFileViewProvider;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoPsiElement;
import com.jetbrains.mako.psi.impl.MakoTag;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;

import org.jetbrains.annotations.NotNull;

public class MakoBracesHandler extends TypedHandlerDelegate {

  /**
   * Inserts the text at the caret, then puts the caret i characters past the start of the
   * insertion. With "{}" and 1 it lands between the braces; with 0 it stays in front of the
   * inserted text.
   */
  static void typeInStringAndMoveCaret(Editor editor, String interpolation, int i) {
    EditorModificationUtil.insertStringAtCaret(editor, interpolation, true, i);
  }

  @Override
  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    final FileViewProvider viewProvider = file.getViewProvider();
    if (viewProvider instanceof MakoFileViewProvider) {
      final Document document = editor.getDocument();
      final int offset = editor.getCaretModel().getOffset();
      CharSequence chars = document.getCharsSequence();
      // Here the typed character is not yet in the document, so offset - 1 is the character left
      // of the caret. Returning STOP keeps the platform from inserting the "{" itself, since "{}"
      // replaces it and gives "${|}".
      if (offset > 0 && chars.charAt(offset - 1) == '$' && c == '{') {
        // User pressed "{" after "$", let's add "{}" and move the cursor to the middle
        final String interpolation = "{}";
        typeInStringAndMoveCaret(editor, interpolation, 1);
        return Result.STOP;
      }
    }
    return Result.CONTINUE;
  }

  @Override
  public Result charTyped(final char c, final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    final FileViewProvider viewProvider = file.getViewProvider();
    if (viewProvider instanceof MakoFileViewProvider) {
      final int offset = editor.getCaretModel().getOffset();
      final Document document = editor.getDocument();
      // The commit makes the PSI tree include the character just typed. The caret offset is now
      // after that character, so offset - 2 is the character before it.
      PsiDocumentManager.getInstance(project).commitDocument(document);
      final PsiElement token = file.findElementAt(offset - 2);
      if (token == null) {
        return Result.CONTINUE;
      }
      CharSequence chars = document.getCharsSequence();
      final ASTNode tokenNode = token.getNode();
      if (offset > 0 && tokenNode != null && tokenNode.getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
        // Handling multi-line control structure
        String name = tokenNode.getText().substring(1).trim();
        // name is the token text without its first character, trimmed, so "%if" and "% if" both
        // give "if". Only these four keywords get an automatic end line.
        if ("if".equals(name) || "for".equals(name) || "while".equals(name) || "def".equals(name)) {
          // User pressed "Space" after "if", let's add the closing tag
          int counter = 0;
          // Trying to find beginning of the line
          int index = offset - counter - name.length() - 2;
          // Walks left over the spaces between "%" and the keyword. For "%  if" plus a typed
          // space, the caret is at 6 and index starts at 6-0-2-2=2 (a space), then 1 (a space),
          // then 0, which is "%", leaving counter at 2.
          while (index >= 0 && chars.charAt(index) == ' ') {
            counter += 1;
            index = offset - counter - name.length() - 2;
          }
          if (index >= 0 && chars.charAt(index) == '%' && c == ' ') {
            // Adding the closing statement with the same indentation
            final VisualPosition caretPosition = editor.getCaretModel().getVisualPosition();
            // Caret column minus the token and the typed space gives the column where the token
            // starts. The "%end" line is indented to that column, and counter restores the same
            // gap after "%".
            final int column = caretPosition.column - token.getTextLength() - 1;
            String spaceString = column <= 0 ? "" : StringUtil.repeatSymbol(' ', column);
            // The caret stays before ":" so the user can keep typing the condition, e.g. "% if |:"
            // followed by a "% endif" line.
            String template = ":\n" + spaceString + "%" + StringUtil.repeatSymbol(' ', counter) + "end" + name;
            typeInStringAndMoveCaret(editor, template, 0);
            return Result.STOP;
          }
        }
      }
      TextRange tokenRange = token.getTextRange();
      // Fires only when the comment text from its start up to the caret is exactly "<%doc>",
      // meaning the ">" just finished the opening marker. Comments that already end with "</%doc>"
      // are skipped.
      if (token instanceof PsiComment && !StringUtil.endsWith(token.getText(), "</%doc>")) {
        // Handling doc comment
        if (document.getText().substring(tokenRange.getStartOffset(), offset).equals("<%doc>")) {
          // User pressed ">", let's add closing section
          typeInStringAndMoveCaret(editor, "</%doc>", 0);
          return Result.STOP;
        }
      }

      // Handling tag/call
      MakoPsiElement tag = (MakoPsiElement)PsiTreeUtil.getParentOfType(token, MakoTag.class, MakoCall.class);
      final MakoPsiElement attribute = (MakoPsiElement)PsiTreeUtil.getParentOfType(token, MakoTagAttribute.class);
      // Proceeds when the caret is outside any attribute, or just after an attribute whose range
      // ends right before the typed character.
      if ((attribute == null || (offset - 1) == attribute.getTextRange().getEndOffset()) && tag != null) {
        String name = tag.getName();
        if (StringUtil.isEmptyOrSpaces(name)) {
          return Result.CONTINUE;
        }
        if (tag instanceof MakoCall) {
          // Calls close with their qualified name rather than the plain name.
          name = ((MakoCall)tag).getQualifiedName();
        }
        // On ">", the closing tag "</%name>" goes after the caret and the caret stays before it,
        // leaving room for the body. On "/", a ">" is inserted and the caret moves past it.
        if (offset > 0 && c == '>' && chars.charAt(offset - 1) != '/') {
          // User pressed ">", let's add the closing tag
          typeInStringAndMoveCaret(editor, "</%" + name + ">", 0);
          return Result.STOP;
        }
        else if (offset > 0 && c == '/' && chars.charAt(offset - 1) != '<') {
          // User pressed "/", let's add ">"
          typeInStringAndMoveCaret(editor, ">", 1);
          return Result.STOP;
        }
      }
    }
    return Result.CONTINUE;
  }
}

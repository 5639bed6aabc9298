/*
 * Auto-inserts closing text while typing in Mako files: "{}" after "$", a ":" and a matching
 * "%end" line after "% if ", "% for ", "% while " or "% def ", "</%doc>" after "<%doc>", and tag
 * closers. beforeCharTyped acts before the character lands, while charTyped acts afterwards and
 * reads the token just before the typed character. Both return CONTINUE for files not backed by
 * MakoFileViewProvider.
 */
package com.jetbrains.mako.editor;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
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

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class MakoBracesHandler extends TypedHandlerDelegate {
  @NonNls
  private static final String IF_TOK = "if";
  @NonNls
  private static final String FOR_TOK = "for";
  @NonNls
  private static final String WHILE_TAG = "while";
  @NonNls
  private static final String DEF_TAG = "def";
  @NonNls
  private static final String END_CONST = "end";
  @NonNls
  private static final String DOC_TAG = "<%doc>";
  @NonNls
  private static final String DOC_END_TAG = "</%doc>";

  /**
   * caretShift counts from the insertion point: 0 leaves the caret before the inserted text, and 1
   * puts it after the first inserted character.
   */
  static void typeInStringAndMoveCaret(final Editor editor, @NotNull @NonNls final String text, final int caretShift) {
    EditorModificationUtil.insertStringAtCaret(editor, text, true, caretShift);
  }

  @NotNull
  public Result beforeCharTyped(char c, @NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    if (!(file.getViewProvider() instanceof MakoFileViewProvider)) return Result.CONTINUE;

    final Document document = editor.getDocument();
    final int offset = editor.getCaretModel().getOffset();
    final CharSequence chars = document.getCharsSequence();
    // STOP keeps the typed '{' from being inserted again, so "$" becomes "${}" with the caret
    // between the braces.
    if (offset > 0 && chars.charAt(offset - 1) == '$' && c =='{') {
     	final String interpolation = "{}";
      typeInStringAndMoveCaret(editor, interpolation, 1);
      return Result.STOP;
    }
    return Result.CONTINUE;
  }

  @NotNull
  public Result charTyped(char c, @NotNull final Project project, @NotNull final Editor editor, @NotNull final PsiFile file) {
    if (!(file.getViewProvider() instanceof MakoFileViewProvider)) return Result.CONTINUE;

    final int offset = editor.getCaretModel().getOffset();
    final Document document = editor.getDocument();
    // The PSI lookups below need the typed character to be parsed.
    PsiDocumentManager.getInstance(project).commitDocument(document); // sync document changes

    // offset is just past the typed character, so offset - 2 is the character before it.
    final PsiElement token = file.findElementAt(offset - 2);
    if (token == null) return Result.CONTINUE;
    final CharSequence chars = document.getCharsSequence();
    final ASTNode tokenNode = token.getNode();
    if (offset > 0 && tokenNode != null && tokenNode.getElementType() == MakoTokenTypes.CONTROL_STRUCTURE) {
      // Drops the first character and trims, so token text "% if" yields "if".
      String name = tokenNode.getText().substring(1).trim();
      if (IF_TOK.equals(name) || FOR_TOK.equals(name) || WHILE_TAG.equals(name) || DEF_TAG.equals(name)) {
        int counter = 0;
        // Counts the spaces between '%' and the keyword: for "% if " with offset 5, index 1 is a
        // space, counter becomes 1 and index 0 reaches '%'.
        int index = offset - counter - name.length() - 2;
        while (index >= 0 && chars.charAt(index) == ' ') {
          counter++;
          index = offset - counter - name.length() - 2;
        }

        if (index >= 0 && chars.charAt(index) == '%' && c == ' ') {
          // Indentation of the '%': caret column 5 minus token length 4 minus 1 gives 0 for a line
          // starting "% if ".
          final int space = editor.getCaretModel().getVisualPosition().column - token.getTextLength() - 1;
          final String spaceString = space <= 0 ? "" : StringUtil.repeatSymbol(' ', space);
          // The caret stays before ':', and the end line reuses the inner spacing, so "% if " gets
          // "% endif" below it.
          final String interpolation = ":\n" + spaceString + "%" + StringUtil.repeatSymbol(' ', counter) + END_CONST + name;
          typeInStringAndMoveCaret(editor, interpolation, 0);
          return Result.STOP;
        }
      } else {
        // Other control keywords skip the doc and tag checks below.
        return Result.CONTINUE;
      }
    }
    // doc tag
   final TextRange tokenRange = token.getTextRange();
    // Applies only when the comment text up to the caret is exactly "<%doc>" and the comment is
    // not already closed.
    if (token instanceof PsiComment && !StringUtil.endsWith(token.getText(), DOC_END_TAG) &&
        document.getText().substring(tokenRange.getStartOffset(), offset).equals(DOC_TAG)) {
      typeInStringAndMoveCaret(editor, DOC_END_TAG, 0);
      return Result.STOP;
    }
    
    final MakoPsiElement tag = (MakoPsiElement)PsiTreeUtil.getParentOfType(token, MakoTag.class, MakoCall.class);
    final MakoPsiElement tagAttribute = (MakoPsiElement)PsiTreeUtil.getParentOfType(token, MakoTagAttribute.class);
    // Inside an attribute, act only when the typed character directly follows the attribute's end.
    if (tagAttribute != null && offset - 1 != tagAttribute.getTextRange().getEndOffset()) {
      return Result.CONTINUE;
    }
    if (tag != null) {
     String name = tag.getName();
     if (StringUtil.isEmptyOrSpaces(name)) return Result.CONTINUE;
     // Calls are closed with their qualified name.
     if (tag instanceof MakoCall) {
      name = ((MakoCall)tag).getQualifiedName();
     }
     // '>' appends "</%name>" after the caret; '/' appends ">" and moves the caret past it.
     if (offset > 0 && c =='>' && chars.charAt(offset - 1) != '/') {
       typeInStringAndMoveCaret(editor, "</%" + name + ">", 0);
       return Result.STOP;
     }
    if (offset > 0 && c =='/' && chars.charAt(offset - 1) != '<') {
       typeInStringAndMoveCaret(editor, ">", 1);
       return Result.STOP;
     }

    }
    return Result.CONTINUE;
  }
}

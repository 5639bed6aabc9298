/*
 * Auto-closes Chameleon template constructs as the user types in a Chameleon file. A "{" typed
 * after "$" becomes "{}" with the caret between the braces. A space typed after "<?python" gets "
 * ?>" inserted after the caret.
 */
package com.jetbrains.pyramid.templates.completion;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.jetbrains.pyramid.templates.file.ChameleonFileViewProvider;

public class ChameleonSubstitutionHandler  extends TypedHandlerDelegate{
  /**
   * The caret ends up caretOffset characters into the inserted text, and overwrite mode is
   * honoured.
   */
  static void typeInStringAndMoveCaret(Editor editor, String stringToInsert, int caretOffset) {
    EditorModificationUtil.insertStringAtCaret(editor, stringToInsert, true, caretOffset);
  }

  // Auto-closes "${" with "}" and "<?python " with " ?>"
  @Override
  public Result beforeCharTyped(char c, Project project, Editor editor, PsiFile file, FileType fileType) {
    FileViewProvider viewProvider = file.getViewProvider();
    if (viewProvider instanceof ChameleonFileViewProvider) {
      Document document = editor.getDocument();
      final int offset = editor.getCaretModel().getOffset();
      final CharSequence chars = document.getCharsSequence();
      if (offset > 0 && chars.charAt(offset-1) == '$') {
        if (c == '{') {
          String interpolation = "{}";
          typeInStringAndMoveCaret(editor, interpolation, 1);
          // STOP keeps the typed "{" from being inserted a second time.
          return Result.STOP;
        }
      } else if (StringUtil.endsWith(chars.subSequence(0, offset), "<?python") && c == ' ') {
        String interpolation = " ?>";
        // The caret stays before " ?>". Returning CONTINUE then lets the typed space go in
        // normally, so "<?python" becomes "<?python | ?>" with the caret at the bar.
        typeInStringAndMoveCaret(editor, interpolation, 0);
      }
    }
    return Result.CONTINUE;
  }
}

// Stand-in for the IDE host: a language's part in the Enter key (com.intellij.enterHandlerDelegate).
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;

public interface EnterHandlerDelegate {
  ExtensionPointName<EnterHandlerDelegate> EP_NAME =
    new ExtensionPointName<>("com.intellij.enterHandlerDelegate", EnterHandlerDelegate.class);

  enum Result { Default, Continue, DefaultForceIndent, DefaultSkipIndent, Stop }

  Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance, DataContext dataContext,
                         EditorActionHandler originalHandler);

  Result postProcessEnter(PsiFile file, Editor editor, DataContext dataContext);
}

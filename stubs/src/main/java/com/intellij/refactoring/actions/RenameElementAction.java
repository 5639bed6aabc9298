// Stand-in for the IDE host: the Rename action, handed to the first registered rename handler available on its context.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.rename.RenameHandler;

public class RenameElementAction extends AnAction {
  private static final ExtensionPointName<RenameHandler> HANDLERS = ExtensionPointName.create("com.intellij.renameHandler");

  private static RenameHandler handler(DataContext context) {
    for (RenameHandler handler : HANDLERS.getExtensionList()) {
      if (handler.isAvailableOnDataContext(context)) return handler;
    }
    return null;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && handler(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    RenameHandler handler = handler(e.getDataContext());
    if (handler == null) return;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // Without an editor this stub passes an empty element array, whereas IntelliJ passes the PSI
    // elements selected in the data context.
    if (editor != null) handler.invoke(e.getProject(), editor, e.getData(CommonDataKeys.PSI_FILE), e.getDataContext());
    else handler.invoke(e.getProject(), PsiElement.EMPTY_ARRAY, e.getDataContext());
  }
}

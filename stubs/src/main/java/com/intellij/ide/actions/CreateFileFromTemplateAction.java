// Stand-in for the IDE host: a "new file from template" action (its name-and-kind dialog is not shown here).
package com.intellij.ide.actions;

import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;

public abstract class CreateFileFromTemplateAction extends AnAction {
  public CreateFileFromTemplateAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public CreateFileFromTemplateAction(java.util.function.Supplier<String> dynamicText, java.util.function.Supplier<String> dynamicDescription,
                                      Icon icon) {
    super(dynamicText.get(), dynamicDescription.get(), icon);
  }

  /** The key under which the kind chosen last is remembered (none here: the dialog is not shown). */
  protected String getDefaultTemplateProperty() {
    return null;
  }

  protected boolean startInWriteAction() {
    return true;
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabledAndVisible(isAvailable(e.getDataContext()));
  }

  /** Available where there is a project and a view with directories to create the file in. */
  protected boolean isAvailable(DataContext dataContext) {
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);
    return dataContext.getData(CommonDataKeys.PROJECT) != null && view != null && view.getDirectories().length > 0;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

  protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir) {
    return null;
  }
}

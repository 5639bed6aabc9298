/*
 * Offers quick fixes for unresolved references. A create-view fix is added when view parameters
 * with a views file can be found, and the last segment of a Django template file path gets a
 * create-template fix plus a template-directories configuration action. The create-template fix
 * opens a dialog rooted at the module's templates folder, then creates the file inside an undoable
 * write command and opens it.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceWrapper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.Consumer;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.django.ui.CreateTemplateDialog;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.ui.DjangoTemplateFileFactory;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.python.inspections.PyUnresolvedReferenceQuickFixProvider;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.templateLanguages.ConfigureTemplateDirectoriesAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoReferenceQuickFixProvider implements PyUnresolvedReferenceQuickFixProvider {

  @Override
  public void registerQuickFixes(PsiReference ref, Consumer<LocalQuickFix> cons) {
    if (ref instanceof ViewMethodReference) {
      addViewQuickFixes(((ViewMethodReference)ref).getViewParameters(), cons);
    }
    // The view checks above do not return, so the file-reference handling below still runs for the
    // same reference.
    final PsiElement target = ref.getElement();
    if (target instanceof PyReferenceExpression) {
      final ViewMethodReference.ViewParameters params = ViewMethodReferenceProvider.getViewParameters(target);
      if (params != null) {
        addViewQuickFixes(params, cons);
      }
    }
    // The file reference may be the reference itself or wrapped in a PsiReferenceWrapper; both
    // forms are unwrapped here.
    FileReference fileRef = null;

    if (ref instanceof FileReference) {
      fileRef = (FileReference)ref;
    }
    else if (ref instanceof PsiReferenceWrapper) {
      if (((PsiReferenceWrapper)ref).isInstance(FileReference.class)) {
        fileRef = ((PsiReferenceWrapper)ref).cast(FileReference.class);
      }
    }
    if (fileRef != null && fileRef.getFileReferenceSet() instanceof DjangoTemplateFileReferenceSet) {
      final int refCount = ((DjangoTemplateFileReferenceSet)fileRef.getFileReferenceSet()).getAllReferences().length;
      // Only the last segment gets fixes: for "blog/post.html" with two references, only index 1
      // passes, and a set with no references gets none.
      if (refCount == 0 || fileRef.getIndex() != refCount - 1)
        return;
      // The template name is the element's whole string value, not just the unresolved last
      // segment.
      cons.consume(new CreateTemplateIntentionAction(DjangoStringUtil.getStringValue(target)));
      cons.consume(new ConfigureTemplateDirectoriesAction());
    }
  }

  private static void addViewQuickFixes(ViewMethodReference.ViewParameters params, Consumer<LocalQuickFix> cons) {
    // Without a views file there is nowhere to put the view, so no fix is offered.
    if (params.getViewsFile() != null) {
      cons.consume(new CreateViewQuickFix(params));
    }
  }

  public static class CreateTemplateIntentionAction implements LocalQuickFix {
    private final String templateName;

    /**
     * Private, so only registerQuickFixes creates instances, while the static createTemplate can
     * be called directly.
     */
    private CreateTemplateIntentionAction(String templateName) {
      this.templateName = templateName;
    }

    @NotNull
    public String getName() {
      return "Create template " + templateName;
    }

    @NotNull
    public String getFamilyName() {
      return "Create template";
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
      createTemplate(project, problemDescriptor.getPsiElement(), templateName);
    }

    /**
     * The template name is fixed and not editable in the dialog; cancelling leaves everything
     * unchanged. The name is checked only when the dialog reports isCreateTemplate, and any
     * exception during creation is shown as an error dialog with its message.
     */
    public static void createTemplate(Project project, PsiElement target, String templateToCreate) {
      VirtualFile templateRoot = getTemplatesRoot(target);
      CreateTemplateDialog dialog = new CreateTemplateDialog(project, target);
      dialog.setShowCreateTemplateCheckBox(false);
      dialog.setTemplateName(templateToCreate);
      dialog.setTemplateNameEditable(false);
      dialog.show(templateRoot);
      if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
        return;
      }
      final DjangoTemplateFileFactory factory = dialog.getTemplateFileFactory();
      if (dialog.isCreateTemplate() && !factory.isValid(dialog.getTemplateName())) {
        Messages.showErrorDialog(DjangoBundle.message("template-name-error"), "");
        return;
      }
      try {
        create(project, factory, PsiManager.getInstance(project).findDirectory(dialog.getSelectedTemplateRoot()), dialog.getTemplateName());
      } catch (Exception err) {
        showError(err.getMessage());
      }
    }

    private static void showError(String message) {
      Messages.showErrorDialog(message, "");
    }

    /**
     * Runs inside a WriteCommandAction so the PSI change is allowed and can be undone;
     * REQUEST_CONFIRMATION makes undo ask the user first.
     */
    public static void create(Project project, final DjangoTemplateFileFactory factory, final PsiDirectory dir, final String methodName) {
      (new WriteCommandAction.Simple(project, "Creating view method", methodName) {
        protected void run() throws Throwable {
          PsiFile file = factory.createTemplate(dir, methodName);
          // navigate(true) opens the new file with focus; a null result is skipped.
          if (file != null)
            file.navigate(true);
        }

        protected UndoConfirmationPolicy getUndoConfirmationPolicy() {
          return UndoConfirmationPolicy.REQUEST_CONFIRMATION;
        }
      }).execute();
    }
  }

  @Nullable
  public static VirtualFile getTemplatesRoot(@NotNull PsiElement file) {
    final Module module = ModuleUtil.findModuleForPsiElement(file);
    if (module == null)
      return null;
    VirtualFile templatesRoot;
    final TemplateManager manager = TemplateManager.getInstance(module);
    if (manager.getTemplatesFolderList().isEmpty() || manager.getTemplatesFolderList().get(0) == null) {
      templatesRoot = null;
    }
    else {
      templatesRoot = findTemplatesFolderFor(file, manager.getTemplatesFolderList());
    }
    return templatesRoot;
  }

  @Nullable
  private static VirtualFile findTemplatesFolderFor(PsiElement file, List<VirtualFile> folderList) {
    final VirtualFile virtualFile = file.getContainingFile().getVirtualFile();
    if (virtualFile != null) {
      for (VirtualFile templatesFolder : folderList) {
        if (VfsUtil.isAncestor(templatesFolder, virtualFile, true))
          return templatesFolder;
      }
    }
    if (folderList.size() > 0)
      return folderList.get(0);
    return null;
  }
}

/*
 * Creates a missing Django view function in the views file, with an optional template for it.
 * applyFix first checks that a templates root and a views file exist. It then opens a dialog, run
 * inside a write action, with a template folder preselected. If the user confirms, create runs an
 * undoable write command. The command creates the template, then finds or builds the view
 * function, adds a render_to_response import if that name does not resolve, and navigates to the
 * function. viewParameters supplies the views file, the method name and the parameters to every
 * step.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.ui.CreateTemplateDialog;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.ui.DjangoTemplateFileFactory;
import com.jetbrains.python.codeInsight.imports.AddImportHelper;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyFunctionBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateViewQuickFix implements LocalQuickFix {
  /**
   * Holds the target views file, the method name and the extra parameter names. It is set once in
   * the constructor and only read afterwards.
   */
  private ViewMethodReference.ViewParameters viewParameters;

  public CreateViewQuickFix(ViewMethodReference.ViewParameters viewParameters) {
    this.viewParameters = viewParameters;
  }

  @NotNull
  public String getName() {
    return DjangoBundle.message("create-view-quick-fix-name");
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();
    // With no templates root the fix does nothing and shows no message.
    if (DjangoReferenceQuickFixProvider.getTemplatesRoot(element) == null)
      return;

    // Aborts before any dialog opens. The message names the views path, or "views.py" when no path
    // is known.
    if (viewParameters.getViewsFile() == null) {
      final String viewsPath = viewParameters.getViewsPath();
      Messages.showErrorDialog(DjangoBundle.message("no-view", viewsPath != null ? viewsPath : "views.py"), getErrorTitle());
      return;
    }

    ApplicationManager.getApplication().runWriteAction(new Runnable() {

      public void run() {
        doCreate(project, element);
      }
    });
  }

  private void doCreate(Project project, @NotNull PsiElement element) {
    CreateTemplateDialog dialog = new CreateTemplateDialog(project, element);
    dialog.setTitle(DjangoBundle.message("django-create-view-method"));
    dialog.setTemplateName(viewParameters.getMethodName() + ".html");
    // The template name defaults to the method name plus ".html", so "index" becomes "index.html".
    dialog.show(chooseTemplateFolder(viewParameters.getViewsFile(), dialog.getTemplateFolderList()));
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      return;
    }
    DjangoTemplateFileFactory templateFileFactory = dialog.getTemplateFileFactory();
    // The name is validated only when the user chose to create a template.
    if (dialog.isCreateTemplate() && !templateFileFactory.isValid(dialog.getTemplateName())) {
      Messages.showErrorDialog(DjangoBundle.message("template-name-error"), getErrorTitle());
      return;
    }
    PsiDirectory templatesFolder = dialog.getTemplatesFolder();
    try {
      create(project, templateFileFactory, templatesFolder, dialog.getTemplateName());
    }
    catch (Exception e) {
      // Any failure during creation is shown in an error dialog titled after the method, not
      // rethrown.
      showError(e.getMessage());
    }
  }

  // Prefers the template folder whose parent is the nearest ancestor of the views file.
  private static VirtualFile chooseTemplateFolder(PyFile viewsFile, List<VirtualFile> templatesRoot) {
    final VirtualFile virtualFile = viewsFile.getVirtualFile();
    VirtualFile result = null;
    if (virtualFile != null) {
      for (VirtualFile root : templatesRoot) {
        final VirtualFile parent = root.getParent();
        if (parent != null) {
          // A root qualifies only if its parent strictly contains the views file. A later root
          // replaces the current pick when its parent lies strictly inside the current pick's
          // parent, so the deepest one wins. Example: for app/views.py with roots /templates and
          // app/templates, app/templates is chosen.
          if (VfsUtil.isAncestor(parent, virtualFile, true)) {
            if (result == null || VfsUtil.isAncestor(result.getParent(), parent, true)) {
              result = root;
            }
          }
        }
      }
    }
    if (result != null) {
      return result;
    }
    // With no qualifying root this falls back to the first root, or to null for an empty list.
    return templatesRoot.size() > 0 ? templatesRoot.get(0) : null;
  }

  private void showError(String error) {
    Messages.showErrorDialog(error, getErrorTitle());
  }

  private String getErrorTitle() {
    String methodName = viewParameters.getMethodName();
    return DjangoBundle.message("create-view", methodName != null ? methodName : "");
  }

  public void create(@NotNull final Project project, @NotNull final DjangoTemplateFileFactory templateFileFactory,
                     @Nullable final PsiDirectory templateFolder, @Nullable final String templateName) {
    // Runs as one named command on the views file, so undo covers both the template and the
    // function.
    new WriteCommandAction.Simple(project, "Creating view method", viewParameters.getViewsFile()) {
      protected void run() throws Throwable {
        PsiFile template = null;
        if (templateFolder != null && templateName != null) {
          template = templateFileFactory.createTemplate(templateFolder, templateName);
        }
        // A render call is generated only when a template file was actually created.
        PyFunction viewFunction = getOrCreateViewFunction(template != null ? templateName : null);
        // Offset sits one character into the first "render_to_response" in the function text. If
        // that text is absent, indexOf returns -1 and the lookup happens at offset 0.
        final PsiReference referenceAt = viewFunction.findReferenceAt(viewFunction.getText().indexOf("render_to_response") + 1);
        if (referenceAt != null && referenceAt.resolve() == null) {
          AddImportHelper
            .addImportFromStatement(viewFunction.getContainingFile(), "django.shortcuts", "render_to_response", null, AddImportHelper.ImportPriority.THIRD_PARTY);
        } else if (templateName != null && template == null) {
          Messages.showInfoMessage(DjangoBundle.message("skip-template-create"), getErrorTitle());
        }
        viewFunction.navigate(true);
      }

      protected UndoConfirmationPolicy getUndoConfirmationPolicy() {
        // Undoing this command asks the user for confirmation first.
        return UndoConfirmationPolicy.REQUEST_CONFIRMATION;
      }
    }.execute();
  }

  private PyFunction getOrCreateViewFunction(String templateName) {
    PyFile viewsFile = viewParameters.getViewsFile();
    String methodName = viewParameters.getMethodName();
    // An existing top-level function with this name is reused unchanged.
    PyFunction viewFunction = viewsFile.findTopLevelFunction(methodName);
    if (viewFunction == null) {
      PyFunctionBuilder methodBuilder = createFunctionBuilder(methodName, viewParameters.getParameters(), templateName);
      viewFunction = methodBuilder.addFunction(viewsFile, LanguageLevel.getDefault());
    }
    return viewFunction;
  }

  private static PyFunctionBuilder createFunctionBuilder(String methodName, List<String> templateVarList, @Nullable String templateName) {
    final PyFunctionBuilder methodBuilder = new PyFunctionBuilder(methodName);
    // "request" always comes first, then the extra parameters in order. Method "detail" with
    // ["id"] and template "detail.html" gives detail(request, id) returning
    // render_to_response('detail.html').
    methodBuilder.parameter("request");
    for (String parameter : templateVarList) {
      methodBuilder.parameter(parameter);
    }
    if (templateName != null) {
      methodBuilder.statement("return render_to_response('" + templateName + "')");
    }
    return methodBuilder;
  }
}

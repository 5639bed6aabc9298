/*
 * Quick fix that adds a missing Django view function to the views file and can also create a
 * template for it. applyFix runs outside a write action. It stops with an error when there is no
 * views file, shows a dialog prefilled with "<method>.html", validates the template name when
 * template creation is chosen, and then calls create inside a write action. create runs one
 * undoable command that makes the template, reuses or builds the top-level function, imports
 * render_to_response if it is unresolved, and navigates to the function.
 */
package com.jetbrains.django.ref;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateViewQuickFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(CreateViewQuickFix.class);
  /**
   * Supplies the views file and path, the view method name and the extra parameter names.
   */
  private ViewParameters myParameters;

  public CreateViewQuickFix(ViewParameters params) {
    myParameters = params;
  }

  @NotNull
  public String getFamilyName() {
    return DjangoBundle.message("create-view-quick-fix-name");
  }

  /**
   * Returns false because applyFix shows modal dialogs first. Changes are made only later, in
   * create.
   */
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor problemDescriptor) {
    PsiElement element = problemDescriptor.getPsiElement();

    // With no views file the fix only reports the expected path, or "views.py" when no path is
    // known.
    if (myParameters.getViewsFile() == null) {
      String path = myParameters.getViewsPath();
      String msg = DjangoBundle.message("no-view", path != null ? path : "views.py");

      Messages.showErrorDialog(msg, getTitle());
      return;
    }

    final CreateTemplateDialog dialog = new CreateTemplateDialog(project, element);
    dialog.setTitle(DjangoBundle.message("django-create-view-method"));
    dialog.setTemplateName(myParameters.getMethodName() + ".html");
    dialog.show();
    // Cancelling the dialog changes nothing.
    if (dialog.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      return;
    }
    DjangoTemplateFileFactory templateFileFactory = dialog.getTemplateFileFactory();
    // The template name is validated only when the dialog asks for a template. Otherwise the
    // folder and name go to create unchecked.
    if (dialog.isCreateTemplate()) {
      if (!templateFileFactory.isValid(dialog.getTemplateName())) {
        Messages.showErrorDialog(DjangoBundle.message("template-name-error"), getTitle());
        return;
      }
    }
    final PsiDirectory folder = dialog.getTemplatesFolder();
    final String templateName = dialog.getTemplateName();
    try {
      // Any exception from creation is logged at info level and its message is shown in an error
      // dialog.
      ApplicationManager.getApplication().runWriteAction(() -> create(project, templateFileFactory, folder, templateName));
    } catch (Exception ex) {
      LOG.info(ex);
      showError(ex.getMessage());
    }
  }

  private void showError(final String msg) {
    Messages.showErrorDialog(msg, getTitle());
  }

  private String getTitle() {
    String name = myParameters.getMethodName();
    return DjangoBundle.message("create-view", name != null ? name : "");
  }

  public void create(@NotNull final Project project,
                     @NotNull final DjangoTemplateFileFactory templateFileFactory,
                     @Nullable final PsiDirectory templateFolder,
                     @Nullable final String templateName) {
    // Groups all edits into one command tied to the views file. getUndoConfirmationPolicy makes
    // undo ask for confirmation.
    new WriteCommandAction.Simple(project, "Create view method", myParameters.getViewsFile()) {

      protected void run() throws Throwable {
        PsiFile templateFile = null;
        // A template is created only when both a folder and a name are present.
        if (templateFolder != null && templateName != null) {
          templateFile = templateFileFactory.createTemplate(templateFolder, templateName);
        }

        // The template name is passed on only if a template file was actually created, so the
        // generated body names an existing template.
        PyFunction viewMethod = createViewMethod(templateFile != null ? templateName : null);

        // The +1 moves the offset inside the identifier. If the text has no such call, indexOf
        // gives -1 and the lookup uses offset 0.
        PsiReference renderToResponseRef = viewMethod.findReferenceAt(viewMethod.getText().indexOf("render_to_response") + 1);
        // The import is added only when the name does not already resolve, so an existing import
        // is not duplicated.
        if (renderToResponseRef != null && renderToResponseRef.resolve() == null) {
          AddImportHelper.addFromImportStatement(viewMethod.getContainingFile(), "django.shortcuts", "render_to_response",
                                                 null, AddImportHelper.ImportPriority.THIRD_PARTY, null);
        }

        // This branch covers a template that was requested but not produced by the factory.
        if (templateName != null && templateFile == null) {
          Messages.showInfoMessage(DjangoBundle.message("skip-template-create"), getTitle());
        }
        viewMethod.navigate(true);
      }

      protected UndoConfirmationPolicy getUndoConfirmationPolicy() {
        return UndoConfirmationPolicy.REQUEST_CONFIRMATION;
      }
    }.execute();
  }

  private PyFunction createViewMethod(String templateName) {
    PyFile views = myParameters.getViewsFile();
    String methodName = myParameters.getMethodName();
    // An existing function of that name is reused unchanged, and no body is generated for it.
    PyFunction function = views.findTopLevelFunction(methodName);
    if (function == null) {
      PyFunctionBuilder builder = getFunctionText(templateName);
      function = builder.addFunction(views, LanguageLevel.getDefault());
    }
    return function;
  }

  private PyFunctionBuilder getFunctionText(@Nullable final String templateName) {
    String methodName = myParameters.getMethodName();
    PyFunctionBuilder builder = new PyFunctionBuilder(methodName, myParameters.getViewsFile());
    // request always comes first, followed by the extra parameters in order. For example, ["pk"]
    // gives (request, pk).
    builder.parameter("request");
    for (String parameter : myParameters.getParameters()) {
      builder.parameter(parameter);
    }

    if (templateName != null) {
      // For example, "detail.html" yields return render_to_response('detail.html').
      builder.statement("return render_to_response('" + templateName + "')");
    }

    return builder;
  }
}

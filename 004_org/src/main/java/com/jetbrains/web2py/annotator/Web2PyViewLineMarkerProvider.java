/*
 * Puts a gutter marker on controller functions that links them to their view templates. For each
 * PyFunction in a web2py project, createViewMethodLineMarker first requires the inferred return
 * type to match dict. It then asks Web2PyUtils for the mobile view and the regular view and keeps
 * whichever ones exist as PSI files. If at least one is found, the marker is attached to the
 * function's name identifier with the HTML icon and navigates to the collected files.
 */
package com.jetbrains.web2py.annotator;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ConstantFunction;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeChecker;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyViewLineMarkerProvider extends RelatedItemLineMarkerProvider {

  /**
   * Label of the group that the view targets appear under in Go to Related.
   */
  static final @NlsContexts.Label String VIEWS_GRUOP = PythonProBundle.message("python.web2py.views.group");

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    collectLineMarkersForElement(result, element);
  }

  public static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement element) {
    if (!(element instanceof PyFunction)) {
      return;
    }
    if (Web2PyUtils.isWeb2PyProject(element.getProject())) {
      RelatedItemLineMarkerInfo<PsiElement> info = createViewMethodLineMarker((PyFunction)element);
      if (info != null) {
        result.add(info);
      }
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<PsiElement> createViewMethodLineMarker(PyFunction pyFunction) {
    ArrayList<PsiFile> files = new ArrayList<>();

    TypeEvalContext context = TypeEvalContext.codeAnalysis(pyFunction.getProject(), pyFunction.getContainingFile());
    PyType type = context.getReturnType(pyFunction);

    // Functions whose return type does not match dict are skipped, so a controller returning a
    // string gets no marker, while one ending in return dict(x=1) passes.
    if (!PyTypeChecker.match(PyBuiltinCache.getInstance(pyFunction).getDictType(), type, context)) {
      return null;
    }

    // The mobile view is collected first, so it comes before the regular view in the navigation
    // list.
    VirtualFile viewFile = Web2PyUtils.getViewFile(pyFunction, true);

    if (viewFile != null) {
      PsiFile psiFile = pyFunction.getManager().findFile(viewFile);
      if (psiFile != null) {
        files.add(psiFile);
      }
    }

    viewFile = Web2PyUtils.getViewFile(pyFunction, false);

    if (viewFile != null) {
      PsiFile psiFile = pyFunction.getManager().findFile(viewFile);
      if (psiFile != null) {
        files.add(psiFile);
      }
    }

    if (!files.isEmpty()) {
      String msg = PythonProBundle.message("python.web2py.goto.template.message");
      // Without a name identifier no marker is created, even when view files were found.
      PsiElement identifier = pyFunction.getNameIdentifier();
      if (identifier != null) {
        return new RelatedItemLineMarkerInfo<>(identifier, identifier.getTextRange(),
                                               AllIcons.FileTypes.Html, new ConstantFunction<>(msg),
                                               new DefaultGutterIconNavigationHandler<>(files, msg), GutterIconRenderer.Alignment.RIGHT,
                                               () -> GotoRelatedItem.createItems(files, VIEWS_GRUOP));
      }
    }
    return null;
  }
}

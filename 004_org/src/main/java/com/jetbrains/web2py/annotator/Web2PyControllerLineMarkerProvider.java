/*
 * Puts a gutter marker on web2py view files that leads back to the controller function rendering
 * them. For a view parsed as an XmlFile in a web2py project, getControllerFunction climbs two
 * directories from the view to the app, opens controllers/<view directory>.py and looks up an
 * element named like the view file without its extension. When that element is a function, the
 * marker spans the whole file and shows the Python icon. Its tooltip, click handler and Go to
 * Related items all point at that single function.
 */
package com.jetbrains.web2py.annotator;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ConstantFunction;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.web2py.Web2PyNames;
import com.jetbrains.web2py.Web2PyUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyControllerLineMarkerProvider extends RelatedItemLineMarkerProvider {

  /**
   * Group label under which the controller function appears in the Go to Related popup.
   */
  static final @NlsContexts.Label String VIEWS_GRUOP = PythonProBundle.message("python.web2py.views.group");

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    collectLineMarkersForElement(result, element);
  }

  private static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement element) {
    // Only whole XmlFile elements are handled, so each view file yields at most one marker.
    if (element instanceof XmlFile && Web2PyUtils.isWeb2PyProject(element.getProject())) {
      RelatedItemLineMarkerInfo<XmlFile> info = createLineMarker((XmlFile)element);
      if (info != null) {
        result.add(info);
      }
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<XmlFile> createLineMarker(XmlFile file) {
    PyFunction controllerFunction = getControllerFunction(file);
    if (controllerFunction != null) {
      String templateName =  controllerFunction.getName();
      String msg = PythonProBundle.message("python.web2py.referenced.message", templateName);
      ArrayList<PyFunction> files = Lists.newArrayList(controllerFunction);
      return new RelatedItemLineMarkerInfo<>(file, file.getTextRange(),
                                             PythonFileType.INSTANCE.getIcon(), new ConstantFunction<>(msg),
                                             new DefaultGutterIconNavigationHandler<>(files, msg), GutterIconRenderer.Alignment.RIGHT,
                                             () -> GotoRelatedItem.createItems(files, VIEWS_GRUOP));
    }
    return null;
  }

  @Nullable
  public static PyFunction getControllerFunction(@NotNull PsiFile file) {
    String fileName = Web2PyUtils.getFileNameWithoutExtension(file);
    PsiDirectory directory = file.getContainingDirectory();
    if (directory == null) return null;

    PsiDirectory viewsDir = directory.getParentDirectory();
    if (viewsDir == null) return null;

    PsiDirectory appBase = viewsDir.getParentDirectory();
    if (appBase == null) return null;

    // Any missing directory, controller file or matching function yields null rather than an
    // error, and the caller then adds no marker.
    VirtualFile controller =  appBase.getVirtualFile().findFileByRelativePath(Web2PyNames.CONTROLLERS + "/"+directory.getName()+".py");
    if (controller == null) return null;

    PsiFile psiFile = file.getManager().findFile(controller);
    if (psiFile instanceof PyFile) {
      PsiElement element = ((PyFile) psiFile).getElementNamed(fileName);
      if (element instanceof PyFunction) {
        return (PyFunction)element;
      }
    }
    return null;
  }
}

/*
 * Puts a gutter marker on an XML template file in a Pyramid project when some string in a views.py
 * file mentions it, so the user can jump to those strings. collectNavigationMarkers delegates to
 * the static collectLineMarkersForElement. That method filters by element type and project, then
 * asks createLineMarker to build the marker from the literals getRenderers finds. getRenderers
 * scans each views.py in project scope. getReferenceViewName produces the label for each hit in
 * the chooser popup.
 */
package com.jetbrains.pyramid.annotator;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ConstantFunction;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.codeInsight.PyElementListCellRenderer;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.pyramid.PyramidNames.VIEWS_DOT_PY;

public class PyramidTemplateLineMarkerProvider extends RelatedItemLineMarkerProvider {
  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element, Collection<? super RelatedItemLineMarkerInfo> result) {
    collectLineMarkersForElement(result, element);
  }

  public static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo> result, PsiElement element) {
    // Only XmlFile elements qualify, so the marker is attached to the file element itself and not
    // to any tag inside it.
    if (!(element instanceof XmlFile)) return;
    if (!PyramidUtils.isPyramidProject(element)) return;
    RelatedItemLineMarkerInfo<XmlFile> info = createLineMarker((XmlFile)element);
    if (info != null) {
      result.add(info);
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<XmlFile> createLineMarker(XmlFile file) {
    Set<PyStringLiteralExpression> result = getRenderers(file);
    // With no matching literal there is nothing to navigate to, so null is returned and no marker
    // is added.
    if (!result.isEmpty()) {
      final String msg = "Select view";
      // The marker spans the whole file text, uses the Python file icon and shows "Select view" as
      // its tooltip. The handler opens a chooser over the matched literals, and the final argument
      // also registers them as related items under "Views".
      return new RelatedItemLineMarkerInfo<XmlFile>(
        file,
        file.getTextRange(),
        PythonFileType.INSTANCE.getIcon(), 6,
        new ConstantFunction<XmlFile, String>(msg),
        new DefaultGutterIconNavigationHandler<XmlFile>(result, msg){
          @Override
          protected ListCellRenderer createListCellRenderer() {
            // Chooser entries show getReferenceViewName's label for each literal instead of the
            // renderer's default element text.
            return new PyElementListCellRenderer() {
              @Override
              public String getElementText(PsiElement elem) {
                final String name = getReferenceViewName(elem);
                return name != null ? name : super.getElementText(elem);
              }
            };
          }
        }, GutterIconRenderer.Alignment.RIGHT,
        GotoRelatedItem.createItems(result, "Views"));
    }
    return null;
  }

  /**
   * Matching is by suffix of the literal's value only. A template named index.pt matches
   * "pkg:templates/index.pt" and also "otherindex.pt". A literal anywhere in the file counts,
   * inside a function or not, and the set keeps each literal once.
   */
  public static Set<PyStringLiteralExpression> getRenderers(PsiFile file) {
    final Set<PyStringLiteralExpression> result = Sets.newHashSet();

    Project project = file.getProject();
    // Only files named exactly views.py are searched, through the filename index limited to
    // project scope.
    PsiFile[] files = FilenameIndex.getFilesByName(project, VIEWS_DOT_PY, ProjectScope.getProjectScope(project));
    for (PsiFile viewsFile : files) {
      if (viewsFile instanceof PyFile) {
        PyRecursiveElementVisitor visitor = new PyRecursiveElementVisitor() {
          @Override
          public void visitPyStringLiteralExpression(PyStringLiteralExpression node) {
            String value = node.getStringValue();
            if(value.endsWith(file.getName())) {
              result.add(node);
            }
          }
        };
        viewsFile.accept(visitor);
      }
    }
    return result;
  }

  /**
   * Builds the label from the containing file name. When the file has a directory, the directory
   * name and File.separator are put in front. When the literal sits inside a function, the
   * function name and " in " are put in front of that. A literal in function home of pkg/views.py
   * gives "home in pkg/views.py" where the separator is '/'.
   */
  private static String getReferenceViewName(PsiElement usage) {
    final PsiFile file = usage.getContainingFile();
    String name = file.getName();
    final PsiDirectory directory = file.getParent();
    if (directory != null) {
      name = directory.getName() + File.separator + name;
    }
    final PyFunction func = PsiTreeUtil.getParentOfType(usage, PyFunction.class);
    if (func != null) {
      name = func.getName() + " in " + name;
    }
    return name;
  }
}

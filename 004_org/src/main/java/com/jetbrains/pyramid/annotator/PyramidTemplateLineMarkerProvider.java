/*
 * Puts a gutter marker on XML files in Pyramid projects, linking each template to the string
 * literals in views.py files that refer to it. getRenderers scans every views.py in project scope
 * for string literals whose value ends with the file's name. When at least one is found,
 * createLineMarker builds a marker over the whole file, with a Python icon, a fixed tooltip, a
 * chooser popup over those literals and goto-related items. The popup labels each literal with
 * getReferenceViewName.
 */
package com.jetbrains.pyramid.annotator;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ConstantFunction;
import com.intellij.util.Function;
import com.jetbrains.pyramid.project.PyramidUtils;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.codeInsight.PyElementListCellRenderer;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyramidTemplateLineMarkerProvider extends RelatedItemLineMarkerProvider {
  /**
   * The tooltip and group label are read from the bundle once, when the class is loaded, and
   * reused for every marker.
   */
  private final static @NlsContexts.Tooltip String SELECT_VIEW_TOOLTIP = PythonProBundle.message("pyramid.select.view.tooltip");
  private final static @NlsContexts.Label String VIEWS_GROUP = PythonProBundle.message("pyramid.views.group");

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element,
                                          @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    collectLineMarkersForElement(result, element);
  }

  private static void collectLineMarkersForElement(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement element) {

    // The marker is attached to the XmlFile element itself, so visits to any other element add
    // nothing.
    if (element instanceof XmlFile && PyramidUtils.isPyramidProject(element)) {
      RelatedItemLineMarkerInfo<XmlFile> info = createLineMarker((XmlFile)element);
      if (info != null) {
        result.add(info);
      }
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<XmlFile> createLineMarker(final XmlFile file) {
    // An empty set makes createLineMarker return null, so templates that no view mentions get no
    // marker.
    final Set<PyStringLiteralExpression> result = getRenderers(file);
    if (!result.isEmpty()) {
      // ConstantFunction returns the same tooltip for any element. The navigation handler offers
      // the matching literals in a popup, and the lambda builds the goto-related items in the
      // views group only when they are asked for.
      RelatedItemLineMarkerInfo<XmlFile> xmlFileRelatedItemLineMarkerInfo =
        new RelatedItemLineMarkerInfo<XmlFile>(file, file.getTextRange(), PythonFileType.INSTANCE.getIcon(), (Function)new ConstantFunction<XmlFile, @NlsContexts.Tooltip String>(SELECT_VIEW_TOOLTIP), new DefaultGutterIconNavigationHandler<XmlFile>(result, SELECT_VIEW_TOOLTIP) {
          @Override
          protected ListCellRenderer createListCellRenderer() {
            return new PyElementListCellRenderer() {
              @Override
              public String getElementText(PsiElement element) {
                String name = getReferenceViewName(element);
                // Each popup entry shows the view name built from the literal's location, not the
                // default element text.
                return name != null ? name : super.getElementText(element);
              }
            };
          }
        }, GutterIconRenderer.Alignment.RIGHT, () -> GotoRelatedItem.createItems(result, VIEWS_GROUP));
      return xmlFileRelatedItemLineMarkerInfo;
    }
    return null;
  }

  public static Set<PyStringLiteralExpression> getRenderers(final PsiFile file) {
    final Set<PyStringLiteralExpression> result = new HashSet<PyStringLiteralExpression>();
    final Project project = file.getProject();
    // Only files named exactly views.py in project scope are searched, and those that are not
    // PyFile instances are skipped.
    final PsiFile[] files = FilenameIndex.getFilesByName(project, "views.py", ProjectScope.getProjectScope(project));
    for (PsiFile viewsFile : files) {
      if (viewsFile instanceof PyFile) {
        final PyRecursiveElementVisitor visitor = new PyRecursiveElementVisitor() {
          @Override
          public void visitPyStringLiteralExpression(@NotNull PyStringLiteralExpression node) {
            String value = node.getStringValue();
            // This is a plain suffix match. For a file named home.pt, both "templates/home.pt" and
            // "myhome.pt" match.
            if (value.endsWith(file.getName()))
              result.add(node);
          }
        };
        // The recursive visitor walks the whole file and adds into the shared set, so the same
        // literal is never listed twice.
        viewsFile.accept(visitor);
      }
    }
    return result;
  }

  private static String getReferenceViewName(final PsiElement usage) {
    PsiFile file = usage.getContainingFile();
    String name = file.getName();

    PsiDirectory directory = file.getParent();
    // The label is built from the parent directory, the platform separator and the file name. A
    // literal inside def home in pkg/views.py gives "pkg" + separator + "views.py". That name is
    // then put into the bundle message together with "home".
    if (directory != null)
      name = directory.getName() + File.separator + name;
    PyFunction func = PsiTreeUtil.getParentOfType(usage, PyFunction.class);
    if (func != null) {
      name = PythonProBundle.message("pyramid.reference.view.name", func.getName(), name);
    }
    return name;
  }
}

/*
 * Adds a gutter marker to Python files that Django template lookup reports as referenced, linking
 * each such file to the code that references it. For each file element, getViewLineMarker asks
 * DjangoTemplateManager for the references and, when there are any, builds one marker spanning the
 * whole file. The marker carries a tooltip, a "Select View" popup navigation handler and
 * goto-related items, all drawn from the same reference set. getReferenceViewName supplies the
 * label for both the tooltip and the popup list. DjangoRelatedItemLineMarkerInfo defines equality
 * by file and range, so collectNavigationMarkers can skip a marker that is already in the result.
 */
package com.jetbrains.django.annotator;

import com.intellij.codeInsight.daemon.DefaultGutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.codeInsight.PyElementListCellRenderer;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewLineMarkerProvider extends RelatedItemLineMarkerProvider {

  /**
   * Builds a label from the usage's file name, prefixed by its parent directory and then by the
   * enclosing function. For example, a usage inside function index in polls/views.py gives "index
   * in polls" + File.separator + "views.py". It never returns null.
   */
  private static String getReferenceViewName(PsiElement usage) {
    PsiFile file = usage.getContainingFile();
    String name = file.getName();

    if (file.getParent() != null) {
      name = file.getParent().getName() + File.separator + name;
    }
    // Walks up the tree to the nearest enclosing function; a module-level usage has none, so its
    // label is only the path.
    PyFunction func = (PyFunction)PsiTreeUtil.getParentOfType(usage, PyFunction.class);
    if (func != null) {
      name = func.getName() + " in " + name;
    }
    return name;
  }

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element, Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    // Only whole-file elements get a marker, so each file yields at most one.
    if (element instanceof PsiFile) {
      RelatedItemLineMarkerInfo<PsiFile> lineMarker = getViewLineMarker((PsiFile)element);
      // contains() relies on DjangoRelatedItemLineMarkerInfo.equals, which compares virtual file
      // and range, so an equal marker is not added twice.
      if (lineMarker != null && !result.contains(lineMarker)) {
        result.add(lineMarker);
      }
    }
  }

  /**
   * Builds the tooltip from the captured usages; the file passed to fun is not read.
   */
  private static class ViewTooltipProvider implements Function<PsiFile, String> {
    private final Set<NavigatablePsiElement> myUsages;

    public ViewTooltipProvider(Set<NavigatablePsiElement> usages) {
      myUsages = usages;
    }

    @Override
    public String fun(PsiFile psiFile) {
      // One usage gives plain text. Several give HTML with one indented line each, e.g.
      // "<html>Referenced from:<br>&nbsp;&nbsp;a in x/views.py<br>&nbsp;&nbsp;b in x/views.py".
      if (myUsages.size() == 1) {
        return "Referenced from " + getReferenceViewName(myUsages.iterator().next());
      }

      StringBuilder result = new StringBuilder("<html>Referenced from:");
      for (PsiElement usage : myUsages) {
        result.append("<br>&nbsp;&nbsp;").append(getReferenceViewName(usage));
      }
      return result.toString();
    }
  }

  @Nullable
  private static RelatedItemLineMarkerInfo<PsiFile> getViewLineMarker(PsiFile file) {
    // Type evaluation context for code analysis of this file, passed through to the reference
    // lookup.
    final TypeEvalContext context = TypeEvalContext.codeAnalysis(file.getProject(), file);
    final Set<NavigatablePsiElement> references = DjangoTemplateManager.getTemplateReferences(file, null, context);
    // With no references the method returns null and the file gets no marker.
    if (!references.isEmpty()) {
      // The range is the file's full text range, and 11 is passed through as the update pass.
      return new DjangoRelatedItemLineMarkerInfo(file,
                                      file.getTextRange(),
                                      PythonFileType.INSTANCE.getIcon(),
                                      11,
                                      new ViewTooltipProvider(references),
                                      new DefaultGutterIconNavigationHandler<PsiFile>(references, "Select View") {
                                        @Override
                                        protected PyElementListCellRenderer createListCellRenderer() {
                                          // Popup entries use the same label as the tooltip,
                                          // falling back to the default renderer text.
                                          return new PyElementListCellRenderer() {
                                            @Override
                                            public String getElementText(PsiElement element) {
                                              final String viewName = getReferenceViewName(element);
                                              if (viewName != null) {
                                                return viewName;
                                              }
                                              return super.getElementText(element);
                                            }
                                          };
                                        }
                                      },
                                      GutterIconRenderer.Alignment.RIGHT,
                                      GotoRelatedItem.createItems(references));
    }

    return null;
  }

  /**
   * Keeps the file and range so that equality and hashing can be defined over them.
   */
  private static class DjangoRelatedItemLineMarkerInfo extends RelatedItemLineMarkerInfo<PsiFile> {
    private final PsiFile myFile;
    private final TextRange myRange;
    private DjangoRelatedItemLineMarkerInfo(@NotNull PsiFile element,
                                            @NotNull TextRange range,
                                            Icon icon,
                                            int updatePass,
                                            @Nullable Function<? super PsiFile, String> tooltipProvider,
                                            @Nullable GutterIconNavigationHandler<PsiFile> navHandler,
                                            @NotNull GutterIconRenderer.Alignment alignment,
                                            @NotNull Collection<? extends GotoRelatedItem> targets) {
      super(element, range, icon,
            updatePass,
            (Function<? super PsiFile, String>)tooltipProvider,
            navHandler, alignment, (Collection<? extends GotoRelatedItem>)targets);
      myFile = element;
      myRange = range;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      DjangoRelatedItemLineMarkerInfo that = (DjangoRelatedItemLineMarkerInfo)o;
      assert myFile != null;
      assert that.myFile != null;
      // Virtual files are compared only when both markers have one; if either lacks one, the
      // ranges alone decide.
      if (myFile.getVirtualFile() != null && that.myFile.getVirtualFile() != null && !myFile.getVirtualFile().equals(that.myFile.getVirtualFile())) return false;
      if (!myRange.equals(that.myRange)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the file's hash and the range's hash with the usual multiplier of 31.
      int result = myFile.hashCode();
      result = 31 * result + myRange.hashCode();
      return result;
    }
  }
}

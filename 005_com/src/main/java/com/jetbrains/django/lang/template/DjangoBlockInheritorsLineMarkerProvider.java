/*
 * Adds a gutter marker to Django block names that have inheriting definitions. No marker is made
 * in the fast pass. In the slow pass, each DjangoBlockNameImpl is searched for inheritors through
 * DjangoBlockInheritanceIndex.getItemsByName, and a marker is added only when some are found.
 * Clicking the marker opens BlockInheritorsNavigationHandler's list, which BlockCellRenderer
 * draws.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritorsLineMarkerProvider implements LineMarkerProvider {
  protected static final Icon OVERRIDING_METHOD_ICON = AllIcons.Gutter.OverridingMethod;
  protected static final Icon IMPLEMENTING_METHOD_ICON = AllIcons.Gutter.ImplementingMethod;
  protected static final Icon OVERRIDEN_METHOD_MARKER_RENDERER = AllIcons.Gutter.OverridenMethod;
  protected static final Icon IMPLEMENTED_METHOD_MARKER_RENDERER = AllIcons.Gutter.ImplementedMethod;  

  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    // Returning null leaves every marker to collectSlowLineMarkers, where the definition search
    // runs.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull final List<? extends PsiElement> elements, @NotNull final Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      if (element instanceof DjangoBlockNameImpl) {
        addLineMarker(result, (DjangoBlockNameImpl)element);
      }
    }
  }

  private static void addLineMarker(final Collection<? super LineMarkerInfo<?>> result, final DjangoBlockNameImpl block) {
    final List<DjangoBlockNameImpl> blocks = DjangoBlockInheritanceIndex.getItemsByName(block);

    // A block with no inheritors gets no marker.
    if (blocks.isEmpty()) {
      return;
    }

    result.add(createLineMarker(block, blocks));
  }

  private static LineMarkerInfo<PsiElement> createLineMarker(final DjangoBlockNameImpl block, final List<DjangoBlockNameImpl> items) {
    // The marker spans the block name's text range and uses the implemented-method icon, aligned
    // right. It shows no tooltip because the function returns null, and it keeps the found list
    // for navigation.
    return new LineMarkerInfo<PsiElement>(
      block,
      block.getTextRange(),
      IMPLEMENTED_METHOD_MARKER_RENDERER,
      4,
      new Function<PsiElement, String>() {
        @Override
        public String fun(final PsiElement psiElement) {
          return null;
        }
      },
      new BlockInheritorsNavigationHandler(items, block),
      GutterIconRenderer.Alignment.RIGHT);
  }

  /**
   * Lists each inheritor by its containing file's name and icon instead of by element text. When
   * an element has no file, it falls back to the default rendering.
   */
  static class BlockCellRenderer extends DefaultPsiElementCellRenderer {
    @Override
    public String getElementText(final PsiElement element) {
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getName();
      }
      return super.getElementText(element);
    }

    @Override
    protected Icon getIcon(final PsiElement element) {
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getIcon(getIconFlags());
      }
      return super.getIcon(element);
    }
  }
}

/*
 * Adds gutter markers to Django template block names that are overridden in other templates.
 * Markers come only from the slow pass: each element that is a DjangoBlockNameImpl is looked up in
 * DjangoBlockInheritanceIndex, and a block with at least one overriding block gets a marker.
 * Clicking the marker opens a popup listing those overriding blocks, with each row shown by its
 * file's name and icon.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.ui.DjangoBundle;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritorsLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
    // No marker is made on the fast pass, so every marker comes from collectSlowLineMarkers.
    return null;
  }

  @Override
  public void collectSlowLineMarkers(@NotNull List<PsiElement> elements, @NotNull Collection<LineMarkerInfo> result) {
    for (PsiElement element : elements) {
      if (element instanceof DjangoBlockNameImpl) {
        collectClassMarkers(result, ((DjangoBlockNameImpl)element));
      }
    }
  }

  private static void collectClassMarkers(Collection<LineMarkerInfo> result, DjangoBlockNameImpl djangoBlockName) {
    // If the index returns an empty list, no marker is added for this block name.
    List<DjangoBlockNameImpl> extenders = DjangoBlockInheritanceIndex.getItemsByName(djangoBlockName);
    if (!extenders.isEmpty()) {
      result.add(createImplementationMarker(djangoBlockName, extenders));
    }
  }

  private static LineMarkerInfo createImplementationMarker(final DjangoBlockNameImpl djangoBlockName, final List<DjangoBlockNameImpl> items) {
    // The marker covers the block name's text range and uses a right-aligned gutter icon. The
    // tooltip text is the same fixed message for every element.
    return new LineMarkerInfo<>(
      djangoBlockName,
      djangoBlockName.getTextRange(),
      AllIcons.Gutter.ImplementedMethod,
      11,
      element -> DjangoBundle.message("django.block.is.overridden"),
      new GutterIconNavigationHandler<PsiElement>() {
        @Override
        public void navigate(MouseEvent e, PsiElement elt) {
          // The popup targets are the overriding blocks captured when the marker was built, not a
          // fresh lookup. The title includes the block name and the number of targets.
          PsiElementListNavigator.openTargets(e, items.toArray(new NavigatablePsiElement[items.size()]),
                                              DjangoBundle.message("django.block.inheritors.navigation.title", djangoBlockName.getName(), items.size()),
                                              "Inheritors of " + djangoBlockName.getName(), new BlockCellRenderer());
        }
      },
      GutterIconRenderer.Alignment.RIGHT
    );
  }

  private static class BlockCellRenderer extends DefaultPsiElementCellRenderer {
    @Override
    public String getElementText(PsiElement element) {
      // Each row shows the file that holds the overriding block. An element without a containing
      // file falls back to the default text.
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getName();
      }
      return super.getElementText(element);
    }

    @Override
    protected Icon getIcon(PsiElement element) {
      // The icon follows the same rule: it uses the file's icon when there is a file, and the
      // default icon otherwise.
      final PsiFile file = element.getContainingFile();
      if (file != null) {
        return file.getIcon(getIconFlags());
      }
      return super.getIcon(element);
    }
  }
}

/*
 * Handles a click on the gutter icon by opening a chooser that lists the blocks inheriting a given
 * Django block. The list and the block are fixed when the marker is built.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.ui.DjangoBundle;

import java.awt.event.MouseEvent;
import java.util.List;

final class BlockInheritorsNavigationHandler implements GutterIconNavigationHandler<PsiElement> {
    final List items;
    final DjangoBlockNameImpl djangoBlockName;

    BlockInheritorsNavigationHandler(List items, DjangoBlockNameImpl djangoBlockName){
        this.items = items;
        this.djangoBlockName = djangoBlockName;
    }
    
    public void navigate(final MouseEvent event, final PsiElement elt) {
      // Every item must be a NavigatablePsiElement, or toArray throws ArrayStoreException. The
      // title carries the block name and the item count, and each row shows a file name and icon
      // through BlockCellRenderer.
      PsiElementListNavigator.openTargets(event,
                                          (NavigatablePsiElement[])items.toArray(new NavigatablePsiElement[items.size()]),
                                          DjangoBundle.message("django.block.inheritors.navigation.title",
                                                               djangoBlockName.getName(), items.size()),
                                          new DjangoBlockInheritorsLineMarkerProvider.BlockCellRenderer()
                                         );
    }
}

// Stand-in for the IDE host: a gutter mark that also lists related items (Go to Related).
package com.intellij.codeInsight.daemon;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;
import java.util.function.Supplier;

public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
  private final Supplier<? extends Collection<? extends GotoRelatedItem>> myTargets;

  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, com.intellij.util.Function<? super T, String> tooltipProvider,
                                   GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                                   Supplier<? extends Collection<? extends GotoRelatedItem>> targets) {
    super(element, range, icon, tooltipProvider, navHandler, alignment);
    myTargets = targets;
  }

  /** The older form: with the highlighting pass that makes it, and the related items themselves. */
  public RelatedItemLineMarkerInfo(T element, TextRange range, Icon icon, int updatePass,
                                   com.intellij.util.Function<? super T, String> tooltipProvider, GutterIconNavigationHandler<T> navHandler,
                                   GutterIconRenderer.Alignment alignment, Collection<? extends GotoRelatedItem> targets) {
    this(element, range, icon, tooltipProvider, navHandler, alignment, () -> targets);
  }

  public Collection<? extends GotoRelatedItem> createGotoRelatedItems() {
    return myTargets.get();
  }
}

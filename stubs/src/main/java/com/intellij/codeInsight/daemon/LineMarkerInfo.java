// Stand-in for the IDE host: a gutter mark of a PSI element, with the separator line drawn with it.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;

import javax.swing.Icon;
import java.awt.Color;

public class LineMarkerInfo<T extends PsiElement> {
  public Color separatorColor;
  public SeparatorPlacement separatorPlacement;
  private final T myElement;
  private final TextRange myRange;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;

  /**
   * This stub ignores the alignment, while the IDE's mark keeps it to place the icon in the
   * gutter.
   */
  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navHandler;
  }

  /** A mark with a provider of its name for screen readers. */
  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment,
                        java.util.function.Supplier<String> accessibleNameProvider) {
    // This stub drops the accessible-name provider, unlike the IDE's mark, which keeps it.
    this(element, range, icon, tooltipProvider, navHandler, alignment);
  }

  /** The older form, with the daemon pass that makes the mark. */
  public LineMarkerInfo(T element, TextRange range, Icon icon, int updatePass, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
    this(element, range, icon, tooltipProvider, navHandler, alignment);
  }

  public T getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getLineMarkerTooltip() {
    return myTooltipProvider == null ? null : myTooltipProvider.fun(myElement);
  }

  public GutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler;
  }
}

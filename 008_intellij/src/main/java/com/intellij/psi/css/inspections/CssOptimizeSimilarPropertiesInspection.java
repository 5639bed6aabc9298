/*
 * Reports blocks that give all four sides of a shorthand. For each declaration in a suitable CSS
 * block, a side suffix is cut from the property name to give a candidate shorthand. Per candidate,
 * the code records a four-bit mask of the sides seen and the first declaration that contributed. A
 * candidate with all four bits set is reported on that declaration, but only when the descriptor
 * found through CssDescriptorsUtil says it is a shorthand.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports a block that gives the four sides of a box property one by one (margin-top, margin-right,
 * margin-bottom, margin-left) where the one shorthand property would do.
 */
public class CssOptimizeSimilarPropertiesInspection extends CssBaseInspection {
  /**
   * Bit i of a mask stands for SIDES[i], so top is 1, right 2, bottom 4 and left 8.
   */
  @NonNls private static final String[] SIDES = {"-top", "-right", "-bottom", "-left"};

  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.optimize.similar.properties");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CssOptimizeSimilarProperties";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      public void visitElement(PsiElement element) {
        // Only CssBlock elements in CSS files or embedded CSS are examined.
        if (!(element instanceof CssBlock) || !isSuitableElement(element)) return;
        // shorthand name -> the sides given so far, and the first declaration of them
        final Map<String, Integer> sides = new LinkedHashMap<String, Integer>();
        final Map<String, CssDeclaration> first = new LinkedHashMap<String, CssDeclaration>();
        for (CssDeclaration declaration : ((CssBlock)element).getDeclarations()) {
          final String name = declaration.getPropertyName();
          if (name == null) continue;
          for (int i = 0; i < SIDES.length; i++) {
            final int at = name.indexOf(SIDES[i]);
            // at <= 0 skips names without the suffix and names that begin with it, which would
            // leave no base name.
            if (at <= 0) continue;
            // The suffix is cut out wherever it first occurs: border-top-width gives border-width,
            // and margin-left gives margin.
            final String shorthand = name.substring(0, at) + name.substring(at + SIDES[i].length());
            final Integer given = sides.get(shorthand);
            // Bits are combined by OR, so a side given twice still counts once. For example,
            // margin-top then margin-left gives 1 | 8 = 9.
            sides.put(shorthand, (given == null ? 0 : given) | 1 << i);
            // Only the first contributing declaration is kept; the problem is reported there.
            if (!first.containsKey(shorthand)) first.put(shorthand, declaration);
          }
        }
        for (Map.Entry<String, Integer> entry : sides.entrySet()) {
          // (1 << 4) - 1 = 15 means all four sides; partial masks such as 9 are skipped.
          if (entry.getValue() != (1 << SIDES.length) - 1) continue;
          final CssPropertyDescriptor descriptor = CssDescriptorsUtil.getPropertyDescriptor(entry.getKey(), element);
          // A candidate with no descriptor, or one whose descriptor is not a shorthand, is not
          // reported.
          if (descriptor != null && descriptor.isShorthandValue()) {
            holder.registerProblem(first.get(entry.getKey()),
                                   CssBundle.message("css.inspections.optimize.similar.properties.message", entry.getKey()));
          }
        }
      }
    };
  }
}

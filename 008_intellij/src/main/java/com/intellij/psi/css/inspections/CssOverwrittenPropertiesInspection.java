/*
 * Reports pairs of declarations in one CSS block that set the same property to different values,
 * marking both the earlier and the later declaration. visitCssBlock groups declarations by
 * property name, filing a shorthand under every name it expands to, so a shorthand and a longhand
 * it covers share a list. It then compares consecutive entries with isEqualValues and a set of
 * shorthand and longhand rules. RemoveOverwrittenPropertyQuickfix deletes the declaration it
 * holds, together with a directly following semicolon.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.css.CssBlock;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.xml.XmlToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CssOverwrittenPropertiesInspection extends CssBaseInspection {

  private final static boolean doOverwritingTest = false;

  @NotNull
  public String getDisplayName() {
    return CssBundle.message("css.inspections.overwritten.properties");
  }

  @NotNull
  @NonNls
  public String getShortName() {
    return "CssOverwrittenProperties";
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    final CssElementVisitor visitor = new CssElementVisitor() {
      public void visitCssBlock(CssBlock block) {
        if (!isSuitableElement(block)) return;
        // The default traversal runs before the block's own checks.
        super.visitCssBlock(block);
        // The lists keep source order, but HashMap iteration leaves the order in which property
        // names are reported undefined.
        final Map<String, List<CssDeclaration>> name2decls = new HashMap<String, List<CssDeclaration>>();
        final CssDeclaration[] declarations = block.getDeclarations();

        for (CssDeclaration decl : declarations) {
          boolean isShorthandProperty = decl.isShorthandProperty();

          if (isShorthandProperty) {
            // A shorthand is added to the list of each name returned by its expansion, so it can
            // appear in several lists.
            String[] names = decl.expandShorthandProperty();

            for (String name : names) {
              updateDecls(name2decls, name, decl);
            }
          } else {
            final String propertyName = CssDescriptorsUtil.getCannonicalPropertyName(decl);
            updateDecls(name2decls, propertyName, decl);
          }
        }

        for (String propertyName : name2decls.keySet()) {
          // Entries for "src" are never reported.
          if ("src".equals(propertyName)) continue;
          final List<CssDeclaration> decls = name2decls.get(propertyName);

          if (decls.size() > 1) {
            // Only neighbours are compared: declarations A, B and C give the pairs (A,B) and
            // (B,C), so B can be reported twice.
            for(int i = 1; i < decls.size(); ++i) {
              CssDeclaration prev = decls.get(i-1);
              CssDeclaration curr = decls.get(i);
              final boolean prevIsShorthand = prev.isShorthandProperty();
              // This is -1 for a non-shorthand and otherwise the number of names the shorthand
              // expands to.
              final int prevShorthandPropNum = prev.isShorthandProperty() ? prev.expandShorthandProperty().length:-1;
              final boolean currIsShorthand = curr.isShorthandProperty();
              boolean problem = false;
              
              // Pairs with equal or undeterminable values are never reported.
              if (!isEqualValues(propertyName, prev, curr)) {
                if (prevIsShorthand && currIsShorthand) {
                  final String currName = CssDescriptorsUtil.getCannonicalPropertyName(curr);
                    // Two shorthands are reported unless the later one's canonical name contains a
                    // side word, so a later "border-left" next to another shorthand passes.
                    if (!currName.contains("left") && 
                        !currName.contains("right") &&
                        !currName.contains("top") &&
                        !currName.contains("bottom")
                        ) {
                        problem = true;
                    }
                }
                else if (!prevIsShorthand && currIsShorthand) {
                  problem = true;
                }
                else if (!prevIsShorthand && !currIsShorthand) {
                  problem = true;
                }
                else if (prevShorthandPropNum == 1 && !currIsShorthand) {
                  problem = true;
                }

                if (problem) {
                  // The earlier declaration is named by its canonical name, and the later one by
                  // its property name as written.
                  final String prevPropName = CssDescriptorsUtil.getCannonicalPropertyName(prev);
                  holder.registerProblem(
                    prev,
                    CssBundle.message("css.overwritten.properties.message", prevPropName),
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                    new RemoveOverwrittenPropertyQuickfix(prev)
                  );

                  final String currPropName = curr.getPropertyName();
                  holder.registerProblem(
                    curr,
                    CssBundle.message("css.overwriting.properties.message", currPropName, prevPropName),
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                    new RemoveOverwrittenPropertyQuickfix(curr)
                  );
                }
              }
            }
          }
        }
      }
    };
    return visitor;
  }

  /**
   * Compares the text each declaration gives for propertyName. A shorthand contributes its part
   * for that property joined with spaces, and a plain declaration contributes its whole value
   * text. A missing or empty value on either side counts as equal, so no problem is raised.
   */
  private static boolean isEqualValues(@NotNull @NonNls String propertyName, @NotNull CssDeclaration decl1, @NotNull CssDeclaration decl2) {
    String value1 = null;
    String value2 = null;

    if (decl1.isShorthandProperty()) {
      String[] values1 = decl1.getShorthandValue(propertyName);

      if (values1 != null) {
        value1 = StringUtil.join(values1, " ");
      }
    } else {
      value1 = decl1.getValue().getText();
    }

    if (decl2.isShorthandProperty()) {
      String[] values2 = decl2.getShorthandValue(propertyName);

      if (values2 != null) {
        value2 = StringUtil.join(values2, " ");
      }
    } else {
      value2 = decl2.getValue().getText();
    }

    if (value1 == null || value2 == null || value1.length() <= 0 || value2.length() <= 0) return true;
    return value1.equals(value2);
  }

  /**
   * Appends decl to the list for name, creating the list on first use so source order is kept.
   */
  private static void updateDecls(final Map<String, List<CssDeclaration>> name2decls, final String name, final CssDeclaration decl) {
    List<CssDeclaration> decls = name2decls.get(name);

    if (decls == null) {
      decls = new ArrayList<CssDeclaration>();
      name2decls.put(name, decls);
    }
    decls.add(decl);
  }

  private static class RemoveOverwrittenPropertyQuickfix implements LocalQuickFix {
    /**
     * The element is fixed when the fix is built. The descriptor passed to applyFix is not
     * consulted.
     */
    private final PsiElement myPsiElement;

    public RemoveOverwrittenPropertyQuickfix(PsiElement psiElement) {
      this.myPsiElement = psiElement;
    }

    @NotNull
    public String getName() {
      return CssBundle.message("css.overwritten.properties.fix.message");
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      (
      new WriteCommandAction(project, myPsiElement.getContainingFile()) {
        protected void run(Result result) throws Throwable {
          final PsiElement nextSibling = myPsiElement.getNextSibling();

          // A semicolon token directly after the declaration is removed with it so no stray ";"
          // remains. If whitespace comes in between, only the declaration is deleted.
          if (nextSibling instanceof XmlToken &&
              (
              ((XmlToken)nextSibling).getTokenType() == CssElementTypes.CSS_SEMICOLON
              )
          ) {
            myPsiElement.getParent().deleteChildRange(myPsiElement, nextSibling);
          } else {
            myPsiElement.delete();
          }
        }
      }
      ).execute();
    }

    @NotNull
    public String getFamilyName() {
      return getName();
    }
  }
}

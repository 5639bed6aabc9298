/*
 * Checks LESS variable usages against declarations once per file. A recursive walk gathers every
 * declaration and every usage node; then each usage's VARIABLE token is looked up among the
 * declarations by text and ancestry. Misses are reported as unknown symbols on the name token.
 */
package org.jetbrains.plugins.less.inspections;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.inspections.CssBaseInspection;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;

import org.jetbrains.plugins.less.LESSBundle;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a variable that no declaration in scope defines. A declaration is in scope of the places under the node
 * that holds it: at the top of the file everywhere, in a block within that block.
 */
public class LESSUnresolvedVariableInspection extends CssBaseInspection {
  public String getDisplayName() {
    return LESSBundle.message("less.inspections.unresolved.variable");
  }

  public String getShortName() {
    return "LESSUnresolvedVariableInspection";
  }

  public PsiElementVisitor buildVisitor(final ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      // Only the file is visited; the walk below covers all its nested nodes.
      public void visitFile(PsiFile file) {
        List<ASTNode> declarations = new ArrayList<ASTNode>();
        List<ASTNode> usages = new ArrayList<ASTNode>();
        collect(file.getNode(), declarations, usages);
        for (ASTNode usage : usages) {
          ASTNode name = usage.findChildByType(LESSTokenTypes.VARIABLE);
          if (name != null && !isDeclared(name.getText(), usage, declarations)) {
            holder.registerProblem(name.getPsi(), LESSBundle.message("less.unresolved.variable", name.getText()), ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
          }
        }
      }
    };
  }

  private static void collect(ASTNode node, List<ASTNode> declarations, List<ASTNode> usages) {
    // Recursion goes on below both kinds, so a usage inside a declaration's value is collected
    // too.
    if (node.getElementType() == LESSElementTypes.LESS_VARIABLE_DECLARATION) declarations.add(node);
    else if (node.getElementType() == LESSElementTypes.LESS_VARIABLE) usages.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, declarations, usages);
  }

  private static boolean isDeclared(String name, ASTNode usage, List<ASTNode> declarations) {
    for (ASTNode declaration : declarations) {
      ASTNode declared = declaration.findChildByType(LESSTokenTypes.VARIABLE);
      // Names compare by exact token text, case included; a declaration without a VARIABLE token
      // never matches.
      if (declared == null || !declared.getText().equals(name)) continue;
      // Climbs from the usage to the root. A declaration directly under the file node has the file
      // as parent and covers every usage, while one in a block covers only usages inside that
      // block. Position within the block is not checked.
      for (ASTNode scope = usage; scope != null; scope = scope.getTreeParent()) {
        if (scope == declaration.getTreeParent()) return true;
      }
    }
    return false;
  }
}

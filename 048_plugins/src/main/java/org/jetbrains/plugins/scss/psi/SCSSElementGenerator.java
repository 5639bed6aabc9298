/*
 * Builds PSI fragments by parsing a small SCSS snippet into a throwaway file named foo.scss and
 * taking the wanted node from a fixed position. Each helper relies on the parser producing exactly
 * the tree shape it indexes into.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssRuleset;

public class SCSSElementGenerator {

  public static SCSSFile createFileFromText(Project project, String text) {
    final PsiFileFactory factory = PsiFileFactory.getInstance(project);
    // The .scss name makes the factory pick the SCSS file type. The cast throws ClassCastException
    // if anything other than an SCSSFile comes back.
    return (SCSSFile) factory.createFileFromText("foo.scss", text);
  }

  public static PsiElement createSCSSVariableDeclarationName(Project project, String name) {
    // For the name "$w", the parsed text is "$w: fake". The first child of the ruleset list must
    // be a variable declaration, and its name node is returned.
    final SCSSFile file = createFileFromText(project, name + ": fake");
    final SCSSVariableDeclarationImpl decl =
        (SCSSVariableDeclarationImpl) file.getStylesheet().getRulesetList().getChildren()[0];
    return decl.getNamedElement();
  }

  public static SCSSVariableImpl createSCSSVariable(Project project, String name) {
    final SCSSFile file = createFileFromText(project, "#header {\n fake: " + name + ";\n}");
    // Child index 2 of the block is taken as the declaration, and the cast fails otherwise. Three
    // last-child steps then descend through its value to reach the variable node.
    final CssDeclaration decl = (CssDeclaration)
        ((CssRuleset) file.getStylesheet().getRulesetList().getChildren()[0]).getBlock().getChildren()[2];
    return (SCSSVariableImpl) decl.getLastChild().getLastChild().getLastChild();
  }

  public static PsiElement createMixinName(Project project, String name) {
    final SCSSFile file = createFileFromText(project, "@mixin " + name + " {\n}");
    final PsiElement mixinName =
        ((SCSSMixinDeclarationImpl) file.getStylesheet().getRulesetList().getChildren()[0]).getNamedElement();
    return mixinName;
  }

  public static PsiElement createIncludeName(Project project, String name) {
    final SCSSFile file = createFileFromText(project, "#head {\n @include " + name + ";\n}");
    final SCSSIncludeImpl include = (SCSSIncludeImpl)
        ((CssRuleset) file.getStylesheet().getRulesetList().getChildren()[0]).getBlock().getChildren()[2];
    return include.getNamedElement();
  }
}

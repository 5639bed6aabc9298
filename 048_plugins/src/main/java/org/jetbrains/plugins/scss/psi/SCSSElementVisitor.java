/*
 * Visitor for SCSS PSI nodes. The element classes' accept methods call the matching method here,
 * and each method falls back to visitElement. A subclass that overrides only visitElement
 * therefore still reaches every SCSS node, and a subclass that overrides one method and calls
 * super keeps that fallback.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.psi.PsiElementVisitor;

public class SCSSElementVisitor extends PsiElementVisitor {

  /**
   * An override that skips super loses the visitElement fallback for variables.
   */
  public void visitSCSSVariable(SCSSVariableImpl scssVariable) {
    visitElement(scssVariable);
  }

  public void visitSCSSMixinDeclaration(SCSSMixinDeclarationImpl scssMixinDeclaration) {
    visitElement(scssMixinDeclaration);
  }

  public void visitSCSSVariableDeclaration(SCSSVariableDeclarationImpl scssVariableDeclaration) {
    visitElement(scssVariableDeclaration);
  }

  public void visitSCSSInclude(SCSSIncludeImpl scssInclude) {
    visitElement(scssInclude);
  }

  public void visitSCSSIfStatement(SCSSIfStatementImpl scssIfStatement) {
    visitElement(scssIfStatement);
  }

  public void visitSCSSWhileStatement(SCSSWhileStatementImpl scssWhileStatement) {
    visitElement(scssWhileStatement);
  }

  public void visitSCSSForStatement(SCSSForStatementImpl scssForStatement) {
    visitElement(scssForStatement);
  }

  public void visitSCSSExtendStatement(SCSSExtendStatementImpl scssExtendStatement) {
    visitElement(scssExtendStatement);
  }

  public void visitSCSSWarnStatement(SCSSWarnStatementImpl scssWarnStatement) {
    visitElement(scssWarnStatement);
  }

  public void visitSCSSDebugStatement(SCSSDebugStatementImpl scssDebugStatement) {
    visitElement(scssDebugStatement);
  }
}

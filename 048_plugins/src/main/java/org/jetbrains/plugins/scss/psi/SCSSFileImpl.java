/*
 * SCSS file PSI that lazily collects its variable and mixin declarations into name-keyed multimaps
 * by walking the whole tree with an SCSSElementVisitor. Each map is built on the first request and
 * reused on later calls. It is dropped whenever the file's subtree changes, so the next request
 * rebuilds it from the current tree.
 */
package org.jetbrains.plugins.scss.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SCSSFileType;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SCSSFileImpl extends PsiFileBase implements SCSSFile {
  /**
   * Null means the map is not built yet or was invalidated, and the getter rebuilds it.
   */
  private MultiMap<String, SCSSVariableDeclarationImpl> myVariableDeclarations;
  private MultiMap<String, SCSSMixinDeclarationImpl> myMixinDeclarations;

  public SCSSFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, SCSSLanguage.INSTANCE);
  }

  @NotNull
  public FileType getFileType() {
    return SCSSFileType.SCSS;
  }

  @Override
  public String toString() {
    return "SCSS File:" + getName();
  }

  @Override
  public void subtreeChanged() {
    super.subtreeChanged();
    // Clearing both caches after any edit stops them from returning removed or renamed
    // declarations.
    myVariableDeclarations = null;
    myMixinDeclarations = null;
  }

  @Override
  public MultiMap<String, SCSSVariableDeclarationImpl> getVariableDeclarations() {
    if (myVariableDeclarations == null) {
      myVariableDeclarations = collectVariableDeclarations(this);
    }
    return myVariableDeclarations;
  }

  @Override
  public MultiMap<String, SCSSMixinDeclarationImpl> getMixinDeclarations() {
    if (myMixinDeclarations == null) {
      myMixinDeclarations = collectMixinDeclarations(this);
    }
    return myMixinDeclarations;
  }

  public CssStylesheet getStylesheet() {
    // Assumes the first child is the stylesheet. Any other first child throws ClassCastException.
    return (CssStylesheet) getFirstChild();
  }

  private static MultiMap<String, SCSSVariableDeclarationImpl> collectVariableDeclarations(SCSSFileImpl file) {
    final MultiMap<String, SCSSVariableDeclarationImpl> result = new MultiMap<String, SCSSVariableDeclarationImpl>();
    file.accept(new SCSSElementVisitor() {
      // Recursing into the children here lets the walk reach declarations at any depth, because
      // every specific visit method falls back to visitElement.
      public void visitElement(PsiElement element) {
        element.acceptChildren(this);
      }

      public void visitSCSSVariableDeclaration(SCSSVariableDeclarationImpl variable) {
        // Calling super first walks into this declaration's children before recording it. A name
        // declared twice keeps both declarations under one key.
        super.visitSCSSVariableDeclaration(variable);
        result.putValue(variable.getName(), variable);
      }
    });
    return result;
  }

  private static MultiMap<String, SCSSMixinDeclarationImpl> collectMixinDeclarations(SCSSFile file) {
    final MultiMap<String, SCSSMixinDeclarationImpl> result = new MultiMap<String, SCSSMixinDeclarationImpl>();
    file.accept(new SCSSElementVisitor() {
      public void visitElement(PsiElement element) {
        element.acceptChildren(this);
      }

      public void visitSCSSMixinDeclaration(SCSSMixinDeclarationImpl mixin) {
        super.visitSCSSMixinDeclaration(mixin);
        result.putValue(mixin.getName(), mixin);
      }
    });
    return result;
  }
}

/*
 * Links an SCSS variable use to its declarations in its own file and imported files, marks which
 * ones are in scope, renames it, and lists visible names for completion. multiResolve and
 * getVariants share the import walk and isVisibleDeclaration. That check requires a declaration to
 * come no later in the text, and to sit either at file scope or in a ruleset, mixin or @for loop
 * that encloses the use. Declarations are looked up by the element's whole text.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SCSSFile;
import org.jetbrains.plugins.scss.psi.SCSSForStatementImpl;
import org.jetbrains.plugins.scss.psi.SCSSMixinDeclarationImpl;
import org.jetbrains.plugins.scss.psi.SCSSVariableDeclarationImpl;
import org.jetbrains.plugins.scss.psi.SCSSVariableImpl;

public class SCSSVariableReference extends PsiPolyVariantReferenceBase<PsiElement> {
  public SCSSVariableReference(PsiElement lessVariable) {
    super(lessVariable);
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    // Non-variable elements resolve to nothing, but the cast to SCSSFile below still assumes an
    // SCSS file.
    if (!(myElement instanceof SCSSVariableImpl)) return ResolveResult.EMPTY_ARRAY;

    final List<ResolveResult> result = new ArrayList<ResolveResult>();
    final String name = myElement.getText();

    CssUtil.processFileWithImports((SCSSFile)myElement.getContainingFile(), new Processor<CssFile>() {
      public boolean process(CssFile cssFile) {
        if (cssFile instanceof SCSSFile) {
          MultiMap<String, SCSSVariableDeclarationImpl> map = ((SCSSFile)cssFile).getVariableDeclarations();

          for (SCSSVariableDeclarationImpl variableDeclaration : map.get(name)) {
            // Out-of-scope declarations are still returned, but flagged invalid.
            result.add(new PsiElementResolveResult(variableDeclaration, isVisibleDeclaration(variableDeclaration)));
          }
        }

        return true;
      }
    });

    return result.toArray(new ResolveResult[result.size()]);
  }

  private boolean isVisibleDeclaration(SCSSVariableDeclarationImpl variableDeclaration) {
    // A declaration after the use is never visible. Example: a declaration at offset 200 for a use
    // at offset 150.
    if (variableDeclaration.getTextOffset() > myElement.getTextOffset()) return false;

    Class[] scopes = {PsiFile.class, CssRuleset.class, SCSSMixinDeclarationImpl.class, SCSSForStatementImpl.class};

    // The nearest enclosing element of any of the four scope types is the declaration's scope.
    PsiElement declarationScope = PsiTreeUtil.getParentOfType(variableDeclaration, scopes);
    // File-level declarations are visible to every later use. Otherwise the use must lie inside
    // that same scope, so $w declared in one ruleset stays hidden from a sibling ruleset.
    return declarationScope instanceof PsiFile || PsiTreeUtil.isAncestor(declarationScope, myElement, false);
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    // Only SCSSVariableImpl elements are renamed; any other element returns null.
    if (myElement instanceof SCSSVariableImpl) {
      return ((SCSSVariableImpl)myElement).setName(newElementName);
    }

    return null;
  }

  @NotNull
  public Object[] getVariants() {
    final List<LookupElement> result = new ArrayList<LookupElement>();
    final HashSet<String> seenNames = new HashSet<String>();

    CssUtil.processFileWithImports((SCSSFile)myElement.getContainingFile(), new Processor<CssFile>() {
      public boolean process(CssFile cssFile) {
        if (cssFile instanceof SCSSFile) {
          MultiMap<String, SCSSVariableDeclarationImpl> declarations = ((SCSSFile)cssFile).getVariableDeclarations();

          for (String name : declarations.keySet()) {
            // A name is marked seen before its declarations are checked. If none of the first
            // file's declarations of it are visible, later files never offer that name.
            if (seenNames.contains(name)) continue;

            seenNames.add(name);
            // A name with several visible declarations in one file is added once per visible
            // declaration.
            for (SCSSVariableDeclarationImpl variableDeclaration : declarations.get(name)) {
              if (isVisibleDeclaration(variableDeclaration)) {
                result.add(LookupElementBuilder.create(name).setBold(true).setIcon(variableDeclaration.getIcon(0)));
              }
            }
          }
        }

        return true;
      }
    });

    return result.toArray(new Object[result.size()]);
  }
}

/*
 * Connects an SCSS @include to the mixin declarations of the same name, and supplies mixin names
 * for completion. Both multiResolve and getVariants walk the containing file and the files it
 * imports with CssUtil.processFileWithImports, reading each SCSS file's name-keyed mixin map.
 * Non-SCSS files are skipped, and the processor returns true so the walk runs to the end. The
 * element is cast to SCSSIncludeImpl and its file to SCSSFile, so any other element fails with a
 * ClassCastException. Renaming and the reference range both act only on the include's name child.
 */
package org.jetbrains.plugins.scss.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.impl.util.CssUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.intellij.util.containers.HashSet;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.psi.SCSSElementGenerator;
import org.jetbrains.plugins.scss.psi.SCSSFile;
import org.jetbrains.plugins.scss.psi.SCSSIncludeImpl;
import org.jetbrains.plugins.scss.psi.SCSSMixinDeclarationImpl;

public class SCSSMixinReference extends PsiPolyVariantReferenceBase<PsiElement> {
  public SCSSMixinReference(PsiElement element) {
    super(element);
  }

  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    final List<ResolveResult> result = new ArrayList<ResolveResult>();
    final String name = ((SCSSIncludeImpl)myElement).getName();

    CssUtil.processFileWithImports((SCSSFile)myElement.getContainingFile(), new Processor<CssFile>() {
      public boolean process(CssFile cssFile) {
        if (cssFile instanceof SCSSFile) {
          MultiMap<String, SCSSMixinDeclarationImpl> mixinDeclarations = ((SCSSFile)cssFile).getMixinDeclarations();

          for (SCSSMixinDeclarationImpl mixinDeclaration : mixinDeclarations.get(name)) {
            // Declarations that start after the include are still returned, but flagged invalid.
            // Example: a mixin at offset 120 for an include at offset 80 gives an invalid result.
            boolean validResult = mixinDeclaration.getTextOffset() <= myElement.getTextOffset();
            result.add(new PsiElementResolveResult(mixinDeclaration, validResult));
          }
        }

        return true;
      }
    });

    return result.toArray(new ResolveResult[result.size()]);
  }

  @Override
  protected TextRange calculateDefaultRangeInElement() {
    PsiElement name = ((SCSSIncludeImpl) myElement).getNamedElement();
    // The range is relative to the include element. Example: a name child starting 9 characters
    // in, with length 6, gives 9..15.
    return new TextRange(name.getStartOffsetInParent(),
                         name.getStartOffsetInParent() + name.getTextLength());
  }

  /**
   * Swaps only the name child for a freshly generated include name and returns the same include
   * element, which stays in the tree.
   */
  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    ((SCSSIncludeImpl)myElement).getNamedElement().replace(SCSSElementGenerator.createIncludeName(
      myElement.getProject(), newElementName));
    return myElement;
  }

  @NotNull
  public Object[] getVariants() {
    final List<LookupElement> result = new ArrayList<LookupElement>();
    // The first occurrence of each name wins across all visited files, so a mixin declared in two
    // imported files shows once. Unlike resolution, no offset check filters the candidates.
    final HashSet<String> seenNames = new HashSet<String>();

    CssUtil.processFileWithImports((SCSSFile)myElement.getContainingFile(), new Processor<CssFile>() {
      public boolean process(CssFile cssFile) {
        if (cssFile instanceof SCSSFile) {
          MultiMap<String, SCSSMixinDeclarationImpl> declarations = ((SCSSFile)cssFile).getMixinDeclarations();

          for (String name : declarations.keySet()) {
            if (seenNames.contains(name)) continue;

            seenNames.add(name);
            result.add(LookupElementBuilder.create(name).setBold(true));
          }
        }

        return true;
      }
    });

    return result.toArray(new Object[result.size()]);
  }
}

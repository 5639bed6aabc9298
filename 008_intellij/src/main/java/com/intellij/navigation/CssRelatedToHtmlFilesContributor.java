/*
 * Collects the files an HTML or XML document takes styles from. It first adds linked elements
 * gathered by XhtmlFileInfo, which are either already files or are resolved against the document.
 * It then adds the files reached through imports in each stylesheet the CSS resolver reports for
 * that document. Results go into the caller's set, so duplicates collapse and existing entries are
 * kept.
 */
package com.intellij.navigation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssStylesheet;
import com.intellij.psi.css.resolve.CssElementProcessor;
import com.intellij.psi.css.resolve.CssResolveManager;
import com.intellij.psi.css.resolve.impl.CssResolverImpl;
import com.intellij.psi.css.resolve.impl.XhtmlFileInfo;
import com.intellij.psi.xml.XmlFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CssRelatedToHtmlFilesContributor extends RelatedToHtmlFilesContributor {
    protected void doFindRelatedFiles(@NotNull XmlFile xmlFile, @NotNull final Set<PsiFile> resultSet) {
        final PsiElement[] psiElements = XhtmlFileInfo.gatherLinks(xmlFile);
        // A null array means there are no links; the import pass below still runs.
        if (psiElements != null) {
            for (PsiElement element1 : psiElements) {
                final PsiFile file =
                        (element1 instanceof PsiFile ? (PsiFile) element1 : CssResolverImpl.resolveFile(element1, xmlFile));
                if (file != null) resultSet.add(file);
            }
        }

        // Only stylesheets matter here; rulesets and declarations are ignored.
        final CssElementProcessor processor = new CssElementProcessor() {
            public void process(CssRuleset ruleset) {
            }

            public void process(CssDeclaration cssDecl) {
            }

            public void process(CssStylesheet stylesheet) {
                processImports ( stylesheet, resultSet );
            }
        };

        // Runs a fresh resolver over this document with the processor above, so each stylesheet it
        // reports adds its imports to resultSet.
        CssResolveManager.getInstance().getNewResolver().processOneFile(xmlFile, processor, false);
    }

    /**
     * Adds each import target that resolves to a file and drops unresolved or non-file targets.
     * Only direct imports are followed, not the imports of imported files. Package-private and
     * static so CssRelatedFilesContributor can share it.
     */
    static void processImports ( @NotNull final CssStylesheet stylesheet, @NotNull final Set<PsiFile> resultSet ) {
      final CssImport[] imports = stylesheet.getImports ();
      if ( imports != null ) {
        for ( CssImport anImport : imports ) {
          final PsiElement element = anImport.resolve();
          if (element instanceof PsiFile) resultSet.add((PsiFile)element);
        }
      }
    }


}

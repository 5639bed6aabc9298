/*
 * Reports non-local JavaScript declarations that have no references other than their own name,
 * highlighting them like unused symbols and offering a removal quick fix. The visitor acts only on
 * a reference expression that names its parent declaration. It then drops several cases and picks
 * the element whose usages stand for this one: the method from findTopOverriddenMethod or the
 * first implemented method. calcUnused asks the implicit-usage extensions and then runs a
 * reference search. A class or constructor counts as unused only if its counterpart is unused too.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSNamedElementKind;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSUnusedGlobalSymbolsInspection extends JSInspection {
  public
  @NonNls
  static final String SHORT_NAME = "JSUnusedGlobalSymbols";
  /**
   * Loaded once at construction; calcUnused consults every provider before searching, and any one
   * claiming implicit usage keeps the element from being reported.
   */
  private ImplicitUsageProvider[] myExtensions;

  public JSUnusedGlobalSymbolsInspection() {
    myExtensions = Extensions.getExtensions(ImplicitUsageProvider.EP_NAME);
  }

  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.unused.global.symbol.inspection.name");
  }

  @NotNull
  @NonNls
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Override
  protected JSElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    return new JSElementVisitor() {
      ProgressIndicator progress;

      {
        // Captured once when the visitor is built and passed to the search cost check below.
        progress = ProgressManager.getInstance().getProgressIndicator();
      }

      public void visitJSReferenceExpression(JSReferenceExpression node) {
        final PsiElement parent = node.getParent();
        // The check runs only from the declaration's own name reference, not from usages
        // elsewhere, which also makes the cast on the next line valid.
        if (!JSResolveUtil.isSelfReference(parent, node)) return;
        final JSNamedElement element = (JSNamedElement)parent;

        if (element instanceof JSPackageStatement) return;
        if (element instanceof JSFunction &&
            ((JSFunction)element).isConstructor() &&
            element.getParent() instanceof JSFile) return; // top-level constructor function

        final String name = node.getReferencedName();
        // Locally defined elements are skipped here, and a null name cannot be searched by text.
        if (!JSUnusedLocalSymbolsInspection.isLocallyDefined(element) && name != null) {
          JSNamedElement elementToSearchUsages = element;

          if (elementToSearchUsages instanceof JSFunction) {
            final JSFunction fun = (JSFunction) elementToSearchUsages;

            if (fun instanceof JSFunctionExpression &&
                fun.getParent() instanceof JSParenthesizedExpression &&
                fun.getParent().getParent() instanceof JSCallExpression
              ) return; //(function () { }) ()

            if ("toString".equals(name)) {
              return;
            }

            // Applies only to functions: a name like "go" (2 characters) returns here, while "foo"
            // goes on to the search.
            if (name.length() < 3) return; // names this short are not searched

            final JSAttributeList attrList;
            // For a method marked override, usages are searched from the method
            // findTopOverriddenMethod returns, when there is one, so references made through that
            // method also count.
            if ((attrList = fun.getAttributeList()) != null && attrList.hasModifier(JSAttributeList.ModifierType.OVERRIDE)) {
              JSFunction topOverriddenMethod = JSInheritanceUtil.findTopOverriddenMethod(fun);
              if (topOverriddenMethod != null) {
                elementToSearchUsages = topOverriddenMethod;
              }
            }

            // Constructors implement nothing; otherwise the first implemented method found, if
            // any, becomes the search target in place of the override target.
            final Collection<JSFunction> implementedMethods = fun.isConstructor() ? Collections.<JSFunction>emptyList() : JSInheritanceUtil.findImplementedMethods(elementToSearchUsages instanceof JSFunction ? (JSFunction)elementToSearchUsages : fun);
            if (!implementedMethods.isEmpty()) {
              elementToSearchUsages = implementedMethods.iterator().next();
            }
          }

          final ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(elementToSearchUsages.getProject()).getFileIndex();
          final VirtualFile file = elementToSearchUsages.getContainingFile().getVirtualFile();
          // A null virtual file (no file on disk) also stops the check, as do files under library
          // classes or sources.
          if (file == null || projectFileIndex.isInLibraryClasses(file) || projectFileIndex.isInLibrarySource(file)) {
            return; // library symbols are not reported
          }

          final SearchScope scope = elementToSearchUsages != null ? elementToSearchUsages.getUseScope() : null;
          // Only global use scopes are searched; an element with a narrower scope is never
          // reported here.
          if (!(scope instanceof GlobalSearchScope)) return;
          // Estimates cost from text occurrences of the name; only TOO_MANY_OCCURRENCES gives up,
          // and every other result goes on to the full reference search.
          final PsiSearchHelper.SearchCostResult cheapEnough = node.getManager().getSearchHelper().isCheapEnoughToSearch(name, (GlobalSearchScope)scope, element.getContainingFile(), progress);
          if (cheapEnough == PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) {
            return;
          }

          boolean unused = calcUnused(elementToSearchUsages, scope);

          // A class counts as unused only if its constructor is unused too, and a constructor only
          // if its class is. The cast assumes the constructor's parent is a class; top-level
          // constructor functions already returned earlier.
          if (unused) {
            if (element instanceof JSClass) {
              final JSFunction constructor = ((JSClass)element).getConstructor();

              if (constructor != null) {
                unused = calcUnused(constructor, scope);
              }
            } else if (element instanceof JSFunction && ((JSFunction) element).isConstructor()) {
              unused = calcUnused((JSClass) element.getParent(), scope);
            }
          }
          if (unused) {
            final JSNamedElementKind namedElementKind = JSNamedElementKind.kind(element);
            // The problem sits on the name reference, and both the message and the fix are chosen
            // by the element's kind.
            holder.registerProblem(node, JSUnusedLocalSymbolsInspection.unusedMessage(namedElementKind), ProblemHighlightType.LIKE_UNUSED_SYMBOL,
                                   new LocalQuickFix[]{new JSUnusedLocalSymbolsInspection.RemoveElementLocalQuickFix(namedElementKind, name)});
          }
        }
      }
    };
  }

  /**
   * Returns false as soon as a provider reports implicit usage. Otherwise forEach returns true
   * only if the processor accepted every reference found, so one reference that is not a self
   * reference stops iteration and yields false. An empty result yields true, meaning unused.
   */
  private boolean calcUnused(final JSNamedElement element, final SearchScope scope) {
    for(ImplicitUsageProvider provider:myExtensions) {
      if (provider.isImplicitUsage(element)) return false;
    }

    final Query<PsiReference> psiReferenceQuery = ReferencesSearch.search(element, scope, true);
    return psiReferenceQuery.forEach(new Processor<PsiReference>() {
      public boolean process(PsiReference psiReference) {
        return JSResolveUtil.isSelfReference(psiReference.getElement());
      }
    });
  }
}

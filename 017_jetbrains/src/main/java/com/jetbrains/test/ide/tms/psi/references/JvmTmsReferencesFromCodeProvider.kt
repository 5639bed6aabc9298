/*
 * Finds project methods annotated with any JVM annotation enabled in TmsReferenceAttributesStore,
 * and pairs each TMS numeric id read from those annotations with an anchor to its method.
 * findAnnotatedMethods supplies the anchors, and getTmsIds resolves each anchor back to a UAST
 * method to read its ids. The list is cached per project and rebuilt when PSI in a UAST-registered
 * language changes or project roots change.
 */
package com.jetbrains.test.ide.tms.psi.references

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnchor
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.uast.UastMetaLanguage
import com.jetbrains.test.ide.tms.settings.code.references.TmsReferenceAttributesStore
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement

/**
 * Collect references to TMS elements
 * from literals in the code (for example, method annotations).
 */
class JvmTmsReferencesFromCodeProvider : TmsReferencesFromCodeProvider {
  
  override fun getReferencesFromCode(project: Project): List<Pair<Int, PsiAnchor>> =
    CachedValuesManager.getManager(project).getCachedValue(project) {
      CachedValueProvider.Result.create(getReferencesFromCodeInternal(project),
                                        PsiModificationTracker.getInstance(project).forLanguages { it in UastMetaLanguage.getRegisteredLanguages() },
                                        ProjectRootManager.getInstance(project))
    }
  
  private fun getReferencesFromCodeInternal(project: Project): List<Pair<Int, PsiAnchor>> {
    val tmsLinkAnnotations = TmsReferenceAttributesStore.getInstance(project).getEnabledForLanguage("JVM")
    
    return findAnnotatedMethods(project, tmsLinkAnnotations).flatMap { method ->
      getTmsIds(method, tmsLinkAnnotations).map {
        it to method
      }
    }.distinct()
  }
  
  private fun findAnnotatedMethods(project: Project, annotationFqns: Collection<String>): Collection<PsiAnchor> {
    val annotationScope = GlobalSearchScope.allScope(project)
    // Annotation classes may come from libraries, but only methods in project sources are
    // searched.
    val searchScope = GlobalSearchScope.projectScope(project)
    
    val methods =  annotationFqns.flatMap { annotationFqn ->
      JavaPsiFacade.getInstance(project)
        .findClass(annotationFqn, annotationScope)
        ?.let {
          ProgressManager.checkCanceled()
          AnnotatedElementsSearch.searchPsiMethods(it, searchScope).findAll()
        }
        .orEmpty()
    }.distinct().map { PsiAnchor.create(it) }
  
    return methods
  }
  
  private fun getTmsIds(anchor: PsiAnchor, annotationFqns: Collection<String>): Set<Int> {
    // If the anchor no longer resolves to a UAST method, that method contributes no ids.
    val method = anchor.retrieve().toUElement(UMethod::class.java) ?: return emptySet()
    
    return method
      .uAnnotations
      ?.asSequence()
      ?.filter { it.qualifiedName in annotationFqns }
      ?.mapNotNull { it.findAttributeValue("value")?.let { expression -> UastUtils.evaluateString(expression) } }
      ?.mapNotNull { TmsElementLink.parseOrNull(it)?.numericId }
      ?.toSet().orEmpty()
  }
}

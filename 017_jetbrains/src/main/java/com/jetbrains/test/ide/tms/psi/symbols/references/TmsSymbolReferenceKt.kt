/*
 * Builds completion variants from a file's references: each TNode is asked for TReference symbol
 * references, and their texts are cleaned, deduplicated and turned into lookup elements with the
 * given icon.
 */
package com.jetbrains.test.ide.tms.psi.symbols.references

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeWithMe.ClientId
import com.intellij.icons.AllIcons
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.SyntaxTraverser
import javax.swing.Icon

/**
 * The caller's adjustWords lambda may add or remove words in the set before any lookups are built.
 */
inline fun <reified TNode : PsiExternalReferenceHost, reified TReference : TmsSymbolReference<TNode, *>> collectCompletionVariantsByReferences(
  element: TNode,
  icon: Icon = AllIcons.Nodes.Constant,
  adjustWords: (MutableSet<String>) -> Unit = {}
): List<LookupElementBuilder> {
  // Reads the original file rather than the completion copy.
  val originalFile = CompletionUtil.getOriginalOrSelf(element.containingFile)
  val serviceClass = PsiSymbolReferenceService::class.java
  // Fails, naming the class, its classloader and the client, when the service is missing.
  val referenceProvider = ApplicationManager.getApplication().getService(serviceClass)
    ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
  // Walks the whole file, including the file element itself
  val traverser = SyntaxTraverser.psiTraverser(originalFile)
  // Blank texts are dropped and first-seen order is kept, so texts "a", " ", "a", "b" give lookups
  // "a" and "b".
  return traverser.filterIsInstance<TNode>().flatMap { node ->
    referenceProvider.getReferences(node, PsiSymbolReferenceHints.referenceClassHint(TReference::class.java))
  }.filterIsInstance<TReference>().map { reference -> reference.referenceTextInElement }.filter { word -> word.isNotBlank() }.toMutableSet().also(adjustWords).map { word ->
    LookupElementBuilder.create(word).withIcon(icon)
  }
}

/*
 * Reference to a metadata key inside a Markdown paragraph. It resolves to a key symbol built from
 * its own text, and offers as completion the keys referenced in the file's other Markdown
 * paragraphs.
 */
package com.jetbrains.test.ide.tms.local.md.psi.symbols.references

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeWithMe.ClientId
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SyntaxTraverser
import com.jetbrains.test.ide.TestManagementIcons
import com.jetbrains.test.ide.tms.psi.symbols.TmsElementMetaKeySymbol
import com.jetbrains.test.ide.tms.psi.symbols.references.TmsSymbolReference
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class TmsElementMetaKeySymbolReference(
  hostElement: MarkdownParagraph,
  elementText: String,
  rangeInElement: TextRange,
) : TmsSymbolReference<MarkdownParagraph, TmsElementMetaKeySymbol>(hostElement, elementText, rangeInElement) {

  /**
   * Resolution performs no lookup: the symbol is created directly from the referenced text.
   */
  override fun resolveReference(): Collection<Symbol> = listOf(TmsElementMetaKeySymbol(referenceTextInElement))

  override fun getCompletionVariants(): Collection<LookupElement> {
    val metadataIcon = TestManagementIcons.Metadata

    // Completion works on a copy of the file, so this steps back to the original file and collects
    // keys from the user's actual text.
    val originalFile = CompletionUtil.getOriginalOrSelf(hostElement.containingFile)
    val serviceClass = PsiSymbolReferenceService::class.java
    // A missing service is fatal here; the message includes the classloader and client id to help
    // diagnose it.
    val referenceProvider = ApplicationManager.getApplication().getService(serviceClass)
      ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
    val paragraphs = SyntaxTraverser.psiTraverser(originalFile).filterIsInstance<MarkdownParagraph>()

    // Asks the service for each paragraph's references, hinting this class, keeps only meta-key
    // references, drops blank texts and deduplicates through a set. For example, priority, owner,
    // priority give two lookup items.
    return paragraphs.flatMap {
        referenceProvider.getReferences(it, PsiSymbolReferenceHints.referenceClassHint(TmsElementMetaKeySymbolReference::class.java))
      }
      .filterIsInstance<TmsElementMetaKeySymbolReference>()
      .map { it.referenceTextInElement }
      .filterNot { it.isBlank() }
      .toMutableSet()
      .map { LookupElementBuilder.create(it).withIcon(metadataIcon) }
  }
}

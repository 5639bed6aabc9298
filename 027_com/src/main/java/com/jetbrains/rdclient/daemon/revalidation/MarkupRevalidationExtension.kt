/*
 * Adds one markup model extension per document: a MarkupRevalidation named after the string form
 * of a shared key.
 */
package com.jetbrains.rdclient.daemon.revalidation

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.MarkupModelExtension
import com.jetbrains.rd.ide.model.MarkupRevalidation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IFrontendProtocolMarkupExtension

class MarkupRevalidationExtension : IFrontendProtocolMarkupExtension {
  companion object {
    val KEY: Key<MarkupRevalidation> = Key("MARKUP_REVALIDATION_KEY")
  }

  /**
   * Each call builds a new single-element list, and every MarkupRevalidation in it gets the same
   * name, KEY.toString().
   */
  override fun createExtensions(lifetime: Lifetime, document: Document): List<MarkupModelExtension> {
    val s = KEY.toString()
    return listOf(MarkupRevalidation(s))
  }
}

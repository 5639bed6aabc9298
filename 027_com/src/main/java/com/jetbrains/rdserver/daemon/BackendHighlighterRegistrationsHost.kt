package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.LightTextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel

/**
 * The highlighter kinds the host sends to a client.
 */
object BackendHighlighterRegistrationsHost {
  /** The properties of a highlighter kind that no registration describes further: the kind's attribute id alone. */
  fun createDefaultProperties(attributeId: String): HighlighterProperties = HighlighterProperties(attributeId)

  fun createDefaultProperties(key: TextAttributesKey): HighlighterProperties = createDefaultProperties(key.externalName)
}

/** The key as a client knows it: by its external name. */
fun TextAttributesKey.toModel(): TextAttributesKeyModel = LightTextAttributesKey(externalName)

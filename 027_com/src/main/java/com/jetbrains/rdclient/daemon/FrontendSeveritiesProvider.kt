/*
 * Turns the backend's severity descriptions into highlight info types that the IDE can register.
 * Each HighlightSeverityModel becomes a HighlightSeverity and a text attributes key named by the
 * same id. Models that carry an icon are wrapped in a private subclass that also exposes that
 * icon.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.SeveritiesProvider
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.HighlightSeverityModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.icons.fromModel
import java.util.function.Supplier
import javax.swing.Icon

@Suppress("UnstableApiUsage")
class FrontendSeveritiesProvider(private val severities: List<HighlightSeverityModel>) : SeveritiesProvider() {

  override fun getSeveritiesHighlightInfoTypes(): List<HighlightInfoType> {
    // Yields one info type per model, in list order; a null countMessageTemplate passes a null
    // supplier, not an empty template.
    return severities.map { severity ->
      val highlightSeverity = HighlightSeverity(severity.id,
                                                severity.value,
                                                Supplier { severity.displayName },
                                                Supplier { severity.displayCapitalizedName },
                                                severity.countMessageTemplate?.let { template -> Supplier { template } }
                                                )
      val attributesKey = TextAttributesKey.createTextAttributesKey(severity.id)
      // A non-null icon model selects the Iconable subtype; otherwise the plain implementation is
      // built with the same severity and key.
      severity.icon?.let {iconModel -> IconableHighlightInfoType(highlightSeverity, attributesKey, iconModel)}
      ?: HighlightInfoType.HighlightInfoTypeImpl(highlightSeverity, attributesKey)
    }
  }

  private class IconableHighlightInfoType(highlightSeverity: HighlightSeverity,
                                          attributesKey: TextAttributesKey,
                                          private val iconModel: IconModel)
    : HighlightInfoType.HighlightInfoTypeImpl(highlightSeverity, attributesKey),
      HighlightInfoType.Iconable {
    /**
     * Rebuilds the Icon from its model on every call, with nothing cached.
     */
    override fun getIcon(): Icon {
      return iconModel.fromModel()
    }
  }
}

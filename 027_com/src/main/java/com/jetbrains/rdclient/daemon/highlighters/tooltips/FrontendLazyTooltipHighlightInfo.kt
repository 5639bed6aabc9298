/*
 * Describes a highlight whose tooltip and description are filled in on demand. Reading toolTip or
 * getDescription calls the subclass's calculateTooltip, which stores its results through the
 * protected toolTip setter and setDescription. Equality compares offsets plus severity, type,
 * gutter icon and forced attributes, while hashCode stays the superclass's.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.lang.annotation.ProblemGroup
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.TextRange

abstract class FrontendLazyTooltipHighlightInfo(
  forcedTextAttributes: TextAttributes?,
  infoType: HighlightInfoType,
  range: TextRange,
  isAfterEOL: Boolean,
  problemGroup: ProblemGroup?,
  private val hasQuickFixes: Boolean = false
) :
  HighlightInfo(
    forcedTextAttributes,
    infoType.attributesKey,
    infoType,
    range.startOffset,
    range.endOffset,
    "",
    null,
    infoType.getSeverity(null),
    isAfterEOL,
    false,
    0,
    problemGroup, null, null, 0,
    emptyList()
  ) {
  private var _tooltip: String? = null
  private var _description: String? = null

  /**
   * Each read runs calculateTooltip first and then returns whatever the subclass last stored, so
   * the value stays null until a subclass sets it.
   */
  var toolTip: String?
    get() {
      calculateTooltip()
      return _tooltip
    }
    protected set(value) {
      _tooltip = value
    }

  protected fun setDescription(value: String?) {
    _description = value
  }

  /**
   * A description stored through setDescription is returned without any calculation. Otherwise
   * calculateTooltip runs inside a read action, and the superclass's description is returned.
   */
  override fun getDescription(): String? {
    if (_description != null) {
      return _description
    }
    runReadAction { calculateTooltip() }
    return super.getDescription()
  }

  abstract fun calculateTooltip()
  fun hasQuickFixes() = hasQuickFixes

  /**
   * Any HighlightInfo can match, not only this subclass, as long as its start and end offsets are
   * equal and every field checked in _equals agrees.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is HighlightInfo) return false
    
    return other.startOffset == this.startOffset && other.endOffset == this.endOffset && _equals(other)
  }

  /**
   * Uses the same field comparison as equals, but on actualStartOffset and actualEndOffset instead
   * of the start and end offsets.
   */
  fun equalsByActualOffset(info: HighlightInfo): Boolean {
    if (info === this) return true
    return info.actualStartOffset == this.actualStartOffset && info.actualEndOffset == this.actualEndOffset && _equals(info)
  }
  
  /**
   * Severity is compared with ==, and the other fields use Comparing.equal, so two nulls count as
   * equal.
   */
  private fun _equals(info: HighlightInfo): Boolean  {
    return (info.severity == this.severity) && Comparing.equal(info.type, this.type) &&
      Comparing.equal(info.gutterIconRenderer, this.gutterIconRenderer) &&
      Comparing.equal(info.forcedTextAttributes, this.forcedTextAttributes) &&
      Comparing.equal(info.forcedTextAttributesKey, this.forcedTextAttributesKey)
  }

  override fun hashCode(): Int {
    return super.hashCode()
  }
}

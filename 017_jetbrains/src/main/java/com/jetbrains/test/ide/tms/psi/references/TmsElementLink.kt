/*
 * Models a TMS link as a one-letter type code followed by a numeric id, so C42 means test case 42.
 * The companion builds links from specification elements, parses a single link string, and finds
 * link spans in free text.
 */
package com.jetbrains.test.ide.tms.psi.references

import com.intellij.openapi.util.TextRange
import com.jetbrains.test.ide.tms.data.getNumericTmsId
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCase
import com.jetbrains.tests.specification.TestPlan
import com.jetbrains.tests.specification.TestRun
import com.jetbrains.tests.specification.TestSuite
import java.util.regex.Pattern

data class TmsElementLink(val numericId: Int, val type: Type) {
  override fun toString(): String = "" + type.typeCode + numericId
  
  enum class Type(val typeCode: Char) {
    Suite('S'),
    Case('C'),
    RunOrPlan('R');
    
    override fun toString(): String = typeCode.toString()
  }
  
  companion object {
    /**
     * A match needs a line start or non-word character before it and a non-word character or line
     * end after it. In "see C1.2", C1.2 matches, while "XC12" and "C12a" do not.
     */
    private val linkPattern = Pattern.compile(Type.values().joinToString(
      prefix = "(^|[^\\w])(?<LINK>[",
      separator = "",
      postfix = "](?=\\d)[\\d.]*\\d)(?=[^\\w]|$)") { it.typeCode.toString() }, Pattern.MULTILINE)
    
    fun elementLinkOrNull(element: IdentifiableTestSpecificationElement): TmsElementLink? {
      val tmsId = element.getNumericTmsId()?: return null
      val type = element.getLinkType() ?: return null
      return TmsElementLink(tmsId, type)
    }
    
    fun parseOrNull(text: CharSequence): TmsElementLink? = try {
      // On empty text first() throws, and the catch returns null.
      val typeCode = text.first()
      // The rest must be a plain Int, so "C1.2" or an id beyond the Int range gives null.
      val id = text.subSequence(1, text.length).toString().toIntOrNull()  ?: return null
      val type = Type.values().firstOrNull { it.typeCode == typeCode } ?: return null
      TmsElementLink(id, type)
    }
    catch (ex: Exception) {
      null
    }
    
    /**
     * Get ranges of text that is indicated as tms links
     */
    fun getTmsLinkRanges(text: CharSequence): List<TextRange> = linkPattern.matcher(text).results()
      .map { TextRange.create(it.start(2), it.end(2)) }
      .toList()
  }
}

/**
 * Runs and plans share the code R, so an R link does not say which of the two it names.
 */
private fun IdentifiableTestSpecificationElement.getLinkType(): TmsElementLink.Type? = when(this) {
  is TestCase -> TmsElementLink.Type.Case
  is TestSuite -> TmsElementLink.Type.Suite
  is TestRun -> TmsElementLink.Type.RunOrPlan
  is TestPlan -> TmsElementLink.Type.RunOrPlan
  else -> null
}

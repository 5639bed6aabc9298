package com.jetbrains.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElement
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/** The VM's global variables for evaluation and completion: their lookup elements and JavaScript type names. */
class VariablesHolder {
  val nameToPsiTypeName: MutableMap<String, String?> = LinkedHashMap()

  val lookupElements: MutableList<LookupElement> = ArrayList()

  companion object {
    /** The JavaScript type of a VM value, as code insight names it; null when there is none. */
    @JvmStatic
    fun backendTypeNameToPsiTypeName(value: Value?): String? {
      return when (value?.type) {
        ValueType.OBJECT -> "Object"
        ValueType.NUMBER -> "Number"
        ValueType.STRING -> "String"
        ValueType.ARRAY -> "Array"
        ValueType.BOOLEAN -> "Boolean"
        ValueType.FUNCTION -> "Function"
        else -> null
      }
    }
  }
}

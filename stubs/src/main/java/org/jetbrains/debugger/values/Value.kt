// Stand-in for the IDE host (JS debugger framework): a value in a VM.
package org.jetbrains.debugger.values

interface Value {
  val type: ValueType
}

enum class ValueType { OBJECT, NUMBER, NULL, STRING, ARRAY, BOOLEAN, FUNCTION, UNDEFINED, NODE, SYMBOL, BIGINT }

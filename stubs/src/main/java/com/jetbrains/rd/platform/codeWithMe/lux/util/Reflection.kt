// Stand-in for the IDE host's remote-development platform: reads a declared field of an object by name, reflectively.
package com.jetbrains.rd.platform.codeWithMe.lux.util

@Suppress("UNCHECKED_CAST")
fun <T> Any.getFieldValue(name: String): T? {
  var type: Class<*>? = this.javaClass
  while (type != null) {
    val field = type.declaredFields.firstOrNull { it.name == name }
    if (field != null) {
      field.isAccessible = true
      return field.get(this) as T?
    }
    type = type.superclass
  }
  return null
}

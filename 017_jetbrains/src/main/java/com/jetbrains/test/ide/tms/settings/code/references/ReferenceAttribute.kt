/*
 * Holds one annotation name and its enabled flag; ordering compares names only and ignores the
 * flag.
 */
package com.jetbrains.test.ide.tms.settings.code.references

data class ReferenceAttribute(var fqn: String = "", var enabled: Boolean = true) : Comparable<ReferenceAttribute> {
  override fun compareTo(other: ReferenceAttribute) = fqn.compareTo(other.fqn)
}

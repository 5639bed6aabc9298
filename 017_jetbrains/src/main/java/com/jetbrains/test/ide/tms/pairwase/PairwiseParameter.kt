/*
 * One chosen value of a named parameter inside a generated case.
 */
package com.jetbrains.test.ide.tms.pairwase

data class PairwiseParameter<T>(
  val name: String,
  val value: T
)

/*
 * Int wrappers over SequentialIdGenerator. nextIntIdAsString returns an empty string when the Int
 * conversion is negative.
 */
@file:JvmName("SequentialIdGeneratorKt")

package com.jetbrains.test.ide.tms.analysis.inspections

fun SequentialIdGenerator.nextIntId(markUsed: Boolean = true): Int = getNext().also {
  if (markUsed) {
    markUsed(it, false)
  }
}.toInt()

fun SequentialIdGenerator.nextIntIdAsString(): String = nextIntId().toString().let { if (it.toInt() >= 0) it else "" }

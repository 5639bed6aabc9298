package com.jetbrains.python.debugger.pydev.tables

/**
 * Extra arguments of a table command, passed beside its text.
 */
interface TableCommandParameters

/**
 * The row range of a slice command sent through pydevd.
 */
data class PyDevCommandParameters(val start: Int, val end: Int) : TableCommandParameters

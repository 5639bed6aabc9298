/*
 * Wraps a list of test cases as a container whose testCases returns that same list, so later
 * changes to it show through.
 */
@file:JvmName("TestCaseContainerKt")

package com.jetbrains.tests.specification

fun List<TestCase>.asContainer() : TestCaseContainer {
    val list = this
    return object : TestCaseContainer {
        override val testCases: List<TestCase>
            get() = list
    }
}

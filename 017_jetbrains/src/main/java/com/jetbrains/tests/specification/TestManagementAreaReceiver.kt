/*
 * Lets a DSL scope add nested areas, reporting each outcome as a Boolean.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.TestCasesDsl

@TestCasesDsl
interface TestManagementAreaReceiver : TestManagementAreaContainer {
    fun include(testArea: TestManagementArea) : Boolean
}

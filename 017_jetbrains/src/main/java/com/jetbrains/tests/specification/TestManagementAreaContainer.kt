/*
 * Declares read access to the nested areas of an area.
 */
package com.jetbrains.tests.specification

interface TestManagementAreaContainer {
    val subAreas: Collection<TestManagementArea>
}

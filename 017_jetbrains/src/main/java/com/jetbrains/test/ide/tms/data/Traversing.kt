/*
 * Walks a test specification tree depth first, visiting each element and then pushing its children
 * from every container interface it implements.
 */
package com.jetbrains.test.ide.tms.data

import com.intellij.util.containers.Stack
import com.jetbrains.tests.specification.IdentifiableTestSpecificationAreaElementContainer
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestCaseContainer
import com.jetbrains.tests.specification.TestExecutionResultContainer
import com.jetbrains.tests.specification.TestSuiteContainer

@Suppress("UNCHECKED_CAST")
fun Iterable<IdentifiableTestSpecificationElement>.traverse(
    visit: (IdentifiableTestSpecificationElement) -> Unit
) {
    // An explicit stack replaces recursion; roots pushed as [a, b] pop b first, so b and its
    // subtree are visited before a.
    val yetToVisit = Stack<IdentifiableTestSpecificationElement>()
    this.forEach { yetToVisit.add(it) }

    while (!yetToVisit.isEmpty()) {
        val item = yetToVisit.pop()
        visit(item)
        // The checks are independent, so an element implementing several container interfaces has
        // children pushed from each; no visited set is kept.
        if (item is IdentifiableTestSpecificationAreaElementContainer) {
            item.elements.forEach { yetToVisit.add(it as IdentifiableTestSpecificationElement) }
        }
        if (item is TestSuiteContainer) {
            item.suites.forEach { yetToVisit.add(it as IdentifiableTestSpecificationElement) }
        }
        if (item is TestCaseContainer) {
            item.testCases.forEach { yetToVisit.add(it as IdentifiableTestSpecificationElement) }
        }
        if (item is TestExecutionResultContainer) {
            item.tests.forEach { yetToVisit.add(it as IdentifiableTestSpecificationElement) }
        }
    }
}

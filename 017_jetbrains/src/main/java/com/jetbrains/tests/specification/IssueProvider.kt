/*
 * Exposes the set of issue references attached to an element.
 */
package com.jetbrains.tests.specification

interface IssueProvider {
    val issues: Set<String>

}

/*
 * Adds a mutable area reference to identifiable elements; it starts as null.
 */
package com.jetbrains.tests.specification

abstract class IdentifiableTestSpecificationAreaElement(title: String, elementName: String) : IdentifiableTestSpecificationElement(title, elementName) {

    var area: TestManagementArea? = null
}

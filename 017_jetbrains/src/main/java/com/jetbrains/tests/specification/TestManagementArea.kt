/*
 * A titled area that keeps its child elements, nested areas among them, in one list in insertion
 * order. Including an element first sets that element's area to this one, then appends it;
 * subAreas filters that list down to areas on each access.
 */
package com.jetbrains.tests.specification

class TestManagementArea(title: String) :
    IdentifiableTestSpecificationAreaElement(title, "Area"),
    TestManagementAreaReceiver,
    IdentifiableTestSpecificationAreaElementReceiver {

    private val _elements: MutableList<IdentifiableTestSpecificationAreaElement> = mutableListOf()

    override val subAreas: Collection<TestManagementArea>
        get() = _elements.filterIsInstance<TestManagementArea>()

    override val elements: Collection<IdentifiableTestSpecificationAreaElement>
        get() = _elements

    /**
     * Both include overloads share one list, so an included area shows up in elements as well as
     * in subAreas.
     */
    override fun include(testArea: TestManagementArea) : Boolean =
        include(element = testArea)

    override fun include(element: IdentifiableTestSpecificationAreaElement): Boolean  {
        element.area = this
        return _elements.add(element)
    }

    override fun toString(): String {
        return title
    }
}

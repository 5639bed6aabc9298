/*
 * Lets new text be appended to an element's readable description.
 */
package com.jetbrains.tests.specification

interface DescriptionReceiver: DescriptionProvider {
    fun appendDescription(newDescription: String)

}

/*
 * Contract for filters that decide which specification elements may be displayed.
 */
package com.jetbrains.test.ide.tms.view.filtering

import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

interface TmsElementsFilter {

    val isEnabled: Boolean
    val IdentifiableTestSpecificationElement.canDisplay: Boolean
}

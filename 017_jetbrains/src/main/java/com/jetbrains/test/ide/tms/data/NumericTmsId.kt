package com.jetbrains.test.ide.tms.data

import com.jetbrains.integrations.core.TmsElement
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * The element's number in its test management system, or null for an element that no TMS holds.
 */
val IdentifiableTestSpecificationElement.numericTmsId: Int?
    get() = (this as? TmsElement)?.elementID

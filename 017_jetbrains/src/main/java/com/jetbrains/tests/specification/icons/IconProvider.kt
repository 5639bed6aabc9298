/*
 * Contract for an object exposing an optional icon URL and test suite.
 */
package com.jetbrains.tests.specification.icons

import com.jetbrains.tests.specification.TestSuite

public interface IconProvider {
    public val iconUrl: String?

    public val suite: TestSuite?
}

/*
 * Contract for anything that runs tests, identified only by its name.
 */
package com.jetbrains.tests.specification.dynamic

public interface TestExecutionAgent {
    public val name: String
}

/*
 * Lets a run container accept child runs, reporting the add as Boolean.
 */
package com.jetbrains.tests.specification

interface TestRunReceiver : TestRunContainer {

    fun include(testRun: TestRun): Boolean
}

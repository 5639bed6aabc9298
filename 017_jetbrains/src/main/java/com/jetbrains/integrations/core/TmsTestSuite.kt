/*
 * A TmsElement subtype for test suites; it adds no members.
 */
package com.jetbrains.integrations.core

interface TmsTestSuite : TmsElement

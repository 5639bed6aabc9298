/*
 * A TmsElement subtype for test results; it adds no members.
 */
package com.jetbrains.integrations.core

interface TmsTestResult : TmsElement

/*
 * A TmsElement subtype for test runs; it adds no members.
 */
package com.jetbrains.integrations.core

interface TmsTestRun : TmsElement

/*
 * A TmsElement subtype for test plans; it adds no members.
 */
package com.jetbrains.integrations.core

interface TmsTestPlan : TmsElement

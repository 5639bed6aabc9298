/*
 * Enumerates the two strategies an update listener receives with each update result.
 */
package com.jetbrains.test.ide.tms.data

enum class UpdateStrategy {
    MANDATORY,
    SMART,
 }

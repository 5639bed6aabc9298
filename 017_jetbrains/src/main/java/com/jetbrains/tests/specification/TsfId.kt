package com.jetbrains.tests.specification

/**
 * Identifier of a test specification element; its string form is the id.
 */
interface TsfId

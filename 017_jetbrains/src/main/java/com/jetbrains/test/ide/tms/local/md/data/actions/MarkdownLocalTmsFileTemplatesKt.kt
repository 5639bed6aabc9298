/*
 * Template names registered by the template group; the create actions request the same strings.
 */
@file:JvmName("MarkdownLocalTmsFileTemplatesKt")

package com.jetbrains.test.ide.tms.local.md.data.actions

internal const val TEST_RUN_TESTS_R_MD_TEMPLATE = "Test Run With Tests.r.md"

const val TEST_RUN_R_MD_TEMPLATE = "Test Run.r.md"

const val TEST_SUITE_T_MD_TEMPLATE = "Test Suite.t.md"

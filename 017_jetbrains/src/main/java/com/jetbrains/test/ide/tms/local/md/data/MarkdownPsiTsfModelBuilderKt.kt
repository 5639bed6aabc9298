/*
 * Metadata key holding each local item's integer id.
 */
@file:JvmName("MarkdownPsiTsfModelBuilderKt")

package com.jetbrains.test.ide.tms.local.md.data

import com.jetbrains.tests.specification.MetadataIntKey

internal val LOCAL_TMS_ELEMENT_ID = MetadataIntKey("local_tms_element_id")

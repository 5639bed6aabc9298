/*
 * Matches an element against the enabled tag and metadata conditions and requires every one of
 * them to hold.
 */
@file:JvmName("MetadataTmsFilterKt")

package com.jetbrains.test.ide.tms.view.filtering

import com.jetbrains.test.ide.tms.settings.TmsElementFilterCondition
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement

/**
 * An empty condition value means the key must be one of the element's tags; otherwise the metadata
 * value for that key must equal the condition value. With no enabled conditions the result is
 * true.
 */
internal fun IdentifiableTestSpecificationElement.matchTagsAndMetadata(filterConditions: List<TmsElementFilterCondition>): Boolean {
    return let { element ->
        filterConditions
            .filter { it.isEnabled }
            .all { filter ->
                if (filter.value.isEmpty()) element.tags.contains(filter.key)
                else element.metadata.containsKey(filter.key) && element.metadata[filter.key] == filter.value
            }
    }
}

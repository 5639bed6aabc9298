/*
 * Base for titled elements that carry an id, tags, issues and metadata. At construction it reads
 * the runtime class's Meta, Tag and Issue annotations. Each collection is a private mutable set or
 * map, published as a read-only view of the same object, so later additions show through.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.Issue
import com.jetbrains.tests.specification.annotations.Meta
import com.jetbrains.tests.specification.annotations.Tag
import com.jetbrains.tests.specification.impl.SimpleTsfId

abstract class IdentifiableTestSpecificationElement(val title: String, elementName: String) :
    TestSpecificationElement(elementName), IdentifiableMetadataReceiver {

    private val _tags = mutableSetOf<String>()
    override val tags: Set<String> = _tags

    private val _issues = mutableSetOf<String>()
    final override val issues: Set<String> = _issues

    private val _metadata = mutableMapOf<String, String?>()
    override val metadata: Map<String, String?> = _metadata

    // Collects metadata, tags and issues declared through class annotations.
    init {
        // This init must stay below the backing fields: it writes to them, and they would still be
        // null if it ran first.
        this::class.annotations.filterIsInstance<Meta>().forEach {
            meta(*it.metadata)
        }
        this::class.annotations.filterIsInstance<Tag>().forEach {
            tag(*it.tags)
        }
        this::class.annotations.filterIsInstance<Issue>().forEach {
            issue(*it.issues)
        }

    }

    /**
     * A blank title such as "  " falls back to "<untitled>".
     */
    protected open val implicitId: String
        get() = when {
            title.isBlank() -> {
                "<untitled>"
            }

            else -> {
                title
            }
        }

    protected var explicitId: String? = null

    /**
     * A new SimpleTsfId is built on each read, so an id set later takes effect.
     */
    override val id: TsfId
        get() = SimpleTsfId(explicitId ?: implicitId)

    final override fun id(id: String) {
        this.explicitId = id
    }


    /**
     * Set.addAll returns true only if at least one tag was new.
     */
    final override fun tag(vararg tags: String) = _tags.addAll(tags)

    final override fun issue(vararg issues: String) = _issues.addAll(issues)


    /**
     * Existing keys are overwritten, so the last value wins.
     */
    final override fun meta(vararg metadata: Pair<String, String?>) {
        _metadata.putAll(metadata)
    }

    final override fun meta(metadata: Pair<MetadataKey<*>, String>) {
        _metadata[metadata.first.name] = metadata.second
    }



    /**
     * Overwrites matching keys and keeps other keys; tags and issues are not copied.
     */
    final override fun copyFrom(other: MetadataProvider) {
        other.metadata.forEach { (k, v) -> _metadata[k] = v }
    }
}

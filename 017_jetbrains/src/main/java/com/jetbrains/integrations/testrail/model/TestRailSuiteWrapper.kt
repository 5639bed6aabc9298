/*
 * Holds a TestRail suite together with its sections, keyed by id, and rejects duplicate ids.
 * Sections are added with `+=` and listed sorted by id. Code in the same module can walk from any
 * section up through its parents. Each parent is found by looking up its parentId in the same map,
 * so every ancestor must already be added when the walk reaches it.
 */
package com.jetbrains.integrations.testrail.model

import com.codepine.api.testrail.model.Suite
import com.jetbrains.collections.toUnmodifiableList

/**
 * As a data class, equality and hashCode use only the suite, never the added sections.
 */
data class TestRailSuiteWrapper(private val suite: Suite) {
  constructor(init: Suite.() -> Unit) : this(Suite().apply(init))

  // id -> Section
  private val childSections = HashMap<Int, TestRailSectionWrapper>()

  val raw: Suite = suite

  val sortedSections: List<TestRailSectionWrapper>
    get() = childSections.values.sortedBy { it.raw.id }.toUnmodifiableList()

  operator fun plusAssign(section: TestRailSectionWrapper) {
    val sectionId = section.raw.id
    // putIfAbsent keeps the first section stored under an id; a second one with that id makes it
    // return the existing entry, which triggers the exception.
    childSections.putIfAbsent(sectionId, section)?.let {
      throw IllegalArgumentException("Duplicate section id: $sectionId")
    }
  }

  internal val TestRailSectionWrapper.parent: TestRailSectionWrapper?
    get() = raw.parentId?.let {
      childSections[it]
        ?: error("Can't find the section with id = $it in the suite with id = ${this@TestRailSuiteWrapper.raw.id}")
    }

  // Walks from the given section up through its parents to the root section
  internal val TestRailSectionWrapper.reversedSections: Iterator<TestRailSectionWrapper>
    get() {
      var currentSection: TestRailSectionWrapper? = this
      return object : Iterator<TestRailSectionWrapper> {
        override fun hasNext(): Boolean = currentSection != null

        override fun next(): TestRailSectionWrapper {
          val next = currentSection ?: throw NoSuchElementException()
          // The parent is looked up lazily, so a missing ancestor throws during iteration, not
          // when the iterator is created.
          currentSection = next.parent
          return next
        }
      }
    }
}

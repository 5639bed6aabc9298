/*
 * Models a test suite that holds test cases and child suites, and links each included child suite
 * back to it as parent. Its id comes from the package and title, its icon from an annotation or
 * metadata, and its description grows by appending lines.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.Icon
import com.jetbrains.tests.specification.icons.ImplicitIconProvider

import java.nio.file.Path

/** Represents a test suite: a set of test cases and subsuites. */
open class TestSuite(title: String, description: String = "")
    : IdentifiableTestSpecificationAreaElement(title, "TestSuite"), DescriptionReceiver,
      TestCaseReceiver, TestSuiteReceiver, ImplicitIconProvider {

    /** Returns the parent suite, or null if this is the root. */
    var parent: TestSuiteContainer? = null

    final override val suite get() = this

    override val suites = mutableListOf<TestSuite>()
    override val testCases = mutableListOf<TestCase>()

    final override var description: String = description
        private set

    /** Can be set only once, and only to a non-null path. */
    private var containingBundlePath: Path? = null
        set(value) {
            // A null path is rejected outright, and the next check makes the path write-once.
            require(value != null) { "$this: can't set containingBundlePath to -1" }
            check(field == null) { "$this: can't set containingBundlePath to $value: it has already been set to $field" }
            field = value
        }

    override val implicitId: String get() {
        // A class in the unnamed package gives an empty name, so no leading dot is added; package
        // a.b with title Login gives a.b.Login, and a blank title falls back to the class's simple
        // name.
        val packageName = javaClass.`package`?.name ?: ""
        return (if (packageName.isEmpty()) packageName else "$packageName.") +
               (if (title.isBlank()) javaClass.simpleName else title)
    }

    /**
     * A class-level Icon annotation takes precedence over the metadata icon entry.
     */
    final override val iconUrl: String? get() =
        this::class.annotations.asSequence().filterIsInstance<Icon>().map(Icon::url).firstOrNull()
            ?: metadata["icon"] as String?

    override fun include(testSuite: TestSuite) = run { testSuite.parent = this; suites.add(testSuite) }
    override fun include(testCase: TestCase) = testCases.add(testCase)

    override fun appendDescription(newDescription: String) {
        description = if (description.isBlank()) newDescription
        else "$description${System.lineSeparator()}$newDescription"
    }

    override fun toString() = detailedToString()
}

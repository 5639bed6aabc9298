/*
 * Models one test case that belongs to an optional suite and builds an ordered list of steps
 * through step, which appends each step, links it back to this case and then runs its init block.
 * Metadata, tags and id combine the case's own values with the suite's: own metadata keys win,
 * tags are a union, and the id puts the suite id in front. The icon comes from an icon call, else
 * an Icon annotation on the class, else the metadata entry named icon.
 */
package com.jetbrains.tests.specification

import com.jetbrains.tests.specification.annotations.Icon
import com.jetbrains.tests.specification.icons.IconReceiver
import com.jetbrains.tests.specification.impl.PointerSeparatedTsfId
import com.jetbrains.tests.specification.steps.TestCaseStep
import com.jetbrains.tests.specification.steps.manual.InstructionStepsReceiver
import java.util.Collections

open class TestCase(title: String, description: String = "", suite: TestSuite? = null) :
    IdentifiableTestSpecificationElement(title, "TestCase"),
    DescriptionReceiver,
    IdentifiableMetadataReceiver,
    InstructionStepsReceiver,
    IconReceiver {

    override val suite: TestSuite? = suite

    final override var description: String = description
        private set

    override val steps: MutableList<TestCaseStep> = mutableListOf()

    private var customIconUrl: String? = null

    override fun <TTestCaseStep : TestCaseStep> step(
        testCaseStep: TTestCaseStep,
        init: TTestCaseStep.() -> Unit
    ): TTestCaseStep {
        steps.add(testCaseStep)
        // Parent is set before init runs, so the init block already sees this case as its parent.
        testCaseStep.parent = this
        testCaseStep.init()
        return testCaseStep
    }

    override fun icon(iconPath: String) {
        customIconUrl = iconPath
    }

    // Own metadata wins; the suite's metadata only fills in missing keys.
    override val metadata: Map<String, String?> get() {
        return super.metadata.toMutableMap().apply {
            suite?.metadata?.forEach {
                if (!this.containsKey(it.key)) {
                    this[it.key] = it.value
                }
            }
        }
    }

    override fun appendDescription(newDescription: String) {
        // A blank description is replaced, not joined; appending "b" to "a" gives "a", the line
        // separator, then "b".
        description = if (description.isBlank()) newDescription else (description + System.lineSeparator() + newDescription)
    }
    final override val iconUrl: String? get() {
        return customIconUrl
            ?: this::class.annotations
                .filterIsInstance<Icon>()
                .map { icon ->  icon.url }.firstOrNull()
            ?: metadata["icon"]
    }

    override val tags: Set<String> get() = Collections.unmodifiableSet(
        super.tags.union(suite?.tags ?: emptySet())
    )

    override fun toString(): String = detailedToString()

    override val id: TsfId
        get() = PointerSeparatedTsfId(suite?.id?.toString(), explicitId, implicitId)

    override val implicitId: String get() = (title.ifBlank { "<untitled>" })
}

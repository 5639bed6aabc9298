/*
 * Base step that carries a mode, a title, an optional parent container and a lazily created
 * resource set; resource() adds a resource to that set and points the resource's parent back at
 * this step.
 */
package com.jetbrains.tests.specification.steps

import com.jetbrains.tests.specification.TestSpecificationElement
import com.jetbrains.tests.specification.resources.Resource
import com.jetbrains.tests.specification.resources.ResourceProvider
import com.jetbrains.tests.specification.resources.ResourceReceiver

abstract class TestCaseStep(
    val executionMode: StepExecutionMode,
    val title: String
) : TestSpecificationElement("TestCaseStep"), ResourceReceiver {
    var parent: TestStepsContainer? = null

    private var _resource: MutableSet<Resource>? = null

    /**
     * The first read creates the set and stores it.
     */
    override val resources: MutableSet<Resource>
        get() = _resource ?: mutableSetOf<Resource>().also { _resource = it }

    override fun resource(resource: Resource) {
        resources.add(resource)
        resource.parent = this
    }
}

/*
 * A step whose data is a list of items that the stored suspending provider produces when
 * prepareDataAsync calls it, with a result of any single value.
 */
package com.jetbrains.tests.specification.steps.interactive

class ItemRequestInteractiveTestCaseStep(
    title: String,
    val provideItemsLazy: suspend () -> List<Any?>,
    val allowCustomItem: Boolean
) : InteractiveTestCaseStepWithData<List<Any?>, Any?>(title) {
    override suspend fun prepareDataAsync() : List<Any?> = provideItemsLazy()
}

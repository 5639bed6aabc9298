/*
 * The test builder creates a case bound to the suite, runs its init block, then includes it in the
 * suite; steps builds a TestSteps block.
 */
@file:JvmName("TestCaseReceiverKt")

package com.jetbrains.tests.specification

fun TestSuite.test(title: String, description: String = "", init: TestCase.() -> Unit = {}) : TestCase =
    TestCase(title, description, this).apply(init).also { include(it) }

fun TestCaseReceiver.steps(init: TestSteps.() -> Unit) : TestSteps = TestSteps().apply(init)

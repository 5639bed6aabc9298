/*
 * Builds a titled area through a DSL block, running init on the new area before returning it.
 */
@file:JvmName("TestManagementAreaReceiverKt")

package com.jetbrains.tests.specification

fun TestManagementAreaReceiver.subArea(title: String, init: TestManagementArea.() -> Unit) : TestManagementArea =
    TestManagementArea(title).apply(init).apply { include(this) }

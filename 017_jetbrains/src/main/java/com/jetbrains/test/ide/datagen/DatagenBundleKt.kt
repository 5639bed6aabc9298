/*
 * Holds the resource bundle path that DatagenBundle loads its messages from.
 */
@file:JvmName("DatagenBundleKt")

package com.jetbrains.test.ide.datagen

const val BUNDLE: String = "messages.DatagenBundle"

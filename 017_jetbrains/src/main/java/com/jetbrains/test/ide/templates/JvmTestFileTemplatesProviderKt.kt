/*
 * Template file names, extension included, that JvmTestFileTemplatesProvider adds.
 */
package com.jetbrains.test.ide.templates

import org.jetbrains.annotations.NonNls

@NonNls const val TMS_GENERATED_TEST_JAVA_TEMPLATE = "TMS Generated Test Class.java"

@NonNls const val TMS_GENERATED_TEST_KT_TEMPLATE = "TMS Generated Test Class.kt"

/*
 * Holds the template file name that the Python template provider registers.
 */
@file:JvmName("PythonTestFileTemplatesProviderKt")

package com.jetbrains.test.ide.python.templates

const val TMS_GENERATED_TEST_PYTHON_TEMPLATE = "TMS Generated Test Class.py"

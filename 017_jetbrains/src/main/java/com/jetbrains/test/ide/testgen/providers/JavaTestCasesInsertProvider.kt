/*
 * Supplies the Java template name to the shared JVM insert logic.
 */
package com.jetbrains.test.ide.testgen.providers

class JavaTestCasesInsertProvider : JvmTestCasesInsertProvider() {
    override val templateName: String = "TMS Generated Test Class.java"
}

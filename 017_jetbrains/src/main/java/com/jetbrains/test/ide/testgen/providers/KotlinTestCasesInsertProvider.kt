/*
 * Supplies the Kotlin template name to the shared JVM insert logic.
 */
package com.jetbrains.test.ide.testgen.providers

class KotlinTestCasesInsertProvider : JvmTestCasesInsertProvider() {
    override val templateName: String = "TMS Generated Test Class.kt"
}

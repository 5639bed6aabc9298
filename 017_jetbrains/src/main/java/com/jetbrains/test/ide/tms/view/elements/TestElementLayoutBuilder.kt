/*
 * Abstract layout sink: views add rows built by lambdas, sharing settings.
 */
package com.jetbrains.test.ide.tms.view.elements

import java.awt.Component

abstract class TestElementLayoutBuilder(
  val viewSettings: TestElementViewSettings,
) {
  abstract fun row(block: () -> Component)
}

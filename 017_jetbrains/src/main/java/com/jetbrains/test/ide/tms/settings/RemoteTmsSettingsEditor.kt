/*
 * Base for editors supplying a Swing component; dispose does nothing by default.
 */
package com.jetbrains.test.ide.tms.settings

import com.intellij.openapi.Disposable
import javax.swing.JComponent

abstract class RemoteTmsSettingsEditor : Disposable {
  abstract fun createComponent(): JComponent
  override fun dispose() {}
}

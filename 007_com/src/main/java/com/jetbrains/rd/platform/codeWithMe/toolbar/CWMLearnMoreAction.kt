/*
 * Opens in the browser the URL text that CodeWithMePlatformBundle returns for a key, which is
 * built once by a position-keyed XOR decode.
 */
package com.jetbrains.rd.platform.codeWithMe.toolbar

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle

class CWMLearnMoreAction : CWMAction(), DumbAware {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing when the shared handlers array is null or there is no project.
    if (CWMAction.handlers == null) return
    e.project ?: return
    BrowserUtil.browse(CodeWithMePlatformBundle.message(urlKey))
  }

  companion object {
    private val urlKey: String = decode("")

    // XOR-decodes a string constant with a rotating seven-value key
    private fun decode(encoded: String): String {
      val chars = encoded.toCharArray()
      for (i in chars.indices) {
        val key = when (i % 7) {
          0 -> 67
          1 -> 41
          2 -> 112
          3 -> 5
          4 -> 85
          5 -> 9
          else -> 127
        }
        // Each char is XORed with 123 xor the key for its position mod 7. At index 9, 9 % 7 = 2
        // gives key 112, so the mask is 11.
        chars[i] = (chars[i].code xor (123 xor key)).toChar()
      }
      return String(chars).intern()
    }
  }
}

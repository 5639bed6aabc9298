@file:JvmName("DataloreUtil")

package com.jetbrains.intellij.datalore.util

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CheckBoxList
import java.awt.datatransfer.StringSelection
import javax.swing.Icon

private const val IPYTHON_EXTENSION = "ipynb"
private const val DEFAULT_TRIMMED_LENGTH = 30
private const val DEFAULT_CROPPED_LENGTH = 50
private const val ELLIPSIS = "..."

val COMMON_ICON: Icon = IconLoader.getIcon("/icons/datalore.svg", DataloreIcons::class.java)
val DATALORE_LOGO: Icon = IconLoader.getIcon("/icons/dataloreLogo.svg", DataloreIcons::class.java)
val UPLOAD_ICON: Icon = IconLoader.getIcon("/icons/upload.svg", DataloreIcons::class.java)
val UPDATE_ICON: Icon = IconLoader.getIcon("/icons/update.svg", DataloreIcons::class.java)
val SUCCESS_ICON: Icon = IconLoader.getIcon("/icons/success.svg", DataloreIcons::class.java)
val FAIL_ICON: Icon = IconLoader.getIcon("/icons/fail.svg", DataloreIcons::class.java)

private class DataloreIcons

/**
 * The file the action is invoked on.
 */
fun getVirtualFile(e: AnActionEvent): VirtualFile? = e.getData(CommonDataKeys.VIRTUAL_FILE)

/**
 * A Jupyter notebook file (.ipynb).
 */
fun isIPython(file: VirtualFile): Boolean = !file.isDirectory && IPYTHON_EXTENSION.equals(file.extension, ignoreCase = true)

val VirtualFile.isIPython: Boolean
  @JvmName("isIPythonFile") get() = isIPython(this)

/**
 * The file's name, shortened in the middle to at most maxLength characters.
 */
fun trimInMiddle(file: VirtualFile, maxLength: Int = DEFAULT_TRIMMED_LENGTH): String {
  val name = file.name
  if (name.length <= maxLength || maxLength <= ELLIPSIS.length) return name
  val kept = maxLength - ELLIPSIS.length
  val head = (kept + 1) / 2
  return name.substring(0, head) + ELLIPSIS + name.substring(name.length - (kept - head))
}

@JvmName("trimNameInMiddle")
fun VirtualFile.trimInMiddle(maxLength: Int = DEFAULT_TRIMMED_LENGTH): String = trimInMiddle(this, maxLength)

/**
 * The text cut to maxLength characters, the cut marked at its end.
 */
fun cropWithEnding(text: String, maxLength: Int = DEFAULT_CROPPED_LENGTH): String =
  if (text.length <= maxLength) text else text.substring(0, maxLength - ELLIPSIS.length) + ELLIPSIS

/**
 * The title the notifications of a group show: the group's name.
 */
fun getDisplayTitle(groupId: String): String = groupId

@JvmName("displayTitleOf")
fun String.getDisplayTitle(): String = getDisplayTitle(this)

fun copyToClipboard(text: String) = CopyPasteManager.getInstance().setContents(StringSelection(text))

/**
 * The checked items of the list, in its order.
 */
fun <T> CheckBoxList<T>.getSelectedItems(): List<T> =
  (0 until itemsCount).filter { isItemSelected(it) }.mapNotNull { getItemAt(it) }

/*
 * Predicate that creates the extension's UsageCollectorBean and returns true only when its
 * implementation class is FileTypeUsagesCollector; the class name argument is ignored.
 */
package com.jetbrains.thinclient

import com.intellij.internal.statistic.collectors.fus.fileTypes.FileTypeUsagesCollector
import com.intellij.internal.statistic.service.fus.collectors.UsageCollectorBean
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter
import com.intellij.util.application

internal object FileTypeUsageCollectorFilter : (String?, ExtensionComponentAdapter) -> Boolean {
  override fun invoke(className: String?, adapter: ExtensionComponentAdapter): Boolean {
    // The result is nullable, which the safe call below handles.
    val bean = adapter.createInstance<UsageCollectorBean>(application)
    // A null bean makes the left side null, which never equals the qualified name, so the result
    // is false.
    return bean?.implementationClass == FileTypeUsagesCollector::class.qualifiedName
  }
}

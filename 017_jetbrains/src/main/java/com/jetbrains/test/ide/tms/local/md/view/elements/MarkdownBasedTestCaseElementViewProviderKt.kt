/*
 * Renders a test specification element as HTML in a layout row. It picks a virtual file as
 * context, converts the element to Markdown using the connection's last known metadata, and has
 * the Markdown plugin turn that into HTML. The HTML is added as a line-wrapping component.
 */
@file:JvmName("MarkdownBasedTestCaseElementViewProviderKt")

package com.jetbrains.test.ide.tms.local.md.view.elements

import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.components.htmlComponent
import com.jetbrains.integrations.core.MetadataDescription
import com.jetbrains.test.ide.tms.TmsConnectionId
import com.jetbrains.test.ide.tms.data.TmsDataStorage
import com.jetbrains.test.ide.tms.data.conversion.MdConversionOptions
import com.jetbrains.test.ide.tms.data.conversion.toMarkdownString
import com.jetbrains.test.ide.tms.data.local.PsiSourcedTmsElement
import com.jetbrains.test.ide.tms.view.elements.TestElementLayoutBuilder
import com.jetbrains.tests.specification.IdentifiableTestSpecificationElement
import com.jetbrains.tests.specification.TestSpecificationElement
import org.intellij.plugins.markdown.ui.preview.html.MarkdownUtil

internal fun TestElementLayoutBuilder.markdownPreview(
  project: Project?,
  element: IdentifiableTestSpecificationElement,
  tmsConnectionId: TmsConnectionId,
  mdOptions: MdConversionOptions
) {
  // For PSI-backed elements this is their source file, otherwise the project file. If both are
  // null, a LightVirtualFile named "empty" is used so generateMarkdownHtml always gets a file.
  val file = when (element) {
    is PsiSourcedTmsElement -> element.pointer.containingFile?.virtualFile
    else -> project?.projectFile
  } ?: LightVirtualFile("empty")
  // If storage has no entry for the connection, or that entry has no last metadata, an anonymous
  // MetadataDescription with its default members is used.
  val meta = (TmsDataStorage.instance.get(tmsConnectionId))?.lastMetadataDescription ?: object : MetadataDescription {}
  // The element must also implement TestSpecificationElement, or this cast throws
  // ClassCastException.
  val md = (element as TestSpecificationElement).toMarkdownString(
    meta,
    mdOptions
  )
  val html = MarkdownUtil.generateMarkdownHtml(
    file,
    md,
    project
  )
  row { htmlComponent(html, lineWrap = true) }
}

/*
 * Wraps one backend structure node as an IntelliJ structure view element. Text, icon and
 * navigability are read from the node, while colouring comes from a language-specific provider
 * found through the element's fake PSI node, which also serves as its value. Children are held in
 * a mutable array that the tree builder fills after construction. Entries flagged as coming from a
 * related file are kept out of the ordinary children and returned separately.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.SearchableTextProvider
import com.intellij.ide.structureView.ShortTextProvider
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.navigation.ColoredItemPresentation
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.CodeStructureNavigateTo
import com.jetbrains.rd.ide.model.CodeStructureTreeModel
import com.jetbrains.rd.ide.model.CodeStructureTreeNode
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ui.icons.fromModel
import javax.swing.Icon

class ProtocolStructureViewTreeElement(
  val codeTree: CodeStructureTreeModel?,
  val protocolTreeNode: CodeStructureTreeNode,
  var children: Array<ProtocolStructureViewTreeElement>,
  val project: Project,
  var documentId: RdDocumentId?,
  val parent: ProtocolStructureViewTreeElement?
) : StructureViewTreeElement, SearchableTextProvider, ShortTextProvider {

  /**
   * Receives the documentId value held at construction.
   */
  val myFakePsiNode = ProtocolFileStructureFakePsiElement(
    node = protocolTreeNode, element = this, project = project, documentId = documentId)

  /**
   * Joins all searchable texts with spaces; an empty or all-blank result becomes null.
   */
  override fun getSearchableText(): String? = protocolTreeNode.searchableTexts
    .joinToString(" ")
    .takeUnless { it.isBlank() }

  override fun getShortText(): String? = protocolTreeNode.shortName.takeUnless { it.isBlank() }

  override fun getPresentation(): ItemPresentation = object : ColoredItemPresentation {
    override fun getPresentableText(): String? = protocolTreeNode.name

    override fun getIcon(unused: Boolean): Icon? = protocolTreeNode.icon?.fromModel()

    override fun getTextAttributesKey(): TextAttributesKey? {
      // No colouring is applied when the fake node has no containing file or its language has no
      // registered provider.
      val language = myFakePsiNode.containingFile?.language ?: return null
      val provider = CodeStructureTextAttributeProvider.forLanguage(language) ?: return null
      return provider.getTextAttributesKeyFrom(protocolTreeNode)
    }
  }

  override fun getChildren(): Array<out TreeElement> = children.filterNot { it.protocolTreeNode.isFromRelatedFile }.toTypedArray()

  fun getRelatedChildren(): List<ProtocolStructureViewTreeElement> = children.filter { it.protocolTreeNode.isFromRelatedFile }

  val offset: Int get() = protocolTreeNode.offset
  override fun navigate(requestFocus: Boolean) {
    // Elements without a codeTree, such as the loading placeholder root, fire nothing.
    codeTree?.navigateTo?.fire(CodeStructureNavigateTo(protocolTreeNode.id, requestFocus, documentId))
  }

  override fun canNavigate(): Boolean = protocolTreeNode.navigable
  override fun canNavigateToSource(): Boolean = protocolTreeNode.navigable
  override fun getValue(): Any = myFakePsiNode
}

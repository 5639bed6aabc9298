/*
 * Resolves and completes the names used in paired template tags by walking backward through the
 * tag elements that come before the enclosing tag. One shared walker passes each opening tag
 * (named definingTagName) and each closing tag (that name prefixed with "end") to a processor, and
 * stops once the processor returns false. Three processors use this walk: one finds an opening tag
 * by its name, one lists the opening tags not yet closed, and one picks the nearest such tag.
 */
package com.intellij.jinja.ref

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.jinja.psi.Jinja2ElementImpl
import com.intellij.jinja.template.psi.impl.DjangoTagElementImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.Stack

internal abstract class Jinja2AbstractBlockNameReference(
  element: PsiElement,
  val elementType: Class<out Jinja2ElementImpl>,
  val definingTagName: String
) : Jinja2Reference(element) {

  /**
   * A reference that sits inside the defining tag itself, such as the name in an opening tag,
   * resolves to null. Otherwise the result is the name child of the nearest preceding opening tag
   * whose name equals this element's text.
   */
  override fun resolve(): PsiElement? {
    val tag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl::class.java, true)
    if (tag?.name == definingTagName) {
      return null
    }

    val text = element.text

    val processor = FindOpenBlockProcessor(text)
    processPrecedingBlockTags(element, processor)
    return processor.openBlock?.let {
      PsiTreeUtil.findChildOfType(
        it,
        elementType
      )
    }
  }

  private interface BlockProcessor {
    fun block(block: DjangoTagElementImpl?): Boolean
    fun endBlock(endBlock: DjangoTagElementImpl?): Boolean
  }

  /**
   * Tags are paired by nesting: each closing tag met while walking backward is pushed, and each
   * opening tag pops one. An opening tag met while the stack is empty is still unclosed at the
   * start point. For example, walking back over endblock b, block b and block a pushes once and
   * pops once, so block a is left unclosed.
   */
  private open inner class FindPrecedingBlocksProcessor : BlockProcessor {
    private val closeTags = Stack<DjangoTagElementImpl?>()
    val openBlocks = ArrayList<Jinja2ElementImpl>()

    override fun block(block: DjangoTagElementImpl?): Boolean {
      if (closeTags.isEmpty()) {
        return foundNotMatchingBlock(block)
      } else {
        closeTags.pop()
      }

      return true
    }

    protected open fun foundNotMatchingBlock(block: DjangoTagElementImpl?): Boolean {
      val blockName = PsiTreeUtil.findChildOfType(block, elementType)
      if (blockName != null) {
        openBlocks.add(blockName)
      }
      return true
    }

    override fun endBlock(endBlock: DjangoTagElementImpl?): Boolean {
      closeTags.push(endBlock)
      return true
    }
  }

  /**
   * Reuses the nesting count but stops at the first unclosed opening tag instead of collecting all
   * of them.
   */
  private inner class FindMatchingOpenBlock : FindPrecedingBlocksProcessor() {
    var matchingOpenBlock: DjangoTagElementImpl? = null

    override fun foundNotMatchingBlock(block: DjangoTagElementImpl?): Boolean {
      matchingOpenBlock = block
      return false
    }
  }

  /**
   * endBlock ignores nesting here, so the match is by name only, even for a tag that was already
   * closed.
   */
  private inner class FindOpenBlockProcessor(private val name: String) : BlockProcessor {
    var openBlock: DjangoTagElementImpl? = null

    override fun block(block: DjangoTagElementImpl?): Boolean {
      val blockName = PsiTreeUtil.findChildOfType(block, elementType)
      if (blockName != null && name == blockName.name) {
        openBlock = block
        return false
      }
      return true
    }

    override fun endBlock(endBlock: DjangoTagElementImpl?): Boolean {
      return true
    }
  }

  override fun getVariants(): Array<Any> {
    val processor = FindPrecedingBlocksProcessor()
    processPrecedingBlockTags(element, processor)

    return processor.openBlocks.map { blockName -> LookupElementBuilder.create(blockName.name!!) }.toTypedArray()
  }

  fun getOpenBlockCandidateName(): String? {
    val processor = FindMatchingOpenBlock()
    processPrecedingBlockTags(element, processor)
    return processor.matchingOpenBlock?.let {
      PsiTreeUtil.findChildOfType(
        it,
        elementType
      )?.name
    }
  }

  /**
   * The walk starts from the tag that contains the element and visits only that tag's earlier
   * siblings, so tags nested inside other elements are never seen. It ends when no earlier tag
   * remains or when the processor returns false.
   */
  private fun processPrecedingBlockTags(element: PsiElement, blockProcessor: BlockProcessor) {
    var tmp: PsiElement? = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl::class.java)
    while (tmp != null) {
      tmp = PsiTreeUtil.getPrevSiblingOfType(tmp, DjangoTagElementImpl::class.java)

      if (tmp is DjangoTagElementImpl) {
        if (tmp.name == definingTagName) {
          if (!blockProcessor.block(tmp)) {
            break
          }
        }
        if (tmp.name == "end$definingTagName") {
          if (!blockProcessor.endBlock(tmp)) {
            break
          }
        }
      }
    }
  }
}

/*
 * Resolves a Jinja2 template variable, named by the referenced element's text, to its declaring
 * element and Python type. Declarations come first from variable-declaring tags. Without a context
 * reference, tags still open before the reference are walked backwards from its enclosing tag.
 * With a context reference, every declaring tag inside the element that reference resolves to is
 * searched. If no tag declares the name, the first template context provider that returns a
 * context is searched by lookup string. ResolveProcessor stops at the first match, while
 * ResolveTypeProcessor keeps scanning so its last match wins.
 */
package com.intellij.jinja.ref

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.jinja.model.PyTypedLookupElement
import com.intellij.jinja.model.TagLibrary
import com.intellij.jinja.template.psi.PyTypeComputable
import com.intellij.jinja.template.psi.VariableDeclarationProcessor
import com.intellij.jinja.template.psi.VariableDeclaringTag
import com.intellij.jinja.template.psi.impl.DjangoTagElementImpl
import com.intellij.jinja.util.Jinja2PsiUtil
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.template.lang.core.templateLanguages.TemplateContextProvider
import com.intellij.util.containers.Stack
import com.jetbrains.python.BaseReference
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyUtil
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext
import com.intellij.jinja.template.psi.DjangoTagName
import com.intellij.jinja.template.psi.impl.Jinja2AsExpressionImpl

abstract class Jinja2TemplateVariableReferenceBase(element: PsiElement) : BaseReference(element), TypedReference {
  /**
   * Optional reference whose resolved element supplies the declaring tags; when set, the backward
   * scan of the current template is replaced and resolve results are not cached.
   */
  var myContextReference: PsiReference? = null

  constructor(element: PsiElement, contextReference: PsiReference) : this(element) {
    myContextReference = contextReference
  }

  abstract override fun getVariants(): Array<Any>

  abstract override fun isReferenceTo(element: PsiElement): Boolean

  abstract fun getValueExpressionByDeclaringElement(declaringElement: PsiElement?): PyExpression?

  abstract fun resolveTypeValueExpression(): PyExpression?

  override fun resolve(): PsiElement? {
    // The cache below is keyed on the element alone, so a result that depends on a context
    // reference is computed fresh on each call; the context-free result is dropped on any PSI
    // modification.
    if (myContextReference != null) {
      return resolveInner(myContextReference, myElement)
    }
    return CachedValuesManager.getCachedValue(element) { CachedValueProvider.Result.create(resolveInner(null, element), PsiModificationTracker.MODIFICATION_COUNT) }
  }

  override fun resolveType(context: TypeEvalContext): PyType? {
    // A typed entry from the template context takes precedence over any tag declaration of the
    // same name.
    val typedLookupElement = PyUtil.`as`(getDeclaredLookup(myElement), PyTypedLookupElement::class.java)
    if (typedLookupElement != null) {
      return typedLookupElement.type
    }
    val resolveTypeProcessor: ResolveTypeProcessor = ResolveTypeProcessor(myElement.text)
    processVariableDeclaringTags(resolveTypeProcessor, myElement, myContextReference)
    // A match returns its computed type even when that type is null; only the absence of a match
    // falls through to the template context.
    if (resolveTypeProcessor.result != null) {
      return resolveTypeProcessor.result!!.second
    }
    val declaringElement = resolveRenderTemplateParameter(myElement)
    val expr = getValueExpressionByDeclaringElement(declaringElement)
    return if (expr != null) context.getType(expr) else null
  }

  private fun resolveInner(contextReference: PsiReference?, element: PsiElement): PsiElement? {
    val resolveProcessor = ResolveProcessor(element.text)
    processVariableDeclaringTags(resolveProcessor, element, contextReference)
    return if (resolveProcessor.result != null) {
      resolveProcessor.result
    }
    else resolveRenderTemplateParameter(element)
  }

  private fun processVariableDeclaringTagsInContext(processor: VariableDeclarationProcessor,
                                                    contextReference: PsiReference) {
    // Nothing is processed when the context reference does not resolve.
    val contextResolved = contextReference.resolve()
    if (contextResolved != null) {
      // The declaring tag that encloses the context reference itself is skipped, so it does not
      // contribute its own declarations.
      val parentOfType = PsiTreeUtil.getParentOfType(contextReference.element, VariableDeclaringTag::class.java)
      val tags = PsiTreeUtil.collectElementsOfType(contextResolved, VariableDeclaringTag::class.java)
      for (tag in tags) {
        // Declarations are reported with open set to false, and the loop ends as soon as a tag's
        // processing returns false.
        if (tag !== parentOfType && !tag.processVariableDeclarations(processor, false)) break
      }
    }
  }

  fun processVariableDeclaringTags(processor: VariableDeclarationProcessor, element: PsiElement, contextReference: PsiReference?) {
    if (contextReference == null) {
      // If the element is not inside a tag element, beforeTag is null and the loop below never
      // runs.
      val beforeTag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl::class.java)
      // browsed is the declaring tag containing the reference; it is never asked for its
      // declarations and can contribute only a name bound by an as-expression.
      val browsed = PsiTreeUtil.getParentOfType(element, VariableDeclaringTag::class.java)
      // One stack is passed to every processTagIfNotClosed call, so closing-tag state carries
      // across the siblings visited.
      val closeTags = Stack<DjangoTagName>()
      val lib = TagLibrary.getInstance(element.project)
      // Walk back through the preceding siblings, visiting tags that are still open
      var t: PsiElement? = beforeTag
      while (t != null) {
        if (!lib.processTagIfNotClosed(t, closeTags, object : TagLibrary.OpenTagProcessor {
            override fun process(tag: DjangoTagName, open: Boolean): Boolean {
              val declaratorCandidate: DjangoTagElementImpl? = PsiTreeUtil.getParentOfType(tag, DjangoTagElementImpl::class.java)
              if (declaratorCandidate != null) {
                val declarator: VariableDeclaringTag? = PsiTreeUtil.findChildOfType(declaratorCandidate, VariableDeclaringTag::class.java)
                // A tag element with no declaring child, or whose declarator is the one holding
                // the reference, reports only the as-expression identifier, with a type computable
                // that yields null.
                if (declarator == null || declarator === browsed) {
                  val asId: Jinja2AsExpressionImpl? = PsiTreeUtil.findChildOfType(declaratorCandidate, Jinja2AsExpressionImpl::class.java)
                  if (asId != null) {
                    val identifier = asId.id
                    if (identifier != null) {
                      processor.processVariableDeclaration(identifier.text, identifier, PyTypeComputable { null })
                    }
                  }
                }
                else {
                  val tagName: DjangoTagName? = PsiTreeUtil.getChildOfType(declarator, DjangoTagName::class.java)
                  // Only the declarator's direct DjangoTagName child triggers it; a tag name found
                  // deeper inside does not.
                  if (tag === tagName) {
                    // Returning false passes on the processor's request to stop, which makes
                    // processTagIfNotClosed fail and ends the sibling walk at the break.
                    if (!declarator.processVariableDeclarations(processor, open)) return false
                  }
                }
              }
              return true
            }
          }))
          break
        t = t.prevSibling
      }
    }
    else {
      processVariableDeclaringTagsInContext(processor, contextReference)
    }
  }

  private fun resolveRenderTemplateParameter(element: PsiElement): PsiElement? {
    // Null when no searched template context holds an entry whose lookup string equals the element
    // text.
    val resolve = getDeclaredLookup(element) ?: return null
    return resolve.psiElement
  }

  fun getDeclaredLookup(element: PsiElement): LookupElement? {
    val psiFile = Jinja2PsiUtil.getFile(element)
    val variableName = element.text
    for (provider in TemplateContextProvider.EP_NAME.extensionList) {
      // Providers returning null are skipped; the first provider that returns a context is the
      // only one searched, because the loop breaks after it.
      val templContext: Collection<LookupElement?> = provider.getTemplateContext(psiFile) ?: continue
      for (lookupElement in templContext) {
        // Matching is by exact lookup string; a null entry in the context fails the non-null
        // assertion.
        if (variableName == lookupElement!!.lookupString) {
          return lookupElement
        }
      }
      break
    }
    return null
  }

  /**
   * Never stops the scan, so when a name is declared several times the type from the last
   * declaration visited is kept.
   */
  class ResolveTypeProcessor(private val myTargetName: String) : VariableDeclarationProcessor {
    var result: Pair<String?, PyType?>? = null
      private set

    override fun processVariableDeclaration(name: String?,
                                            declaration: PsiElement?,
                                            computable: PyTypeComputable): Boolean {
      if (myTargetName == name) {
        val type = computable.computeVariableType()
        // The pair keeps the name beside a possibly null type, so a found but untyped variable
        // still differs from no match.
        result = Pair.create(name, type)
      }
      return true
    }

    override fun getTargetName(): String {
      return myTargetName
    }
  }

  /**
   * Finds the declaring element for a name, returning false on the first match to halt the scan.
   */
  class ResolveProcessor(private val myTargetName: String?) : VariableDeclarationProcessor {
    var result: PsiElement? = null

    public override fun processVariableDeclaration(name: String,
                                                   declaration: PsiElement?,
                                                   computable: PyTypeComputable?): Boolean {
      if (name == myTargetName) {
        result = declaration
        return false
      }
      return true
    }

    public override fun getTargetName(): String? {
      return myTargetName
    }
  }
}

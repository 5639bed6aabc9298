/*
 * Resolves a member name in a Jinja2 dotted expression such as a.b to Python elements. It takes
 * the references of the part before the dot, asks each typed reference for its type, and looks the
 * name up on that type. It then adds attributes assigned along the qualifier path inside a hook
 * element supplied by subclasses, plus an optional dictionary-key target. resolve() caches the
 * first match per member element until the next PSI change, and resolveType merges the types of
 * all matches.
 */
package com.intellij.jinja.ref

import com.intellij.jinja.psi.Jinja2ElementImpl
import com.intellij.jinja.template.psi.impl.Jinja2MemberExpressionImpl
import com.intellij.jinja.template.psi.impl.Jinja2MemberNameImpl
import com.intellij.jinja.template.psi.impl.Jinja2VariableReferenceImpl
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.QualifiedName
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.python.BaseReference
import com.jetbrains.python.PythonStringUtil
import com.jetbrains.python.psi.AccessDirection
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyQualifiedExpression
import com.jetbrains.python.psi.PyTargetExpression
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.impl.PyTargetExpressionImpl
import com.jetbrains.python.psi.impl.references.PyQualifiedReference
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.resolve.RatedResolveResult
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.PyUnionType
import com.jetbrains.python.psi.types.TypeEvalContext

abstract class Jinja2TemplateMemberReferenceBase
constructor(private val myMember: Jinja2MemberNameImpl) : BaseReference(myMember), TypedReference, CachedValueProvider<Ref<PsiElement>> {

  abstract override fun getVariants(): Array<Any>

  abstract fun getExpressionHook(context: TypeEvalContext): PyExpression?

  override fun resolve(): PsiElement? {
    return CachedValuesManager.getCachedValue(myMember, this).get()
  }

  // When nothing resolves, an empty Ref is cached, so a miss is kept until the next PSI
  // modification just like a hit.
  override fun compute(): CachedValueProvider.Result<Ref<PsiElement>> {
    return resolveMulti(TypeEvalContext.deepCodeInsight(this.myMember.project)).firstOrNull()?.let {
      CachedValueProvider.Result.create(Ref.create(it), PsiModificationTracker.MODIFICATION_COUNT)
    } ?: CachedValueProvider.Result.create(Ref<PsiElement>(), PsiModificationTracker.MODIFICATION_COUNT)
  }

  // The types of all typed matches are merged into a union; for example, matches typed int and str
  // give int | str. As soon as a function is met, its context-sensitive type is returned at once,
  // and the types gathered so far are dropped.
  override fun resolveType(context: TypeEvalContext): PyType? {
    var res: PyType? = null
    for (member in resolveMulti(context)) {
      if (member is PyTypedElement) {
        val type = context.getType(member)
        if (type != null) {
          res = res?.let { PyUnionType.union(it, type) } ?: type
        }
      }
      if (member is PyFunction) {
        return PyTargetExpressionImpl.getContextSensitiveType(member, context, null)
      }
    }
    return res
  }

  protected open fun resolveDictKeyTarget(context: TypeEvalContext): PsiElement? = null

  // Builds the dotted path from the start of the expression up to, but not including, member.
  // Parts that resolve through a template variable reference add the qualified name of their
  // Python expression, other parts add their own dotted text, and dot tokens are skipped. For
  // example, in x.y.z where x resolves to foo.bar, the path before z is foo.bar.y. If any variable
  // resolves to an expression that is not qualified, the whole result is null.
  protected fun getQualifierPath(member: Jinja2MemberNameImpl?): QualifiedName? {
    val res: MutableList<String> = ArrayList()
    var el: PsiElement? = when(val parent = myMember.parent) {
      is Jinja2MemberExpressionImpl -> parent.firstChild
      else -> myMember
    }
    while (el != null && el !== member) {
      // Only the first template variable reference of each part is used.
      val ref = ContainerUtil.find(el.references) { it is Jinja2TemplateVariableReferenceBase }
      if (ref is Jinja2TemplateVariableReferenceBase) {
        val expr = ref.resolveTypeValueExpression()
        if (expr !is PyQualifiedExpression) {
          return null
        }
        expr.asQualifiedName()?.let { res.addAll(it.components) }
      } else if (el.text != ".") {
        res.addAll(QualifiedName.fromDottedString(el.text).components)
      }
      el = el.nextSibling
    }
    return QualifiedName.fromComponents(res)
  }

  protected fun collectAssignedAttributes(member: Jinja2MemberNameImpl, hookElement: PsiElement?): Collection<PyTargetExpression> {
    // Returns an empty list when the path cannot be built or when there is no hook element.
    val qName = getQualifierPath(member) ?: return emptyList()
    return hookElement?.let { PyQualifiedReference.collectAssignedAttributes(qName, it) } ?: emptyList()
  }

  // Results come in a fixed order: members found on the types of the previous references, then
  // assigned attributes whose last dotted part equals this name, then the dictionary-key target.
  // Since compute keeps only the first result, type-based matches take precedence.
  private fun resolveMulti(context: TypeEvalContext): MutableList<PsiElement> {
    val res: MutableList<PsiElement> = ArrayList()
    getPrevReferences()?.forEach { ref ->
      if (ref is TypedReference) {
        ref.resolveType(context)?.let { typeRef ->
          val resolveContext = PyResolveContext.defaultContext(context)
          typeRef.resolveMember(element.text, null, AccessDirection.READ, resolveContext)?.forEach { member ->
            member.element?.let { res.add(it) }
          }
        }
      }
    }
    collectAssignedAttributes(myMember, getExpressionHook(context)).forEach { ex ->
      if (PythonStringUtil.getLastSuffix(ex.text, ".") == element.text) {
        res.add(ex)
      }
    }
    resolveDictKeyTarget(context)?.let { res.add(it) }
    return res
  }

  // Returns the references of the element just before a preceding dot. That element is either a
  // variable or member name used directly, or the last child of a nested member expression.
  // Returns null when no dot comes before this element or the element is of another kind.
  fun getPrevReferences(): Array<PsiReference>? {
    element.prevSibling?.let {
      if (it.text == ".") {
        val el = it.prevSibling
        if (el is Jinja2VariableReferenceImpl || el is Jinja2MemberNameImpl) {
          return (el as Jinja2ElementImpl).references
        } else if (el is Jinja2MemberExpressionImpl && el.lastChild != null) {
          return el.lastChild.references
        }
      }
    }
    return null
  }
}

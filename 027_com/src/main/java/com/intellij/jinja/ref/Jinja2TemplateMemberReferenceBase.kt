/*
 * Resolves a Jinja2 template member name, the part after a dot, to Python elements and their
 * types. Candidates come from three sources in this order: members of the type that the reference
 * left of the dot resolves to, attributes assigned along the qualifier path found from the
 * subclass hook expression, and a dictionary key target supplied by subclasses. resolve() caches
 * the first candidate on the member element, while resolveType() merges the types of all
 * candidates. getPrevReferences() and getQualifierPath() read the neighbouring siblings to find
 * what stands left of this name.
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
import com.jetbrains.python.psi.impl.PyCallExpressionHelper
import com.jetbrains.python.psi.impl.references.PyQualifiedReference
import com.jetbrains.python.psi.resolve.PyResolveContext
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.PyUnionType
import com.jetbrains.python.psi.types.TypeEvalContext

abstract class Jinja2TemplateMemberReferenceBase(private val myMember: Jinja2MemberNameImpl) :
    BaseReference(myMember), TypedReference, CachedValueProvider<Ref<PsiElement>> {

    // provides auto-completion variants
    abstract override fun getVariants(): Array<Any>

    // provide extra variables from outer scope if we be able to do so
    abstract fun getExpressionHook(context: TypeEvalContext): PyExpression?

    override fun resolve(): PsiElement? {
        // The value is cached on the member element with this object as provider, so compute()
        // runs again only after the PSI modification count changes; an empty Ref gives null.
        return CachedValuesManager.getCachedValue(myMember, this).get()
    }

    /**
     * Only the first candidate from resolveMulti is kept, so the order of sources there decides
     * what resolve() returns.
     */
    override fun compute(): CachedValueProvider.Result<Ref<PsiElement>> {
        val project = myMember.project
        for (el in resolveMulti(TypeEvalContext.deepCodeInsight(project))) {
            val ref: Ref<PsiElement> = Ref.create()
            ref.set(el)
            return CachedValueProvider.Result.create(ref, PsiModificationTracker.MODIFICATION_COUNT)
        }

        return CachedValueProvider.Result.create(
            Ref<PsiElement>(),
            PsiModificationTracker.MODIFICATION_COUNT
        )
    }

    override fun resolveType(context: TypeEvalContext): PyType? {
        var res: PyType? = null
        // Types of all typed candidates are joined, so str then int gives a union of both; if
        // unionOrUnknown gives null, the latest type is kept.
        for (member in resolveMulti(context)) {
            if (member is PyTypedElement) {
                val type = context.getType(member)
                if (type != null) {
                    res = if (res != null) {
                        PyUnionType.unionOrUnknown(res, type) ?: type
                    } else {
                        type
                    }
                }
            }

            // A function candidate ends the loop: the name is typed as the result of calling it
            // with no arguments, and any union built so far is not returned.
            if (member is PyFunction) {
                return PyCallExpressionHelper.getCallType(context.getType(member), emptyList(), context)
            }
        }

        return res
    }

    // used in case of dictionary, should be overridden in subclasses
    protected open fun resolveDictKeyTarget(context: TypeEvalContext): PsiElement? {
        return null
    }

    /**
     * Walks siblings from the start of the enclosing member expression up to, not including,
     * member. For a.b.c, where a stands for request.user and member is c, the result is
     * request.user.b: template variables add the qualified name of the expression they stand for,
     * dots are skipped, and other text is split on dots. A variable whose value is not a qualified
     * expression makes the whole path null.
     */
    protected fun getQualifierPath(member: Jinja2MemberNameImpl?): QualifiedName? {
        val res: MutableList<String> = mutableListOf()
        var el: PsiElement? = if (myMember.parent is Jinja2MemberExpressionImpl) {
            (myMember.parent as Jinja2MemberExpressionImpl).firstChild
        } else {
            myMember
        }

        while (el != null && el !== member) {
            val ref = ContainerUtil.find(
                el.references,
                { ref1: PsiReference? ->
                    ref1 is Jinja2TemplateVariableReferenceBase
                })
            if (ref is Jinja2TemplateVariableReferenceBase) {
                val expr = ref.resolveTypeValueExpression()
                if (expr is PyQualifiedExpression) {
                    val qualifiedName = expr.asQualifiedName()
                    if (qualifiedName != null) {
                        res.addAll(qualifiedName.components)
                    }
                } else {
                    return null
                }
            } else if ("." != el.text) {
                res.addAll(QualifiedName.fromDottedString(el.text).components)
            }

            el = el.nextSibling
        }

        return QualifiedName.fromComponents(res)
    }

    protected fun collectAssignedAttributes(
        member: Jinja2MemberNameImpl,
        hookElement: PsiElement?
    ): Collection<PyTargetExpression> {
        // With no qualifier path or no hook element there is nothing to search, so the result is
        // empty.
        val qName = getQualifierPath(member) ?: return emptyList()
        if (hookElement != null) {
            return PyQualifiedReference.collectAssignedAttributes(qName, hookElement)
        } else {
            return emptyList()
        }
    }

    private fun resolveMulti(context: TypeEvalContext): List<PsiElement> {
        val res: MutableList<PsiElement> = ArrayList<PsiElement>()
        val refs = getPrevReferences()

        if (refs != null) {
            for (ref in refs) {
                if (ref is TypedReference) {
                    val typeRef = ref.resolveType(context)
                    if (typeRef != null) {
                        // Members are looked up by this reference's own text as a read access on
                        // the preceding reference's type; a null member list counts as empty.
                        for (member in typeRef.resolveMember(
                            element.text,
                            null,
                            AccessDirection.READ,
                            PyResolveContext.defaultContext(context)
                        ) ?: emptyList()
                            ) {
                            val element = member.element
                            if (element != null) {
                                res.add(element)
                            }
                        }
                    }
                }
            }
        }

        for (ex in collectAssignedAttributes(myMember, getExpressionHook(context))) {
            // Only attributes whose last dotted part equals this name are kept, so for foo.items
            // the target must end in items.
            if (PythonStringUtil.getLastSuffix(ex.text, ".") == element.text) {
                res.add(ex)
            }
        }
        val element = resolveDictKeyTarget(context)
        if (element != null) {
            res.add(element)
        }
        return res
    }

    /**
     * Gives the references of the element left of the dot: a variable or member name gives its
     * own, a member expression gives those of its last child. Returns null when no dot precedes
     * this element or the left side is anything else.
     */
    fun getPrevReferences(): Array<PsiReference>? {
        val prevSibling = element.prevSibling
        if (prevSibling != null && "." == prevSibling.text) {
            val el = prevSibling.prevSibling
            if (el is Jinja2VariableReferenceImpl || el is Jinja2MemberNameImpl) {
                return (el as Jinja2ElementImpl).references
            } else if (el is Jinja2MemberExpressionImpl && el.lastChild != null) {
                return el.lastChild.references
            }
        }
        return null
    }
}

/*
 * Provides the PSI element for a Django template `for` tag, covering the variables it declares,
 * their types, and references to the loop iterator. When the tag contains an `in` keyword, it
 * offers the library's synthetic iterator name before the base class's declarations. Loop variable
 * types come from the expression after `in`: its reference is resolved to a type, and the item
 * type is taken from that type. createForLoopReference ties a use of the iterator name to an
 * enclosing `for` tag through a ForLoopReference, whose type is a synthetic "forloop" type
 * carrying the library's attribute names.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.impl.DjangoElementImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.model.PySyntheticType;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.model.TemplateLanguageTagLibraries;
import com.jetbrains.django.model.TemplateLanguageTagLibrary;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.codeInsight.PyDynamicMember;
import com.jetbrains.python.psi.impl.PyTargetExpressionImpl;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoForTag extends VariableDeclaringTagBase {
  private final static PyCustomMember COUNTER = new PyCustomMember("counter", null);

  public DjangoForTag(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "DjangoForTag";
  }

  /**
   * Returns true, meaning processing continues, when out of scope or when the tag has no `in`
   * keyword, so an incomplete tag declares nothing. Otherwise the synthetic iterator comes first,
   * and the && skips the base declarations once the processor asks to stop.
   */
  public boolean processVariableDeclarations(final VariableDeclarationProcessor processor, final boolean inScope) {
    if (!inScope) {
      return true;
    }
    final ASTNode in = getNode().findChildByType(DjangoTemplateTokenTypes.IN);

    if (in == null) {
      return true;
    }
    return addSyntheticVariables(processor) && super.processVariableDeclarations(processor, inScope);
  }

  @Override
  public PyType computeVariableType() {
    // Loop variables take the element type of the iterated expression, not the type of the
    // expression itself.
    return getElementType(getNode());
  }

  private boolean addSyntheticVariables(final VariableDeclarationProcessor processor) {
    // The cast requires that the library registered for the file's language is a
    // TemplateLanguageTagLibrary, since the iterator name is read from it.
    final TemplateLanguageTagLibrary tagLibrary = (TemplateLanguageTagLibrary)TemplateLanguageTagLibraries.INSTANCE.forLanguage(getContainingFile().getLanguage());
    return processor.processVariableDeclaration(tagLibrary.getForLoopIterator(), this, this);
  }

  /**
   * Reference to the loop iterator variable, which resolves to the owning `for` tag and offers no
   * completion variants.
   */
  public static class ForLoopReference extends VariableReference implements TypedReference {
    private final DjangoForTag myForTag;
    private final String[] myAttributes;

    public ForLoopReference(@NotNull final DjangoForTag forTag, final String[] attributes) {
      super(forTag);
      myForTag = forTag;
      myAttributes = attributes;
    }

    @Nullable
    public PsiElement resolve() {
      return myForTag;
    }

    @NotNull
    public Object[] getVariants() {
      return new Object[0];
    }

    @Override
    @NotNull
    public PyType resolveType(@NotNull TypeEvalContext context) {
      // Each call builds a new synthetic type named "forloop", owned by the tag, whose members are
      // the configured attribute names.
      return new PySyntheticType("forloop", myForTag, getAttributes());
    }

    // the member references after the dot ask for the type with no context
    @Override
    @NotNull
    public PyType resolveType() {
      return resolveType(TypeEvalContext.slow());
    }

    private PyDynamicMember[] getAttributes() {
      // Wraps each attribute name in a dynamic member, keeping the array's order and length.
      final PyDynamicMember[] res = new PyDynamicMember[myAttributes.length];
      int i = 0;
      for (String attribute : myAttributes) {
        res[i++] = new PyDynamicMember(attribute, null);
      }
      return res;
    }
  }

  @Nullable
  public static ForLoopReference createForLoopReference(@NotNull final DjangoElementImpl element) {
    final TemplateLanguageTagLibrary tagLibrary = (TemplateLanguageTagLibrary)TemplateLanguageTagLibraries.INSTANCE.
      forLanguage(element.getContainingFile().getLanguage());
    // Only an element whose name equals the library's iterator name gets a reference; any other
    // name yields null.
    if (!tagLibrary.getForLoopIterator().equals(element.getName())) return null;
    final Ref<DjangoForTag> result = new Ref<DjangoForTag>();
    TagLibrary.getInstance(element.getProject()).
      processPrecedingOpenedTags(element,
                                 new TagLibrary.OpenTagProcessor() {
                                   // Returning false stops the walk at the first `for` tag
                                   // reported at the same scope; the tag element is the
                                   // DjangoForTag that contains that tag name.
                                   public boolean process(@NotNull final DjangoTagName tag, final boolean atSameScope) {
                                     if ("for".equals(tag.getTagName()) && atSameScope) {
                                       result.set(PsiTreeUtil.getParentOfType(tag, DjangoForTag.class));
                                       return false;
                                     }
                                     return true;
                                   }
                                 }
      );
        final DjangoForTag forTag = result.get();

    // Null when no such `for` tag was found, for example when the iterator name is used outside
    // any loop.
    return forTag != null ? new ForLoopReference(forTag, tagLibrary.getForLoopAttributes()) : null;
  }

  @Nullable
  private PyType getElementType(final ASTNode node) {
    final TypeEvalContext typeEvalContext = TypeEvalContext.userInitiated(getProject(), null);
    final PyType type = getNodeType(node, typeEvalContext);
    // A collection type gives its item type directly. Any other type, including null, goes through
    // Python iteration-type inference with the `for` node as anchor, and that may also return
    // null.
    if (type instanceof PyCollectionType) {
      final PyCollectionType collectionType = (PyCollectionType)type;
      return collectionType.getIteratedItemType();
    }
    return PyTargetExpressionImpl.getIterationType(type, null, node.getPsi(), typeEvalContext);
  }

  @Nullable
  private static PyType getNodeType(final ASTNode node, @NotNull final TypeEvalContext context) {

    // Without an `in` keyword there is nothing to iterate, so the type is null.
    final ASTNode in = node.findChildByType(DjangoTemplateTokenTypes.IN);

    if (in != null) {
      // For a dotted expression such as `user.items`, the type comes from the reference of the
      // last member name, `items`. If the last child is not a member name, ref stays null and the
      // result is null.
      final DjangoMemberExpressionImpl expression = (DjangoMemberExpressionImpl)PsiTreeUtil.getNextSiblingOfType(in.getPsi(),
                                                                                                     DjangoMemberExpressionImpl.class);
      TypedReference ref = null;
      if (expression != null) {
        PsiElement lastChild = expression.getLastChild();
        if (lastChild instanceof DjangoMemberNameImpl) {
          ref = ((DjangoMemberNameImpl)lastChild).getReference();
        }
      }
      else {
        // With no member expression after `in`, a plain variable reference is tried instead.
        final DjangoVariableReferenceImpl reference =
          (DjangoVariableReferenceImpl)PsiTreeUtil.getNextSiblingOfType(in.getPsi(), DjangoVariableReferenceImpl.class);
        if (reference != null) {
          ref = reference.getReference();
        }
      }

      if (ref != null)
      // TODO: Can we distnguish collection type uniformly?
      {
        return ref.resolveType(context);
      }
    }
    return null;
  }
}

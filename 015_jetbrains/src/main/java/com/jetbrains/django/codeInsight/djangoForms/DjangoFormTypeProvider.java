/*
 * Supplies Python type inference for Django form code by answering four type-provider hooks, each
 * of which returns null to leave the decision to other providers. A parameter named form in a
 * form_valid or form_invalid method gets an instance of the class's form_class. A target assigned
 * from formset_factory, modelform_factory or modelformset_factory gets a form or formset type
 * built from the callee's name alone. A call to one of those factories gets a formset collection
 * or form class typed by its arguments. A string subscript whose operand is an attribute access
 * gets the type of the matching allowed form field.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.extensions.FQNamesProviderExtKt;
import com.jetbrains.python.FunctionParameter;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless apart from the constant method-name table, so every hook works only from its arguments
 * and the evaluation context.
 */
@SuppressWarnings({"SSBasedInspection", "PyInterpreterInspection"})
public final class DjangoFormTypeProvider extends PyTypeProviderBase {
    // Method names whose form parameter is typed from the enclosing class's form_class attribute.
    private static final String[] FORM_VIEW_METHODS = {
            "form_valid",
            "form_invalid"
    };

    @Nullable
    @Override
    public Ref<PyType> getParameterType(@NotNull PyNamedParameter param,
                                        @NotNull PyFunction func,
                                        @NotNull TypeEvalContext context) {
        if (!ArrayUtil.contains(func.getName(), FORM_VIEW_METHODS)) {
            return null;
        }
        if (!"form".equals(param.getName())) {
            return null;
        }
        PyClass aClass = func.getContainingClass();
        if (aClass == null) {
            return null;
        }
        // Example: class ContactView with form_class = ContactForm finds that attribute here, and
        // the assigned expression below is ContactForm.
        PyTargetExpression formClassAttribute = aClass.findClassAttribute("form_class", true, context);
        if (formClassAttribute == null) return null;
        PyExpression formClassValue = formClassAttribute.findAssignedValue();
        if (formClassValue == null) return null;
        // The type of a class expression is the class itself, so toInstance turns it into the type
        // of the object passed as form; any value whose type is not a class type gives null.
        PyClassType type = PyUtil.as(context.getType(formClassValue), PyClassType.class);
        if (type == null) return null;
        return Ref.create(type.toInstance());
    }

    @Override
    public Ref<PyType> getReferenceType(@NotNull PsiElement referenceTarget,
                                        @NotNull TypeEvalContext context,
                                        @Nullable PsiElement anchor) {
        if (!(referenceTarget instanceof PyTargetExpression)) return null;
        // When the context may load the syntax tree, this hook steps back so the assigned call can
        // be inferred directly, which getCallType handles; the guess below covers only the case
        // where the call's arguments cannot be read.
        if (context.maySwitchToAST(referenceTarget)) return null;
        QualifiedName calleeName = ((PyTargetExpression)referenceTarget).getCalleeName();
        if (calleeName == null) return null;
        // Only the last part of the callee counts, so forms.formset_factory and formset_factory
        // both match "formset_factory".
        String lastComponent = calleeName.getLastComponent();
        if (lastComponent == null) return null;
        PyPsiFacade psiFacade = PyPsiFacade.getInstance(referenceTarget.getProject());
        // Without access to the call's arguments, the element type of either formset falls back to
        // an instance of ModelForm, resolved relative to the target.
        String modelFormName = FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS);
        PyClass modelFormClass = psiFacade.createClassByQName(modelFormName, referenceTarget);
        if (modelFormClass == null) return null;
        PyClassType modelFormClassType = PyUtil.as(context.getType(modelFormClass), PyClassType.class);
        if (modelFormClassType == null) return null;
        modelFormClassType = (PyClassType)modelFormClassType.toInstance();

        if ("formset_factory".equals(lastComponent)) {
            String formSetName = FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.BASE_FORMSET_CLASS);
            PyClass formSet = psiFacade.createClassByQName(formSetName, referenceTarget);
            if (formSet == null) return null;
            return Ref.create(new DjangoFormSetClassType(formSet, modelFormClassType));
        } else if ("modelform_factory".equals(lastComponent)) {
            // Unlike the formset branches, this one wraps the ModelForm class itself, not an
            // instance type.
            return Ref.create(new DjangoFormClassType(modelFormClass));
        } else if ("modelformset_factory".equals(lastComponent)) {
            // The model formset base class is resolved by a fixed qualified name rather than
            // through the names provider.
            PyClass modelFormSet = psiFacade.createClassByQName("django.forms.models.BaseModelFormSet", referenceTarget);
            if (modelFormSet == null) return null;
            return Ref.create(new DjangoFormSetClassType(modelFormSet, modelFormClassType));
        }

        return null;
    }

    @Override
    public @Nullable Ref<PyType> getCallType(@NotNull PyFunction function,
                                             @Nullable PyCallSiteExpression callSite,
                                             @NotNull TypeEvalContext context) {
        if (callSite == null) return null;
        String functionName = function.getName();
        if ("__getitem__".equals(functionName) && callSite instanceof PySubscriptionExpression) {
            PyType type = getCallTypeForSubscription((PySubscriptionExpression)callSite, context);
            // Joining with null adds the unknown type, so the result reads as the field type or
            // unknown rather than an exact type.
            return (type == null ? null : new Ref<>(PyUnionType.union(type, null)));
        } else if (callSite instanceof PyCallExpression) {
            PyCallExpression callExpression = (PyCallExpression)callSite;
            if ("formset_factory".equals(functionName)) {
                return getCallTypeForFormSetFactory(callExpression, context);
            } else if ("modelform_factory".equals(functionName)) {
                return getCallTypeForModelFactory(callExpression, context);
            } else if ("modelformset_factory".equals(functionName)) {
                return getCallTypeForModelFormSetFactory(callExpression, context);
            }
        }

        return null;
    }

    // Reads the call argument bound to the given factory parameter and returns its type if that is
    // a class type; otherwise the fallback name is parsed in the call's scope. A null fallback
    // makes the argument required. Example: formset_factory(ContactForm) yields the ContactForm
    // class type.
    @Nullable
    private static PyClassType getArgumentAsClass(@NotNull PyCallExpression callExpression,
                                                  @NotNull FunctionParameter argument,
                                                  @Nullable String fallbackType,
                                                  @NotNull TypeEvalContext context) {
        PyTypedElement typedElement = callExpression.getArgument(argument, PyTypedElement.class);
        if (typedElement != null) {
            PyClassType possibleResult = PyUtil.as(context.getType(typedElement), PyClassType.class);
            if (possibleResult != null) {
                return possibleResult;
            }
        }

        if (fallbackType == null) return null;
        return PyUtil.as(PyTypeParser.getTypeByName(callExpression, fallbackType, context), PyClassType.class);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForModelFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        PyClassType formsetType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORMSET_FORMSET, "django.forms.models.BaseModelFormSet", context);
        if (formsetType == null) return null;
        // When no usable form argument is present, the form type falls back to ModelForm.
        PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
        if (formType == null) return null;
        // The form type from the context is tagged with the call under a DjangoFormWrapper key,
        // and so is the new formset type below, so both carry the call that produced them.
        formType.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        // The true flag marks a class (definition) type, since the factory returns a class; its
        // single element type is the form class. Example: modelformset_factory(Author,
        // form=AuthorForm) becomes the BaseModelFormSet class with element AuthorForm.
        PyClassTypeImpl type = new PyCollectionTypeImpl(formsetType.getPyClass(), true, Collections.singletonList(formType));
        type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        return Ref.create(type);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForModelFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
        if (formType == null) return null;
        // A new definition type over the form's class is built so the call site is stored on that
        // object.
        PyClassTypeImpl type = new PyClassTypeImpl(formType.getPyClass(), true);
        type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        return Ref.create(type);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        // No fallback is given, so formset_factory without a resolvable form argument produces no
        // type.
        PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORM, null, context);
        if (formType == null) return null;
        PyClassType formSetType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORMSET, "django.forms.formsets.BaseFormSet", context);
        if (formSetType == null) return null;
        // Elements are form instances (false flag), while the collection itself is the formset
        // class.
        List<PyType> elementTypes = Collections.singletonList(new PyClassTypeImpl(formType.getPyClass(), false));
        return Ref.create(new PyCollectionTypeImpl(formSetType.getPyClass(), true, elementTypes));
    }

    @Nullable
    private static PyType getCallTypeForSubscription(@NotNull PySubscriptionExpression callSite, @NotNull TypeEvalContext context) {
        // The operand must have a class type, although that type is not used further.
        PyClassType dictType = PyUtil.as(context.getType(callSite.getOperand()), PyClassType.class);
        if (dictType == null) return null;

        // Only string literal keys are handled; form[name] with a variable key gives null.
        StringLiteralExpression keyExpression = PyUtil.as(callSite.getIndexExpression(), StringLiteralExpression.class);
        if (keyExpression == null) return null;
        String keyValue = keyExpression.getStringValue();
        // Takes the subscription's operand, keeps it only if it is a qualified expression, and
        // takes that expression's qualifier. Example: for form.fields["email"] the operand is
        // form.fields and the result is form; a bare fields["email"] has a null qualifier and
        // yields null.
        PyTypedElement qualifier = (PyTypedElement)new PsiQuery<>(callSite)
                .map(PySubscriptionExpression::getQualifier)
                .map(new PsiQuery.PsiFilter<>(PyQualifiedExpression.class), PyQualifiedExpression::getQualifier)
                .getFirstElement();
        if (qualifier == null) return null;

        PyClassType formType = PyUtil.as(context.getType(qualifier), PyClassType.class);
        if (formType == null) return null;
        // Returns null when the qualifier's type is not recognised as a form, which ends the
        // lookup.
        DjangoFormWrapper formWrapper = DjangoFormWrapper.getInstanceIfForm(formType, context);
        if (formWrapper == null) return null;
        // The first allowed field whose name equals the key supplies the type; with no matching
        // field the result is null.
        return formWrapper
                .getAllowedFields(context)
                .stream()
                .filter(o -> keyValue.equals(o.getName()))
                .findFirst()
                .map(DjangoField::getFieldType)
                .orElse(null);
    }
}

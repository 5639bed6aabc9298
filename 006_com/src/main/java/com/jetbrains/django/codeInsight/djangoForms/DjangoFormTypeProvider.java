/*
 * Infers Python types for Django form code and hands them to the IDE's type evaluation through
 * three hooks. The parameter hook types the `form` parameter of form_valid and form_invalid from
 * the enclosing class's form_class attribute. The reference hook types a variable assigned from a
 * formset_factory, modelform_factory or modelformset_factory call by looking only at the callee
 * name. The call hook builds types from those same factory calls' arguments, and resolves
 * `form["name"]` subscripts to the declared field's type through DjangoFormWrapper. Every method
 * returns null as soon as a lookup fails, so no type is offered.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.python.FunctionParameter;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyPsiFacade;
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
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state beyond the constant name list, so one instance can serve any number of
 * evaluations.
 */
final public class DjangoFormTypeProvider extends PyTypeProviderBase {

    /**
     * Method names whose `form` parameter is typed; any other method name is rejected at the first
     * check.
     */
    private static final String[] FORM_VIEW_METHODS = {"form_valid", "form_invalid"};

    @Nullable
    @Override
    public Ref<PyType> getParameterType(@NotNull final PyNamedParameter param, @NotNull PyFunction func, @NotNull TypeEvalContext context) {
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
        // The flag set to true lets form_class be found on a base class, so a view that inherits
        // form_class still gets a typed parameter.
        PyTargetExpression formClassAttribute = aClass.findClassAttribute("form_class", true, context);
        if (formClassAttribute == null) {
            return null;
        }
        PyExpression formClassValue = formClassAttribute.findAssignedValue();
        if (formClassValue == null) {
            return null;
        }
        // For `form_class = ContactForm` the assigned expression evaluates to the class itself,
        // and toInstance turns it into an instance type because the parameter receives a form
        // object, not the class.
        PyClassType type = PyUtil.as(context.getType(formClassValue), PyClassType.class);
        if (type == null) {
            return null;
        }
        return Ref.create(type.toInstance());
    }

    @Override
    public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
        if (!(referenceTarget instanceof PyTargetExpression)) {
            return null;
        }
        // Answers only when the context may not switch to the AST, so this path reads just the
        // callee name and never the call's arguments.
        if (context.maySwitchToAST(referenceTarget)) {
            return null;
        }
        // For `F = forms.formset_factory(X)` the callee name is forms.formset_factory and the last
        // component compared below is formset_factory; any qualifier before it is ignored.
        final QualifiedName calleeName = ((PyTargetExpression)referenceTarget).getCalleeName();
        if (calleeName == null) {
            return null;
        }
        final String lastComponent = calleeName.getLastComponent();
        if (lastComponent == null) {
            return null;
        }
        // ModelForm is resolved before branching because every branch needs it or its type; if it
        // cannot be resolved, no factory name gets a type.
        final PyClass modelFormClass = PyPsiFacade.getInstance(referenceTarget.getProject()).createClassByQName(DjangoFQNamesProvider.MODEL_FORM_CLASS.getFirstName(), referenceTarget);
        if (modelFormClass == null) {
            return null;
        }
        final PyClassType modelFormClassType = PyUtil.as(context.getType(modelFormClass), PyClassType.class);
        if (modelFormClassType == null) {
            return null;
        }
        if ("formset_factory".equals(lastComponent)) {
            final PyClass formSet = PyPsiFacade.getInstance(referenceTarget.getProject()).createClassByQName(DjangoFQNamesProvider.BASE_FORMSET_CLASS.getFirstName(), referenceTarget);
            if (formSet == null) {
                return null;
            }
            // The element type is the generic ModelForm type, since the form argument X cannot be
            // read here.
            return new DjangoFormSetClassType(formSet, modelFormClassType);
        }
        else if ("modelform_factory".equals(lastComponent)) {
            return new DjangoFormClassType(modelFormClass);
        }
        else if ("modelformset_factory".equals(lastComponent)) {
            final PyClass modelFormSet = PyPsiFacade.getInstance(referenceTarget.getProject()).createClassByQName("django.forms.models.BaseModelFormSet", referenceTarget);
            if (modelFormSet == null) {
                return null;
            }
            return new DjangoFormSetClassType(modelFormSet, modelFormClassType);
        }
        return null;
    }

    @Nullable
    @Override
    public Ref<PyType> getCallType(@NotNull PyFunction function, @Nullable PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
        if (callSite == null) {
            return null;
        }
        final String functionName = function.getName();
        // A subscript such as `form["email"]` reaches this hook as a `__getitem__` call whose call
        // site is the subscription expression.
        if ("__getitem__".equals(functionName) && callSite instanceof PySubscriptionExpression) {
            return getCallTypeForSubscription((PySubscriptionExpression)callSite, context);
        }
        else if (callSite instanceof PyCallExpression) {
            final PyCallExpression callExpression = (PyCallExpression)callSite;
            if ("formset_factory".equals(functionName)) {
                return getCallTypeForFormSetFactory(callExpression, context);
            }
            else if ("modelform_factory".equals(functionName)) {
                return getCallTypeForModelFactory(callExpression, context);
            }
            else if ("modelformset_factory".equals(functionName)) {
                return getCallTypeForModelFormSetFactory(callExpression, context);
            }
        }
        return null;
    }

    @Nullable
    private static PyClassType getArgumentAsClass(@NotNull final PyCallExpression callExpression, @NotNull FunctionParameter argument, @Nullable String fallbackType, @NotNull TypeEvalContext context) {
        // The argument is found by its parameter, whether passed positionally or by keyword, and
        // only a typed element counts.
        PyTypedElement typedElement = callExpression.getArgument(argument, PyTypedElement.class);
        if (typedElement != null) {
            PyClassType possibleResult = PyUtil.as(context.getType(typedElement), PyClassType.class);
            if (possibleResult != null) {
                return possibleResult;
            }
        }
        // A null fallback makes the argument required: when it is absent or untyped the helper
        // gives up instead of defaulting.
        if (fallbackType == null) {
            return null;
        }
        // The fallback is a dotted class name resolved from the call's location, e.g. the
        // BaseModelFormSet name when no formset argument is passed.
        return PyUtil.as(PyTypeParser.getTypeByName(callExpression, fallbackType), PyClassType.class);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForModelFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        PyClassType formsetType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORMSET_FORMSET, "django.forms.models.BaseModelFormSet", context);
        if (formsetType == null) {
            return null;
        }
        final PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, DjangoFQNamesProvider.MODEL_FORM_CLASS.getFirstName(), context);
        if (formType == null) {
            return null;
        }
        // Both the form type and the collection type carry the factory call, so DjangoFormWrapper
        // can later go back to its arguments from either one.
        formType.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        // The collection is marked as a definition because the factory returns a formset class;
        // the form type is its single element type.
        final PyClassTypeImpl type = new PyCollectionTypeImpl(formsetType.getPyClass(), true, Collections.singletonList(formType));
        type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        return Ref.create(type);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForModelFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        final PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, DjangoFQNamesProvider.MODEL_FORM_CLASS.getFirstName(), context);
        if (formType == null) {
            return null;
        }
        // A fresh class type built from the form's class with the definition flag set to true
        // gives the call-site data its own object to attach to, and marks the result as a class.
        final PyClassTypeImpl type = new PyClassTypeImpl(formType.getPyClass(), true);
        type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
        return Ref.create(type);
    }

    @Nullable
    private static Ref<PyType> getCallTypeForFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
        // Without a form argument no type is built at all.
        PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORM, null, context);
        if (formType == null) {
            return null;
        }
        PyClassType formSetType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORMSET, "django.forms.formsets.BaseFormSet", context);
        if (formSetType == null) {
            return null;
        }
        // The element is an instance type (flag false) while the collection is a class, matching a
        // formset class whose items are form objects.
        final List<PyType> elementTypes = Collections.singletonList(new PyClassTypeImpl(formType.getPyClass(), false));
        return Ref.create(new PyCollectionTypeImpl(formSetType.getPyClass(), true, elementTypes));
    }

    @Nullable
    private static Ref<PyType> getCallTypeForSubscription(@NotNull PySubscriptionExpression callSite, @NotNull TypeEvalContext context) {
        // The operand must have a class type before the key is examined.
        final PyClassType dictType = PyUtil.as(context.getType(callSite.getOperand()), PyClassType.class);
        if (dictType == null) {
            return null;
        }
        final StringLiteralExpression keyExpression = PyUtil.as(callSite.getIndexExpression(), StringLiteralExpression.class);
        if (keyExpression == null) {
            return null;
        }
        // The literal's content without quotes, e.g. email for `["email"]`.
        final String keyValue = keyExpression.getStringValue();
        if (keyValue == null) {
            return null;
        }
        // Walks two qualifier levels up from the subscription, so for `form.fields["email"]` the
        // typed element reached is the form object.
        final PyTypedElement qualifier = new PsiQuery(callSite).qualifiers().qualifiers().getFirstElement(PyTypedElement.class);
        if (qualifier == null) {
            return null;
        }
        final PyClassType formType = PyUtil.as(context.getType(qualifier), PyClassType.class);
        if (formType == null) {
            return null;
        }
        // Null here means the qualifier's type is not a form, so subscripts on other objects get
        // no type from this provider.
        final DjangoFormWrapper formWrapper = DjangoFormWrapper.getInstanceIfForm(formType, context);
        if (formWrapper == null) {
            return null;
        }
        // Takes the first allowed field whose name equals the key and returns its field type; with
        // no matching field the result is null.
        return formWrapper.getAllowedFields(context).stream()
            .filter(o -> keyValue.equals(o.getName()))
            .findFirst()
            .map(DjangoField::getFieldType)
            .map(Ref::create)
            .orElse(null);
    }

}

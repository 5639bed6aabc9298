/*
 * Adds Django-specific members to Python class types for completion and resolves a member name to
 * its element. Both public methods test the class in the same order: outside a Django project
 * nothing is added, then settings, then related-field managers marked by RELATED_KEY user data,
 * then the generic View, then model classes. The first match decides the result. Each custom
 * member carries a path to the Django source element it stands for, built with the create*Member
 * helpers.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.types.PyClassMembersProvider;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoClassMembersProvider implements PyClassMembersProvider {
  private static final PyCustomMember removeMember = createManyRelatedManagerMember("remove");
  private static final PyCustomMember addMember = createManyRelatedManagerMember("add");
  private static final PyCustomMember requestMember = createViewMember("request");
  private static final PyCustomMember argsMember = createViewMember("args");
  private static final PyCustomMember kwargsMember = createViewMember("kwargs");

  /**
   * Lets resolveMember look up a View member by name. getMembers lists the same three members
   * directly.
   */
  private static Map<String, PyCustomMember> viewMembersByName = ImmutableMap.<String, PyCustomMember>builder()
    .put(requestMember.getName(), requestMember)
    .put(argsMember.getName(), argsMember)
    .put(kwargsMember.getName(), kwargsMember).build();

  @Override
  @NotNull
  public Collection<? extends PyCustomMember> getMembers(PyClassType clazz, PsiElement location) {
    final PyClass pyClass = clazz.getPyClass();
    if (!DjangoFacet.isInProject(pyClass)) {
      return Collections.emptyList();
    }
    if ("django.conf.LazySettings".equals(pyClass.getQualifiedName())) {
      return DjangoSettingsPy.getSettingsMembers(pyClass.getProject());
    }
    final PyCallExpression relatedCall = clazz.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (relatedCall != null) {
      return getRelatedMembers(relatedCall);
    }
    if ("django.views.generic.base.View".equals(pyClass.getQualifiedName())){
      return Arrays.asList(requestMember, argsMember, kwargsMember);
    }
    final DjangoModel djangoModel = DjangoModel.createFromClass(pyClass);
    if (djangoModel != null) {
      return clazz.isDefinition() ? DjangoModel.getClassMembers() : djangoModel.getInstanceMembers();
    }
    return Collections.emptyList();
  }

  /**
   * Builds the manager methods a related field offers. Many-to-many fields get add and remove only
   * when no "through" argument is given, but always get clear and create. Other relations always
   * get add, create and get_or_create, and get remove and clear only with null=True.
   */
  private static Collection<PyCustomMember> getRelatedMembers(PyCallExpression call) {
    final List<PyCustomMember> result = new ArrayList<PyCustomMember>();
    if (isManyToMany(call)) {
      if (!hasIntermediateExpression(call)) {
        result.add(addMember);
        result.add(removeMember);
      }

      // Built per call, unlike add and remove, which are shared constants.
      result.add(createManyRelatedManagerMember("clear"));
      result.add(createManyRelatedManagerMember("create"));
    } else {
      result.add(createRelatedManagerMember("add"));
      result.add(createRelatedManagerMember("create"));
      result.add(createRelatedManagerMember("get_or_create"));
      if (isNullTrue(call)) {
        result.add(createRelatedManagerMember("remove"));
        result.add(createRelatedManagerMember("clear"));
      }
    }
    return result;
  }

  private static boolean hasIntermediateExpression(PyCallExpression call) {
    return getIntermediateExpression(call) != null;
  }

  @Nullable
  public static PyExpression getIntermediateExpression(@NotNull final PyCallExpression call) {
    return call.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
  }

  private static boolean isManyToMany(@NotNull final PyCallExpression call) {
    return call.isCallee(DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY);
  }

  private static boolean isNullTrue(PyCallExpression call) {
    final PyExpression attribute = call.getKeywordArgument("null");
    // The argument's source text must be exactly True, so null=True counts but null=1 or a
    // variable holding True does not.
    return attribute != null && "True".equals(attribute.getText());
  }

  /**
   * The member points at the assignment self.<name> inside a function named view, looked up from
   * the View class. For example, request maps to "self.request".
   */
  private static PyCustomMember createViewMember(String memberName) {
    return new PyCustomMember(memberName).resolvesToClass("django.views.generic.base.View")
                                         .toFunctionRecursive("view")
                                         .toAssignment("self." + memberName);
  }

  private static PyCustomMember createRelatedManagerMember(String memberName) {
    return new PyCustomMember(memberName).resolvesTo("django.db.models.fields.related")
                                         .toClass("ForeignRelatedObjectsDescriptor")
                                         .toClass("RelatedManager")
                                         .toFunctionRecursive(memberName);
  }

  private static PyCustomMember createManyRelatedManagerMember(String memberName) {
    return new PyCustomMember(memberName).resolvesTo("django.db.models.fields.related")
                                         .toFunction("create_many_related_manager")
                                         .toClass("ManyRelatedManager")
                                         .toFunctionRecursive(memberName);
  }

  @Nullable
  @Override
  public PsiElement resolveMember(PyClassType clazz, String name, PsiElement location) {
    final PyClass pyClass = clazz.getPyClass();
    // An invalid class is rejected first so that no lookup runs on it.
    if (!pyClass.isValid()) {
      return null;
    }
    if (!DjangoFacet.isInProject(pyClass)) {
      return null;
    }
    if ("django.conf.LazySettings".equals(pyClass.getQualifiedName())) {
      return DjangoSettingsPy.resolveSettingsMember(pyClass, name);
    }
    final PyCallExpression relatedCall = clazz.getUserData(DjangoTypeProvider.RELATED_KEY);
    if (relatedCall != null) {
      return PyClassMembersProviderBase.resolveMemberByName(getRelatedMembers(relatedCall), clazz, name);
    }
    // Only request, args and kwargs resolve here. Any other name on View falls through to the
    // model check below.
    if ("django.views.generic.base.View".equals(pyClass.getQualifiedName())) {
      PyCustomMember viewMember = viewMembersByName.get(name);
      if (viewMember != null) {
        return viewMember.resolve(location);
      }
    }
    final DjangoModel djangoModel = DjangoModel.createFromClass(pyClass);
    if (djangoModel != null) {
      // A type that is the class itself resolves class-level model members, and an instance
      // resolves instance members.
      return clazz.isDefinition() ? djangoModel.resolveClassMember(name) : djangoModel.resolveInstanceMember(name);
    }
    return null;
  }
}

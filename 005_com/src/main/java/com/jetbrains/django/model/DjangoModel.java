/*
 * Wraps a Python class that descends from django.db.models.base.Model and works out the attributes
 * Django adds to it at runtime, as PyDynamicMember descriptors for code insight. Class-level
 * members are a fixed set of four descriptors built once in the static block. Instance members
 * combine those defaults with an optional id, "_id" attributes for ForeignKey and OneToOneField,
 * reverse relations found through DjangoForeignKeyIndex, related_name managers and through-model
 * managers, and the whole set is cached on the class. Most scanners share forEachAssignedCall,
 * which visits class attributes assigned from a call. Instances are only made by createFromClass,
 * which checks the model ancestry first.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.containers.CollectionFactory;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.django.model.stubs.DjangoForeignKeyIndex;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.codeInsight.PyDynamicMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyClassRef;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.impl.PyQualifiedName;
import com.jetbrains.python.psi.impl.PyReferenceExpressionImpl;
import com.jetbrains.python.psi.search.PyClassInheritorsSearch;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyReturnTypeReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoModel {
  private final PyClass modelClass;
  /**
   * Key under which CachedValuesManager stores the computed instance member set in the model
   * class's user data, so each PyClass has its own cached set.
   */
  private static final Key<CachedValue<Set<PyDynamicMember>>> dynamicMembersKey = Key.create("DJANGO_DYNAMIC_MEMBERS");
  /**
   * The static descriptors are shared by every model; the model class is supplied only later, as
   * the element passed to resolve and to the type functions.
   */
  private static final PyDynamicMember objectsMember;
  private static final PyDynamicMember idMember;
  private static final PyDynamicMember metaMember;
  private static final PyDynamicMember doesNotExistMember;
  private static final PyDynamicMember multipleObjectsReturnedMember;

  static {
    objectsMember = new PyDynamicMember("objects", "django.db.models.manager.Manager",
                                        new Function<PsiElement, PyType>() {
                                          @Override
                                          public PyType fun(PsiElement element) {
                                            // The cast means this type function only works when
                                            // resolve is given the model class; the class is
                                            // attached to the Manager type under MODEL_CLASS_KEY
                                            // so later type inference knows which model the
                                            // manager belongs to.
                                            PyClass pyClass = (PyClass)element;
                                            PyClassTypeImpl type = PyClassTypeImpl.createTypeByQName(pyClass.getProject(),
                                                                                                     "django.db.models.manager.Manager",
                                                                                                     false);
                                            if (type != null) {
                                              type.putUserData(DjangoTypeProvider.MODEL_CLASS_KEY, pyClass);
                                            }
                                            return type;
                                          }
                                        })
      .resolvesTo("django.db.models.manager")
      .toFunction("ensure_default_manager")
      .toCall("add_to_class", "objects");

    // The declared type name is AutoField, but the inferred type is the builtin int; the target is
    // the add_to_class call for "id" in Options._prepare.
    idMember = new PyDynamicMember("id", "django.db.models.fields.AutoField", new Function<PsiElement, PyType>() {
      @Override
      public PyType fun(PsiElement element) {
        return PyBuiltinCache.getInstance(element).getIntType();
      }
    }).resolvesTo("django.db.models.options").toClass("Options").toFunction("_prepare").toCall("add_to_class", "id");
    // _meta, DoesNotExist and MultipleObjectsReturned all resolve to add_to_class calls inside
    // ModelBase.__new__, each matched by its own string argument.
    metaMember = new PyDynamicMember("_meta", "django.db.models.options.Options", true).resolvesTo("django.db.models.base").toClass("ModelBase")
      .toFunction("__new__").toCall("add_to_class", "_meta");

    doesNotExistMember =
      new PyDynamicMember("DoesNotExist", "django.db.models.base.ModelBase", true).resolvesTo("django.db.models.base").toClass("ModelBase")
        .toFunction("__new__").toCall("add_to_class", "DoesNotExist");
    multipleObjectsReturnedMember = new PyDynamicMember("MultipleObjectsReturned", "django.db.models.base.ModelBase", true).resolvesTo(
      "django.db.models.base").toClass("ModelBase")
      .toFunction("__new__").toCall("add_to_class", "MultipleObjectsReturned");
  }

  /**
   * Private so that every instance is built by createFromClass, which has already checked the
   * Django model ancestry.
   */
  private DjangoModel(PyClass modelClass) {
    this.modelClass = modelClass;
  }

  /**
   * Returns null for any class that does not descend from django.db.models.base.Model, so callers
   * must check the result.
   */
  @Nullable
  public static DjangoModel createFromClass(@NotNull final PyClass pyClass) {
    if (isDjangoModelDescendant(pyClass)) return new DjangoModel(pyClass);
    return null;
  }

  /**
   * Builds a fresh list on each call, so getDefaultMembers can safely add to it; id is not
   * included because it depends on the model's own fields.
   */
  public static Collection<PyDynamicMember> getClassMembers() {
    List<PyDynamicMember> result = new ArrayList<PyDynamicMember>();
    result.add(objectsMember);
    result.add(multipleObjectsReturnedMember);
    result.add(doesNotExistMember);
    result.add(metaMember);
    return result;
  }

  public Collection<PyDynamicMember> getInstanceMembers() {
    final Project project = modelClass.getProject();
    // The set is rebuilt by collectMembers only after an out-of-code-block PSI change or a project
    // root change; until then every call returns the same cached set.
    return CachedValuesManager.getManager(project).getCachedValue(modelClass, dynamicMembersKey, new CachedValueProvider<Set<PyDynamicMember>>() {
      @Nullable
      @Override
      public Result<Set<PyDynamicMember>> compute() {
        final HashSet<PyDynamicMember> pyDynamicMembers = new HashSet<PyDynamicMember>();
        collectMembers(modelClass, pyDynamicMembers);
        return CachedValueProvider.Result.create(pyDynamicMembers, PsiModificationTracker.OUT_OF_CODE_BLOCK_MODIFICATION_COUNT, ProjectRootManager.getInstance(project));
      }
    }, false);
  }

  /**
   * Gathers all five kinds of member into one set; the first step also repeats the default
   * members, so resolveInstanceMember can find them in either place.
   */
  private void collectMembers(PyClass modelClass, Set<PyDynamicMember> pyDynamicMembers) {
    pyDynamicMembers.addAll(getDefaultMembers());
    pyDynamicMembers.addAll(getFieldDerivedAttributes());
    pyDynamicMembers.addAll(getAttributesFromForeignRelations(modelClass));
    pyDynamicMembers.addAll(collectRelatedMembers(modelClass));
    pyDynamicMembers.addAll(collectThroughMembers(modelClass));
  }

  /**
   * Adds a Manager-typed member named after each ManyToManyField attribute that has a through
   * keyword, e.g. tags = ManyToManyField(Tag, through=Membership) yields "tags".
   */
  private static Collection<? extends PyDynamicMember> collectThroughMembers(PyClass modelClass) {
    final List<PyDynamicMember> res = Lists.newArrayList();
    forEachAssignedCall(modelClass, new AssignedCallsProcessor() {
      @Override
      public boolean process(PyTargetExpression target, PyCallExpression call) {
        // The cheap suffix test on the callee's written name runs first, so the more expensive
        // resolveCalleeClass runs only for likely candidates; an unresolved class becomes "" and
        // then fails the equality check.
        PyQualifiedName calleeName = call.getCallee() instanceof PyReferenceExpression
                                     ? ((PyReferenceExpression)call.getCallee()).asQualifiedName()
                                     : null;
        if (calleeName != null && calleeName.endsWith("ManyToManyField")) {
          PyClass pyClass = PyCallExpressionHelper.resolveCalleeClass(call);
          String calleeQualifiedName = pyClass == null ? "" : pyClass.getQualifiedName();
          if ("django.db.models.fields.related.ManyToManyField".equals(calleeQualifiedName) &&
              call.getKeywordArgument("through") != null) {
            final String relName = target.getName();
            if (relName != null) {
              res.add(new PyDynamicMember(relName, "django.db.models.manager.Manager", false));
            }
          }
        }
        return true;
      }
    });
    return res;
  }

  /**
   * For ForeignKey or ManyToManyField attributes with a related_name keyword, adds a Manager-typed
   * member with that name to this model's own set.
   */
  private static Collection<? extends PyDynamicMember> collectRelatedMembers(PyClass modelClass) {
    final List<PyDynamicMember> res = Lists.newArrayList();
    forEachAssignedCall(modelClass, new AssignedCallsProcessor() {
      @Override
      public boolean process(PyTargetExpression target, PyCallExpression call) {
        PyQualifiedName qname = call.getCallee() instanceof PyReferenceExpression
                                ? ((PyReferenceExpression)call.getCallee()).asQualifiedName()
                                : null;

        if (qname != null && (qname.endsWith("ForeignKey") || qname.endsWith("ManyToManyField"))) {
          PyClass pyClass = PyCallExpressionHelper.resolveCalleeClass(call);
          String calleeQualifiedName = pyClass == null ? "" : pyClass.getQualifiedName();
          if ("django.db.models.fields.related.ForeignKey".equals(calleeQualifiedName) ||
              "django.db.models.fields.related.ManyToManyField".equals(calleeQualifiedName)) {
            String relName = PyUtil.getKeywordArgumentString(call, "related_name");
            // Names that are not Python identifiers, such as "+", are skipped, because they could
            // never be used as attribute names.
            if (relName != null && PyNames.isIdentifierString(relName)) {
              res.add(new PyDynamicMember(relName, "django.db.models.manager.Manager", false));
            }
          }
        }
        return true;
      }
    });
    return res;
  }

  /**
   * id is added only when no field sets primary_key=True; the class members always follow it.
   */
  private Collection<PyDynamicMember> getDefaultMembers() {
    Collection<PyDynamicMember> ret = new ArrayList<PyDynamicMember>();
    if (!hasPrimaryKeyField()) ret.add(idMember);
    ret.addAll(getClassMembers());
    return ret;
  }

  /**
   * Only the literal text True counts, so primary_key=1 or a variable holding True is not seen;
   * any call with that keyword counts, whether or not it creates a field.
   */
  private boolean hasPrimaryKeyField() {
    final Ref<Boolean> result = Ref.create(false);
    forEachAssignedCall(modelClass, new AssignedCallsProcessor() {
      @Override
      public boolean process(PyTargetExpression target, PyCallExpression call) {
        final PyExpression primaryKey = call.getKeywordArgument("primary_key");
        if (primaryKey != null && "True".equals(primaryKey.getText())) {
          result.set(true);
          // Returning false ends forEachAssignedCall at the first primary key found.
          return false;
        }
        return true;
      }
    });
    return result.get();
  }

  /**
   * Visits only class attributes whose assigned value is a call, in getClassAttributes order; the
   * non-null callee name check filters out other assignments early.
   */
  private static void forEachAssignedCall(PyClass modelClass, AssignedCallsProcessor processor) {
    for (PyTargetExpression target : modelClass.getClassAttributes()) {
      if (target.getCalleeName() != null) {
        final PyExpression assignedExpr = target.findAssignedValue();
        if (assignedExpr instanceof PyCallExpression) {
          PyCallExpression call = (PyCallExpression)assignedExpr;
          // A processor that returns false stops the whole walk, not just the current attribute.
          if (!processor.process(target, call)) {
            return;
          }
        }
      }
    }
  }

  @Nullable
  public PsiElement resolveClassMember(String name) {
    for (PyDynamicMember pyDynamicMember : getClassMembers()) {
      if (pyDynamicMember.getName().equals(name)) return pyDynamicMember.resolve(modelClass);
    }
    return null;
  }

  @Nullable
  public PsiElement resolveInstanceMember(String name) {
    for (PyDynamicMember pyDynamicMember : getDefaultMembers()) {
      if (pyDynamicMember.getName().equals(name)) return pyDynamicMember.resolve(modelClass);
    }
    for (PyDynamicMember pyDynamicMember : getInstanceMembers()) {
      if (pyDynamicMember.getName().equals(name)) return pyDynamicMember.resolve(modelClass);
    }
    return null;
  }

  /**
   * For author = ForeignKey(User) this yields author_id, typed int and resolving to the author
   * attribute of this model class.
   */
  public Collection<PyDynamicMember> getFieldDerivedAttributes() {
    List<PyDynamicMember> members = new ArrayList<PyDynamicMember>();
    for (PyTargetExpression target : modelClass.getClassAttributes()) {

      PyQualifiedName qualifiedName = target.getCalleeName();
      if (qualifiedName == null || !(qualifiedName.endsWith("ForeignKey") || qualifiedName.endsWith("OneToOneField"))) continue;

      // The cast relies on a non-null callee name meaning that the assigned value is a call.
      PyCallExpression call = (PyCallExpression)target.findAssignedValue();
      assert call != null;
      PyClass pyClass = PyCallExpressionHelper.resolveCalleeClass(call);
      String calleeQualifiedName = pyClass == null ? "" : pyClass.getQualifiedName();
      if (!("django.db.models.fields.related.ForeignKey".equals(calleeQualifiedName) ||
            "django.db.models.fields.related.OneToOneField".equals(calleeQualifiedName)))
        continue;

      final String name = target.getName() + "_id";
      members.add(new PyDynamicMember(name, "int", false).resolvesToClass(modelClass.getQualifiedName()).toClassAttribute(target.getName()));
    }

    return members;
  }

  @NotNull
  public static Collection<PyDynamicMember> getAttributesFromForeignRelations(@NotNull PyClass modelClass) {
    final Set<PyDynamicMember> ret = CollectionFactory.hashSet();
    collectReverseRelations(modelClass, ret);
    for (PyClassRef ref : modelClass.iterateAncestors()) {
      if ("django.db.models.base.Model".equals(ref.getQualifiedName())) break;
      final PyClass pyClass = ref.getPyClass();
      if (pyClass != null) {
        collectReverseRelations(pyClass, ret);
      }
    }
    return ret;
  }

  /**
   * The stub index is keyed by the plain class name, so it returns fields from every class that
   * may point at any model with that name; collectRelatedFields then checks the real target.
   */
  private static void collectReverseRelations(final PyClass modelClass, final Set<PyDynamicMember> reverseDynamicMembers) {
    String modelClassName = modelClass.getName();
    if (modelClassName == null) {
      return;
    }

    final Project project = modelClass.getProject();
    Set<PsiElement> processedClasses = CollectionFactory.hashSet();
    Collection<PyTargetExpression> declarations =
      StubIndex.getInstance().get(DjangoForeignKeyIndex.KEY, modelClassName, project, ProjectScope.getAllScope(project));
    for (PyTargetExpression declaration : declarations) {
      final PyClass owner = PsiTreeUtil.getStubOrPsiParentOfType(declaration, PyClass.class);
      if (owner == null) continue;
      if (processedClasses.contains(owner)) continue;
      // Each owner class is scanned once, because one scan already covers all of its attributes
      // even when the index lists several of its fields.
      processedClasses.add(owner);
      DjangoMeta djangoMeta = DjangoMeta.fromPyClass(owner);
      if (djangoMeta != null && djangoMeta.isAbstract()) {
        // relations declared in an abstract model apply to each concrete subclass
        PyClassInheritorsSearch.search(owner, true).forEach(new Processor<PyClass>() {
          @Override
          public boolean process(PyClass subclass) {
            collectRelatedFields(subclass, modelClass, reverseDynamicMembers, owner.getClassAttributes());
            return true;
          }
        });
      }
      else {
        getForeignKeyAttributes(owner, modelClass, reverseDynamicMembers);
      }
    }
    // The model itself is scanned once more unless the index already listed it, so that its own
    // fields, such as ForeignKey('self'), are also considered.
    if (!processedClasses.contains(modelClass)) { // check relations from the defining class itself
      getForeignKeyAttributes(modelClass, modelClass, reverseDynamicMembers);
    }
  }

  /**
   * Scans every class attribute of containingClass for related fields that point at modelClass and
   * adds the reverse members to the collection.
   */
  public static void getForeignKeyAttributes(@NotNull PyClass containingClass,
                                             @NotNull PyClass modelClass,
                                             @NotNull Collection<PyDynamicMember> reverseDynamicMembers) {
    collectRelatedFields(containingClass, modelClass, reverseDynamicMembers, containingClass.getClassAttributes());
  }

  private static void collectRelatedFields(PyClass containingClass,
                                           PyClass modelClass,
                                           Collection<PyDynamicMember> reverseDynamicMembers,
                                           List<PyTargetExpression> targets) {
    // The target's app-qualified name, e.g. class Post in blog/models.py gives "blog.Post", is
    // what string references are compared against.
    String appModelName = getAppModelName(modelClass.getContainingFile(), modelClass.getName());
    for (PyTargetExpression target : targets) {
      PyQualifiedName qualifiedName = target.getCalleeName();
      if (qualifiedName == null ||
          !(qualifiedName.endsWith("ForeignKey") || qualifiedName.endsWith("OneToOneField") || qualifiedName.endsWith("ManyToManyField")))
        continue;

      PyCallExpression call = (PyCallExpression)target.findAssignedValue();
      assert call != null;
      PyClass pyClass = PyCallExpressionHelper.resolveCalleeClass(call);
      String calleeQualifiedName = pyClass == null ? "" : pyClass.getQualifiedName();
      if (!("django.db.models.fields.related.ForeignKey".equals(calleeQualifiedName) ||
            "django.db.models.fields.related.OneToOneField".equals(calleeQualifiedName) ||
            "django.db.models.fields.related.ManyToManyField".equals(calleeQualifiedName)))
        continue;

      // The target model is the first positional argument or the to keyword.
      PyExpression firstArgument = call.getArgument(0, "to", PyExpression.class);
      if (firstArgument instanceof PyReferenceExpressionImpl) {
        // A reference is typed with a slow context; a return-type reference is resolved further
        // before comparing qualified names with the target model.
        PyType pyType = ((PyReferenceExpressionImpl)firstArgument).getType(TypeEvalContext.slow());
        if (pyType instanceof PyReturnTypeReference) {
          PyType type = ((PyReturnTypeReference)pyType).resolve(firstArgument, TypeEvalContext.fast());
          pyType = type;
        }
        if (pyType instanceof PyClassType) {
          PyClass refClass = ((PyClassType)pyType).getPyClass();
          if (refClass.getQualifiedName().equals(modelClass.getQualifiedName())) {
            addForeignKeyAttribute(containingClass, reverseDynamicMembers, call, calleeQualifiedName);
          }
        }
        // Reference arguments never fall through to the string check, whether they matched or not.
        continue;
      }

      if (firstArgument instanceof PyStringLiteralExpression) {
        String refName = ((PyStringLiteralExpression)firstArgument).getStringValue();
        // "self" counts as a match without any name comparison.
        if (refName.equals("self")) {
          addForeignKeyAttribute(containingClass, reverseDynamicMembers, call, calleeQualifiedName);
          continue;
        }
        // Bare names get the containing file's directory as prefix, so 'Post' written in
        // blog/models.py becomes "blog.Post"; dotted names are compared unchanged.
        if (refName.lastIndexOf('.') < 0) {
          refName = getAppModelName(containingClass.getContainingFile(), refName);
        }
        if (refName.equals(appModelName)) {
          addForeignKeyAttribute(containingClass, reverseDynamicMembers, call, calleeQualifiedName);
        }
      }
    }
  }

  /**
   * Prefixes the name with the name of the file's parent directory; if the file has no parent, the
   * bare name is returned.
   */
  public static String getAppModelName(final PsiFile file, final String name) {
    final PsiDirectory myAppModuleDir = file.getParent();
    if (myAppModuleDir == null) return name;
    return myAppModuleDir.getName() + "." + name;
  }

  /**
   * Adds nothing when the class has no name or when related_name is not an identifier; otherwise
   * the member name is related_name if given, else a name derived from the class.
   */
  private static void addForeignKeyAttribute(@NotNull final PyClass containingClass,
                                             @NotNull Collection<PyDynamicMember> reverseDynamicMembers,
                                             @NotNull PyCallExpression expr,
                                             String calleeQualifiedName) {
    String name = containingClass.getName();
    if (name != null) {
      String related = PyUtil.getKeywordArgumentString(expr, "related_name");
      if (related == null || PyNames.isIdentifierString(related)) {
        // OneToOneField gives a single object typed as the containing class and named after it in
        // lower case, e.g. Profile gives profile.
        if (calleeQualifiedName.equals("django.db.models.fields.related.OneToOneField")) {
          reverseDynamicMembers.add(new PyDynamicMember(related != null ? related : name.toLowerCase(),
                                                        containingClass.getQualifiedName(), new Function<PsiElement, PyType>() {
            @Override
            public PyType fun(PsiElement element) {
              return new PyClassTypeImpl(containingClass, false);
            }
          }).resolvesToClass(containingClass.getQualifiedName()));
        }
        else {
          // Other relations give a manager-like member, e.g. Comment gives comment_set.
          reverseDynamicMembers.add(createRelatedMember(related != null ? related : name.toLowerCase() + "_set", containingClass, expr));
        }
      }
    }
  }

  /**
   * The type is built each time the type function runs, and it keeps the declaring call so the
   * type can carry it under RELATED_KEY.
   */
  private static PyDynamicMember createRelatedMember(final String member_name, final PyClass containingClass, final PyCallExpression call) {
    return new PyDynamicMember(member_name, containingClass.getQualifiedName(), new Function<PsiElement, PyType>() {
      @Override
      public PyType fun(PsiElement element) {
        return createMultiRelationType(new PyClassTypeImpl(containingClass, false), call);
      }
    }).resolvesToClass(containingClass.getQualifiedName());
  }

  /**
   * If the through model's objects attribute is made by a manager class whose
   * use_for_related_fields is literally True, that manager class is the type; otherwise the
   * generic Manager type is used, and both carry the call under RELATED_KEY.
   */
  @Nullable
  public static PyClassType createMultiRelationType(PyClassType type, PyCallExpression call) {
    PyExpression throughExpr = call.getKeywordArgument("through");
    if (throughExpr instanceof PyReferenceExpression) {
      PsiElement resolveResult = ((PyReferenceExpression)throughExpr).getReference().resolve();
      if (resolveResult instanceof PyClass) {
        PyClass throughModel = (PyClass)resolveResult;
        PyTargetExpression target = throughModel.findClassAttribute("objects", false);
        if (target != null) {
          PyExpression assigned = target.findAssignedValue();
          if (assigned instanceof PyCallExpression) {
            PyClass managerClass = PyCallExpressionHelper.resolveCalleeClass((PyCallExpression)assigned);
            if (managerClass != null) {
              PyTargetExpression useForRelatedFields = managerClass.findClassAttribute("use_for_related_fields", false);
              if (useForRelatedFields != null) {
                PyExpression assignedValue = useForRelatedFields.findAssignedValue();
                if (assignedValue != null && assignedValue.getText().equals("True")) {
                  return new PyClassTypeImpl(managerClass, false).withUserData(DjangoTypeProvider.RELATED_KEY, call);
                }
              }
            }
          }
        }
      }
    }
    return PyClassTypeImpl.createTypeByQName(call.getProject(), getMultiRelationTypeName(), false)
      .withUserData(DjangoTypeProvider.RELATED_KEY, call);
  }

  /**
   * The one place that names the generic manager type used for multi-valued relations.
   */
  public static String getMultiRelationTypeName() {
    return "django.db.models.manager.Manager";
  }

  /**
   * Accepts null, which isDescendantOf receives unchanged.
   */
  public static boolean isDjangoModelDescendant(@Nullable final PyClass pyClass) {
    return PyUtil.isDescendantOf(pyClass, "django.db.models.base.Model");
  }

  public static boolean isDjangoFieldDescendant(@Nullable final PyClass pyClass) {
    return PyUtil.isDescendantOf(pyClass, "django.db.models.fields.Field");
  }

  /**
   * Maps each attribute assigned from a call to the last part of the callee name, e.g. title =
   * models.CharField() gives title → CharField; any call counts, not only fields, and a repeated
   * name keeps the last entry.
   */
  public static Map<String, String> getFields(@NotNull PyClass pyClass) {
    final Map<String, String> result = new HashMap<String, String>();
    for (PyTargetExpression target : pyClass.getClassAttributes()) {
      String name = target.getName();
      PyQualifiedName call = target.getCalleeName();
      if (name == null || call == null) continue;
      result.put(name, call.getLastComponent());
    }
    return result;
  }

  /**
   * Callback for forEachAssignedCall; returning false stops the walk.
   */
  interface AssignedCallsProcessor {
    boolean process(PyTargetExpression target, PyCallExpression call);
  }
}

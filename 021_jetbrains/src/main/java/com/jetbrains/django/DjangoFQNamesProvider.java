/*
 * Lists Django functions and classes by their fully qualified dotted names for the Python name
 * resolver. Each constant holds one or more alternative names for the same target, plus a flag
 * that says whether the target is a class. A constant may also be built from the names of other
 * constants.
 */
package com.jetbrains.django;

import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.nameResolver.FQNamesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum DjangoFQNamesProvider implements FQNamesProvider {
  RENDER_FUNCTION("django.shortcuts.render"),
  RENDER_TO_RESPONSE_FUNCTION("django.shortcuts.render_to_response"),
  TEMPLATE_AS_VIEW_FUNCTION("django.views.generic.base.View.as_view"),
  URL_PATTERNS_FUNCTION("django.conf.urls.patterns", "django.conf.urls.i18n.i18n_patterns", "django.conf.urls.defaults.patterns"),
  URL_FUNCTION("django.conf.urls.url", "django.conf.urls.defaults.url"),
  INCLUDE_FUNCTION("django.conf.urls.include", "django.conf.urls.defaults.include"),
  SINGLE_OBJECT_MIXIN(true, "django.views.generic.detail.SingleObjectTemplateResponseMixin"),
  MULTIPLE_OBJECT_MIXIN(true, "django.views.generic.list.MultipleObjectTemplateResponseMixin"),
  /**
   * Its names are those of the two mixins above, in that order. The constants it draws on must be
   * declared earlier, because an enum constant cannot refer to a later one.
   */
  ANY_GENERIC_OBJECT_MIXIN(true, SINGLE_OBJECT_MIXIN, MULTIPLE_OBJECT_MIXIN),
  TEMPLATE_RESPONSE_MIXIN(true, "django.views.generic.base.TemplateResponseMixin"),
  RELATION_FOREIGN_KEY(true, "django.db.models.fields.related.ForeignKey", "django.db.models.ForeignKey"),
  RELATION_ONE_TO_ONE_KEY(true, "django.db.models.fields.related.OneToOneField", "django.db.models.OneToOne"),
  RELATION_MANY_TO_MANY_KEY(true, "django.db.models.fields.related.ManyToManyField", "django.db.models.ManyToManyField"),
  MANY_TO_MANY_MANAGER_CREATE("django.db.models.manager.Manager.create"),
  DJANGO_MODEL_CLASS(true, "django.db.models.base.Model");

  @NotNull
  private final String[] names;
  private final boolean classBased;

  DjangoFQNamesProvider(boolean isClassBased, @NotNull String... names) {
    // The assertion only fires when assertions are enabled. The array is copied so that later
    // changes to the caller's array do not reach the constant.
    assert names.length > 0 : "At least one name should be passed";
    this.names = names.clone();
    this.classBased = isClassBased;
  }

  DjangoFQNamesProvider(@NotNull String... names) {
    this(false, names);
  }

  DjangoFQNamesProvider(boolean isClassBased, @NotNull DjangoFQNamesProvider... providers) {
    this(isClassBased, collectNames(providers));
  }

  @NotNull
  private static String[] collectNames(@NotNull DjangoFQNamesProvider... providers) {
    final List<String> result = new ArrayList<String>();
    // Names are joined in argument order, and duplicates are kept.
    for (DjangoFQNamesProvider provider : providers) {
      result.addAll(Arrays.asList(provider.getNames()));
    }

    return result.toArray(new String[result.size()]);
  }

  @Override
  @NotNull
  public String[] getNames() {
    // A copy is returned so that callers cannot alter the constant's names.
    return names.clone();
  }

  @NotNull
  public List<String> getShortNames() {
    final List<String> result = new ArrayList<String>();

    for (String name : names) {
      // Each short name is the last dotted component, so "django.db.models.ForeignKey" gives
      // "ForeignKey". RELATION_FOREIGN_KEY therefore yields "ForeignKey" twice, since duplicates
      // are kept. A name without a last component is added whole.
      final QualifiedName qualifiedName = QualifiedName.fromDottedString(name);
      final String lastComponent = qualifiedName.getLastComponent();
      if (lastComponent != null) {
        result.add(lastComponent);
      }
      else {
        result.add(name);
      }
    }
    return result;
  }

  @Override
  public boolean isClass() {
    return classBased;
  }
}

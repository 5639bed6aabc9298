/*
 * Holds the string names this code matches against Django projects: view and URL helper function
 * names, keys from the settings module, fully qualified paths of Django classes and functions,
 * keyword arguments and standard project file names. Everything is a static constant, and the
 * private constructor keeps the class from being instantiated. Strings marked @NonNls are flagged
 * for localization tooling as literal identifiers that must not be translated.
 */
package com.jetbrains.django;

import org.jetbrains.annotations.NonNls;

public class DjangoNames {
  private DjangoNames() {
  }

  /**
   * The short function names in this group carry no module path. Matching them identifies a call
   * only by its bare name.
   */
  @NonNls public static final String FUNC_NAME_PATTERNS = "patterns";

  @NonNls public static final String FUNC_NAME_URL = "url";

  @NonNls public static final String FUNC_NAME_INCLUDE = "include";

  /**
   * Qualified counterpart of FUNC_NAME_INCLUDE, for places where the resolved definition of
   * include is compared rather than its bare name.
   */
  @NonNls public static final String FUNC_FQN_INCLUDE = "django.conf.urls.include";

  public static final String FUNC_AS_VIEW = "as_view";

  @NonNls public static final String FUNC_TO_PYTHON = "to_python";

  @NonNls public static final String GET_OBJECT_OR_404 = "get_object_or_404";

  /**
   * Module-level variable that a Django URL configuration module assigns its list of routes to.
   */
  @NonNls public static final String URLPATTERNS = "urlpatterns";
  @NonNls public static final String LAZY_SETTINGS_CLASS = "django.conf.LazySettings";

//setting names
  public static final String TEMPLATE_DIRS_SETTING = "TEMPLATE_DIRS";
  public static final String MEDIA_ROOT_SETTING = "MEDIA_ROOT";
  public static final String MEDIA_URL_SETTING = "MEDIA_URL";
  public static final String STATIC_ROOT_SETTING = "STATIC_ROOT";
  public static final String TEMPLATE_LOADERS_SETTING = "TEMPLATE_LOADERS";
  public static final String MIDDLEWARE_CLASSES_SETTING = "MIDDLEWARE_CLASSES";
  public static final String INSTALLED_APPS_SETTING = "INSTALLED_APPS";
  public static final String TEMPLATE_CONTEXT_PROCESSORS_SETTING = "TEMPLATE_CONTEXT_PROCESSORS";
  public static final String FILE_UPLOAD_HANDLERS_SETTING = "FILE_UPLOAD_HANDLERS";
  public static final String STATICFILES_FINDERS_SETTING = "STATICFILES_FINDERS";
  public static final String DATABASES_SETTING = "DATABASES";
  /**
   * ENGINE is a key inside each entry of the DATABASES dictionary, not a top-level setting.
   * DATABASE_ENGINE is the separate top-level name kept alongside it.
   */
  public static final String DATABASE_ENGINE_SETTING = "ENGINE";
  public static final String DATABASE_ENGINE_SETTING_11 = "DATABASE_ENGINE";
  public static final String STATICFILES_DIRS_SETTING = "STATICFILES_DIRS";
  /**
   * Dotted paths of class-based view mixins that take part in template name resolution.
   */
  public static final String TEMPLATE_RESPONSE_MIXIN = "django.views.generic.base.TemplateResponseMixin";
  public static final String MULTIPLE_OBJECTS_TEMPLATE_RESPONSE_MIXIN = "django.views.generic.list.MultipleObjectTemplateResponseMixin";
  public static final String SINGLE_OBJECTS_TEMPLATE_RESPONSE_MIXIN = "django.views.generic.detail.SingleObjectTemplateResponseMixin";
  /**
   * NAME, HOST, PORT, USER and PASSWORD are further keys inside a DATABASES entry, like ENGINE
   * above.
   */
  @NonNls public static final String DATABASE_NAME_SETTING = "NAME";
  @NonNls public static final String DATABASE_HOST_SETTING = "HOST";
  @NonNls public static final String DATABASE_PORT_SETTING = "PORT";
  @NonNls public static final String DATABASE_USER_SETTING = "USER";
  @NonNls public static final String DATABASE_PASSWORD_SETTING = "PASSWORD";

  /**
   * Two dotted paths for the app-directories template loader, one naming a function and one naming
   * a class, so both spellings can be recognized in TEMPLATE_LOADERS.
   */
  @NonNls public static final String APP_DIRECTORIES_LOADER_FUNC = "django.template.loaders.app_directories.load_template_source";
  @NonNls public static final String APP_DIRECTORIES_LOADER_CLASS = "django.template.loaders.app_directories.Loader";

  /**
   * Fully qualified names of relation and file field classes. FOREIGN_KEY, ONE_TO_ONE_FIELD and
   * MANY_TO_MANY_FIELD further down hold the same class names without the module path.
   */
  @NonNls public static final String FOREIGN_KEY_LONG = "django.db.models.fields.related.ForeignKey";
  @NonNls public static final String ONE_TO_ONE_FIELD_LONG = "django.db.models.fields.related.OneToOneField";
  @NonNls public static final String MANY_TO_MANY_FIELD_LONG = "django.db.models.fields.related.ManyToManyField";
  @NonNls public static final String FILE_FIELD = "django.db.models.fields.files.FileField";
  @NonNls public static final String IMAGE_FIELD = "django.db.models.fields.files.ImageField";
  @NonNls public static final String FIELD_FILE = "django.db.models.fields.files.FieldFile";
  @NonNls public static final String IMAGE_FIELD_FILE = "django.db.models.fields.files.ImageFieldFile";
  /**
   * Core model-layer classes: the model base class and its metaclass, the manager, the queryset
   * and the base field class.
   */
  public static final String MODEL_CLASS = "django.db.models.base.Model";
  public static final String MODEL_BASE_CLASS = "django.db.models.base.ModelBase";
  public static final String MANAGER_CLASS = "django.db.models.manager.Manager";
  public static final String QUERYSET_CLASS = "django.db.models.query.QuerySet";
  public static final String FIELD_CLASS = "django.db.models.fields.Field";
// common names
  public static final String QUERYSET = "QuerySet";

  public static final String TEMPLATE_NAME = "template_name";
  public static final String TEMPLATE_NAME_SUFFIX = "template_name_suffix";
  public static final String PREFIX = "prefix";
  /**
   * Names of view shortcuts that take a template argument, so the template they render can be
   * found from the call.
   */
  public static final String DIRECT_METHOD = "direct_to_template";
  public static final String RENDER_METHOD = "render_to_response";
  public static final String DJANGO_SHORTCUTS_RENDER = "django.shortcuts.render";
  public static final String TEMPLATE = "template";
  public static final String TEMPLATE_UPPERCASE = "TEMPLATE";
  public static final String TEMPLATE_RESPONSE = "TemplateResponse";
  public static final String SIMPLE_TEMPLATE_RESPONSE = "SimpleTemplateResponse";
  public static final String DJANGO_URL = "django.conf.urls.defaults.url";
  public static final String DJANGO_INCLUSION_TAG = "django.template.base.inclusion_tag";
  public static final String EXTRA_CONTEXT = "extra_context";
  public static final String RELATED_NAME = "related_name";
  public static final String THROUGH = "through";
  public static final String ROOT_URLCONF = "ROOT_URLCONF";
  /**
   * Relative install locations of Django's bin directory, in the forward-slash form and the
   * Windows "Lib" prefixed form. Both constants are private, so any lookup that uses them has to
   * live in this class.
   */
  private static final String SITE_PACKAGES_BIN_PATH = "site-packages/django/bin";
  private static final String LIB_SITE_PACKAGES_BIN_PATH = "Lib/site-packages/django/bin";
  public static final String URLS_FILE = "urls.py";
  public static final String VIEWS_FILE = "views.py";
  public static final String MODELS_FILE = "models.py";
  public static final String MANAGE_FILE = "manage.py";
  public static final String SETTINGS_FILE = "settings.py";
  /**
   * Names used as environment variable keys. DJANGO_SETTINGS_MODULE is the standard variable
   * Django reads to locate the settings module.
   */
  public static final String SETTINGS_MODULE = "DJANGO_SETTINGS_MODULE";
  public static final String MANAGE_MODULE = "PYCHARM_DJANGO_MANAGE_MODULE";
  public static final String FOREIGN_KEY = "ForeignKey";
  public static final String ONE_TO_ONE_FIELD = "OneToOneField";
  public static final String MANY_TO_MANY_FIELD = "ManyToManyField";
  public static final String TO = "to";
  public static final String META = "Meta";
  public static final String DJANGO_HTTP_REQUEST = "django.http.HttpRequest";
}

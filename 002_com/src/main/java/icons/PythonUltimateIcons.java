/*
 * Groups icons into nested static classes, one per resource folder, with each field built from an
 * absolute SVG path through the outer class's load helper. Each nested class is initialised on its
 * own, so a group's icons are only created when that group is first used.
 */
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Icon holder for the PythonUltimate plugin.
 */
public final class PythonUltimateIcons {
  /**
   * Shared by all nested groups: the outer class, not the nested one, is passed to IconLoader, so
   * every path is looked up from the same class.
   */
  private static Icon load(String path) {
    return IconLoader.getIcon(path, PythonUltimateIcons.class);
  }

  /** Icons for com/jetbrains/appengine */
  public static final class Appengine {
    public static final Icon AppEngine = load("/icons/com/jetbrains/appengine/appEngine.svg");
    public static final Icon Required = load("/icons/com/jetbrains/appengine/required.svg");
  }
  /** Icons for com/jetbrains/chameleon */
  public static final class Chameleon {
    public static final Icon Chameleon = load("/icons/com/jetbrains/chameleon/chameleon.svg");
  }
  /** Icons for com/jetbrains/django */
  public static final class Django {
    public static final Icon Django = load("/icons/com/jetbrains/django/django.svg");
    public static final Icon DjangoTests = load("/icons/com/jetbrains/django/djangoTests.svg");
    public static final Icon StructureViewDjangoTagIcon = load("/icons/com/jetbrains/django/structureViewDjangoTagIcon.svg");
  }
  /** Icons for com/jetbrains/flask */
  public static final class Flask {
    /**
     * A hyphen in the file name becomes an underscore in the field name, because Java identifiers
     * cannot contain hyphens.
     */
    public static final Icon Flask_logo = load("/icons/com/jetbrains/flask/flask-logo.svg");
  }
  /** Icons for com/jetbrains/jinja2 */
  public static final class Jinja2 {
    public static final Icon Jinja2 = load("/icons/com/jetbrains/jinja2/jinja2.svg");
  }
  /** Icons for com/jetbrains/mako */
  public static final class Mako {
    public static final Icon Mako = load("/icons/com/jetbrains/mako/mako.svg");
  }
  /** Icons for com/jetbrains/pyramid */
  public static final class Pyramid {
    public static final Icon Pyramid_logo = load("/icons/com/jetbrains/pyramid/pyramid-logo.svg");
  }
  /** Icons for com/jetbrains/web2py */
  public static final class Web2py {
    public static final Icon Web2py_logo = load("/icons/com/jetbrains/web2py/web2py-logo.svg");
    public static final Icon Web2py = load("/icons/com/jetbrains/web2py/web2py.svg");
  }
}

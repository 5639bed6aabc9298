/*
 * Groups icons into nested classes, one per folder under icons/com/jetbrains, and all of them
 * share one private loader on the outer class.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class PythonUltimateIcons {
  /**
   * The nested classes may call this private method because they are members of the same top-level
   * class.
   */
  @NotNull private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, PythonUltimateIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Each nested class initializes on first access to one of its fields, so an icon group loads
   * only when that group is used, not together with the outer class.
   */
  public static final class Appengine {
    @NotNull public static final Icon AppEngine                   = load("icons/com/jetbrains/appengine/appEngine.svg",                   823182122, 0);
    @NotNull public static final Icon AppEngineToolWindow         = load("icons/com/jetbrains/appengine/appEngineToolWindow.svg",         207812260, 2);
    @NotNull public static final Icon Required                    = load("icons/com/jetbrains/appengine/required.svg",                    937072004, 0);
  }
  /**
   * Chameleon is both the nested class and its field, referenced as Chameleon.Chameleon.
   */
  public static final class Chameleon {
    @NotNull public static final Icon Chameleon                   = load("icons/com/jetbrains/chameleon/chameleon.svg",                   -889619547, 0);
  }
  public static final class Django {
    @NotNull public static final Icon DjangoLogo                  = load("icons/com/jetbrains/django/django-logo.svg",                    -1682252894, 2);
  }
  public static final class Fastapi {
    @NotNull public static final Icon FastapiLogo                 = load("icons/com/jetbrains/fastapi/fastapi-logo.svg",                  -107192493, 0);
  }
  public static final class Flask {
    @NotNull public static final Icon FlaskLogo                   = load("icons/com/jetbrains/flask/flask-logo.svg",                      -1916922509, 2);
  }
  public static final class Pyramid {
    @NotNull public static final Icon PyramidLogo                 = load("icons/com/jetbrains/pyramid/pyramid-logo.svg",                  -658013000, 0);
  }
}

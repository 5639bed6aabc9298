// Stand-in for the JavaScript plug-in: its icons, blank placeholders.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class JavaScriptLanguageIcons {
  public static class Logos {
    public static final Icon Jsx_16 = IconLoader.getIcon("/icons/logos/jsx.svg", JavaScriptLanguageIcons.class);
  }
}

// Stand-in for the IDE host (the Python plug-in): its icons, blank placeholders.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public class PythonUltimateIcons {
  public static class Django {
    public static final Icon Django = IconLoader.getIcon("/icons/django.png", PythonUltimateIcons.class);
    public static final Icon Django_logo = IconLoader.getIcon("/icons/django_logo.png", PythonUltimateIcons.class);
  }
}

// Stand-in for the IDE host (the remote-development launcher core): its icons, blank placeholders.
package icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public class GatewayCoreIcons {
  public static class Icons {
    public static class Products {
      public static final Icon Idea = IconLoader.getIcon("/icons/products/idea.svg", GatewayCoreIcons.class);
      public static final Icon Rubymine = IconLoader.getIcon("/icons/products/rubymine.svg", GatewayCoreIcons.class);
      public static final Icon Pycharm = IconLoader.getIcon("/icons/products/pycharm.svg", GatewayCoreIcons.class);
      public static final Icon Phpstorm = IconLoader.getIcon("/icons/products/phpstorm.svg", GatewayCoreIcons.class);
      public static final Icon Webstorm = IconLoader.getIcon("/icons/products/webstorm.svg", GatewayCoreIcons.class);
      public static final Icon Clion = IconLoader.getIcon("/icons/products/clion.svg", GatewayCoreIcons.class);
      public static final Icon Rider = IconLoader.getIcon("/icons/products/rider.svg", GatewayCoreIcons.class);
      public static final Icon Goland = IconLoader.getIcon("/icons/products/goland.svg", GatewayCoreIcons.class);
      public static final Icon Fleet = IconLoader.getIcon("/icons/products/fleet.svg", GatewayCoreIcons.class);
      public static final Icon RustroverEAP = IconLoader.getIcon("/icons/products/rustroverEAP.svg", GatewayCoreIcons.class);
    }
  }
}

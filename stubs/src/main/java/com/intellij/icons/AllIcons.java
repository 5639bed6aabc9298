// Stand-in for the IDE host: the platform's icons, blank placeholders here.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

/**
 * Each icon is a static constant, loaded once through IconLoader.getIcon with a resource path
 * relative to AllIcons. Loading happens when the constant's nested group is first used, because
 * Java initializes a nested class only then. Each group is named after the first folder of its
 * paths; for example, Gutter's icons come from /gutter/. The paths mix .svg and .png files, so
 * each constant is whatever IconLoader returns for that exact path.
 */
public final class AllIcons {
  public static final class Actions {
    public static final Icon ShowCode = IconLoader.getIcon("/actions/showCode.svg", AllIcons.class);
    public static final Icon IntentionBulb = IconLoader.getIcon("/actions/intentionBulb.svg", AllIcons.class);
    public static final Icon Execute = IconLoader.getIcon("/actions/execute.png", AllIcons.class);
    public static final Icon Find = IconLoader.getIcon("/actions/find.png", AllIcons.class);
    public static final Icon Delete = IconLoader.getIcon("/actions/delete.png", AllIcons.class);
    public static final Icon Pause = IconLoader.getIcon("/actions/pause.png", AllIcons.class);
    public static final Icon Profile = IconLoader.getIcon("/actions/profile.svg", AllIcons.class);
    public static final Icon ProfileCPU = IconLoader.getIcon("/actions/profileCPU.svg", AllIcons.class);
    public static final Icon Refresh = IconLoader.getIcon("/actions/refresh.png", AllIcons.class);
    public static final Icon Help = IconLoader.getIcon("/actions/help.svg", AllIcons.class);
    public static final Icon Preview = IconLoader.getIcon("/actions/preview.svg", AllIcons.class);
    public static final Icon PreviewDetailsVertically = IconLoader.getIcon("/actions/previewDetailsVertically.svg", AllIcons.class);
    public static final Icon Suspend = IconLoader.getIcon("/actions/suspend.png", AllIcons.class);
    public static final Icon Copy = IconLoader.getIcon("/actions/copy.svg", AllIcons.class);
    public static final Icon Show = IconLoader.getIcon("/actions/show.svg", AllIcons.class);
    public static final Icon MoveTo2 = IconLoader.getIcon("/actions/moveTo2.svg", AllIcons.class);
    public static final Icon Restart = IconLoader.getIcon("/actions/restart.svg", AllIcons.class);
  }

  public static final class Modules {
    public static final Icon Split = IconLoader.getIcon("/modules/split.svg", AllIcons.class);
    public static final Icon ResourcesRoot = IconLoader.getIcon("/modules/resourcesRoot.svg", AllIcons.class);
  }

  public static final class Ide {
    public static final Icon Link = IconLoader.getIcon("/ide/link.svg", AllIcons.class);
  }

  public static final class Nodes {
    public static final Icon Constant = IconLoader.getIcon("/nodes/constant.svg", AllIcons.class);
    public static final Icon PpWeb = IconLoader.getIcon("/nodes/ppWeb.svg", AllIcons.class);
    public static final Icon Folder = IconLoader.getIcon("/nodes/folder.svg", AllIcons.class);
    public static final Icon EmptyNode = IconLoader.getIcon("/nodes/emptyNode.svg", AllIcons.class);
    public static final Icon DataTables = IconLoader.getIcon("/nodes/dataTables.svg", AllIcons.class);
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowDuplicates = IconLoader.getIcon("/toolwindows/toolWindowDuplicates.svg", AllIcons.class);
  }

  public static final class RunConfigurations {
    public static final Icon TestNotRan = IconLoader.getIcon("/runConfigurations/testNotRan.svg", AllIcons.class);

    public static final class TestState {
      public static final Icon Run = IconLoader.getIcon("/runConfigurations/testState/run.svg", AllIcons.class);
    }
  }

  public static final class General {
    public static final Icon GearPlain = IconLoader.getIcon("/general/gearPlain.svg", AllIcons.class);
    public static final Icon AutoscrollToSource = IconLoader.getIcon("/general/autoscrollToSource.svg", AllIcons.class);
    public static final Icon AutoscrollFromSource = IconLoader.getIcon("/general/autoscrollFromSource.svg", AllIcons.class);
    public static final Icon Run = IconLoader.getIcon("/general/run.png", AllIcons.class);
    public static final Icon Note = IconLoader.getIcon("/general/note.svg", AllIcons.class);
    public static final Icon Add = IconLoader.getIcon("/general/add.svg", AllIcons.class);
    public static final Icon Filter = IconLoader.getIcon("/general/filter.svg", AllIcons.class);
    public static final Icon ArrowDown = IconLoader.getIcon("/general/arrowDown.svg", AllIcons.class);
    public static final Icon ArrowUp = IconLoader.getIcon("/general/arrowUp.svg", AllIcons.class);
  }

  public static final class FileTypes {
    public static final Icon Html = IconLoader.getIcon("/fileTypes/html.svg", AllIcons.class);
    public static final Icon Text = IconLoader.getIcon("/fileTypes/text.svg", AllIcons.class);
  }

  public static final class Gutter {
    public static final Icon OverridingMethod = IconLoader.getIcon("/gutter/overridingMethod.svg", AllIcons.class);
    public static final Icon ImplementingMethod = IconLoader.getIcon("/gutter/implementingMethod.svg", AllIcons.class);
    public static final Icon OverridenMethod = IconLoader.getIcon("/gutter/overridenMethod.svg", AllIcons.class);
    public static final Icon ImplementedMethod = IconLoader.getIcon("/gutter/implementedMethod.svg", AllIcons.class);
  }
}

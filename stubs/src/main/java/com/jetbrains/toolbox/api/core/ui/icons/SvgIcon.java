// Stand-in for the launcher app's plug-in API: an SVG icon
package com.jetbrains.toolbox.api.core.ui.icons;

public class SvgIcon {
}

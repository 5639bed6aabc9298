// Stand-in for the IDE host: an item of a choose-by-name popup.
package com.intellij.ide.util.gotoByName;

public interface ChooseByNameItem {
  String getName();

  String getDescription();
}

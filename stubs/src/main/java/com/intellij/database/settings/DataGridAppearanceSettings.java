// Stand-in for the IDE host: the data grid's appearance settings.
package com.intellij.database.settings;

public class DataGridAppearanceSettings {
  private static final DataGridAppearanceSettings INSTANCE = new DataGridAppearanceSettings();
  private boolean myStripedTable;

  public static DataGridAppearanceSettings getSettings() { return INSTANCE; }

  public boolean isStripedTable() { return myStripedTable; }

  public void setStripedTable(boolean value) { myStripedTable = value; }
}

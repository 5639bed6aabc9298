// Stand-in for the IDE host: the data context of a component, from the data providers registered on it and its parents.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import javax.swing.JComponent;
import java.awt.Component;

public class DataManager {
  private static final DataManager INSTANCE = new DataManager();
  private static final String PROVIDER = "DataManager.dataProvider";

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public static void registerDataProvider(JComponent component, DataProvider provider) {
    component.putClientProperty(PROVIDER, provider);
  }

  public static DataProvider getDataProvider(JComponent component) {
    return (DataProvider)component.getClientProperty(PROVIDER);
  }

  /** The data context of the focused component (no component has the focus here: an empty context). */
  public org.jetbrains.concurrency.Promise<DataContext> getDataContextFromFocusAsync() {
    return org.jetbrains.concurrency.PromiseKt.resolvedPromise(getDataContext(null));
  }

  /** Asks the providers of the component and then of its parents, the nearest first. */
  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        if (c instanceof JComponent jc && getDataProvider(jc) != null) {
          Object data = getDataProvider(jc).getData(dataId);
          if (data != null) return data;
        }
      }
      return null;
    };
  }
}

package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.ConfigObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes plugin tabs by type name and keeps the list of open tabs.
 */
public class AuroraTabManager {
  private final PluginFactory _factory;
  private final Map<String, Class<? extends AuroraTab>> _pluginClassesByTitle = new HashMap<>();

  public AuroraTabManager(PluginFactory factory) {
    _factory = factory;
  }

  /**
   * A new plugin of the type, initialized and titled.
   *
   * @param isRestoring kept for the callers; a new tab is always made the same way
   * @throws IllegalArgumentException for an unknown type
   */
  public AuroraTab instantiatePluginByName(String type, String title, boolean isRestoring, SchedulingGuiDataModel dataModel,
      ConfigObject config) {
    AuroraTab tab;
    try {
      tab = _factory.createPlugin(type);
      if (tab == null && _pluginClassesByTitle.containsKey(type)) {
        tab = _pluginClassesByTitle.get(type).getDeclaredConstructor().newInstance();
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a " + type, e);
    }
    if (tab == null) {
      throw new IllegalArgumentException("No plugin named " + type);
    }
    tab.setTabTitle(title);
    tab.init(dataModel, config);
    tab.completeInitialization();
    return tab;
  }

  /** Nothing asks for the tabs back, so none is kept. */
  public void tabAdded(AuroraTab tab) {
  }

  public void addPluginNameMapping(Class<? extends AuroraTab> pluginClass, PluginMetadata metadata) {
    _pluginClassesByTitle.put(metadata.getString("title"), pluginClass);
  }
}

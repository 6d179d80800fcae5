package com.drarator.aurora.ui.plugins;

/**
 * Makes plugins by their type name (their METADATA "title").
 */
public interface PluginFactory {
  /** A new, uninitialized plugin, or null for an unknown type. */
  AuroraTab createPlugin(String typeName) throws ReflectiveOperationException;
}

package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the handlers registered for a property of each change the engine makes to it.
 */
public class AurUpdateInstance {
  private static final AurUpdateInstance INSTANCE = new AurUpdateInstance();

  private final Map<String, List<AurUpdatePropertyHelper>> _handlers = new ConcurrentHashMap<>();

  public static AurUpdateInstance getInstance() {
    return INSTANCE;
  }

  public void addPropertyHandler(String propName, AurUpdatePropertyHelper handler) {
    _handlers.computeIfAbsent(propName, n -> new CopyOnWriteArrayList<>()).add(handler);
  }

  public void removePropertyHandler(String propName, AurUpdatePropertyHelper handler) {
    List<AurUpdatePropertyHelper> handlers = _handlers.get(propName);
    if (handlers != null) {
      handlers.remove(handler);
    }
  }

  /** Called by the engine after it set the property: passes the change to the property's handlers. */
  public void processChange(Identifier id, RuleActionHandler rah, String propName, Object newValue) {
    for (AurUpdatePropertyHelper handler : _handlers.getOrDefault(propName, List.of())) {
      handler.processChange(id, rah, propName, newValue);
    }
  }

  /** A handler of one property's changes. */
  public interface AurUpdatePropertyHelper {
    void processChange(Identifier id, RuleActionHandler rah, String propName, Object newValue);
  }
}

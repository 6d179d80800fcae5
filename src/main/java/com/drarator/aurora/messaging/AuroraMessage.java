package com.drarator.aurora.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named message with fields. The name of a reply, when the sender wants one, is the field
 * REPLY_MESSAGE_FIELD; what a rule returns is gathered in the field RETURN_VALUES_FIELD.
 */
public class AuroraMessage {
  public static final String REPLY_MESSAGE_FIELD = "reply message";
  public static final String RETURN_VALUES_FIELD = "return values";
  public static final String VALUE_FIELD = "value";

  private final String _msgName;
  private final Map<String, Object> _fields;
  private final List<String> _context = new ArrayList<>();

  public AuroraMessage(String name) {
    this(name, new HashMap<>());
  }

  public AuroraMessage(String name, Map<String, Object> fields) {
    _msgName = name;
    _fields = new HashMap<>(fields);
  }

  public String getMsgName() {
    return _msgName;
  }

  public Object getField(String name) {
    return _fields.get(name);
  }

  public void setField(String name, Object value) {
    _fields.put(name, value);
  }

  /** False when the field is missing. */
  public boolean getBooleanField(String name) {
    return Boolean.TRUE.equals(_fields.get(name));
  }

  public Integer getIntField(String name, Integer dflt) {
    Object value = _fields.get(name);
    return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : dflt;
  }

  /** Notes where the message came from, for diagnostics. */
  public void addContext(String source, Object obj, String note) {
    _context.add(source + ": " + note + (obj == null ? "" : " (" + obj + ")"));
  }

  public String getReplyMessage() {
    return (String) _fields.get(REPLY_MESSAGE_FIELD);
  }

  public AuroraMessage createReplyMessage(Object value) {
    AuroraMessage reply = new AuroraMessage(getReplyMessage());
    reply.setField(VALUE_FIELD, value);
    return reply;
  }

  @Override
  public String toString() {
    return _msgName + _fields.keySet() + (_context.isEmpty() ? "" : " " + _context);
  }
}

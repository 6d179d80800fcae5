package com.drarator.aurora.messaging;

/**
 * Delivers each message to every subscriber of its name.
 */
public interface Dispatcher {
  void subscribe(Subscriber subscriber, String msgName);

  void unsubscribe(Subscriber subscriber, String msgName);

  void acceptMsg(AuroraMessage msg);
}

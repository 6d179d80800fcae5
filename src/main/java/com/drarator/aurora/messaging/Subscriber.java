/*
 * Callback handed to a Dispatcher's subscribe for one message name.
 */
package com.drarator.aurora.messaging;

@FunctionalInterface
public interface Subscriber {
  boolean receiveMsg(AuroraMessage msg);
}

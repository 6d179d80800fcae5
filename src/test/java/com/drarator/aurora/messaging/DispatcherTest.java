/*
 * Checks the delivery order of the GUI message bus. Messages posted from inside a handler wait
 * until that handler returns, so "a-end" comes before "b". The message wrapped to wait two cycles
 * arrives after that "b" but before the "b" accepted afterwards. The subscriber that unsubscribes
 * itself while handling "b" hears only the first one.
 */
package com.drarator.aurora.messaging;

import static org.junit.jupiter.api.Assertions.*;

import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DispatcherTest {

  @Test
  void deliversInOrderWithoutReentryAndDelaysByCycles() {
    GuiMessageHandler bus = new GuiMessageHandler();
    List<String> seen = new ArrayList<>();
    bus.subscribe(msg -> {
      seen.add("a-start");
      bus.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage("late"), 2));
      bus.acceptMsg(new AuroraMessage("b"));
      seen.add("a-end");
      return true;
    }, "a");
    bus.subscribeToMessage("b", msg -> seen.add("b"));
    bus.subscribeToMessage("late", msg -> seen.add("late"));
    Subscriber once = new Subscriber() {
      public boolean receiveMsg(AuroraMessage msg) {
        seen.add("once");
        bus.unsubscribeToMessage(this, "b");
        return true;
      }
    };
    bus.subscribeToMessage("b", once);

    bus.sendMessage(new AuroraMessage("a"));
    bus.acceptMsg(new AuroraMessage("b"));

    assertEquals(List.of("a-start", "a-end", "b", "once", "late", "b"), seen);
  }
}

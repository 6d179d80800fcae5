/*
 * Delivers each message to the subscribers registered for its name. Sends only enqueue; the first
 * caller to find no drain running drains the queue until it is empty, so a message sent from
 * inside receiveMsg is delivered after the current one. Delay messages wait in their own list and
 * move into the queue only as the queue runs empty.
 */
package com.drarator.aurora.ui.logic;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The message bus, in both spellings the code uses. Messages are queued and delivered in order on
 * the sending thread; a message sent during a delivery waits for the current one to finish.
 */
public class GuiMessageHandler implements Dispatcher {
  private static final Logger LOGGER = LoggerFactory.getLogger(GuiMessageHandler.class);

  private final Map<String, List<Subscriber>> _subscribers = new HashMap<>();
  private final Deque<AuroraMessage> _queue = new ArrayDeque<>();
  /**
   * Delay messages are not queued; each time the queue runs empty, every one is asked to pass a
   * cycle, and those whose passCycle returns true have their inner message queued.
   */
  private final List<DelayForNCyclesMessage> _delayed = new ArrayList<>();
  /**
   * True while a drain is running; any other send then only enqueues and returns. Guarded by this
   * object's lock.
   */
  private boolean _draining;

  @Override
  public synchronized void subscribe(Subscriber subscriber, String msgName) {
    // Copy-on-write lists let delivery iterate without the lock: a subscribe or unsubscribe made
    // during receiveMsg takes effect from the next message on.
    _subscribers.computeIfAbsent(msgName, n -> new CopyOnWriteArrayList<>()).add(subscriber);
  }

  @Override
  public synchronized void unsubscribe(Subscriber subscriber, String msgName) {
    List<Subscriber> list = _subscribers.get(msgName);
    if (list != null) {
      list.remove(subscriber);
    }
  }

  public void subscribeToMessage(String msgName, Subscriber subscriber) {
    subscribe(subscriber, msgName);
  }

  public void unsubscribeToMessage(Subscriber subscriber, String msgName) {
    unsubscribe(subscriber, msgName);
  }

  public void sendMessage(AuroraMessage msg) {
    acceptMsg(msg);
  }

  @Override
  public void acceptMsg(AuroraMessage msg) {
    synchronized (this) {
      if (msg instanceof DelayForNCyclesMessage) {
        _delayed.add((DelayForNCyclesMessage) msg);
      } else {
        _queue.add(msg);
      }
      if (_draining) {
        // The running drain will reach this message after the ones queued before it.
        return;
      }
      _draining = true;
    }
    try {
      drain();
    } finally {
      // Reset in finally, because a drain left marked as running would make every later send only
      // enqueue, and nothing would deliver.
      synchronized (this) {
        _draining = false;
      }
    }
  }

  private void drain() {
    while (true) {
      AuroraMessage next;
      List<Subscriber> receivers;
      synchronized (this) {
        next = _queue.poll();
        if (next == null) {
          if (_delayed.isEmpty()) {
            // With nothing queued and nothing delayed, the drain ends.
            return;
          }
          // the queue ran empty: one cycle has passed
          for (Iterator<DelayForNCyclesMessage> it = _delayed.iterator(); it.hasNext();) {
            DelayForNCyclesMessage delayed = it.next();
            if (delayed.passCycle()) {
              it.remove();
              _queue.add(delayed.getInner());
            }
          }
          // Each pass with an empty queue counts as one cycle, so the loop keeps passing cycles
          // until a delay message releases its inner message.
          continue;
        }
        // A name with no subscribers gets an empty list, so its message is dropped.
        receivers = _subscribers.getOrDefault(next.getMsgName(), List.of());
      }
      for (Subscriber subscriber : receivers) {
        try {
          subscriber.receiveMsg(next);
        } catch (RuntimeException e) {
          // The error is logged so that the remaining subscribers still receive the message.
          LOGGER.error("Subscriber failed on " + next, e);
        }
      }
    }
  }
}

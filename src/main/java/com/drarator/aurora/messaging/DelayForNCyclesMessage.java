package com.drarator.aurora.messaging;

/**
 * Asks the dispatcher to deliver the inner message only after the given number of cycles, a cycle
 * being each time the dispatcher's queue runs empty.
 */
public class DelayForNCyclesMessage extends AuroraMessage {
  private final AuroraMessage _inner;
  private int _cyclesLeft;

  public DelayForNCyclesMessage(AuroraMessage inner, int cycles) {
    super(inner.getMsgName());
    _inner = inner;
    _cyclesLeft = cycles;
  }

  public AuroraMessage getInner() {
    return _inner;
  }

  /** Counts one cycle; true when the inner message is due. */
  public boolean passCycle() {
    return --_cyclesLeft <= 0;
  }
}

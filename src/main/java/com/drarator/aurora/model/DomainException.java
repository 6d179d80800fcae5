package com.drarator.aurora.model;

/**
 * A rule or model operation that cannot be done.
 */
public class DomainException extends Exception {
  private static final long serialVersionUID = 1L;

  public DomainException(String message) {
    super(message);
  }

  public DomainException(String message, Throwable cause) {
    super(message, cause);
  }
}

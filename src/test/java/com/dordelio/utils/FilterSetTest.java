package com.dordelio.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FilterSetTest {

  @Test
  void withReturnsANewSetAndLeavesTheReceiver() {
    FilterSet<String> base = new FilterSet<>("name", "start date");
    FilterSet<String> extended = base.with("critical path drag", "slack time");

    assertTrue(extended.matches("name") && extended.matches("slack time"));
    assertFalse(base.matches("slack time"));
    assertFalse(extended.matches("end date"));
  }
}

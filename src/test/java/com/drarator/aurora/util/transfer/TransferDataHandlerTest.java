/*
 * Checks that TransferDataHandler offers exactly one DataFlavor, built from the given MIME type,
 * and hands back the very object it was given.
 */
package com.drarator.aurora.util.transfer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransferDataHandlerTest {

  @Test
  void advertisedFlavorDeliversTheData() throws Exception {
    List<String> data = List.of("a", "b");
    TransferDataHandler handler = new TransferDataHandler(data, "application/x-aurora-rows");
    DataFlavor[] flavors = handler.getTransferDataFlavors();

    assertEquals(1, flavors.length);
    assertTrue(handler.isDataFlavorSupported(flavors[0]));
    assertEquals("application/x-aurora-rows", flavors[0].getPrimaryType() + "/" + flavors[0].getSubType());
    // The flavor's representation class is the data's runtime class, here the class List.of
    // returns, not the List interface.
    assertEquals(data.getClass(), flavors[0].getRepresentationClass());
    assertSame(data, handler.getTransferData(flavors[0]));
  }
}

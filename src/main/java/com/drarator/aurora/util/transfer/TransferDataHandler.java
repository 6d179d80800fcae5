/*
 * Adapts an Activation DataHandler to the AWT Transferable interface. The constructor wraps the
 * object with its MIME type and advertises one TransferDataFlavor built from the object's class.
 * getTransferData passes that flavor's Activation counterpart to the handler.
 */
package com.drarator.aurora.util.transfer;

import jakarta.activation.DataHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable-compatible wrapper around a JAF DataHandler
 *
 */
public class TransferDataHandler implements Transferable {

    DataFlavor[] _supportedFlavors;

    DataHandler _dataHandler;

    public TransferDataHandler(Object object,
                               String mimeType) {
        _dataHandler = new DataHandler(object, mimeType);
        // A null object throws NullPointerException here, since its class is read.
        _supportedFlavors = new DataFlavor[] { new TransferDataFlavor(object.getClass(), mimeType, mimeType) };
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return _supportedFlavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Every TransferDataFlavor counts as supported, not only the advertised one; flavors of
        // any other type are refused.
        if (flavor instanceof TransferDataFlavor) {
            return true;
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // A flavor of another type fails at this cast with ClassCastException;
        // isDataFlavorSupported reports such flavors as unsupported.
        return _dataHandler.getTransferData(((TransferDataFlavor)flavor)._dataFlavorInfo);
    }
}

/*
 * AWT data flavor that also carries a matching Activation flavor for the same class, MIME type and
 * name.
 */
package com.drarator.aurora.util.transfer;

import jakarta.activation.ActivationDataFlavor;

import java.awt.datatransfer.DataFlavor;

public class TransferDataFlavor extends DataFlavor {

    ActivationDataFlavor _dataFlavorInfo;

    /**
     * This constructor leaves the Activation flavor null.
     */
    public TransferDataFlavor() {

    }

    public TransferDataFlavor(Class clazz, String mimeType, String humanName) {
        super(mimeType + "; class=\"" + clazz.getName() + "\"", humanName);
        _dataFlavorInfo = new ActivationDataFlavor(clazz, mimeType, humanName);
    }


}

/*
 * Implements the model role with no methods of its own.
 */
package com.mivato.message.mine.model;

import com.mivato.message.mine.contract.IMyQRCodeContract;

public class MyQRCodeModel implements IMyQRCodeContract.IModel {
}

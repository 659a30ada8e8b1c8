/*
 * Implements the model role with no methods of its own.
 */
package com.mivato.message.mine.model;

import com.mivato.message.mine.contract.ICommonContract;

public class CommonModel implements ICommonContract.IModel {
}

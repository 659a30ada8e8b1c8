/*
 * Implements the model role; adds no members.
 */
package com.mivato.message.mine.model;

import com.mivato.message.mine.contract.IMineContract;

public class MineModel implements IMineContract.IModel {
}

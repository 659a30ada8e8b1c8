/*
 * Implements the model role; adds no members.
 */
package com.mivato.message.mine.model;

import com.mivato.message.mine.contract.IDataSettingContract;

public class DataSettingModel implements IDataSettingContract.IModel {
}

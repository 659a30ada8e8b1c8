/*
 * Implements the model role with no methods of its own.
 */
package com.mivato.message.mine.model;

import com.mivato.message.mine.contract.IMessageNotificationContract;

public class MessageNotificationModel implements IMessageNotificationContract.IModel {
}

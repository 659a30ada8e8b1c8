/*
 * Fulfils the invite contract's model type and adds no behaviour of its own.
 */
package com.mivato.message.chat.model;

import com.mivato.message.chat.contract.IGroupChatOccupantsInviteContract;

public class GroupChatOccupantsInviteModel implements IGroupChatOccupantsInviteContract.IModel {
}

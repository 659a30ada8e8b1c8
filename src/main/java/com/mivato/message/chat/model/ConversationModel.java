package com.mivato.message.chat.model;

import com.mivato.message.chat.contract.IConversationContract;

/**
 * 会话Model
 */
public class ConversationModel implements IConversationContract.IModel {
}

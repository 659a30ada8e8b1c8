/*
 * Declares no members; it only fills the model slot of the remark-name contract.
 */
package com.mivato.message.contact.model;

import com.mivato.message.contact.contract.ISetRemarkNameContract;

public class SetRemarkNameModel implements ISetRemarkNameContract.IModel {
}

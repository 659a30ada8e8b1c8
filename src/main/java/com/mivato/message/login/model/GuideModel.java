/*
 * Implements the guide model interface with no members, so it adds no behavior.
 */
package com.mivato.message.login.model;

import com.mivato.message.login.contract.IGuideContract;

public class GuideModel implements IGuideContract.IModel {
}

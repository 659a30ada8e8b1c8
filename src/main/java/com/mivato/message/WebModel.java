/*
 * Empty model for the web screen contract, with no state or methods.
 */
package com.mivato.message;

public class WebModel implements IWebContract.IModel {
}

package com.mivato.message.chat.model;

import com.mivato.message.chat.contract.IScanQRCodeContract;

/**
 * @description 扫描二维码
 */
public class ScanQRCodeModel implements IScanQRCodeContract.IModel {
}

package com.mivato.jmessagemodule.command;

/**
 * 默认命令处理类，JMClient.init(Context) 时注册，不提供任何命令
 */
public class SystemCommandHandler {
    public SystemCommandHandler() {
    }
}

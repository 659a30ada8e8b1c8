package com.mivato.jmessagemodule.command;

/**
 * 命令处理错误
 */
public enum Error {
    COMMAND_NOT_SUPPORT("不支持该命令"),
    PARSE_ERROR("命令解析错误"),
    PARAMETER_NAME_ERROR("参数名错误"),
    PARAMETER_VALUE_REQUIRED("参数值不能为空"),
    PARAMETER_VALUE_TYPE_ERROR("参数值类型错误");

    private String desc;

    Error(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}

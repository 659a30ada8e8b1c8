/*
 * Declares the command handlers for remote device commands on apps, power and the hotspot. Each
 * method is bound through a Command annotation to a keyword, a Chinese alias and a description,
 * and through Param annotations to its named options; the incoming MessageBean is always passed
 * last. Every handler logs the bean and then applies one decision: a non-empty result returns
 * true; otherwise a group-chat message without a machinecode raises IllegalArgumentException;
 * anything else returns false. The handlers share no state and need no call order, and only
 * result, machineCode and bean affect any outcome, while the other parameters define which options
 * each command accepts.
 */
package com.mivato.message;

import android.text.TextUtils;

import com.mivato.jmessagemodule.command.Command;
import com.mivato.jmessagemodule.command.Param;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.util.ShowLogUtil;

/**
 * Has no instance fields, so calls to different handlers cannot affect one another and one
 * instance can serve every command.
 */
public class JMClientCommandHandler {
    private static final String TAG = "JMClientCommandHandler";

    /**
     * Decides for the app list command whether the message carries device data. TextUtils.isEmpty
     * treats null and "" alike, so an omitted result option and a result option with an empty
     * value both fall through to the group-chat check.
     */
    @Command(keyword = "app list", chineseAlias = "应用列表", desc = "查看设备上所有已安装应用的列表")
    public boolean appListResponse(@Param(fullName = "long", name = "l", desc = "已安装应用信息(更详细信息)", requireValue = false) Boolean longInfo,
                                   @Param(fullName = "short", name = "s", desc = "已安装应用信息(缩减)", requireValue = false) Boolean shortInfo,
                                   @Param(name = "pagenum", desc = "当前展示的页数", requireValue = false) Integer pageNum,
                                   @Param(name = "result", desc = "当前获取数据", requireValue = false) String result,
                                   @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                   MessageBean bean) {
        // String concatenation turns a null bean into the text null, so this log line itself never
        // fails; the bean is first dereferenced in the group-chat check below.
        ShowLogUtil.logi("appListResponse:--->" + bean);
        // Runs before the group-chat rule, so a message with a result is accepted even from a
        // group chat without a machinecode: result "x", type GROUP_CHAT and machineCode null
        // return true here.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // Reached only when result is empty, so bean must be non-null at this point or getType
        // throws. For a group chat, machineCode "A1" skips the throw and returns false, while a
        // null or "" machineCode throws.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            // An exception rather than false lets the caller tell a group-chat request that names
            // no device apart from an ordinary unanswered request.
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }
        // False covers an empty result from a non-group message, or from a group chat that names a
        // machinecode.
        return false;
    }

    /**
     * Applies the same three-way decision as appListResponse to the app list running keyword; the
     * long, short and pagenum options are declared for the command but play no part in the return
     * value.
     */
    @Command(keyword = "app list running", chineseAlias = "运行应用", desc = "接收到该命令后，设备回执")
    public boolean appListRunningResponse(@Param(fullName = "long", name = "l", desc = "展示正在运行应用信息(更详细信息)", requireValue = false) Boolean longInfo,
                                          @Param(fullName = "short", name = "s", desc = "展示正在运行应用信息(缩减)", requireValue = false) Boolean shortInfo,
                                          @Param(name = "pagenum", desc = "当前展示的页数", requireValue = false) Integer pageNum,
                                          @Param(name = "result", desc = "当前展示的页数", requireValue = false) String result,
                                          @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                          MessageBean bean) {
        ShowLogUtil.logi("appListRunningResponse--->" + bean);

        // A non-empty result wins before the bean is read, so this path works even with a null
        // bean.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // Only a group-chat message with an empty machinecode reaches the throw; every other
        // empty-result message returns false.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }

        return false;
    }

    /**
     * Same decision for the app list stopped keyword, with the same long, short, pagenum, result
     * and machinecode options as the other list handlers.
     */
    @Command(keyword = "app list stopped", chineseAlias = "未运行应用", desc = "接收到该命令后，设备回执")
    public boolean appListStoppedResponse(@Param(fullName = "long", name = "l", desc = "展示未运行应用信息(更详细信息)", requireValue = false) Boolean longInfo,
                                          @Param(fullName = "short", name = "s", desc = "展示未运行应用信息(缩减)", requireValue = false) Boolean shortInfo,
                                          @Param(name = "pagenum", desc = "当前展示的页数", requireValue = false) Integer pageNum,
                                          @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                          @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                          MessageBean bean) {
        ShowLogUtil.logi("appListStoppedResponse--->" + bean);
        // Returning true here skips the group-chat rule entirely, matching the other handlers.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // The group-chat check compares the bean's type with the value of MessageType.GROUP_CHAT,
        // so it depends on both sides using the same numbering.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }

        return false;
    }

    /**
     * Same decision for the app list renewable keyword; its option set matches appListResponse.
     */
    @Command(keyword = "app list renewable", chineseAlias = "可更新应用", desc = "显示当前设备上已安装的应用有可以更新的版本的应用列表")
    public boolean appListReNewableResponse(@Param(fullName = "long", name = "l", desc = "已安装应用可更新版本信息(更详细信息)", requireValue = false) Boolean longInfo,
                                            @Param(fullName = "short", name = "s", desc = "已安装应用可更新版本信息(缩减)", requireValue = false) Boolean shortInfo,
                                            @Param(name = "pagenum", desc = "当前展示的页数", requireValue = false) Integer pageNum,
                                            @Param(name = "result", desc = "当前获取数据", requireValue = false) String result,
                                            @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                            MessageBean bean) {
        ShowLogUtil.logi("appListReNewableResponse:--->" + bean);
        // Non-empty result returns true regardless of message type or machinecode.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }
        // Group chat with an empty machinecode throws; a private message with an empty result
        // falls through to false.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }
        return false;
    }


    /**
     * Handles app install and adds id, name-based query, quiet, appName and confirm options to the
     * list options. It tests for an empty result first and nests the group-chat check inside,
     * which gives exactly the same outcomes as the early-return form used by the list handlers.
     */
    @Command(keyword = "app install", chineseAlias = "安装应用", desc = "给指定设备安装应用市场中已存在的应用")
    public boolean appInstallResponse(@Param(name = "id", fullName = "id", requireValue = false, desc = "根据id查询") String id,
                                      @Param(name = "n", fullName = "name", requireValue = false, desc = "根据应用名查询") String queryName,
                                      @Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行安装", requireValue = false) Boolean quiet,
                                      @Param(fullName = "long", name = "l", desc = "给出详细信息", requireValue = false) Boolean longInfo,
                                      @Param(fullName = "short", name = "s", desc = "给出简要信息", requireValue = false) Boolean shortInfo,
                                      @Param(name = "pagenum", desc = "当前页数", requireValue = false) Integer pageNum,
                                      @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                      @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                      @Param(name = "name", desc = "安装应用名称", requireValue = false) String appName,
                                      @Param(name = "confirm", desc = "确认安装", requireValue = false) String confirm,
                                      MessageBean bean) {
        ShowLogUtil.logi("appInstallResponse--->" + bean);
        // An empty or null result enters this branch; any non-empty result skips straight to
        // returning true.
        if (TextUtils.isEmpty(result)) {
            // Example: result null, type GROUP_CHAT and machineCode "" throw; the same message
            // with machineCode "A1" returns false.
            if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
                throw new IllegalArgumentException("群聊成员其他命令不显示");
            }
            return false;
        }

        // Reached only with a non-empty result, so the bean is never read on this path.
        return true;
    }


    /**
     * Handles app uninstall with the same options as appInstallResponse, declared in a different
     * order, and the same nested decision.
     */
    @Command(keyword = "app uninstall", chineseAlias = "卸载应用", desc = "给指定设备卸载已存在的应用")
    public boolean appUnInstallResponse(@Param(name = "id", fullName = "id", requireValue = false, desc = "根据id查询") String id,
                                        @Param(name = "n", fullName = "name", requireValue = false, desc = "根据应用名查询") String queryName,
                                        @Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行卸载", requireValue = false) Boolean quiet,
                                        @Param(fullName = "long", name = "l", desc = "给出详细信息", requireValue = false) Boolean longInfo,
                                        @Param(fullName = "short", name = "s", desc = "给出简要信息", requireValue = false) Boolean shortInfo,
                                        @Param(name = "pagenum", desc = "当前页数", requireValue = false) Integer pageNum,
                                        @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                        @Param(name = "confirm", desc = "确认卸载", requireValue = false) String confirm,
                                        @Param(name = "name", desc = "卸载应用名称", requireValue = false) String appName,
                                        @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                        MessageBean bean) {
        ShowLogUtil.logi("appUnInstallResponse--->" + bean);
        // Null and "" results both count as empty here, as in every handler.
        if (TextUtils.isEmpty(result)) {
            // Throws only for a group-chat message without a machinecode; the options id, quiet,
            // confirm and appName do not change this.
            if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
                throw new IllegalArgumentException("群聊成员其他命令不显示");
            }
            return false;
        }

        return true;
    }

    /**
     * Handles app list installable. Unlike the other list handlers it declares short and long as
     * String and pageNum as a String with defaultValue "1", but none of these enter the decision,
     * so the outcome follows the same rule.
     */
    @Command(keyword = "app list installable", chineseAlias = "可安装应用", desc = "显示可以安装到当前设备上的应用列表")
    public boolean appInstallableResponse(@Param(name = "s", fullName = "short", requireValue = false, desc = "展示较为简单的应用介绍") String shortInfo,
                                          @Param(name = "l", fullName = "long", requireValue = false, desc = "展示较为全面的应用介绍") String longInfo,
                                          @Param(name = "pagenum", desc = "请求页码", requireValue = false, defaultValue = "1") String pageNum,
                                          @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                          @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                          MessageBean bean) {
        ShowLogUtil.logi("appInstallableResponse --->" + bean);
        // A non-empty result returns true before the bean's type is read.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // Same group-chat rule: a GROUP_CHAT message with null or "" machinecode throws, any other
        // message reaching here returns false.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }
        return false;
    }

    /**
     * Handles shutdown with options quiet, i, result, confirm and machinecode; the option under
     * name i declares no fullName, unlike quiet.
     */
    @Command(keyword = "shutdown", chineseAlias = "关机", desc = "将开机设备进行关机操作")
    public boolean shutDownDeviceResponse(@Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行关机", requireValue = false) Boolean quiet,
                                          @Param(name = "i", desc = "设备关机，需用户确认", requireValue = false) Boolean needConfirm,
                                          @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                          @Param(name = "confirm", desc = "确认关机", requireValue = false) String confirm,
                                          @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                          MessageBean bean) {
        ShowLogUtil.logi("shutDownDeviceResponse -->" + bean);
        // Any non-empty result is enough for true; confirm and quiet are not consulted.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // Applies the shared group-chat rule, so a shutdown request from a group chat must name a
        // machinecode to avoid the exception.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }

        return false;
    }

    /**
     * Handles reboot with the same option set as shutDownDeviceResponse and the same decision.
     */
    @Command(keyword = "reboot", chineseAlias = "重启", desc = "将开机设备进行重启操作")
    public boolean rebootDeviceResponse(@Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行重启", requireValue = false) Boolean quiet,
                                        @Param(name = "i", desc = "设备重启，需用户确认", requireValue = false) Boolean needConfirm,
                                        @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                        @Param(name = "confirm", desc = "确认重启", requireValue = false) String confirm,
                                        @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                        MessageBean bean) {
        ShowLogUtil.logi("rebootDeviceResponse -->" + bean);
        // Returns true as soon as the device data in result is present.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // As for shutdown, a group-chat reboot request without a machinecode throws rather than
        // returning false.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }

        return false;
    }

    /**
     * Handles app run with the id, query, quiet, list, appName and confirm options, using the
     * nested empty-result form shared by install, uninstall, stop and update.
     */
    @Command(keyword = "app run", chineseAlias = "开启应用", desc = "将设备上已安装的应用运行起来")
    public boolean appRunAppResponse(@Param(name = "id", fullName = "id", requireValue = false, desc = "根据id查询") String id,
                                     @Param(name = "n", fullName = "name", requireValue = false, desc = "根据应用名查询") String queryName,
                                     @Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行启动", requireValue = false) Boolean quiet,
                                     @Param(fullName = "long", name = "l", desc = "给出详细信息", requireValue = false) Boolean longInfo,
                                     @Param(fullName = "short", name = "s", desc = "给出简要信息", requireValue = false) Boolean shortInfo,
                                     @Param(name = "pagenum", desc = "当前页数", requireValue = false) Integer pageNum,
                                     @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                     @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                     @Param(name = "name", desc = "启动应用名称", requireValue = false) String appName,
                                     @Param(name = "confirm", desc = "确认启动", requireValue = false) String confirm,
                                     MessageBean bean) {
        ShowLogUtil.logi("appRunAppResponse--->" + bean);
        // The empty-result branch is the only one that reads the bean.
        if (TextUtils.isEmpty(result)) {
            // Example: a non-group message with an empty result skips the throw and returns false
            // below.
            if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
                throw new IllegalArgumentException("群聊成员其他命令不显示");
            }
            return false;
        }

        return true;
    }


    /**
     * Handles app stop with the same options and nested decision as appRunAppResponse.
     */
    @Command(keyword = "app stop", chineseAlias = "关闭应用", desc = "关闭设备端正在运行的应用程序")
    public boolean appStopAppResponse(@Param(name = "id", fullName = "id", requireValue = false, desc = "根据id查询") String id,
                                      @Param(name = "n", fullName = "name", requireValue = false, desc = "根据应用名查询") String queryName,
                                      @Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行关闭", requireValue = false) Boolean quiet,
                                      @Param(fullName = "long", name = "l", desc = "给出详细信息", requireValue = false) Boolean longInfo,
                                      @Param(fullName = "short", name = "s", desc = "给出简要信息", requireValue = false) Boolean shortInfo,
                                      @Param(name = "pagenum", desc = "当前页数", requireValue = false) Integer pageNum,
                                      @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                      @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                      @Param(name = "name", desc = "关闭应用名称", requireValue = false) String appName,
                                      @Param(name = "confirm", desc = "确认关闭", requireValue = false) String confirm,
                                      MessageBean bean) {
        // Logs through loge rather than logi, unlike every other handler; the logged text does not
        // affect the result.
        ShowLogUtil.loge("appStopAppResponse--->" + bean);
        // Null and "" result values both lead into the group-chat check.
        if (TextUtils.isEmpty(result)) {
            if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
                throw new IllegalArgumentException("群聊成员其他命令不显示");
            }
            return false;
        }
        return true;
    }

    /**
     * Handles app update with the same options and nested decision as the other single-app
     * handlers.
     */
    @Command(keyword = "app update", chineseAlias = "更新应用", desc = "对设备上已安装的，并且有更新版本的应用，执行更新操作")
    public boolean appUpdateAppResponse(@Param(name = "id", fullName = "id", requireValue = false, desc = "根据id查询") String id,
                                        @Param(name = "n", fullName = "name", requireValue = false, desc = "根据应用名查询") String queryName,
                                        @Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行更新", requireValue = false) Boolean quiet,
                                        @Param(fullName = "long", name = "l", desc = "给出详细信息", requireValue = false) Boolean longInfo,
                                        @Param(fullName = "short", name = "s", desc = "给出简要信息", requireValue = false) Boolean shortInfo,
                                        @Param(name = "pagenum", desc = "当前页数", requireValue = false) Integer pageNum,
                                        @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                        @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                        @Param(name = "name", desc = "更新应用名称", requireValue = false) String appName,
                                        @Param(name = "confirm", desc = "确认更新", requireValue = false) String confirm,
                                        MessageBean bean) {
        ShowLogUtil.logi("appUpdateAppResponse--->" + bean);
        // An empty result enters the check; a non-empty one returns true without reading the bean.
        if (TextUtils.isEmpty(result)) {
            // A group-chat update request must carry a machinecode, or the exception is thrown.
            if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
                throw new IllegalArgumentException("群聊成员其他命令不显示");
            }
            return false;
        }
        return true;
    }

    /**
     * Handles hotspot with the fewest options, quiet, result, confirm and machinecode, and applies
     * the same three-way decision.
     */
    @Command(keyword = "hotspot", chineseAlias = "开启热点", desc = "开启设备热点")
    public boolean startDeviceHotSpotResponse(@Param(fullName = "quiet", name = "q", desc = "不需要用户确认强行开启", requireValue = false) Boolean quiet,
                                              @Param(name = "result", desc = "设备返回数据", requireValue = false) String result,
                                              @Param(name = "confirm", desc = "确认开启", requireValue = false) String confirm,
                                              @Param(name = "machinecode", desc = "设备唯一标识", requireValue = false) String machineCode,
                                              MessageBean bean) {
        ShowLogUtil.logi("startDeviceHotSpotResponse -->" + bean);
        // A non-empty result returns true whatever the quiet or confirm values are.
        if (!TextUtils.isEmpty(result)) {
            return true;
        }

        // A group-chat message with an empty machinecode throws; any other message with an empty
        // result returns false.
        if (bean.getType() == MessageType.GROUP_CHAT.getValue() && TextUtils.isEmpty(machineCode)) {
            throw new IllegalArgumentException("群聊成员其他命令不显示");
        }

        return false;
    }
}

/*
 * Base class for rows that show a command message received from another user. isForViewType keeps
 * only messages of COMMAND content type that were not sent by the current user. It parses their
 * extend JSON into the shared commandBean field. It accepts a message when the keyword equals the
 * subclass's English or Chinese command name, ignoring case, and matchByCommandType also agrees.
 * Subclasses then use containParam and getParamValue on the parsed parameters while binding.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;

import java.util.List;

/**
 * 设备收到的接收到服务器的命令信息
 */
public abstract class RcvMessageAdapterFromMessageCommandItemView extends AbsRcvMessageAdapterFromMessageItemView {
    protected static final String COMMAND_PARAM_RESULT = "result";
    protected static final String COMMAND_PARAM_LONG = "long";
    protected static final String COMMAND_PARAM_N = "n";
    protected static final String COMMAND_PARAM_L = "l";
    protected static final String COMMAND_PARAM_ID = "id";
    protected static final String COMMAND_PARAM_NAME = "name";
    /**
     * Overwritten by isForViewType each time a command message from another user is tested, so it
     * holds the most recently parsed extend JSON. Subclasses read it in bindViewHolder.
     */
    protected CommandBean commandBean;
    /**
     * Null when a subclass constructor passes null, as the reboot, shutdown and hotspot views do.
     * The run-app view uses it to show its dialog.
     */
    protected FragmentManager mFragmentManager;

    @Override
    public boolean isForViewType(MessageBean message, int position) {
        if (!TextUtils.equals(message.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())){
            if (message.getContentType() == MessageContentType.COMMAND.getValue()) {
                // Gson returns null for a null or empty extend string, which the next condition
                // guards against.
                commandBean = new Gson().fromJson(message.getExtend(), CommandBean.class);
                // The keyword may be either the English or the Chinese command name, ignoring
                // case. Only when it matches does the subclass-specific parameter check run.
                if (commandBean != null && ((getCommand().equalsIgnoreCase(commandBean.getKeyword())
                        || getChineseCommand().equalsIgnoreCase(commandBean.getKeyword())))) {
                    if(matchByCommandType(commandBean)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected abstract String getChineseCommand();

    protected abstract String getCommand();

    protected abstract boolean matchByCommandType(CommandBean commandBean);

    /**
     * Matches a parameter whose short name equals param or whose full name equals paramLong,
     * ignoring case. For example, ("l", "long") matches a parameter named "L" or one with full
     * name "Long".
     */
    protected boolean containParam(String param, String paramLong, List<CommandBean.ParameterBean> parameterBeans) {
        for (CommandBean.ParameterBean parameterBean : parameterBeans) {
            if(param.equalsIgnoreCase(parameterBean.getName()) || paramLong.equalsIgnoreCase(parameterBean.getFullName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same matching as containParam and returns the value of the first match, or an empty
     * string when nothing matches.
     */
    protected String getParamValue(String param, String paramLong, List<CommandBean.ParameterBean> parameterBeans) {
        for (CommandBean.ParameterBean parameterBean : parameterBeans) {
            if(param.equalsIgnoreCase(parameterBean.getName()) || paramLong.equalsIgnoreCase(parameterBean.getFullName())){
               return parameterBean.getValue();
            }
        }
        return "";
    }

    public RcvMessageAdapterFromMessageCommandItemView(Context context, int layoutId, FragmentManager fragmentManager) {
        super(context, layoutId);
        this.mFragmentManager = fragmentManager;
    }

}

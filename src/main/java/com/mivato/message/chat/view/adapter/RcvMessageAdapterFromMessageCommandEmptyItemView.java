/*
 * Shows a layout-only row for command messages received from another user whose parameters are
 * empty or hold no "result" entry. isForViewType checks the sender and the content type first.
 * checkCommand then parses the message's extend JSON with Gson, and containParam scans the
 * parameters. bindViewHolder sets nothing, so the row shows only the layout given to the
 * constructor.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageContentType;
import com.mivato.message.R;

import java.util.List;

/**
 * 设备收到的接收到服务器的命令信息的空视图
 */
public class RcvMessageAdapterFromMessageCommandEmptyItemView extends AbsRcvMessageAdapterFromMessageItemView {

    /**
     * Compared, ignoring case, with both a parameter's name and its full name.
     */
    private static final String COMMAND_PARAM_RESULT = "result";
    private static final String COMMAND_PARAM_MACHINECODE = "machinecode";

    @Override
    public boolean isForViewType(MessageBean message, int position) {
        if (!TextUtils.equals(message.getFromLoginName(), JMClient.SINGLETON.getCurrentUsername())){
            if (message.getContentType() == MessageContentType.COMMAND.getValue()) {
                if(checkCommand(message)){
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * Returns true when the parsed parameter list is empty or has no "result" entry. For example,
     * a list holding only "id" gives true, while one holding "Result" gives false.
     */
    private boolean checkCommand(MessageBean message) {
        CommandBean commandBean = new Gson().fromJson(message.getExtend(), CommandBean.class);
        //命令参数列表为空
        if(commandBean.getParameterList().isEmpty()){
            return true;
        }
        //当设备收到的命令不包含返回值result 进行显示空视图
        if(!containParam(COMMAND_PARAM_RESULT, COMMAND_PARAM_RESULT, commandBean.getParameterList())){
            return true;
        }
         return false;
    }

    /**
     * Returns true at the first parameter whose name equals param or whose full name equals
     * paramLong, ignoring case. An empty list gives false.
     */
    private boolean containParam(String param, String paramLong, List<CommandBean.ParameterBean> parameterBeans) {
        for (CommandBean.ParameterBean parameterBean : parameterBeans) {
            if(param.equalsIgnoreCase(parameterBean.getName()) || paramLong.equalsIgnoreCase(parameterBean.getFullName())){
                return true;
            }
        }
        return false;
    }

    public RcvMessageAdapterFromMessageCommandEmptyItemView(Context context) {
        super(context, R.layout.item_rcv_message_from_message_empty_command);
    }


    /**
     * Empty on purpose: the layout from the constructor is the whole display, and no data is
     * bound.
     */
    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, MessageBean message, int position) {

    }

}

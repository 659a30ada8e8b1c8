/*
 * Renders a chat bubble listing stopped apps from a command message and lets the user request the
 * next page. bindViewHolder decodes the extend JSON into the inherited commandBean field and lets
 * a non-empty result parameter replace the content. That content is parsed as the app list and
 * shown through a plain row adapter, with the installable section hidden. The see-more link
 * depends on the row count, and its click handler checkMore sends an "app list stopped" request
 * for the following page. That request goes to the sender, or to the group with the sender's login
 * name as the machine code.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.bean.CommandBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.enums.MessageType;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInfoBean;
import com.mivato.message.listener.PreventRepeatOnClickListener;

/**
 * @Description: 停止态应用单独展示
 */
public class RcvMessageAdapterFromMessageCommandAppListStoppedView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Command text returned by getCommand and used as the prefix of the see-more request.
     */
    private static final String COMMAND_APP_LIST_STOPPED = "app list stopped";
    private static final String COMMAND_APP_LIST_STOPPED_CHINESE = "未运行应用";

    /**
     * Uses the shared item_rcv_app_list layout; bindViewHolder hides its installable section.
     */
    public RcvMessageAdapterFromMessageCommandAppListStoppedView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    /**
     * Runs again whenever a recycled holder is rebound; any exception during parsing or view setup
     * is printed and stops the bind.
     */
    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        super.bindViewHolder(holder, messageBean, position);

        try {
            // A null extend leaves commandBean null, so none of the binding below runs.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                // If non-empty, the result parameter holds the list JSON and becomes the message
                // content that is parsed next.
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    messageBean.setContent(result);
                }

                // The l or long parameter chooses the long row form and is sent back as -l with
                // the see-more request.
                boolean isLong = containParam("l", "long", commandBean.getParameterList());

                // 将json转换为实体类
                final AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);

                Resources resources = getContext().getResources();

                // 获取RecyclerView
                RecyclerView recyclerView = (RecyclerView) holder.findViewById(R.id.rcv_app_list);
                // 设置LinearLayoutManager
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // 设置分割线
                if (recyclerView.getTag(R.id.rcv_app_list) == null) {
                    // The divider is built only on the first bind of this RecyclerView. The tag
                    // set below then marks it, so rebinding a recycled holder adds no second
                    // divider.
                    DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, resources.getDimensionPixelSize(R.dimen.px1), 0xFFEDEDED);
                    dividerDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px106), 0, 0, 0);
                    recyclerView.addItemDecoration(dividerDecoration);
                    recyclerView.setTag(R.id.rcv_app_list, dividerDecoration);
                }

                holder.setVisibility(R.id.ll_app_installable, View.GONE);// 不显示可下载组件
                // This visible state is overridden right away by the row-count check below.
                holder.setVisibility(R.id.tv_app_list_more, View.VISIBLE);// 显示查看更多
                holder.setTvText(R.id.tv_app_list_title, resources.getString(R.string.command_app_list_stopped_app_text));
                // 设置adapter
                final RcvMessageAdapterFromMessageCommandAppListViewAdapter rcvMessageAdapterFromMessageCommandAppListViewAdapter = new RcvMessageAdapterFromMessageCommandAppListViewAdapter(getContext(), isLong, mFragmentManager);
                // A new adapter is set on every bind, replacing the rows a recycled holder showed
                // before.
                recyclerView.setAdapter(rcvMessageAdapterFromMessageCommandAppListViewAdapter);

                rcvMessageAdapterFromMessageCommandAppListViewAdapter.setDataList(appInfoBean.getResultList());

                // 如果还有更多，那么就要显示查看更多
                if (rcvMessageAdapterFromMessageCommandAppListViewAdapter.getDataList().size() < 5) {
                    // Fewer than 5 rows means no further page is assumed. For example, 4 rows hide
                    // the link and 5 rows show it.
                    holder.findViewById(R.id.tv_app_list_more).setVisibility(View.GONE);
                } else {
                    holder.findViewById(R.id.tv_app_list_more).setVisibility(View.VISIBLE);
                }

                // 查看更多点击监听
                holder.findViewById(R.id.tv_app_list_more).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // 这里需要发送下一个命令
                        checkMore(isLong, appInfoBean, messageBean);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the next-page request. For example, the short form after page 2 in a one-to-one chat
     * gives "app list stopped -pagenum 3", and the long form adds -l after the command.
     */
    private void checkMore(boolean isLong, AppInfoBean appInfoBean, MessageBean messageBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(COMMAND_APP_LIST_STOPPED);
        stringBuilder.append(isLong ? " -l" : "");
        stringBuilder.append(" -pagenum ").append(appInfoBean.getPageNum() + 1);
        MessageType messageType = MessageType.CHAT;
        String userName = messageBean.getFromLoginName();
        // For a group message the request goes to the group, with the sender's login name appended
        // as -machinecode.
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            messageType = MessageType.GROUP_CHAT;
            userName = messageBean.getToLoginName();
            // 这里还要带上machineCode
            stringBuilder.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        MessageBean messageBeanTemp = MessageBean.createCommandMessage(userName, messageType, stringBuilder.toString());
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBeanTemp, false, null);
    }

    /**
     * Overrides the base-class hook with the Chinese label of this command.
     */
    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_LIST_STOPPED_CHINESE;
    }

    /**
     * Overrides the base-class hook with the English command text, which the see-more request also
     * starts with.
     */
    @Override
    protected String getCommand() {
        return COMMAND_APP_LIST_STOPPED;
    }

    /**
     * Matches only command messages whose parameter list includes result.
     */
    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        if (containParam("result", "result", commandBean.getParameterList())) {
            return true;
        }
        return false;
    }
}

/*
 * Renders a chat bubble listing installed apps from a command message and lets the user page
 * through them. bindViewHolder decodes the extend JSON into the inherited commandBean field, lets
 * a non-empty result parameter replace the content, and parses that content as the app list. The
 * list is shown through a plain row adapter, with the installable section hidden. The see-more
 * link shows only for pages of five or more rows. Its click calls checkMore, which sends an "app
 * list" request for the next page to the sender, or to the group with the sender's login name as
 * the machine code.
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
 * @Description: app list已安装
 */
public class RcvMessageAdapterFromMessageCommandAppListView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Command text returned by getCommand and used as the prefix of the see-more request.
     */
    private static final String COMMAND_APP_LIST = "app list";
    private static final String COMMAND_APP_LIST_CHINESE = "应用列表";

    /**
     * Accepts a command message only when its parameter list includes result, the parameter that
     * carries the list data.
     */
    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        if (containParam("result", "result", commandBean.getParameterList())) {
            return true;
        }

        return false;
    }

    /**
     * Uses the shared item_rcv_app_list layout, whose installable section this view hides.
     */
    public RcvMessageAdapterFromMessageCommandAppListView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    /**
     * Runs on each bind of a possibly recycled holder; any exception during parsing or view setup
     * is printed and ends the bind early.
     */
    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        super.bindViewHolder(holder, messageBean, position);

        try {
            // A null extend makes Gson return null, and then nothing below runs.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                // A non-empty result parameter holds the list JSON and overwrites the message
                // content before that content is parsed.
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    messageBean.setContent(result);
                }

                // The l or long parameter picks the long row form and is sent back as -l with the
                // see-more request.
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
                    // The divider is created only on the first bind of this RecyclerView. The tag
                    // stored below prevents a second divider when a recycled holder is rebound.
                    DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, resources.getDimensionPixelSize(R.dimen.px1), 0xFFEDEDED);
                    dividerDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px106), 0, 0, 0);
                    recyclerView.addItemDecoration(dividerDecoration);
                    recyclerView.setTag(R.id.rcv_app_list, dividerDecoration);
                }

                holder.setVisibility(R.id.ll_app_installable, View.GONE);// 不显示可下载组件
                // This is made visible here and then decided again by the row-count check below.
                holder.setVisibility(R.id.tv_app_list_more, View.VISIBLE);// 显示查看更多
                holder.setTvText(R.id.tv_app_list_title, resources.getString(R.string.command_app_list_installed_app_text));// 需要修改标题
                // 设置adapter
                final RcvMessageAdapterFromMessageCommandAppListViewAdapter rcvMessageAdapterFromMessageCommandAppListViewAdapter = new RcvMessageAdapterFromMessageCommandAppListViewAdapter(getContext(), isLong, mFragmentManager);
                // A new adapter is created on every bind, so rows from an earlier message never
                // stay on a recycled holder.
                recyclerView.setAdapter(rcvMessageAdapterFromMessageCommandAppListViewAdapter);

                rcvMessageAdapterFromMessageCommandAppListViewAdapter.setDataList(appInfoBean.getResultList());

                // 如果还有更多，那么就要显示查看更多
                if (rcvMessageAdapterFromMessageCommandAppListViewAdapter.getDataList().size() < 5) {
                    // Fewer than 5 rows hides the link, since no further page is assumed. For
                    // example, 2 rows hide it and 5 rows show it.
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
     * Builds the next-page request. For example, the long form after page 1 in a one-to-one chat
     * gives "app list -l -pagenum 2", and the short form adds no flag.
     */
    private void checkMore(boolean isLong, AppInfoBean appInfoBean, MessageBean messageBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(COMMAND_APP_LIST);
        stringBuilder.append(isLong ? " -l" : "");
        stringBuilder.append(" -pagenum ").append(appInfoBean.getPageNum() + 1);
        MessageType messageType = MessageType.CHAT;
        String userName = messageBean.getFromLoginName();
        // For a group message the request is addressed to the group, and the sender's login name
        // is appended as -machinecode.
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
        return COMMAND_APP_LIST_CHINESE;
    }

    /**
     * Overrides the base-class hook with the English command text, which the see-more request also
     * begins with.
     */
    @Override
    protected String getCommand() {
        return COMMAND_APP_LIST;
    }
}

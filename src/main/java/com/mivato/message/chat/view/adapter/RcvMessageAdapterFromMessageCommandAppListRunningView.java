/*
 * Renders a chat bubble listing running apps from a command message and lets the user ask for the
 * next page. bindViewHolder decodes the message's extend JSON into the inherited commandBean
 * field, and a non-empty result parameter replaces the content. The content is then parsed as the
 * app list and shown through a plain row adapter without checkboxes, with the installable section
 * hidden. The see-more link stays visible only when the page has five or more rows. Clicking it
 * calls checkMore, which sends an "app list running" request for the next page to the sender, or
 * to the group with the sender's login name as the machine code.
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

import java.util.List;

/**
 * @Description: 运行中应用单独展示
 */
public class RcvMessageAdapterFromMessageCommandAppListRunningView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Command text returned by getCommand and used as the prefix of the see-more request.
     */
    private static final String COMMAND_APP_LIST_RUNNING = "app list running";
    private static final String COMMAND_APP_LIST_RUNNING_CHINESE = "运行应用";

    /**
     * Uses the shared item_rcv_app_list layout; this view hides the layout's installable section.
     */
    public RcvMessageAdapterFromMessageCommandAppListRunningView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    /**
     * Runs on every bind of a possibly recycled holder; any exception during parsing or view setup
     * is printed and ends the bind early.
     */
    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        super.bindViewHolder(holder, messageBean, position);

        try {
            // A null extend makes Gson return null, and then nothing below runs.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                // A non-empty result parameter carries the list JSON and replaces the message
                // content before that content is parsed.
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    messageBean.setContent(result);
                }

                // Either l or long switches the rows to the long form, and the flag is sent back
                // as -l when more rows are requested.
                boolean isLong = containParam("l", "long", commandBean.getParameterList());

                // 将json转换为实体类
                final AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);

                Resources resources = getContext().getResources();

                // 获取RecyclerView
                RecyclerView recyclerView = (RecyclerView) holder.findViewById(R.id.rcv_app_list);
                // 设置LinearLayoutManager
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // 设置分割线
                DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, resources.getDimensionPixelSize(R.dimen.px1), 0xFFEDEDED);
                // The divider inset here comes from the px106 dimension.
                dividerDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px106), 0, 0, 0);
                // The tag marks a RecyclerView that already has a divider. On a rebind none is
                // added, and the decoration built above is simply not used.
                if (recyclerView.getTag(R.id.rcv_app_list) == null) {
                    recyclerView.addItemDecoration(dividerDecoration);
                    recyclerView.setTag(R.id.rcv_app_list, dividerDecoration);
                }

                holder.setVisibility(R.id.ll_app_installable, View.GONE);// 不显示可下载组件
                // This is set to visible here and then decided again by the row count below.
                holder.setVisibility(R.id.tv_app_list_more, View.VISIBLE);// 显示查看更多
                holder.setTvText(R.id.tv_app_list_title, resources.getString(R.string.command_app_list_running_app_text));
                // 设置adapter
                final RcvMessageAdapterFromMessageCommandAppListViewAdapter rcvMessageAdapterFromMessageCommandAppListViewAdapter = new RcvMessageAdapterFromMessageCommandAppListViewAdapter(getContext(), isLong, mFragmentManager);
                // A new adapter is created on each bind and replaces whatever the recycled holder
                // showed before.
                recyclerView.setAdapter(rcvMessageAdapterFromMessageCommandAppListViewAdapter);

                rcvMessageAdapterFromMessageCommandAppListViewAdapter.setDataList(appInfoBean.getResultList());

                // 如果还有更多，那么就要显示查看更多
                if (rcvMessageAdapterFromMessageCommandAppListViewAdapter.getDataList().size() < 5) {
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
     * gives "app list running -l -pagenum 2"; the short form adds no flag at all.
     */
    private void checkMore(boolean isLong, AppInfoBean appInfoBean, MessageBean messageBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(COMMAND_APP_LIST_RUNNING);
        stringBuilder.append(isLong ? " -l" : "");
        stringBuilder.append(" -pagenum ").append(appInfoBean.getPageNum() + 1);
        MessageType messageType = MessageType.CHAT;
        String userName = messageBean.getFromLoginName();
        // For a group message the request goes to the group, and the sender's login name is
        // appended as -machinecode.
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            messageType = MessageType.GROUP_CHAT;
            userName = messageBean.getToLoginName();
            // 这里还要带上machineCode
            stringBuilder.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        MessageBean messageBeanTemp = MessageBean.createCommandMessage(userName, messageType, stringBuilder.toString());
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBeanTemp, false, null);
    }

    private AppInfoBean.ResultListBean getSelectItem(RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter) {
        List<AppInfoBean.ResultListBean> resultListBeanList = rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.getDataList();
        if (resultListBeanList != null && resultListBeanList.size() > 0) {
            for (AppInfoBean.ResultListBean resultListBean : resultListBeanList) {
                if (resultListBean.isSelect()) {
                    return resultListBean;
                }
            }
        }
        return null;
    }

    /**
     * Overrides the base-class hook with the Chinese label of this command.
     */
    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_LIST_RUNNING_CHINESE;
    }

    /**
     * Overrides the base-class hook with the English command text, which is also the prefix of the
     * see-more request.
     */
    @Override
    protected String getCommand() {
        return COMMAND_APP_LIST_RUNNING;
    }

    /**
     * Handles only command messages whose parameter list includes result.
     */
    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        if (containParam("result", "result", commandBean.getParameterList())) {
            return true;
        }
        return false;
    }
}

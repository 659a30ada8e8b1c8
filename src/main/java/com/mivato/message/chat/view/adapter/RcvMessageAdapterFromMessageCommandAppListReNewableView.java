/*
 * Renders a chat bubble that lists updatable apps from a command message, and turns what the user
 * picks into new command messages. bindViewHolder decodes the message's extend JSON into the
 * inherited commandBean field. A non-empty result parameter replaces the message content, and that
 * content is parsed as the app list and handed to a checkable row adapter. Row taps go through
 * updateState, which leaves at most one row selected and sets the install button to match; the
 * install click then reads the choice back through getSelectItem. The change and install buttons
 * each build a text command and send it through the JMClient message manager, to the sender in a
 * one-to-one chat or to the group in a group chat, with the sender's login name added as the
 * machine code.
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
import com.mivato.message.util.ShowLogUtil;

import java.util.List;

/**
 * @Description: 可更新应用，包括全量可更新应用和 单条更新应用选中时表现
 */
public class RcvMessageAdapterFromMessageCommandAppListReNewableView extends RcvMessageAdapterFromMessageCommandItemView {

    /**
     * Command text returned by getCommand; sendChangeCommand also starts its next-page request
     * with it.
     */
    private static final String COMMAND_APP_LIST_RENEWABLE = "app list renewable";
    /**
     * Chinese label for the same command, returned by getChineseCommand.
     */
    private static final String COMMAND_APP_LIST_RENEWABLE_CHINESE = "可更新应用";
    /**
     * Prefix of the command that sendUpdateCommand sends for the single app the user selected.
     */
    private static final String COMMAND_APP_UPDATE = "app update";

    /**
     * Inflates item_rcv_app_list, the same layout the other list views use; this view turns on its
     * installable section.
     */
    public RcvMessageAdapterFromMessageCommandAppListReNewableView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    /**
     * Runs again each time a recycled holder is rebound, so every view state it touches is set
     * explicitly here rather than assumed from an earlier bind.
     */
    @Override
    public void bindViewHolder(BaseViewHolder holder, MessageBean messageBean, int position) {
        super.bindViewHolder(holder, messageBean, position);

        try {
            // A null extend makes Gson return null, which skips all of the binding below and
            // leaves the layout as the superclass bound it.
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                // When the result parameter is present and non-empty it carries the list JSON and
                // overwrites the message content, so the parse below reads the result instead of
                // the original text.
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    messageBean.setContent(result);
                }

                // Either the l or the long parameter selects the long form. The flag is passed to
                // the row adapter and sent back as -l, or as -s when false, in the next-page
                // command.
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
                dividerDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px49), 0, 0, 0);
                // Each bind creates a new divider, and the previous one is kept in the view tag
                // under the list's own id. Removing it first stops dividers from piling up on a
                // recycled holder.
                Object oldDecoration = recyclerView.getTag(R.id.rcv_app_list);
                if (oldDecoration instanceof RecyclerView.ItemDecoration) {
                    recyclerView.removeItemDecoration((RecyclerView.ItemDecoration) oldDecoration);
                }
                recyclerView.addItemDecoration(dividerDecoration);
                // Remembers this bind's divider so the next bind can remove it.
                recyclerView.setTag(R.id.rcv_app_list, dividerDecoration);
                holder.setVisibility(R.id.ll_app_installable, View.VISIBLE);// 显示可下载组件
                holder.setVisibility(R.id.tv_app_list_more, View.GONE);// 不显示查看更多
                // The install button text and its disabled state are reset on every bind, because
                // a recycled holder may still show a button that an earlier selection enabled.
                holder.setTvText(R.id.tv_app_install, resources.getString(R.string.command_app_list_item_update_text));
                holder.findViewById(R.id.tv_app_install).setEnabled(false);// 未选中应用时不能点击更新
                holder.setTvText(R.id.tv_app_list_title, resources.getString(R.string.command_app_list_renewable_app_text));

                // 设置adapter
                final RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter = new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter(getContext(), isLong, mFragmentManager);
                // 注册选择item监听
                rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.setOnItemSelectListener(new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.OnItemCheckListener() {
                    // updateState treats isSelected as the tapped row's state that is to be
                    // flipped.
                    @Override
                    public void onItemSelect(boolean isSelected, int position) {
                        updateState(holder, rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter, position, isSelected);
                    }
                });
                // The adapter is new and the row beans are freshly parsed on every bind, so no
                // earlier selection survives. That agrees with the install button being disabled
                // above.
                recyclerView.setAdapter(rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter);

                // A null or empty content makes Gson return null, and the exception raised when
                // its list is read here is caught below.
                rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.setDataList(appInfoBean.getResultList());

                // 换一批按钮点击事件
                holder.findViewById(R.id.tv_app_change).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // Asks for the page after the one just shown, keeping the same long or
                        // short form; for example, pageNum 1 requests page 2.
                        sendChangeCommand(appInfoBean.getPageNum() + 1, isLong, messageBean);
                    }
                });

                // 安装按钮点击事件
                holder.findViewById(R.id.tv_app_install).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // The selection is read back from the row beans. If no row is selected,
                        // the click sends nothing.
                        AppInfoBean.ResultListBean resultListBean = getSelectItem(rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter);
                        if (resultListBean != null) {
                            sendUpdateCommand(messageBean, resultListBean.getAppId(), resultListBean.getAppName());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in parsing or view setup is only printed; views set before the failure
            // keep their state and the later steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Flips the tapped row, clears any other selected row, and notifies only the rows whose state
     * changed, so at most one row stays selected. Example: with row 1 selected, a tap on row 3
     * with isSelected false selects row 3, clears row 1, redraws both rows and enables install. A
     * second tap on row 3, with isSelected true, clears it and disables install.
     */
    private void updateState(BaseViewHolder holder, RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter, int position, boolean isSelected) {
        List<AppInfoBean.ResultListBean> resultListBeanList = rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.getDataList();
        // A null or empty list skips the loop, but the button state below is still set.
        if (resultListBeanList != null && resultListBeanList.size() > 0) {
            for (int i = 0; i < resultListBeanList.size(); i++) {
                AppInfoBean.ResultListBean resultListBean = resultListBeanList.get(i);
                // 选择状态改变
                if (i == position) {
                    resultListBean.setSelect(!isSelected);
                    rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.notifyItemChanged(i);
                } else {
                    if (resultListBean.isSelect()) {
                        resultListBean.setSelect(false);
                        rcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        // The button follows the tapped row's new state: enabled when the row became selected,
        // disabled when it was cleared.
        if (isSelected) {
            holder.findViewById(R.id.tv_app_install).setEnabled(false);
        } else {
            holder.findViewById(R.id.tv_app_install).setEnabled(true);
        }
    }

    /**
     * Builds the next-page request. For example, the long form asking for page 3 in a one-to-one
     * chat gives "app list renewable -l -pagenum 3", and the short form puts -s in place of -l.
     */
    private void sendChangeCommand(int pageNum, boolean isLong, MessageBean messageBean) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(COMMAND_APP_LIST_RENEWABLE);
        stringBuilder.append(isLong ? " -l" : " -s");
        stringBuilder.append(" -pagenum ").append(pageNum);
        MessageType messageType = MessageType.CHAT;
        String userName = messageBean.getFromLoginName();
        // For a group message the command is addressed to the group (toLoginName), and the
        // original sender's login name is appended as -machinecode.
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            messageType = MessageType.GROUP_CHAT;
            userName = messageBean.getToLoginName();
            // 这里还要带上machineCode
            stringBuilder.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        String command = stringBuilder.toString();
        ShowLogUtil.logi("当前发送命令为：" + command);
        MessageBean messageBeanTemp = MessageBean.createCommandMessage(userName, messageType, command);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBeanTemp, false, null);
    }

    /**
     * Returns the first row whose select flag is set, or null when the list is null, empty or has
     * no selected row. Because updateState leaves at most one flag set, the first selected row is
     * also the only one.
     */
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
     * Builds the update command for one app. For example, id 42 and name Foo in a one-to-one chat
     * give "app update --id 42 -confirm jupdate -name Foo"; group messages are redirected and
     * tagged with the machine code as in sendChangeCommand.
     */
    private void sendUpdateCommand(MessageBean messageBean, String appId, String appName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(COMMAND_APP_UPDATE);
        stringBuilder.append(" --id ").append(appId);
        stringBuilder.append(" -confirm jupdate");
        stringBuilder.append(" -name ").append(appName);
        MessageType messageType = MessageType.CHAT;
        String userName = messageBean.getFromLoginName();
        if (messageBean.getType() == MessageType.GROUP_CHAT.getValue()) {
            messageType = MessageType.GROUP_CHAT;
            userName = messageBean.getToLoginName();
            // 这里还要带上machineCode
            stringBuilder.append(" -machinecode ").append(messageBean.getFromLoginName());
        }
        String command = stringBuilder.toString();
        ShowLogUtil.logi("当前发送命令为：" + command);
        MessageBean messageBeanTemp = MessageBean.createCommandMessage(userName, messageType, command);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBeanTemp, false, null);
    }

    /**
     * Overrides the base-class hook with the Chinese label of this command.
     */
    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_LIST_RENEWABLE_CHINESE;
    }

    /**
     * Overrides the base-class hook with the English command text, the same string the next-page
     * request starts with.
     */
    @Override
    protected String getCommand() {
        return COMMAND_APP_LIST_RENEWABLE;
    }

    /**
     * Claims only those command messages whose parameter list includes result, which is the
     * parameter that carries the list data bound above.
     */
    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        if (containParam("result", "result", commandBean.getParameterList())) {
            return true;
        }
        return false;
    }
}

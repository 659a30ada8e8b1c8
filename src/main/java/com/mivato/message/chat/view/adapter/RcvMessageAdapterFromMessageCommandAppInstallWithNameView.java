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
 * 指定安装某个名称的应用，名称可能对应多个不同的应用
 */
public class RcvMessageAdapterFromMessageCommandAppInstallWithNameView extends RcvMessageAdapterFromMessageCommandItemView {
    private static final String COMMAND_APP_INSTALL_CHINESE = "安装应用";
    private static final String COMMAND_APP_INSTALL = "app install";

    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_INSTALL_CHINESE;
    }

    @Override
    protected String getCommand() {
        return COMMAND_APP_INSTALL;
    }

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // A row matches only when it has both a name (-n/--name) and a result parameter. A name
        // command that has no result is left to the other item views.
        boolean hasName = containParam("n", "name", commandBean.getParameterList()); //存在n name参数才可以是Name模式
        boolean hasResult = containParam("result", "result", commandBean.getParameterList()); //存在result参数才可以展示结果列表
        return hasName && hasResult;
    }

    public RcvMessageAdapterFromMessageCommandAppInstallWithNameView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder helper, final MessageBean item, int position) {
        super.bindViewHolder(helper, item, position);
        try {
            Gson gson = new Gson();
            // commandBean is a field and is overwritten on every bind. The click listeners below
            // capture this bind's item and appInfoBean instead.
            commandBean = gson.fromJson(item.getExtend(), CommandBean.class);
            if (commandBean != null) {
                //将命令参数中的result赋值给消息内容
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    item.setContent(result);
                }
                // Sort mode is set by the presence of -l/--long. It is sent back on paging as -l
                // or -s, so the next page keeps the same order.
                final boolean dateSort = containParam("l", "long", commandBean.getParameterList());
                final AppInfoBean appInfoBean = gson.fromJson(item.getContent(), AppInfoBean.class);
                final Resources resources = getContext().getResources();
                RecyclerView rcvAppList = (RecyclerView) helper.findViewById(R.id.rcv_app_list);
                rcvAppList.setLayoutManager(new LinearLayoutManager(getContext()));
                DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL,
                        resources.getDimensionPixelSize(R.dimen.px1), 0xffededed);
                dividerDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px49), 0, 0, 0);
                if (rcvAppList.getTag(R.id.rcv_app_list) == null) {
                    rcvAppList.addItemDecoration(dividerDecoration);
                    rcvAppList.setTag(R.id.rcv_app_list, dividerDecoration);
                }
                //当前的安装集合模式为选中模式
                final String name = getParamValue("n", "name", commandBean.getParameterList());
                helper.setVisibility(R.id.ll_app_installable, View.VISIBLE); //展示底部操作按钮
                //隐藏更多按钮，安装按钮在选中前不可用
                helper.setVisibility(R.id.tv_app_list_more, View.GONE);
                helper.findViewById(R.id.tv_app_install).setEnabled(false);
                // The title shows this page's app count and the requested name, e.g. 3 results for
                // "x" fill the format as (3, "x"). A null result list throws here, and the catch
                // ends the bind.
                helper.setTvText(R.id.tv_app_list_title, String.format(resources.getString(R.string.command_app_list_install_app_name_text)
                        , appInfoBean.getResultList().size(), name));
                final RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter appInstalledListAdapter =
                        new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter(getContext(), dateSort, mFragmentManager);
                appInstalledListAdapter.setOnItemSelectListener(new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemSelect(boolean currentCheckState, int currentCheckPosition) {
                        //将选中状态取反
                        updateState(helper, appInstalledListAdapter, currentCheckPosition, currentCheckState);
                    }
                });
                rcvAppList.setAdapter(appInstalledListAdapter);
                appInstalledListAdapter.setDataList(appInfoBean.getResultList());
                //切换按钮点击事件
                helper.findViewById(R.id.tv_app_change).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // Requests the next page, e.g. pageNum 2 sends "app install -n x -l
                        // -pagenum 3".
                        sendChangeCommand(appInfoBean.getPageNum() + 1, name, dateSort, item);
                    }
                });

                helper.findViewById(R.id.tv_app_install).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // This is null when nothing is selected, and then the click sends nothing.
                        AppInfoBean.ResultListBean resultListBean = getSelectItem(appInstalledListAdapter);
                        if (resultListBean != null) {
                            sendInstallCommand(item, resultListBean.getAppId(), resultListBean.getAppName());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON in extend or content, is only printed. The row
            // keeps whatever was bound before the exception.
            e.printStackTrace();
        }
    }

    /**
     * 当点击某一项的时候更新状态：如果当前点击项是未选中，点击后将会处于选中，并启用安装按钮；否则取消选中并禁用安装按钮。其他已选中项会被取消选中
     *
     * @param helper            条目的ViewHolder
     * @param adapter           rcv的adapter
     * @param position          当前点击项的位置
     * @param currentCheckState 当前点击项目的选中状态
     */
    private void updateState(BaseViewHolder helper, RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter adapter, int position, boolean currentCheckState) {
        // At most one item stays selected. The clicked item flips and every other selected item is
        // cleared, so the button state can follow the clicked item alone.
        List<AppInfoBean.ResultListBean> datas = adapter.getDataList();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                AppInfoBean.ResultListBean bean = datas.get(i);
                if (i == position) {
                    bean.setSelect(!currentCheckState); //点击选中的项目状态取反
                    adapter.notifyItemChanged(i);
                } else {
                    if (bean.isSelect()) { //过去的选中项需要取消选中
                        bean.setSelect(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
        //更新安装按钮的显示状态
        helper.findViewById(R.id.tv_app_install).setEnabled(!currentCheckState); //当之前为true点过后就处于false。当之前为false点过后就处于true
    }

    private void sendChangeCommand(int currentPageNum, String name, boolean dateSort, MessageBean item) {
        StringBuilder commandBuilder = new StringBuilder("app install");
        commandBuilder.append(" -n ");
        commandBuilder.append(name);
        commandBuilder.append(dateSort ? " -l" : " -s");
        commandBuilder.append(" -pagenum ");
        commandBuilder.append(currentPageNum);
        //消息发送
        String receiver = item.getFromLoginName();
        MessageType type = MessageType.CHAT;
        // In a group chat, the reply goes to the group (toLoginName), and -machinecode carries the
        // original sender's login name. In a one-to-one chat, it goes straight back to the sender
        // without -machinecode.
        if (item.getType() == MessageType.GROUP_CHAT.getValue()) {
            receiver = item.getToLoginName();
            type = MessageType.GROUP_CHAT;
            //添加消息标识：machinecode
            commandBuilder.append(" -machinecode ").append(item.getFromLoginName());
        }
        String cmd = commandBuilder.toString();
        ShowLogUtil.logi("当前发送命令为：" + cmd);
        MessageBean messageBean
                = MessageBean.createCommandMessage(receiver, type, cmd);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, false, null);
    }

    /**
     * Returns the first selected item; updateState keeps at most one selected.
     */
    private AppInfoBean.ResultListBean getSelectItem(RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter adapter) {
        List<AppInfoBean.ResultListBean> datas = adapter.getDataList();
        if (datas != null && datas.size() > 0) {
            for (AppInfoBean.ResultListBean bean : datas) {
                if (bean.isSelect()) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Builds e.g. "app install --id 42 -confirm jinstall -name Foo" and routes it like
     * sendChangeCommand, adding -machinecode in group chats.
     */
    private void sendInstallCommand(MessageBean item, String appId, String appName) {
        StringBuilder commandBuilder = new StringBuilder("app install");
        commandBuilder.append(" --id ");
        commandBuilder.append(appId);
        commandBuilder.append(" -confirm jinstall");
        commandBuilder.append(" -name ");
        commandBuilder.append(appName);
        //消息发送
        String receiver = item.getFromLoginName();
        MessageType type = MessageType.CHAT;
        if (item.getType() == MessageType.GROUP_CHAT.getValue()) {
            receiver = item.getToLoginName();
            type = MessageType.GROUP_CHAT;
            //添加消息标识：machinecode
            commandBuilder.append(" -machinecode ").append(item.getFromLoginName());
        }
        String cmd = commandBuilder.toString();
        ShowLogUtil.logi("当前发送命令为：" + cmd);
        MessageBean messageBean
                = MessageBean.createCommandMessage(receiver, type, cmd);
        JMClient.SINGLETON.getMessageManager().sendMessage(messageBean, false, null);
    }

}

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
 * Renders the reply to an "app uninstall" command that names apps by name. It shows a
 * single-select list of matches, a button that requests the next page, and a button that
 * uninstalls the selected app.
 */
public class RcvMessageAdapterFromMessageCommandAppUnInstallWithNameView extends RcvMessageAdapterFromMessageCommandItemView {


    private static final String COMMAND_APP_UNINSTALL = "app uninstall";
    private static final String COMMAND_APP_UNINSTALL_CHINESE = "卸载应用";

    @Override
    protected boolean matchByCommandType(CommandBean commandBean) {
        // Chosen only when the reply carries both the n/name and result parameters.
        return containParam("n", "name", commandBean.getParameterList()) &&
                containParam("result", "result", commandBean.getParameterList());
    }

    public RcvMessageAdapterFromMessageCommandAppUnInstallWithNameView(Context context, FragmentManager fragmentManager) {
        super(context, R.layout.item_rcv_app_list, fragmentManager);
    }

    @Override
    public void bindViewHolder(final BaseViewHolder baseViewHolder, final MessageBean messageBean, int position) {
        // The base binding runs first; this method then fills the list section.
        super.bindViewHolder(baseViewHolder, messageBean, position);
        try {
            commandBean = new Gson().fromJson(messageBean.getExtend(), CommandBean.class);
            if (commandBean != null) {
                String result = getParamValue("result", "result", commandBean.getParameterList());
                if (!TextUtils.isEmpty(result)) {
                    // A present result replaces the message content before it is parsed, as in the
                    // by-id view.
                    messageBean.setContent(result);
                }
                final boolean containsL = containParam("l", "long", commandBean.getParameterList());
                final AppInfoBean appInfoBean = new Gson().fromJson(messageBean.getContent(), AppInfoBean.class);

                Resources resources = getContext().getResources();
                RecyclerView recyclerView = (RecyclerView) baseViewHolder.findViewById(R.id.rcv_app_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                //适配器中添加RecyclerView的ItemDecoration
                final DividerDecoration itemDecoration = new DividerDecoration(
                        DividerDecoration.Orientation.VERTICAL,
                        resources.getDimensionPixelSize(R.dimen.px1),
                        0xFFEDEDED);
                // The divider is 1 px-dimension thick, opaque 0xFFEDEDED, and indented on the left
                // by px49.
                itemDecoration.setMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px49), 0, 0, 0);
                if (recyclerView.getTag(R.id.rcv_app_list) == null) {
                    recyclerView.addItemDecoration(itemDecoration);
                    recyclerView.setTag(R.id.rcv_app_list, itemDecoration);
                }

                // The name is reused in the title and in the next-page command.
                final String name = getParamValue("n", "name", commandBean.getParameterList());

                baseViewHolder.setVisibility(R.id.ll_app_installable, View.VISIBLE);
                baseViewHolder.setVisibility(R.id.tv_app_list_more, View.GONE);
                // The beans are freshly parsed on every bind, so selections on an earlier
                // binding's beans are not kept. The uninstall button starts disabled to match.
                baseViewHolder.findViewById(R.id.tv_app_install).setEnabled(false);
                // The title takes the result count and the name, for example 3 and "notes".
                baseViewHolder.setTvText(R.id.tv_app_list_title, String.format(resources.
                        getString(R.string.command_app_list_install_app_name_text), appInfoBean.getResultList().size(), name));

                final RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter adapter = new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter(getContext(), containsL, mFragmentManager);
                adapter.setOnItemSelectListener(new RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemSelect(boolean selected, int position) {
                        // The check adapter only reports taps; the single-selection rule is
                        // applied here.
                        updateState(baseViewHolder, adapter, position, selected);
                    }
                });

                recyclerView.setAdapter(adapter);
                adapter.setDataList(appInfoBean.getResultList());

                //点击换一换
                baseViewHolder.findViewById(R.id.tv_app_change).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // Asks for the page after the one this reply holds, for example page 1
                        // asks for -pagenum 2. appInfoBean is captured, so repeated taps on the
                        // same card ask for the same page.
                        sendChangeCommand(appInfoBean.getPageNum() + 1, name, containsL, messageBean);
                    }
                });

                baseViewHolder.findViewById(R.id.tv_app_install).setOnClickListener(new PreventRepeatOnClickListener() {
                    @Override
                    public void onNotRepeatClick(View v) {
                        // updateState keeps at most one row selected, so the first match is the
                        // only one.
                        AppInfoBean.ResultListBean resultListBean = getSelectItem(adapter);
                        if (resultListBean != null) {
                            sendUnInstallCommand(messageBean, resultListBean.getAppId(), resultListBean.getAppName());
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the tapped row and clears every other selected row, notifying only rows that change.
     * selected is the tapped row's previous state. Example: A is selected and B is tapped
     * (selected=false), so A is cleared, B is set and the button is enabled. Tapping B again
     * (selected=true) clears B and disables the button.
     */
    private void updateState(BaseViewHolder baseViewHolder, RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter adapter, int position, boolean selected) {
        List<AppInfoBean.ResultListBean> resultListBeans = adapter.getDataList();
        // With a null or empty list, only the button state changes.
        if (resultListBeans != null && resultListBeans.size() > 0) {
            for (int i = 0; i < resultListBeans.size(); i ++) {
                AppInfoBean.ResultListBean resultListBean = resultListBeans.get(i);
                if (i == position) {
                    resultListBean.setSelect(!selected);
                    adapter.notifyItemChanged(i);
                } else {
                    if (resultListBean.isSelect()) {
                        resultListBean.setSelect(false);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
        // The button is enabled exactly when the tapped row ends up selected.
        baseViewHolder.findViewById(R.id.tv_app_install).setEnabled(!selected);
    }

    /**
     * Example: "app uninstall -n notes -l -pagenum 2". It uses -l when this reply had l/long and
     * -s otherwise, so the next page keeps the same detail flag.
     */
    private void sendChangeCommand(int pageNum, String name, boolean containsL,
                                   MessageBean message) {
        StringBuilder commandContent = new StringBuilder();
        commandContent.append(COMMAND_APP_UNINSTALL);
        commandContent.append(" -n ");
        commandContent.append(name);
        commandContent.append(containsL ? " -l" : " -s");
        commandContent.append(" -pagenum ");
        commandContent.append(pageNum);

        // Routing matches the by-id view. Group replies go to the group, with the sender added as
        // -machinecode.
        String receiverLoginName = message.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        if (message.getType() == MessageType.GROUP_CHAT.getValue()) {
            receiverLoginName = message.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            commandContent.append(" -machinecode ");
            commandContent.append(message.getFromLoginName());
        }

        String command = commandContent.toString();
        ShowLogUtil.logi("当前发送命令为：" + command);
        MessageBean sendMessageBean = MessageBean.createCommandMessage(receiverLoginName, messageType, command);
        JMClient.SINGLETON.getMessageManager().sendMessage(sendMessageBean, false, null);
    }

    /**
     * Returns the first selected row, or null when none is selected or the list is empty. Null
     * makes the uninstall tap send nothing.
     */
    private AppInfoBean.ResultListBean getSelectItem(RcvMessageAdapterFromMessageCommandAppListViewWithCheckAdapter adapter) {
        List<AppInfoBean.ResultListBean> resultListBeans = adapter.getDataList();
        if (resultListBeans != null && resultListBeans.size() > 0) {
            for (int i = 0; i < resultListBeans.size(); i ++) {
                AppInfoBean.ResultListBean resultListBean = resultListBeans.get(i);
                if (resultListBean.isSelect()) {
                    return resultListBean;
                }
            }
        }
        return null;
    }

    /**
     * Same command format as the by-id confirmation, filled with the selected row's id and name.
     */
    private void sendUnInstallCommand(MessageBean message, String id, String name) {
        StringBuilder commandContent = new StringBuilder();
        commandContent.append(COMMAND_APP_UNINSTALL);
        commandContent.append(" --id ");
        commandContent.append(id);
        commandContent.append(" -confirm juninstall");
        commandContent.append(" -name ");
        commandContent.append(name);

        String receiverLoginName = message.getFromLoginName();
        MessageType messageType = MessageType.CHAT;
        if (message.getType() == MessageType.GROUP_CHAT.getValue()) {
            receiverLoginName = message.getToLoginName();
            messageType = MessageType.GROUP_CHAT;
            commandContent.append(" -machinecode ");
            commandContent.append(message.getFromLoginName());
        }

        String command = commandContent.toString();
        ShowLogUtil.logi("当前发送命令为：" + command);
        MessageBean sendMessageBean = MessageBean.createCommandMessage(receiverLoginName, messageType, command);
        JMClient.SINGLETON.getMessageManager().sendMessage(sendMessageBean, false, null);
    }

    @Override
    protected String getCommand() {
        return COMMAND_APP_UNINSTALL;
    }

    @Override
    protected String getChineseCommand() {
        return COMMAND_APP_UNINSTALL_CHINESE;
    }
}

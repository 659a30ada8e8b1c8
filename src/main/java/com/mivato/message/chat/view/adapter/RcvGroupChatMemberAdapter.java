/*
 * Keeps the member grid of a group chat, which mixes UserDetailBean members with the ADD_MEMBER
 * and DELETE_MEMBER function entries in one data list. Visible members sit before ADD_MEMBER, and
 * DELETE_MEMBER follows it. getItemCount shows at most 20 rows, so entries past index 19 stay in
 * the list but are hidden. The add and remove methods move entries across that boundary and are
 * synchronized on the adapter, so their index lookups and edits do not interleave.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.mivato.commonmodule.rcvbaseadapter.RcvMultipleBaseAdapter;
import com.mivato.jmessagemodule.db.bean.UserDetailBean;
import com.mivato.message.chat.bean.GroupChatMemberFunction;

import java.util.Collections;
import java.util.List;

public class RcvGroupChatMemberAdapter extends RcvMultipleBaseAdapter<Object> {
    private final int MAX_MEMBER_COUNT = 20; //最多展示20项

    public RcvGroupChatMemberAdapter(Context context, String groupChatId) {
        super(context);
        addItemView(new RcvGroupChatMemberItemView(context, groupChatId));
        addItemView(new RcvGroupChatMemberButtonItemView(context, groupChatId));
    }

    @Override
    public int getItemCount() {
        // Caps the reported count at 20 even when the list is longer; for example, 21 entries
        // still report 20.
        if (super.getItemCount() > MAX_MEMBER_COUNT) {
            return MAX_MEMBER_COUNT;
        }
        return super.getItemCount();
    }

    /**
     * 增加成员
     *
     * @param groupChatMember
     */
    public synchronized void addGroupChatMember(Object groupChatMember) {
        List<Object> dataList = getDataList();
        if (groupChatMember == GroupChatMemberFunction.DELETE_MEMBER) {
            Object removedItem;
            // Below the cap, DELETE_MEMBER is simply appended at the end.
            if (dataList.size() < MAX_MEMBER_COUNT) {
                dataList.add(GroupChatMemberFunction.DELETE_MEMBER);
                notifyItemInserted(dataList.size() - 1);
            } else {
                // At the cap, the last visible member is moved behind the new DELETE_MEMBER:
                // [m1..m19, ADD] becomes [m1..m18, ADD, DELETE, m19], which is 21 entries with m19
                // hidden past row 19.
                int indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);
                int indexRemoveItem = indexOfAddMember - 1;
                removedItem = dataList.remove(indexRemoveItem);
                notifyItemRemoved(indexRemoveItem);

                indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);
                dataList.add(indexOfAddMember + 1, GroupChatMemberFunction.DELETE_MEMBER);
                notifyItemInserted(indexOfAddMember + 1);

                indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.DELETE_MEMBER);
                dataList.add(indexOfAddMember + 1, removedItem);
            }
        } else {
            UserDetailBean userDetailBean = (UserDetailBean) groupChatMember;
            // At or past the cap, the new member is appended without a notify, since it lands
            // beyond the visible rows.
            if (dataList.size() >= MAX_MEMBER_COUNT) {
                dataList.add(userDetailBean);
            } else {
                // ADD_MEMBER must already be in the list; the member is inserted just before it.
                int indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);
                dataList.add(indexOfAddMember, userDetailBean);
                notifyItemInserted(indexOfAddMember);
            }
        }
    }

    /**
     * 移除成员
     *
     * @param groupChatMember
     */
    public synchronized void removeGroupChatMember(Object groupChatMember) {
        List<Object> dataList = getDataList();
        if (groupChatMember == GroupChatMemberFunction.DELETE_MEMBER) {
            // Up to the cap nothing is hidden, so removing DELETE_MEMBER is all that is needed.
            if (dataList.size() <= MAX_MEMBER_COUNT) {
                int indexOfDeleteMember = dataList.indexOf(GroupChatMemberFunction.DELETE_MEMBER);
                dataList.remove(indexOfDeleteMember);
                notifyItemRemoved(indexOfDeleteMember);
            } else {
                int indexOfDeleteMember = dataList.indexOf(GroupChatMemberFunction.DELETE_MEMBER);
                dataList.remove(indexOfDeleteMember);
                notifyItemRemoved(indexOfDeleteMember);
                // Removing DELETE_MEMBER pulls the first hidden entry into row 19, which is
                // reported as an insert; ADD_MEMBER then swaps with it, so [m1..m18, ADD, DELETE,
                // m19] becomes [m1..m19, ADD].
                notifyItemInserted(MAX_MEMBER_COUNT - 1);

                int indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);
                Collections.swap(dataList, indexOfAddMember, indexOfAddMember + 1);
                notifyItemMoved(indexOfAddMember, indexOfAddMember + 1);
            }
        } else {
            // Otherwise the argument is a login name: the list is scanned from the end, function
            // entries are skipped, and only the last matching member is removed.
            int removeIndex = dataList.size() - 1;
            for (int i = removeIndex; i >= 0; i--) {
                Object obj = dataList.get(i);
                if (obj instanceof GroupChatMemberFunction) {
                    continue;
                }
                UserDetailBean userDetailBean = (UserDetailBean) obj;
                if (TextUtils.equals(userDetailBean.getLoginName(), (String) groupChatMember)) {
                    // This is read before the removal, so it still holds ADD_MEMBER's old position
                    // for the comparison with i below.
                    int indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);
                    dataList.remove(i);
                    notifyItemRemoved(i);
                    // The refill runs only when the list held more than 20 entries before the
                    // removal and the removed member was visible. For example, removing m5 from
                    // [m1..m18, ADD, DELETE, m19] leaves 20 entries. m19, found after
                    // DELETE_MEMBER, then moves in just before ADD_MEMBER, giving [..m18, m19,
                    // ADD, DELETE].
                    if (dataList.size() + 1 > MAX_MEMBER_COUNT) {
                        if (i <= indexOfAddMember) {//“+”后面应该有组员头像展示
                            indexOfAddMember = dataList.indexOf(GroupChatMemberFunction.ADD_MEMBER);//获取新位置
                            int indexOfDeleteMember = dataList.indexOf(GroupChatMemberFunction.DELETE_MEMBER);
                            Object insertSuffixObj;
                            if (-1 != indexOfDeleteMember) {
                                insertSuffixObj = dataList.remove(indexOfDeleteMember + 1);
                            } else {
                                insertSuffixObj = dataList.remove(indexOfAddMember + 1);
                            }
                            dataList.add(indexOfAddMember, insertSuffixObj);
                            notifyItemInserted(indexOfAddMember);
                        }
                    }
                    break;
                }
            }
        }
    }

}

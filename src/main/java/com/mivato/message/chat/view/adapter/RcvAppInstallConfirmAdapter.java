/*
 * Lists app entries for an install confirmation as single-choice rows with a check box, and
 * remembers which row was picked. A click updates the check boxes of the rows on screen directly
 * and stores the position. bindViewHolder rebuilds the check state from that same mSelectedIndex
 * when rows are bound again. getSelectedIndex hands the choice to the caller.
 */
package com.mivato.message.chat.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.mivato.commonmodule.rcvbaseadapter.RcvBaseAdapter;
import com.mivato.commonmodule.rcvbaseadapter.baseholder.BaseViewHolder;
import com.mivato.commonmodule.rcvbaseadapter.listener.IOnItemClickListener;
import com.mivato.message.R;
import com.mivato.message.chat.bean.AppInstallConfirmBean;
import com.mivato.message.util.MivatoUtil;

public class RcvAppInstallConfirmAdapter extends RcvBaseAdapter<AppInstallConfirmBean> {
    /**
     * Starts at 0, so bindViewHolder checks the first row until a click. A click is the only
     * thing that changes it.
     */
    private int mSelectedIndex = 0;
    /**
     * The RecyclerView is passed in so the click handler can reach every row currently on screen,
     * not only the clicked one.
     */
    public RcvAppInstallConfirmAdapter(Context context, RecyclerView recyclerView){
        super(context, R.layout.item_rcv_app_install_confirm);
        setOnItemClickListener(new IOnItemClickListener<AppInstallConfirmBean>() {
            @Override
            public void onItemClick(BaseViewHolder baseViewHolder, AppInstallConfirmBean appInstallConfirmBean, int position) {
                if(recyclerView.getAdapter() == null){
                    return;
                }
                // The loop runs up to the adapter's item count, but getChildAt only covers
                // attached children, so indexes past them return null and are skipped below.
                for(int i = 0; i < recyclerView.getAdapter().getItemCount(); i++){
                    View view = recyclerView.getChildAt(i);
                    if(view == null){
                        continue;
                    }
                    BaseViewHolder baseViewHolder1 = (BaseViewHolder) recyclerView.getChildViewHolder(view);
                    ((CheckBox)baseViewHolder1.findViewById(R.id.check_box)).setChecked(false);
                }
                ((CheckBox)baseViewHolder.findViewById(R.id.check_box)).setChecked(true);

                // Saving the position lets rows that scroll away and are bound again later show
                // the same selection.
                mSelectedIndex = position;
            }
        });
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, AppInstallConfirmBean appInstallConfirmBean, final int position) {
        CheckBox checkBox = (CheckBox) baseViewHolder.findViewById(R.id.check_box);
        // With exactly one entry the check box and the index are hidden, and that single row is
        // the one at index 0, which the default selection already points to.
        checkBox.setVisibility(getDataList().size() == 1 ? View.GONE : View.VISIBLE);
        // The checked state on bind comes from mSelectedIndex.
        checkBox.setChecked(position == mSelectedIndex);
        baseViewHolder.setVisibility(R.id.tv_index, getDataList().size() == 1 ? View.GONE : View.VISIBLE);
        MivatoUtil.loadHeadImg(getContext(), appInstallConfirmBean.getImgUrl(), baseViewHolder.getImageView(R.id.iv_img));
        // The index label is 1-based: position 0 shows "1".
        baseViewHolder.setTvText(R.id.tv_index, position + 1 + "");
        baseViewHolder.setTvText(R.id.tv_name, appInstallConfirmBean.getName());
        baseViewHolder.setTvText(R.id.tv_id, appInstallConfirmBean.getId());
        baseViewHolder.setTvText(R.id.tv_author, appInstallConfirmBean.getAuthor());
        baseViewHolder.setTvText(R.id.tv_introduction, appInstallConfirmBean.getIntroduction());
    }

    public int getSelectedIndex(){
        return mSelectedIndex;
    }
}

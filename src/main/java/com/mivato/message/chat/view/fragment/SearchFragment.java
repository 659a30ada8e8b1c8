/*
 * Runs the search screen: it keeps a per-user search history in shared preferences, shows it as
 * tappable chips, and passes each query to the presenter. The history is stored under
 * "searchHistoryFor" plus the current username as a JSON string list, newest first. `initData` and
 * `search` read it, `search` rewrites it, and the clear button deletes it. Results come back
 * through `searchSuccess` or `searchFailure` into the adapter. The RecyclerView draws them with
 * dividers and sticky group headers. `setListener` and `initData` work on the views that
 * `initView` binds, so those fields must be set first.
 */
package com.mivato.message.chat.view.fragment;

import android.support.design.internal.FlowLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivato.commonmodule.rcvdecoration.DividerDecoration;
import com.mivato.commonmodule.rcvdecoration.StickyDecoration;
import com.mivato.jmessagemodule.JMClient;
import com.mivato.jmessagemodule.util.SharedPreferencesHelper;
import com.mivato.message.R;
import com.mivato.message.base.JMFragment;
import com.mivato.message.chat.bean.SearchResultBean;
import com.mivato.message.chat.contract.ISearchContract;
import com.mivato.message.chat.presenter.SearchPresenter;
import com.mivato.message.chat.view.adapter.RcvSearchResultAdapter;
import com.mivato.message.listener.ClearErrorInfoTextWatcher;
import com.mivato.message.listener.PreventRepeatOnClickListener;
import com.mivato.message.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends JMFragment<SearchPresenter> implements ISearchContract.IView {

    private Button mBtnSearch;
    private EditText mEtContent;
    private ImageView mIvClear;
    private LinearLayout mLlSearchHistory;
    private TextView mTvSearchHistory;
    private TextView mTvClearSearchHistory;
    private FlowLayout mFlSearchHistory;
    private RecyclerView mRcvSearchResult;
    /**
     * Holds the current result list. The sticky decoration reads it by position to name each group
     * header.
     */
    private RcvSearchResultAdapter mRcvSearchResultAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initView() {
        mEtContent = findViewByID(R.id.et_content);
        mIvClear = findViewByID(R.id.iv_clear);
        mBtnSearch = findViewByID(R.id.btn_search);
        mFlSearchHistory = findViewByID(R.id.fl_search_history);
        mTvClearSearchHistory = findViewByID(R.id.tv_clear_search_history);
        mLlSearchHistory = findViewByID(R.id.ll_search_history);
        mRcvSearchResult = findViewByID(R.id.rcv_search_result);
        mTvSearchHistory = findViewByID(R.id.tv_search_history);
        mRcvSearchResult.setLayoutManager(new LinearLayoutManager(getContext()));
        mRcvSearchResultAdapter = new RcvSearchResultAdapter(getContext());
        mRcvSearchResult.setAdapter(mRcvSearchResultAdapter);
        // Dividers are one `px1` dimension thick, indented `px144` on the left, and also drawn
        // under the last row.
        DividerDecoration dividerDecoration = new DividerDecoration(DividerDecoration.Orientation.VERTICAL, getResources().getDimensionPixelSize(R.dimen.px1), 0xFFF2F2F2);
        dividerDecoration.setMargin(getResources().getDimensionPixelSize(R.dimen.px144), 0, 0, 0);
        dividerDecoration.setShowLast(true);
        mRcvSearchResult.addItemDecoration(dividerDecoration);
        StickyDecoration stickyDecoration = new StickyDecoration() {
            @Override
            public String getStickyHeaderName(int pos) {
                // Returns null for positions past the end of the list and for any type other than
                // the four handled below, so those rows get no header name.
                if (pos >= mRcvSearchResultAdapter.getDataList().size())
                    return null;
                SearchResultBean searchResultBean = mRcvSearchResultAdapter.getDataList().get(pos);
                if (searchResultBean.getType() == SearchResultBean.Type.GROUP_CHAT) {
                    return "群聊";
                }
                if (searchResultBean.getType() == SearchResultBean.Type.HUMAN) {
                    return "好友";
                }
                if (searchResultBean.getType() == SearchResultBean.Type.DEVICE) {
                    return "设备";
                }
                if (searchResultBean.getType() == SearchResultBean.Type.APPLICATION) {
                    return "应用";
                }
                return null;
            }
        };
        stickyDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.px56));
        stickyDecoration.setColor(0xFFF0F1F4);
        stickyDecoration.setTextSize(getResources().getDimensionPixelOffset(R.dimen.px24));
        stickyDecoration.setTextColor(0xFF666666);
        stickyDecoration.setPaddingLeft(getResources().getDimensionPixelOffset(R.dimen.px34));
        mRcvSearchResult.addItemDecoration(stickyDecoration);
        // Focuses the input and opens the keyboard so the user can type at once.
        mEtContent.setFocusable(true);
        mEtContent.setFocusableInTouchMode(true);
        mEtContent.requestFocus();
        SoftKeyboardUtil.showSoftKeyboard(getContext(), mEtContent);
    }

    @Override
    public void setListener() {
        // The filter rejects the whole inserted chunk if any character in it is not a letter,
        // digit, '@', '-', '_' or '.'. Returning "" drops the entire insertion and returning null
        // keeps it unchanged. For example, pasting "ab c" inserts nothing because of the space.
        mEtContent.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int i2, int i3) {
                for (int i = start; i < end; i++) {
                    char c = charSequence.charAt(i);
                    String sc = String.valueOf(c);
                    if (!Character.isLetterOrDigit(c) && !"@".equals(sc) && !"-".equals(sc) && !"_".equals(sc)
                            && !".".equals(sc)) {
                        return "";
                    }
                }
                return null;
            }
        }});
        // Cancel closes the screen; `PreventRepeatOnClickListener` keeps a double tap from acting
        // twice.
        findViewByID(R.id.tv_cancel).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                finish();
            }
        });
        // On each edit, text that is empty after trimming disables the search button, hides the
        // clear icon and rebuilds the history chips.
        mEtContent.addTextChangedListener(new ClearErrorInfoTextWatcher(null) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                boolean isEmpty = TextUtils.isEmpty(mEtContent.getText().toString().trim());
                mBtnSearch.setEnabled(!isEmpty);
                mIvClear.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                if (isEmpty) {
                    initData();
                }
            }
        });
        mBtnSearch.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
               search();
            }
        });

        mTvClearSearchHistory.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Deleting the key wipes only the current user's history. `initData` then finds
                // nothing and hides both history labels.
                SharedPreferencesHelper.SINGLETON.remove("searchHistoryFor" + JMClient.SINGLETON.getCurrentUsername());
                initData();
                toastShort(getString(R.string.search_toast_clear_search_history_text));
            }
        });
        mIvClear.setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View v) {
                // Shows history and hides results before clearing the text. The `setText("")` then
                // fires the text watcher, which reloads the chips.
                mLlSearchHistory.setVisibility(View.VISIBLE);
                mRcvSearchResult.setVisibility(View.GONE);
                mEtContent.setText("");
            }
        });
    }

    @Override
    public void initData() {
        // Rebuilds the history area from storage on every call.
        String searchHistory = SharedPreferencesHelper.SINGLETON.getString("searchHistoryFor" + JMClient.SINGLETON.getCurrentUsername());
        // Old chips and the clear button are removed first, so repeated calls do not duplicate
        // chips.
        mFlSearchHistory.removeAllViews();
        mTvClearSearchHistory.setVisibility(View.GONE);
        // With no stored history the section title stays hidden and no chips are built.
        if (TextUtils.isEmpty(searchHistory)) {
            mTvSearchHistory.setVisibility(View.GONE);
            return;
        }
        mTvSearchHistory.setVisibility(View.VISIBLE);
        mTvClearSearchHistory.setVisibility(View.VISIBLE);
        TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
        };
        // Gson turns the stored JSON array back into a list in the order `search` saved it, newest
        // first.
        final List<String> list = new Gson().fromJson(searchHistory, typeToken.getType());
        for (int i = 0; i < list.size(); i++) {
            final TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textView.setBackgroundResource(R.drawable.search_tv_search_history_item_bg);
            textView.setTextColor(0xFF999999);
            // The size is given in pixels, so the `px24` dimension is used as is rather than
            // scaled again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.px24));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(
                    getContext().getResources().getDimensionPixelSize(R.dimen.px24),
                    getContext().getResources().getDimensionPixelSize(R.dimen.px12),
                    getContext().getResources().getDimensionPixelSize(R.dimen.px23),
                    getContext().getResources().getDimensionPixelSize(R.dimen.px13)
            );
            textView.setText(list.get(i));
            // Tapping a chip copies its text into the field, which fires the watcher, and runs a
            // search; that moves the term to the front of the history.
            textView.setOnClickListener(new PreventRepeatOnClickListener() {
                @Override
                public void onNotRepeatClick(View v) {
                    mEtContent.setText(textView.getText());
                    SearchFragment.this.search();
                }
            });
            mFlSearchHistory.addView(textView);
        }
    }

    @Override
    public void searchSuccess(List<SearchResultBean> searchResultBeans) {
        // The adapter takes over the presenter's result list.
        mRcvSearchResultAdapter.setDataList(searchResultBeans);
    }

    @Override
    public void searchFailure(Exception e) {
        // On failure the list is replaced with an empty one, so results from an earlier query do
        // not stay on screen.
        mRcvSearchResultAdapter.setDataList(new ArrayList<SearchResultBean>());
    }

    private void search(){
        List<String> list;
        // The history is read fresh here and not cached, so changes from the clear button or
        // earlier searches are always seen.
        String searchHistory = SharedPreferencesHelper.SINGLETON.getString("searchHistoryFor" + JMClient.SINGLETON.getCurrentUsername());
        if (TextUtils.isEmpty(searchHistory)) {
            list = new ArrayList<>();
        } else {
            TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
            };
            list = new Gson().fromJson(searchHistory, typeToken.getType());
        }
        // Caps the history at ten. If ten entries are already stored, the oldest one, which is
        // last, is dropped before the new term is added.
        if (list.size() >= 10) {
            list.remove(list.size() - 1);
        }
        String search = mEtContent.getText().toString().trim();
        // Removing an existing copy first means a repeated term moves to the front instead of
        // appearing twice.
        if (list.contains(search)) {
            list.remove(search);
        }
        // For example, stored [a, b, c] and a search for "b" gives [b, a, c]. A new term "d" gives
        // [d, a, b, c].
        list.add(0, search);
        SharedPreferencesHelper.SINGLETON.putString("searchHistoryFor" + JMClient.SINGLETON.getCurrentUsername(), new Gson().toJson(list));
        // Hides the keyboard so the result list is not covered.
        SoftKeyboardUtil.hideSoftKeyboard(getActivity());
        // Empties the list before the request, so results from the previous query are not shown
        // while the new one runs.
        mRcvSearchResultAdapter.setDataList(new ArrayList<SearchResultBean>(), false);
        mLlSearchHistory.setVisibility(View.GONE);
        mRcvSearchResult.setVisibility(View.VISIBLE);
        // The presenter answers through `searchSuccess` or `searchFailure`.
        getPresenter().search(search);
    }
}

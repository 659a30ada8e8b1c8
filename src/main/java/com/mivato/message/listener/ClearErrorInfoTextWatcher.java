/*
 * Empties a given error TextView whenever the watched text changes, so a stale error message
 * disappears as soon as the user edits the field. With a null TextView, every change does nothing.
 */
package com.mivato.message.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class ClearErrorInfoTextWatcher implements TextWatcher {

    private TextView mTvErrorInfo;

    public ClearErrorInfoTextWatcher(TextView tvErrorInfo) {
        mTvErrorInfo = tvErrorInfo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(mTvErrorInfo == null) return;
        mTvErrorInfo.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}

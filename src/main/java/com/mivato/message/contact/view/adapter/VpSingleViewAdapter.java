package com.mivato.message.contact.view.adapter;

import android.view.View;

import com.mivato.message.login.view.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over views built in advance, one page per view: the guide's pager under the name the contact screens use.
 */
public class VpSingleViewAdapter extends GuideAdapter {

    public VpSingleViewAdapter(List<View> views) {
        super(views instanceof ArrayList ? (ArrayList<View>) views : new ArrayList<>(views));
    }
}

/*
 * Sends a package name, a version and a command list as one JSON object inside an item element of
 * a jm query.
 */
package com.mivato.jmessagemodule.packet;

import com.google.gson.Gson;
import com.mivato.jmessagemodule.bean.CommandBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadCommandListIQ extends MivatoIQ {
    private static final String CHILD_ELEMENT_NAMESPACE = "iquploadcommandlisthandler";
    /**
     * HashMap does not fix key order, so the order of keys in the JSON is not fixed.
     */
    private final Map<String, Object> mMap = new HashMap<>();

    public UploadCommandListIQ(String packageName, long version, List<CommandBean> commandBeanList) {
        super(CHILD_ELEMENT_NAMESPACE);
        mMap.put("packageName", packageName);
        mMap.put("version", version);
        mMap.put("commandList", commandBeanList);
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<item>").append(new Gson().toJson(mMap)).append("</item>");
        return sb.toString();
    }
}

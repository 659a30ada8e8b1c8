/*
 * Builds an IQ, through the MivatoIQ base, that queries command-list status for an app package.
 * toXML() returns a packageName element and a version element separated by a newline.
 */
package com.mivato.jmessagemodule.packet;

/**
 * @description 获取命令列表状态自定义IQ
 */
public class GetCommandListStatusIQ extends MivatoIQ {

    private static final String CHILD_ELEMENT_NAMESPACE = "iqgetcommandliststatushandler";
    private final String PACKAGE_NAME_ELEMENT_NAME = "packageName";
    private final String VERSION_ELEMENT_NAME = "version";
    private String mPackageName;
    private long mVersion;

    public GetCommandListStatusIQ(String packageName, long version) {
        super(CHILD_ELEMENT_NAMESPACE);
        mPackageName = packageName;
        mVersion = version;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // The package name is inserted as given, so it must already be valid XML text. The version
        // is written as a decimal long.
        sb.append("<" + PACKAGE_NAME_ELEMENT_NAME + ">")
                .append(mPackageName)
                .append("</" + PACKAGE_NAME_ELEMENT_NAME + ">")
                .append("\n")
                .append("<" + VERSION_ELEMENT_NAME + ">")
                .append(mVersion)
                .append("</" + VERSION_ELEMENT_NAME + ">");
        return sb.toString();
    }
}

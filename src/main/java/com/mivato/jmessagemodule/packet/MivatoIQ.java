/*
 * Base class for the project's query IQs: it fixes the element name, prefixes the namespace, and
 * lets each subclass supply the child content as a raw string.
 */
package com.mivato.jmessagemodule.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 项目中的IQ需要继承
 */

public abstract class MivatoIQ extends IQ {


    private static final String CHILD_ELEMENT_NAME = "query";

    protected MivatoIQ(String elementNameSpace) {
        super(CHILD_ELEMENT_NAME, "jm:" + elementNameSpace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // The string is appended without escaping, so each toXML must escape its own text.
        xml.append(toXML());
        return xml;
    }

    public abstract String toXML();
}

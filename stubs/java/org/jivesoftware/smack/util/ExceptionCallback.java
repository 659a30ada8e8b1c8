// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.util.ExceptionCallback).
package org.jivesoftware.smack.util;

public interface ExceptionCallback<E> {

    void processException(E exception);
}

// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.util.SuccessCallback).
package org.jivesoftware.smack.util;

public interface SuccessCallback<T> {

    void onSuccess(T result);
}

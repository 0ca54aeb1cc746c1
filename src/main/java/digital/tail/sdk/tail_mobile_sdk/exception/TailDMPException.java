/*
 * Checked exception holding only a message string, with no cause.
 */
package digital.tail.sdk.tail_mobile_sdk.exception;

import android.support.annotation.Keep;

/**
 * Keeps code shrinkers from removing or renaming this class.
 */
@Keep
public class TailDMPException extends Exception {

    public TailDMPException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Public-field holder for one error row; every field, the hash included, is kept as a String.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

/**
 * One row of tailtargeterror, with its stack trace as a JSON message.
 */
@Keep
class TailDMPLogData {
    public String currentApp;
    public String os;
    public String brand;
    public String sdkVersion;
    public String accountID;
    public String hashMessage;
    public String logJSON;
}

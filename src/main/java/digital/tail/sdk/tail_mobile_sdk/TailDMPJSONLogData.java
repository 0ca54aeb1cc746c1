/*
 * Plain public-field holder pairing a log batch's JSON body with the errorHashIds it carries.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

/**
 * One batch of the error log: the JSON to send and the comma-separated errorHashIds it holds.
 */
@Keep
class TailDMPJSONLogData {
    public String jsonMessage;
    public String logHashes;
}

/*
 * Callback that receives an asynchronous operation's result as a String.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

@Keep
public interface ITAsyncResponse {
    void asyncresult(String result);
}

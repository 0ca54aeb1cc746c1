/*
 * Callback that receives a String response when a task completes.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

@Keep
public interface IOntaskcompleteListener {
    void onTaskCompleted(String response);
}

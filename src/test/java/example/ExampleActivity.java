package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import digital.tail.sdk.tail_mobile_sdk.PrivacyStatus;
import digital.tail.sdk.tail_mobile_sdk.TailDMP;
import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

import java.util.Collections;

/**
 * Example app: calls each SDK's public entry the way an app would, one method per SDK
 * (ExampleApp starts it under Robolectric and prints what the stand-in server received).
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    static final String TAIL_ACCOUNT_ID = "example-account";
    static final String TAIL_TAG = "example-tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTail();
    }

    /** Tail SDK: start it, set the account id, opt the user in and tag them. */
    void startTail() {
        TailDMP.initialize(this);
        try {
            TailDMP tail = TailDMP.getInstance();
            tail.setAccountID(TAIL_ACCOUNT_ID);
            tail.setPrivacyStatus(PrivacyStatus.OPT_IN);
            tail.setTags(Collections.singletonList(TAIL_TAG));
        } catch (TailDMPException e) {
            Log.e(TAG, "Tail SDK not started", e);
        }
    }
}

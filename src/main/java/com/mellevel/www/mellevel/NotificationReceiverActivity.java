/*
 * Activity that only shows the result layout when created; it holds no state or logic.
 */
package com.mellevel.www.mellevel;

import android.app.Activity;
import android.os.Bundle;

public class NotificationReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
    }
}

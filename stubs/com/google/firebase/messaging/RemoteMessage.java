// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of a received message.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The message's data pairs: the string extras other than FCM's own (google.*, gcm.*, from, ...). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.getString(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

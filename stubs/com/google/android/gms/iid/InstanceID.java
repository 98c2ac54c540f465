// Stand-in for Google Play services' instance-ID token service: the token is computed from this app
// instance's ID and the sender ID, and a sender ID that is not numeric is refused.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        if (!senderId.matches("[0-9]+")) {
            throw new IOException("INVALID_SENDER");
        }
        // Worked out offline from the stored id here; Play services fetches the token over the
        // network and can fail with IOException for other reasons.
        return UUID.nameUUIDFromBytes((id + ":" + senderId + ":" + scope).getBytes()).toString();
    }
}

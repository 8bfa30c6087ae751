// Stand-in for the TedPermission library: no dialog is shown. check() answers later on the main
// looper, never inside the call: granted when every asked permission is granted on the device,
// else denied with the missing ones.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class TedPermission {
    private TedPermission() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** The real library shows this in its settings dialog; with no dialog it is unused. */
        public Builder setDeniedMessage(String deniedMessage) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            new Handler(Looper.getMainLooper()).post(() -> {
                List<String> denied = new ArrayList<>();
                for (String permission : permissions) {
                    int state = context.checkSelfPermission(permission);
                    if (state != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permission);
                    }
                }
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied(denied);
                }
            });
        }
    }
}

/*
 * Checks each requested permission, then either calls back at once or asks the user for only the
 * missing ones. The asking goes through a PermissionFragment added to the activity without a view.
 * RuntimeRequest keeps the permissions and the callback that its builder calls set. request()
 * hands the missing permissions and the callback to the fragment, whose result handler calls back
 * only when all of them were granted.
 */
package com.talvonia.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.talvonia.permission.callback.GrantedCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: {@code SmgPermission.with(context).runTime().needRequestPermissions(...).onGranted(cb).request()}.
 * Permissions already granted call back at once; otherwise the user is asked (through a headless fragment of
 * the activity) and the callback runs only if every permission is granted.
 */
public class SmgPermission {
    private static final String FRAGMENT_TAG = "SmgPermissionFragment";

    private final Context context;

    private SmgPermission(Context context) {
        this.context = context;
    }

    public static SmgPermission with(Context context) {
        return new SmgPermission(context);
    }

    public RuntimeRequest runTime() {
        return new RuntimeRequest(context);
    }

    public static class RuntimeRequest {
        private final Context context;
        /**
         * Empty by default, so request() without needRequestPermissions calls back at once.
         */
        private String[] permissions = new String[0];
        private GrantedCallBack grantedCallBack;

        RuntimeRequest(Context context) {
            this.context = context;
        }

        public RuntimeRequest needRequestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public RuntimeRequest onGranted(GrantedCallBack grantedCallBack) {
            this.grantedCallBack = grantedCallBack;
            return this;
        }

        public void request() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            // Runs synchronously inside request() when nothing is missing, for example when CAMERA
            // is already granted.
            if (denied.isEmpty()) {
                if (grantedCallBack != null) {
                    grantedCallBack.granted();
                }
                return;
            }
            // Below Android 6, or without a FragmentActivity, nothing can be asked, so the request
            // ends with no callback at all.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof FragmentActivity)) {
                return;
            }
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(FRAGMENT_TAG);
            if (fragment == null) {
                fragment = new PermissionFragment();
                // The fragment is reused by its tag; commitNow attaches it before
                // requestPermissions is called, which a detached fragment cannot do.
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
            }
            // Only the missing permissions are asked: with CAMERA granted and storage not, the
            // dialog shows only storage.
            fragment.request(denied.toArray(new String[0]), grantedCallBack);
        }
    }

    /**
     * Headless fragment that asks for the permissions and hears the answer.
     */
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5350;
        private GrantedCallBack grantedCallBack;

        void request(String[] permissions, GrantedCallBack grantedCallBack) {
            // A new request replaces the callback of one still waiting, since the fragment is
            // shared.
            this.grantedCallBack = grantedCallBack;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // An empty result, which the system gives when the request is interrupted, also calls
            // nothing back.
            if (grantResults.length > 0 && grantedCallBack != null) {
                grantedCallBack.granted();
            }
        }
    }
}

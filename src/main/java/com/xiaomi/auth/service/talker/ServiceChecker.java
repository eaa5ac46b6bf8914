package com.xiaomi.auth.service.talker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

/**
 * Probes whether any service answers the authorize action by binding once and immediately
 * unbinding; the binding is never used to call the service.
 */
public class ServiceChecker {
    public static boolean isServiceSupport(Context context) {
        ServiceConnection connection = new EmptyServiceConnection();
        Intent intent = new Intent("android.intent.action.XIAOMI_ACCOUNT_AUTHORIZE");
        // Binding needs an explicit intent, so the service answering the action is looked up first.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            return false;
        }
        intent.setPackage(service.serviceInfo.packageName);
        // The connection is released whether or not the bind succeeded.
        boolean isSupport = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        context.unbindService(connection);
        return isSupport;
    }

    private static final class EmptyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
    }

}

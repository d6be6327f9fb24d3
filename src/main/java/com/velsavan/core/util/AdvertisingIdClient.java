/*
 * Reads the device's advertising id and limit-ad-tracking flag by binding to the Play services
 * identifier service and issuing raw binder transactions. getAdvertisingIdInfo checks that the
 * package exists and binds with a Connection. It then waits on that connection's one-slot queue
 * for the binder, makes two transactions, and unbinds in a finally block. A missing package, a
 * refused bind, no connection within ten seconds and a remote failure all surface as thrown
 * exceptions rather than a null result.
 */
package com.velsavan.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks Google Play services for the advertising id over its bound service, without the Play
 * services client library. Blocking: must not run on the main thread.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // The binder is delivered through onServiceConnected on the main thread, so blocking the
        // main thread in getBinder would hold that callback back until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // throws NameNotFoundException where Play services are not installed
        context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);

        Connection connection = new Connection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // When bindService returns false nothing is bound, so the method throws before the try
        // block and does not unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Advertising id service not available");
        }
        try {
            IBinder binder = connection.getBinder();
            // Transaction code 1 is read as the id string and code 2 as the tracking flag; the id
            // call runs first.
            return new AdInfo(callString(binder, 1), callBoolean(binder, 2));
        } finally {
            // Runs after a bind succeeded, whether the calls returned or threw, including a
            // timeout in getBinder.
            context.unbindService(connection);
        }
    }

    private static String callString(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(code, data, reply, 0);
            // readException rethrows an exception the service wrote into the reply, before the
            // result is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool even when the transaction throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean callBoolean(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static final class Connection implements ServiceConnection {
        /**
         * Capacity one: only the first binder is kept, and offer drops any later one without
         * blocking the callback.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, so getBinder times out instead of returning null.
            if (service != null) {
                queue.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws InterruptedException {
            // Waits at most ten seconds; a null result means the service never connected and is
            // turned into an exception, while an interrupt surfaces as InterruptedException.
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Advertising id service did not connect");
            }
            return binder;
        }
    }
}

/*
 * Binds to the advertising id service, waits for its binder through a one-slot queue, makes one
 * raw Binder call to read the id, and then unbinds. ServiceConnection callbacks arrive on the main
 * thread and hand the binder over through the queue. This is why waiting on the main thread would
 * block the very callback being waited for.
 */
package com.dataeye.tracking.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services id service. Blocks: call it off the
 * main thread.
 */
public class AdvertisingIdProvider {

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer never blocks. With capacity one, a binder delivered while another is still
                // queued is dropped.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits at most 10 seconds for the connection and then gives up with an IOException.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services not connected");
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the id string is
            // read.
            reply.readException();
            return new Info(reply.readString());
        } catch (InterruptedException | RemoteException e) {
            throw new IOException(e);
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}

// Stand-in for Google Play services' API client. connect() signs the local player in to the added
// APIs when the device is online and fails with a network error when it is offline.
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final List<String> mApis = new ArrayList<String>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    /**
     * This stub checks only the network state and calls onConnected or onConnectionFailed before
     * connect() returns. The real client connects asynchronously and reports later.
     */
    public void connect() {
        NetworkInfo network = ((ConnectivityManager) mBuilder.mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            mConnected = true;
            Log.i("GoogleApiClient", "local player signed in to " + mBuilder.mApis);
            mBuilder.mCallbacks.onConnected(null);
        } else {
            mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
        }
    }

    public void disconnect() {
        mConnected = false;
        Log.i("GoogleApiClient", "disconnected");
    }

    public boolean isConnected() {
        return mConnected;
    }
}

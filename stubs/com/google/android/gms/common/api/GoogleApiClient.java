// Stand-in for Google Play services' GoogleApiClient: there is no Google service to connect to, so connect()
// reports success at once through ConnectionCallbacks.onConnected(null).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;

    private GoogleApiClient(ConnectionCallbacks callbacks) { this.callbacks = callbacks; }

    public void connect() {
        // Calls back during connect(), unlike the real client, which connects in the background.
        if (callbacks != null) callbacks.onConnected(null);
    }

    // No hay servicio al que quedar conectado.
    public void disconnect() { }

    public static class Builder {
        private ConnectionCallbacks callbacks;

        public Builder(Context context) { }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { this.callbacks = callbacks; return this; }

        // La conexión no falla, así que el oyente de fallos no se guarda.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }

        public Builder addApi(Object api) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(callbacks); }
    }
}

/*
 * Places map markers for locations returned by a SOAP web service. onCreate sets up the toolbar
 * and asks the map fragment for its map. The ready callback stores the map, styles it, centres the
 * camera and only then calls getCarburaciones, so markers are added only after mGoogleMap is set.
 * The traerCarburaciones task makes the SOAP call on a background thread and hands the response,
 * or null after any failure, back on the main thread to a callback that turns a JSON array into
 * markers.
 */
package com.cytara.combugas;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import data.URLS;
import data.mensajesConexion;

public class CarburacionesActivity extends AppCompatActivity {

    SupportMapFragment mapView;
    /**
     * Null until onMapReady runs; the marker callback uses it without a check because
     * getCarburaciones is only called from onMapReady.
     */
    GoogleMap mGoogleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carburaciones);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(eventoVolver);
        // The navigation icon can be null, so it is tinted only when present; SRC_ATOP recolours
        // its pixels with the accent colour while keeping their transparency.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        TextView text_title = toolbar.findViewById(R.id.toolbar_titulo);
        text_title.setText(R.string.strCarburaciones);
        Button text_button = toolbar.findViewById(R.id.toolbar_boton);
        text_button.setVisibility(View.GONE);

        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(eventoMapaCarburacion);
    }

    OnMapReadyCallback eventoMapaCarburacion = new OnMapReadyCallback() {
        @Override
        public void onMapReady(final GoogleMap googleMap) {
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style_json)));
            // The view starts at a fixed point at zoom 12, and the camera is not moved later to
            // fit the markers.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.548597, -103.4719567), 12));
            getCarburaciones();
        }
    };

    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    void getCarburaciones() {
        traerCarburaciones eventoTraerCarburaciones = new traerCarburaciones(new traerCarburaciones.traerCarburacionesFinish() {
            @Override
            public void processFinish(SoapObject soap) {
                // A null soap means doInBackground caught an exception, so the user gets network
                // advice instead of a silently empty map.
                if (soap == null) {
                    mensajesConexion.recomendarRed(CarburacionesActivity.this);
                    return;
                }
                try {
                    // Property 0 is read as a success flag and property 2 as JSON text; property 1
                    // is never read. parseBoolean is true only for "true" in any letter case, so
                    // any other value returns with no markers and no message.
                    SoapPrimitive _intCodigo = (SoapPrimitive) soap.getProperty(0);
                    SoapPrimitive _objDatos = (SoapPrimitive) soap.getProperty(2);
                    if (!Boolean.parseBoolean(_intCodigo.toString())) {
                        return;
                    }
                    // For example, [{"_latitud":1.5,"_longitud":-2.0,"_descripcion":"A"}] yields
                    // one marker at (1.5, -2.0) titled A.
                    JSONArray carburaciones = new JSONArray(_objDatos.toString());
                    for (int i = 0; i < carburaciones.length(); i++) {
                        JSONObject carburacion = carburaciones.getJSONObject(i);
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(new LatLng(carburacion.getDouble("_latitud"), carburacion.getDouble("_longitud")));
                        mo.title(carburacion.getString("_descripcion"));
                        mGoogleMap.addMarker(mo);
                    }
                } catch (Exception e) {
                    // A failed cast, malformed JSON or a missing key ends the loop here, and any
                    // markers already added stay on the map.
                    e.printStackTrace();
                }
            }
        });
        // An AsyncTask instance can run only once, so each call builds a new task.
        eventoTraerCarburaciones.execute();
    }

    /**
     * Being static, the task reaches the activity only through its delegate.
     */
    static class traerCarburaciones extends AsyncTask<Void, String, SoapObject> {
        traerCarburacionesFinish delegate = null;

        traerCarburaciones(traerCarburacionesFinish delegate) {
            this.delegate = delegate;
        }

        public interface traerCarburacionesFinish {
            void processFinish(SoapObject soap);
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject response = null;
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_GETCARBURACIONES);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URLS.URLPEDIDOS);
                // The SOAPAction header is the namespace and the method name joined with no
                // separator.
                transportSE.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETCARBURACIONES, envelope);
                // A response that is not a SoapObject throws ClassCastException, which is caught
                // below like any network or fault error, so null is returned.
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, which lets the delegate add markers to the
            // map.
            delegate.processFinish(result);
        }
    }
}

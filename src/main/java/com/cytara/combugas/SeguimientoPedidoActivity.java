/*
 * Shows where one order stands, reading the order id from the launching intent and drawing it on a
 * map. onCreate sets up the toolbar and cancel button and asks for the map fragment's map. When
 * the map is ready, getInfoPedido is run after a 5-second delay. It starts a traerUnPedido
 * background SOAP call, and its main-thread callback parses the JSON payload into a vehicle marker
 * and a destination marker. The cancel button confirms with a dialog, then runs cancelarPedido
 * with the same id. Its answer either leaves the screen or clears the stored session and opens the
 * login screen.
 */
package com.cytara.combugas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import data.URLS;
import data.mensajesConexion;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SeguimientoPedidoActivity extends AppCompatActivity {

    /**
     * Map fragment from the layout, looked up in onCreate; its async callback is the only place
     * mGoogleMap gets assigned.
     */
    SupportMapFragment mapView;
    /**
     * Null until onMapReady runs. The order callback can draw on it without a null check because
     * getInfoPedido is scheduled only from inside onMapReady.
     */
    GoogleMap mGoogleMap;
    FusedLocationProviderClient mFusedLocationClient;
    /**
     * Created lazily on the first response that carries a vehicle and reused afterwards; each such
     * response passes it to addMarker again with the new position.
     */
    MarkerOptions markerOptionsVehiculo;
    Button btnCancelarPedido;
    /**
     * Order id sent as _intIdPedido to both services; stays 0 when the intent has no extras or no
     * "idPedido" key.
     */
    int claveDePedido = 0;

    /**
     * Window and toolbar setup must come first: requestWindowFeature only works before
     * setContentView, and the toolbar views exist only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, hence the two flag changes before it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_seguimiento_pedido);
        // The theme's default action bar is hidden here and then replaced by the layout's toolbar,
        // so the later getSupportActionBar calls act on that toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(eventoVolver);
        if (toolbar.getNavigationIcon() != null) {
            // Tints the back arrow with the accent color; the null check covers a toolbar with no
            // navigation icon.
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        getSupportActionBar().setElevation(4);
        TextView text_title = toolbar.findViewById(R.id.toolbar_titulo);
        text_title.setText(R.string.strPedido);
        Button text_button = toolbar.findViewById(R.id.toolbar_boton);
        text_button.setText(getResources().getString(R.string.strCerrar).toLowerCase());
        text_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The toolbar's text button gets a lowercased close label and a back action but is hidden,
        // so only the navigation arrow is visible.
        text_button.setVisibility(View.GONE);

        btnCancelarPedido = findViewById(R.id.btnCancelarPedido);
        btnCancelarPedido.setOnClickListener(eventoCancelarPedido);


        Bundle extras = getIntent().getExtras();
        // Without extras claveDePedido keeps its default 0, and that id is still sent to the
        // services.
        if(extras != null) {
            claveDePedido = extras.getInt("idPedido", 0);
        }

        //region GOOGLE CLIENT
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // getMapAsync calls eventoMapaSeguimiento on the main thread once the map is ready;
        // nothing is drawn before that.
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(eventoMapaSeguimiento);
        //endregion

    }

    /**
     * Prepares the map, then defers loading the order. Zoom 0 is the widest world view, used until
     * the order's location is known.
     */
    OnMapReadyCallback eventoMapaSeguimiento = new OnMapReadyCallback() {
        @Override
        public void onMapReady(final GoogleMap googleMap) {
            LatLng posicion = new LatLng(25.565089, -103.452291);
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            // Applies a JSON style stored as a string resource; setMapToolbarEnabled(false) above
            // removes the shortcut buttons Maps shows when a marker is tapped.
            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style_json)));

            posicion = new LatLng(25.548597, -103.4719567);
            float zoomLevel = 0f;
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, zoomLevel));


            // Load the order details after a short delay
            final Handler handler = new Handler();
            // The Handler is created inside onMapReady on the main thread, so getInfoPedido and
            // the task it starts are launched from the main thread 5000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInfoPedido();
                }
            }, 5000);
        }
    };

    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Starts one traerUnPedido request for claveDePedido. The callback runs on the main thread via
     * onPostExecute, so it can touch mGoogleMap and the views directly. A null result means the
     * call failed or threw, and the screen is left unchanged.
     */
    void getInfoPedido() {
        traerUnPedido eventoTraerPedido = new traerUnPedido(new traerUnPedido.traerUnPedidoFinish() {
            @Override
            public void processFinish(SoapObject soap) {
                if (soap == null) {
                    return;
                }

                try {
                    // The response carries three positional properties: a success flag as text, a
                    // message code and a JSON string. Boolean.parseBoolean is true only for "true"
                    // in any case, so "TRUE" passes but "1" counts as failure and returns
                    // silently.
                    SoapPrimitive _intCodigo = (SoapPrimitive) soap.getProperty(0);
                    SoapPrimitive _strMensaje = (SoapPrimitive) soap.getProperty(1);
                    SoapPrimitive _objDatos = (SoapPrimitive) soap.getProperty(2);
                    boolean codigoRespuesta = Boolean.parseBoolean(_intCodigo.toString());
                    String mensaje = String.valueOf(_strMensaje.toString());
                    if(!codigoRespuesta) {
                        return;
                    }

                    // Only "OKPED" draws markers; any other message with a true flag leaves the
                    // screen through onBackPressed.
                    if(Objects.equals(mensaje, "OKPED")) {
                        JSONObject result = new JSONObject(_objDatos.toString());
                        int idDireccion  = result.getInt("_idDireccion");
                        String descrDireccion = result.getString("_descrDireccion");
                        String descr_tipo_calle = result.getString("_descr_tipo_calle");
                        String descr_calle = result.getString("_descr_calle");
                        String no_exterior = result.getString("_no_exterior");
                        String descr_colonia = result.getString("_descr_colonia");
                        String descr_ciudad = result.getString("_descr_ciudad");
                        String descr_estado = result.getString("_descr_estado");
                        String descr_cp = result.getString("_descr_cp");
                        Double latitud = result.getDouble("_latitud");
                        Double longitud = result.getDouble("_longitud");

                        // Only the first assignment is read. An empty array makes getJSONObject(0)
                        // throw, which the catch below logs, so neither marker is drawn.
                        JSONArray asignacion = result.getJSONArray("_asignacion");
                        int _idOperador = asignacion.getJSONObject(0).getInt("_idOperador");
                        String _nombreOperador = asignacion.getJSONObject(0).getString("_nombreOperador");
                        int _idRuta = asignacion.getJSONObject(0).getInt("_idRuta");
                        // optJSONObject returns null when "_Vehiculo" is missing or not an object.
                        // In that case the vehicle marker is skipped but the destination marker is
                        // still placed.
                        JSONObject _vehiculo = asignacion.getJSONObject(0).optJSONObject("_Vehiculo");
                        if(_vehiculo != null) {
                            String _descrVehiculo = _vehiculo.getString("_descrVehiculo");
                            Double _latitudVehiculo = _vehiculo.getDouble("_latitudVehiculo");
                            Double _longitudVehiculo = _vehiculo.getDouble("_longitudVehiculo");
                            LatLng vehiculo = new LatLng(_latitudVehiculo, _longitudVehiculo);

                            if(markerOptionsVehiculo == null) {
                                markerOptionsVehiculo = new MarkerOptions();
                                markerOptionsVehiculo.draggable(false);
                            }
                            markerOptionsVehiculo.position(vehiculo);
                            Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_vehiculo);
                            // Scales the vehicle icon to 45% without filtering, e.g. a 200×100
                            // bitmap becomes round(90)×round(45) = 90×45.
                            Bitmap area = Bitmap.createScaledBitmap(marker, Math.round(marker.getWidth() * 0.45f), Math.round(marker.getHeight() * 0.45f), false);
                            markerOptionsVehiculo.icon(BitmapDescriptorFactory.fromBitmap(area));
                            mGoogleMap.addMarker(markerOptionsVehiculo);
                        }

                        // Builds the two-line marker snippet "street-type street number,
                        // neighbourhood" then "city, state"; the postal code is read but left out.
                        String direccion = descr_tipo_calle + " " + descr_calle + " " + no_exterior + ",  " + descr_colonia + " \n " + descr_ciudad + ", " + descr_estado;
                        LatLng posicion = new LatLng(latitud, longitud);
                        MarkerOptions mo = new MarkerOptions();
                        mo.position(posicion);
                        mo.draggable(false);
                        mo.title(descrDireccion);
                        mo.snippet(direccion);
                        Bitmap marker = BitmapFactory.decodeResource(getResources(), R.drawable.marker_casa);
                        // The house icon is scaled to 10%, e.g. 400×400 becomes 40×40.
                        marker = Bitmap.createScaledBitmap(marker, Math.round(marker.getWidth() * 0.1f), Math.round(marker.getHeight() * 0.1f), false);
                        mo.icon(BitmapDescriptorFactory.fromBitmap(marker));
                        mGoogleMap.addMarker(mo);
                        // Replaces the initial world view with a close view centered on the
                        // delivery address.
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 15));
                    }
                    else {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // A cast, JSON or missing-key failure is only logged, so the map keeps
                    // whatever markers were already added.
                    e.printStackTrace();
                }
            }
        });
        eventoTraerPedido.execute(claveDePedido);
    }

    /**
     * Asks for confirmation before cancelling. The "No" button has a null listener, so it only
     * dismisses the dialog.
     */
    View.OnClickListener eventoCancelarPedido = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(SeguimientoPedidoActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Cancelar")
                    .setMessage("¿está seguro de cancelar su pedido?")
                    .setPositiveButton("Si",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the same claveDePedido used for loading; the callback
                                    // below runs on the main thread.
                                    new cancelarPedido(new cancelarPedido.cancelarPedidoFinish() {
                                        @Override
                                        public void processFinish(SoapObject soap) {
                                            if (soap == null) {
                                                // A null result means the call failed or threw, so
                                                // the user is told to check the network and stays on
                                                // this screen.
                                                mensajesConexion.recomendarRed(SeguimientoPedidoActivity.this);
                                            } else {
                                                try {
                                                    SoapPrimitive _intCodigo = (SoapPrimitive) soap.getProperty(0);
                                                    SoapPrimitive _strMensaje = (SoapPrimitive) soap.getProperty(1);
                                                    boolean codigoRespuesta = Boolean.parseBoolean(_intCodigo.toString());
                                                    String mensaje = String.valueOf(_strMensaje.toString());
                                                    if (codigoRespuesta) {
                                                        // The flag must be true and the code "CANCELADO" for
                                                        // a plain return to the previous screen. Every other
                                                        // branch except "LOCK" also goes back.
                                                        if (mensaje.equals("CANCELADO")) {
                                                            onBackPressed();
                                                        } else if (mensaje.equals("LOCK")) {
                                                            // "LOCK" resets the stored user id, name, phone id
                                                            // and session flag in "PREF_PEDIDO". apply writes
                                                            // them in the background before login is opened.
                                                            SharedPreferences lock_user_clave = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = lock_user_clave.edit();
                                                            editor.putInt("claveusuario", 0);
                                                            editor.putString("nombreusuario", "");
                                                            editor.putInt("clavetelefono", 0);
                                                            editor.putBoolean("session", false);
                                                            editor.apply();
                                                            Intent intent = new Intent(SeguimientoPedidoActivity.this, LoginActivity.class);
                                                            Bundle b = new Bundle();
                                                            // showSplash=false tells the login screen to skip
                                                            // its splash. finish removes this screen so back
                                                            // does not return to the cancelled order.
                                                            b.putBoolean("showSplash", false);
                                                            intent.putExtras(b);
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                                            finish();
                                                        } else{
                                                            onBackPressed();
                                                        }
                                                    } else {
                                                        onBackPressed();
                                                    }
                                                }
                                                catch (Exception e) {
                                                    // Any cast or parsing failure in the response also
                                                    // just leaves the screen.
                                                    onBackPressed();
                                                }
                                            }
                                        }
                                    }).execute(claveDePedido);
                                }
                            })
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    /**
     * Background SOAP call that cancels one order. doInBackground runs on a worker thread, and
     * onPostExecute hands the result to the delegate on the main thread. Any exception is printed
     * and yields null, which the caller treats as a connection problem.
     */
    static class cancelarPedido extends AsyncTask<Integer, String, SoapObject> {
        cancelarPedidoFinish delegate = null;

        cancelarPedido(cancelarPedidoFinish delegate) {
            this.delegate = delegate;
        }

        public interface cancelarPedidoFinish {
            void processFinish(SoapObject soap);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... ids) {
            SoapObject response = null;
            try {
                // Builds a SOAP 1.1 request with a single integer parameter "_intIdPedido" taken
                // from the first execute argument.
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_CANCELARPEDIDO);
                PropertyInfo propiedad = new PropertyInfo();
                propiedad.setName("_intIdPedido");
                propiedad.setValue(ids[0]);
                propiedad.setType(Integer.class);
                request.addProperty(propiedad);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet=true makes ksoap2 serialize the envelope in the style .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URLS.URLPEDIDOS);
                // The SOAPAction header is the namespace and method name joined with no separator.
                // A response that is a primitive rather than an object fails the cast and returns
                // null.
                transportSE.call(URLS.NAMESPACE + URLS.METHOD_NAME_CANCELARPEDIDO, envelope);
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The delegate comes from the constructor; every caller in this class passes a
            // non-null one, and it receives null on failure.
            delegate.processFinish(result);
        }
    }

    /**
     * Fetches one order by id with the same request and response handling as cancelarPedido, but
     * calls the order-lookup method. Its result feeds the marker drawing in getInfoPedido.
     */
    static class traerUnPedido extends AsyncTask<Integer, String, SoapObject> {
        traerUnPedidoFinish delegate = null;

        traerUnPedido(traerUnPedidoFinish delegate) {
            this.delegate = delegate;
        }

        public interface traerUnPedidoFinish {
            void processFinish(SoapObject soap);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... ids) {
            SoapObject response = null;
            try {
                // The request's single "_intIdPedido" parameter comes from ids[0]. Calling execute
                // with no arguments would throw inside the try and return null.
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_GETUNPEDIDO);
                PropertyInfo propiedad = new PropertyInfo();
                propiedad.setName("_intIdPedido");
                propiedad.setValue(ids[0]);
                propiedad.setType(Integer.class);
                request.addProperty(propiedad);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URLS.URLPEDIDOS);
                // Uses the same endpoint URL as cancelarPedido; only the method name in the
                // request and SOAPAction differs.
                transportSE.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETUNPEDIDO, envelope);
                response = (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the callback can add markers and move the camera
            // directly.
            delegate.processFinish(result);
        }
    }
}

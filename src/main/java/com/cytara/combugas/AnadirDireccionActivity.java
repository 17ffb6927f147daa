/*
 * Lets a signed-in user add a delivery address. On creation it loads a catalog of colonias from a
 * SOAP service; picking a colonia loads that colonia's calles and then its cerradas, each
 * attaching an autocomplete popup to its EditText and storing the chosen catalog key in that
 * field's tag. A Google map shows one draggable marker, placed by the first fused-location fix or
 * by geocoding the typed calle, número, colonia, city and state when those fields lose focus or
 * the number field's keyboard action fires. Saving reads the tags and the marker position,
 * validates them, and posts nine values to the save service. Network and geocoding work runs in
 * static AsyncTask subclasses that return results on the UI thread through one-method callback
 * interfaces.
 */
package com.cytara.combugas;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.clsPresenter;
import data.mensajesConexion;
import data.objCalle;
import data.objCerradas;
import data.objColonia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as its own map-ready callback and Google API client connection listener; the connection
 * callback is where fused location updates get requested.
 */
public class AnadirDireccionActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Loading label that also works as a retry button: it is clickable only after a catalog load
     * fails, and a click reruns setupDireccionesAutocomplete through eventoReintentar.
     */
    TextView lblTCargando;
    /**
     * Overlay shown while catalogs load and while saving; it is hidden once colonias are ready, on
     * any validation failure, and on most save failures.
     */
    ConstraintLayout contCargandoView;
    AVLoadingIndicatorView animCargando;

    EditText txtDescripcion;
    /**
     * Its tag holds the selected colonia key as an Integer; it stays null until a popup item is
     * picked and is read by cargarCalles and by the save handler.
     */
    EditText txtColonia;
    /**
     * Made non-focusable in onCreate; the save handler never reads its text and sends a fixed
     * postal-code string.
     */
    EditText txtCP;
    /**
     * Its tag holds the cerrada key; the save handler uses 1 when the tag is null, and the value
     * is reset to 1 when the colonia changes or the colonia has no cerradas.
     */
    EditText txtCerrada;
    /**
     * Its tag holds the calle key; 0 or a null tag means no calle was picked, and saving is
     * refused.
     */
    EditText txtCalle;
    /**
     * Triggers geocoding both when it loses focus and when the keyboard's done or next action
     * fires.
     */
    EditText txtNumero;

    Button btnRegresar;
    Button btnGuardar;

    ///Localizacion GPS
    SupportMapFragment mapView;
    /**
     * Stays null until onMapReady runs; the geocoding result and the location callback both
     * dereference it, so they depend on the map already being ready.
     */
    GoogleMap mGoogleMap;
    /**
     * Built only once fine-location permission is granted, either in onMapReady or in
     * onRequestPermissionsResult; its onConnected callback starts the location updates.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * The single address marker. It is created by whichever comes first, the first location fix or
     * the first successful geocode, and after that it is only moved. Its position is the
     * coordinate that gets saved, and a null marker blocks saving.
     */
    Marker mCurrLocationMarker;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    FusedLocationProviderClient mFusedLocationClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;
    /**
     * Autocomplete handles for the three fields; a new one is built and assigned every time its
     * catalog finishes loading.
     */
    private Autocomplete autocompleteColonias;
    private Autocomplete autocompleteCerradas;
    private Autocomplete autocompleteCalles;
    /**
     * City and state names of the chosen colonia, appended to the geocoding query; both are empty
     * strings until a colonia is picked.
     */
    String ciudadSeleccionada = "", estadoSeleccionado = "";
    /**
     * Preferences file "PREF_PEDIDO", read for "claveusuario", the client key sent on save.
     */
    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Quitar barra superior
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing translucent status and enabling system-bar background drawing are both needed
        // before setStatusBarColor has a visible effect.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));

        // Must come after requestWindowFeature, which Android rejects once content has been set.
        setContentView(R.layout.activity_anadir_direccion);



        // Hides any action bar supplied by the theme before the layout's toolbar takes its place.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }

        //Configurar el action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // After this, getSupportActionBar returns the layout toolbar, which is why the next calls
        // skip the null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(0);


        TextView mTitle =  toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strAnadirDireccion);
        Button mBoton = toolbar.findViewById(R.id.toolbar_boton);
        mBoton.setText(getResources().getString(R.string.strCerrar).toLowerCase());

        mBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The toolbar close button is wired but hidden; btnRegresar gives the same onBackPressed
        // path.
        mBoton.setVisibility(View.GONE);


        // Created before the map so that onConnected can request updates on it; the updates are
        // removed again in onDestroy.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady is called later with the map; mGoogleMap stays null until then.
        mapView.getMapAsync(this);



        //Encontrar las vistas
        contCargandoView = findViewById(R.id.contCargandoView);
        lblTCargando = findViewById(R.id.lblTCargando);
        // Starts non-clickable so a tap during the first load cannot start a second load.
        lblTCargando.setClickable(false);
        lblTCargando.setOnClickListener(eventoReintentar);

        animCargando = findViewById(R.id.animCargando);


        txtDescripcion = findViewById(R.id.txtDescripcion);
        txtDescripcion.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // AllCaps upper-cases typed text; setFilters replaces any filters declared in the layout.
        txtDescripcion.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        txtColonia = findViewById(R.id.txtColonia);
        txtColonia.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtColonia.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        txtCP = findViewById(R.id.txtCP);
        // Non-focusable, so the keyboard never opens for it.
        txtCP.setFocusable(false);

        txtCerrada = findViewById(R.id.txtCerrada);
        txtCerrada.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCerrada.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        txtCalle = findViewById(R.id.txtCalle);
        txtCalle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCalle.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        txtNumero = findViewById(R.id.txtNumero);
        txtNumero.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning false leaves the platform's default handling of the action in place after
        // geocoding starts.
        txtNumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    ejecutaEventoObtenerCoordenadas();
                }
                return false;
            }
        });

        // btnRegresar, the hidden toolbar button, and the generic save-failure path all leave
        // through onBackPressed and its slide animation.
        btnRegresar = findViewById(R.id.btnRegresar);
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnGuardar = findViewById(R.id.btnGuardar);
        // eventoGuardarDireccion does the validation and starts the save request.
        btnGuardar.setOnClickListener(eventoGuardarDireccion);

        //Escucha de eventos
        txtDescripcion.addTextChangedListener(eventoActualizaDecripcionMarcador);
        // Losing focus on colonia, calle or número re-geocodes the address, so the marker follows
        // the typed fields.
        txtColonia.setOnFocusChangeListener(eventoObtenerCoordenadas);
        txtCalle.setOnFocusChangeListener(eventoObtenerCoordenadas);
        txtNumero.setOnFocusChangeListener(eventoObtenerCoordenadas);
        //Traer preferencias del usuario
        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);


        // Starts the colonias request; calles and cerradas load only after a colonia is chosen.
        setupDireccionesAutocomplete();

    }

    /**
     * Returns true only when the text parses as a non-zero int. "12" and "-5" give true; "0",
     * "abc", " 7" (parseInt does not trim), empty text, and null (its NumberFormatException is
     * caught) all give false.
     */
    public boolean isInteger( String input ) {
        boolean resultado = false;
        try {
            int prueba = Integer.parseInt( input );
            if (prueba != 0) {
                resultado = true;
            }
        }
        catch( Exception e) { }
        return resultado;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMarkerDragListener(eventoDragDropMarker);

        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style_json)));

        // Default camera position, used until a location fix or a geocode moves the camera.
        LatLng locacionPorDefecto = new LatLng(25.540759, -103.453293);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locacionPorDefecto, 16));

     
        // Only prompts the user; map setup continues whatever the location mode is.
        verificaGPS();

       if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            buildGoogleApiClient();
            // setMyLocationEnabled requires the fine-location grant, which is why it sits inside
            // the granted branch.
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            checkLocationPermission();
        }
    }

    /**
     * Reads the secure LOCATION_MODE setting. When it is 0, or when the setting is missing and
     * locationMode keeps its initial 0, a dialog offers to open the location settings screen;
     * Cancelar only dismisses it.
     */
    void verificaGPS() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if(locationMode==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS desactivado.");
            builder.setMessage("Para determinar la ubicación es necesario activar el sensor GPS");
            builder.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id){
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds a client with the location API and connects it; the outcome comes back asynchronously
     * to onConnected or onConnectionFailed on this activity.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }
    
    /**
     * Requests fine location when it is not yet granted. If the system says a rationale should be
     * shown, a dialog is shown first and the request is made from its OK button. Either way the
     * answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_LOCATION.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Permiso de localización requerido")
                        .setMessage("Esta aplicación requiere de algunas funciones del GPS, porfavor acepte la detección GPS")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(AnadirDireccionActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

    }

    /**
     * The remaining LocationListener callbacks are left empty.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000); // two minute interval
        mLocationRequest.setFastestInterval(120000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                    Looper.myLooper());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the
                    // location-related task you need to do.
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The null check prevents building and connecting a second client if one
                        // was already built.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Records each delivered fix, and only while no marker exists, places a draggable house marker
     * there and centers the camera at zoom 15. After the marker exists, whether created here or by
     * geocoding, later fixes never move it, so a dragged or geocoded position is not overwritten
     * by the two-minute updates.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {

                mLastLocation = location;
                if(mCurrLocationMarker == null)
                {

                    //Place current location marker
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.draggable(true);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.marker_casa);
                    // Scales the icon to 10% with rounding; for example, a 400×600 bitmap becomes
                    // 40×60. Unlike the geocoded marker, this one gets no title until the
                    // description text changes.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.1F), Math.round(bitmap.getHeight() * 0.1F), false)));
                    mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);

                    //move map camera
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
            }
        }
    };
    
    //Cambia las coordenadas al soltar el marcador
    GoogleMap.OnMarkerDragListener eventoDragDropMarker = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // The map moves the marker itself during the drag; on release the camera follows it,
            // and the save handler reads this dropped position.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
        }
    };

    //Busca la direccion especificada cuando olvida el foco en los EditTExt
    EditText.OnFocusChangeListener eventoObtenerCoordenadas = new EditText.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View view, boolean focused) {
            // Reacts only to losing focus, so moving between fields geocodes once per field left.
            if (!focused) {
                ejecutaEventoObtenerCoordenadas();
            }
        }
    };

    //Obtiene la coordenada del domicilio especificado
    public void ejecutaEventoObtenerCoordenadas() {
        String strColonia = txtColonia.getText().toString();
        String strCalle = txtCalle.getText().toString();
        String strNumero = txtNumero.getText().toString();

        // For example, calle "JUAREZ", número "120", colonia "CENTRO", before any colonia is
        // picked from the popup, gives "JUAREZ 120, CENTRO, , ." because city and state are still
        // empty.
        String direccion = strCalle + " " + strNumero + ", " + strColonia + ", " + ciudadSeleccionada + ", " + estadoSeleccionado + ".";

        

        Geocoder geocoder = new Geocoder(this);
        new buscarCoordenadas(geocoder, new buscarCoordenadas.buscarCoordenadasFinish() {
            @Override
            public void processFinish(List<Address> list) {
                // Null is only returned when the geocoder threw an IOException; an empty list
                // means no match and falls through without a message.
                if (list == null) {
                    Toast.makeText(AnadirDireccionActivity.this, "No se pudo ubicar la dirección en el mapa, revise su conexión a internet", Toast.LENGTH_LONG).show();
                }
                else if (list.size() > 0) {
                    //address found
                    double lat = list.get(0).getLatitude();
                    double lng = list.get(0).getLongitude();

                    LatLng latLng = new LatLng(lat, lng);

                    // The first successful geocode creates the marker with the current description
                    // as its title; later ones only move the marker.
                    if(mCurrLocationMarker == null) {
                        //Place current location marker
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.draggable(true);
                        markerOptions.title(txtDescripcion.getText().toString());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ico_casa);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.1F), Math.round(bitmap.getHeight() * 0.1F), false)));
                        mCurrLocationMarker = mGoogleMap.addMarker(markerOptions);

                        //move map camera
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                    else
                    {
                        mCurrLocationMarker.setPosition(latLng);
                        //move map camera
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }
                }
            }
        }).execute(direccion);
    }

    //Modifica la descripcion del marcador cuando cambia el editText
    TextWatcher eventoActualizaDecripcionMarcador = new TextWatcher() {
        // Does nothing while no marker exists; a marker created later by geocoding picks up the
        // description at creation, while one created by a location fix has no title until the next
        // edit.
        public void afterTextChanged(Editable s) {
            if(mCurrLocationMarker != null)
                mCurrLocationMarker.setTitle(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    View.OnClickListener eventoGuardarDireccion = new View.OnClickListener() {
        // Hides the keyboard, shows the saving overlay, gathers the values, and validates them in
        // this order: description, colonia, calle, número, marker. The first failure shakes the
        // field (except for the marker check), shows a snackbar, hides the overlay and returns.
        // Otherwise it starts guardaDireccion.
        public void onClick(View v) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            lblTCargando.setText(R.string.strGuardando);
            contCargandoView.setVisibility(View.VISIBLE);

            // Yields 0 when the preference is missing.
            int claveCliente = mPrefs.getInt("claveusuario",0);
            String descripcion = txtDescripcion.getText().toString();

            // A colonia or calle of 0 means not picked and fails validation below; cerrada
            // defaults to 1, the same value cargarCerradas assigns when a colonia has no cerradas.
            int claveColonia = 0, claveCalle = 0, claveCerrada = 1;
            if(txtColonia.getTag() != null){
                // The tag is cast to int, so it must hold an Integer; every setTag call here
                // stores one.
                claveColonia = (int) txtColonia.getTag();
            }
            if(txtCerrada.getTag() != null){
                claveCerrada = (int) txtCerrada.getTag();
            }
            if(txtCalle.getTag() != null){
                claveCalle = (int) txtCalle.getTag();
            }
            String numero = txtNumero.getText().toString();
            String codigoPostal = "SIN CODIGO";
            // Read before validation; the 0 fallback is never sent because a null marker is
            // rejected further down.
            double latitud = mCurrLocationMarker != null ? mCurrLocationMarker.getPosition().latitude : 0, longitud = mCurrLocationMarker != null ? mCurrLocationMarker.getPosition().longitude : 0;
            
            //Validar elementos en blanco
            if(Objects.equals(descripcion, "")){
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(txtDescripcion);
                Snackbar.make(v, "Debe especificar una descripción para el domicilio", Snackbar.LENGTH_LONG ).show();
                contCargandoView.setVisibility(View.GONE);
                return;
            }
            else if(claveColonia == 0 || Objects.equals(txtColonia.getText().toString(), "")){
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(txtColonia);
                Snackbar.make(v, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG ).show();
                contCargandoView.setVisibility(View.GONE);
                return;
            }
            else if(claveCalle == 0 || Objects.equals(txtCalle.getText().toString(), "")){
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(txtCalle);
                Snackbar.make(v, "No se reconoce la calle especificada", Snackbar.LENGTH_LONG ).show();
                contCargandoView.setVisibility(View.GONE);
                return;
            }
            else if(numero.trim().equals(""))
            {
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(txtNumero);
                Snackbar.make(v, "Debe especificar un número de domicilio válido", Snackbar.LENGTH_LONG ).show();
                contCargandoView.setVisibility(View.GONE);
                return;
            }
            else if(mCurrLocationMarker == null)
            {
                Snackbar.make(v, "No se reconoce la ubicación del domicilio en el mapa", Snackbar.LENGTH_LONG ).show();
                contCargandoView.setVisibility(View.GONE);
                return;
            }

            // On the UI thread, interprets the service reply. A null or empty reply shows an
            // error. Otherwise property 0 is the success flag and property 1 a message. Success
            // opens the profile screen and finishes. A failure with message "EXISTE" keeps the
            // form open with a duplicate notice. Any other failure backs out of the screen.
            // Casting or parsing errors hide the overlay and show the generic error.
            guardaDireccion guardarAsincrono = new guardaDireccion(new guardaDireccion.guardaDireccionFinish() {
                @Override
                public void processFinish(SoapObject resultadoCarga) {
                    if(resultadoCarga == null || Objects.equals(resultadoCarga.toString(), "")) {
                        contCargandoView.setVisibility(View.GONE);
                        Toast.makeText(AnadirDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                        return;
                    }

                    SoapPrimitive result = (SoapPrimitive) resultadoCarga.getProperty(0);
                    SoapPrimitive data = (SoapPrimitive) resultadoCarga.getProperty(1);

                    try{
                        // Boolean.parseBoolean returns true only for "true", ignoring case; "1" or
                        // "yes" count as failure.
                        boolean exitoDireccion = Boolean.parseBoolean(result.toString());
                        Log.d("estatus direccion", String.valueOf(exitoDireccion));
                        String mensaje = String.valueOf(data.toString());

                        if(exitoDireccion){
                            Intent mainPerfil = new Intent(AnadirDireccionActivity.this, PerfilActivity.class);
                            startActivity(mainPerfil);
                            // Called right after startActivity so that the slide animation applies
                            // to this transition.
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            finish();
                            Toast.makeText(AnadirDireccionActivity.this, "Se guardó correctamente", Toast.LENGTH_LONG).show();
                        }
                        else {
                            if(mensaje.equals("EXISTE")){
                                contCargandoView.setVisibility(View.GONE);
                                Toast.makeText(AnadirDireccionActivity.this, "Ya tiene registrada esta direccón", Toast.LENGTH_LONG).show();
                            }
                            else{
                                onBackPressed();
                                Toast.makeText(AnadirDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (Exception ex){
                        contCargandoView.setVisibility(View.GONE);
                        Toast.makeText(AnadirDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The order of these nine strings must match the indices 0 to 8 read in
            // guardaDireccion.doInBackground.
            guardarAsincrono.execute(String.valueOf(claveCliente), descripcion, String.valueOf(claveColonia), String.valueOf(claveCerrada), String.valueOf(claveCalle), numero, codigoPostal, String.valueOf(latitud), String.valueOf(longitud));
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    ///EVENTOS PARA AUTOCOMPLETE______________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________
    View.OnClickListener eventoReintentar = new View.OnClickListener() {
        // Only reachable while the label is clickable, which happens only after a failed colonias
        // load.
        @Override
        public void onClick(View view) {
            setupDireccionesAutocomplete();
        }
    };
    /**
     * Shows the loading state and fetches the colonias catalog. On success it parses the JSON
     * list, attaches a new autocomplete to txtColonia and hides the overlay. A null or empty
     * reply, a false flag, or bad JSON instead turns the label into a retry button, hides the
     * spinner and calls mensajesConexion.recomendarRed.
     */
    private void setupDireccionesAutocomplete() {
        lblTCargando.setClickable(false);
        lblTCargando.setText(R.string.strCargandoCatalogos);
        animCargando.smoothToShow();

        traerColonias colonias = new traerColonias(new traerColonias.traerColoniasFinish() {
            @Override
            public void processFinish(SoapObject resultadoCarga) {
                if(resultadoCarga == null || Objects.equals(resultadoCarga.toString(), "")) {
                    lblTCargando.setText(R.string.strReintentarClick);
                    lblTCargando.setClickable(true);
                    animCargando.smoothToHide();
                    mensajesConexion.recomendarRed(AnadirDireccionActivity.this);
                    return;
                }

                // Property 0 is the success flag and property 2 the JSON array; property 1 is not
                // read by this handler.
                SoapPrimitive result = (SoapPrimitive) resultadoCarga.getProperty(0);
                SoapPrimitive data = (SoapPrimitive) resultadoCarga.getProperty(2);

                try{
                    boolean exitoColonia = Boolean.parseBoolean(result.toString());
                    JSONArray resultado = new JSONArray(data.toString());

                    if(exitoColonia){

                        List<objColonia> colonias = new ArrayList<>();

                        // Each element must have the six keys read below; a missing one throws
                        // JSONException and the whole load goes to the retry state.
                        for (int i = 0; i < resultado.length(); i++) {
                            JSONObject colonia = resultado.getJSONObject(i);
                            int claveColonia = colonia.getInt("_idColonia");
                            String descrColonia = colonia.getString("_descrColonia");

                            int claveCiudad = colonia.getInt("_idCiudad");
                            String descrCiudad = colonia.getString("_descrCiudad");

                            int claveEstado = colonia.getInt("_idEstado");
                            String descrEstado = colonia.getString("_descrEstado");

                            colonias.add(new objColonia(claveColonia, descrColonia, claveCiudad, descrCiudad, claveEstado, descrEstado));
                        }


                        //Configurar el autocomplete de las colonias
                        Drawable drawable = new ColorDrawable(Color.WHITE);
                        float elevation = 6f;
                        AutocompleteCallback<objColonia> callbackC = new AutocompleteCallback<objColonia>() {
                            @Override
                            public boolean onPopupItemClicked(Editable editable, objColonia colonia) {
                                editable.clear();
                                editable.append(colonia.getDescripcion());

                                if(txtColonia.getTag() != null){
                                    if((int) txtColonia.getTag() != colonia.getClave()){
                                        txtCalle.setText("");
                                        txtCalle.setTag(0);
                                        txtCerrada.setText("");
                                        txtCerrada.setTag(1);
                                    }
                                }

                                // Set after the comparison above, so that the comparison sees the
                                // previous key.
                                txtColonia.setTag(colonia.getClave());
                                ciudadSeleccionada = colonia.getDescCiudad();
                                estadoSeleccionado = colonia.getDescEstado();

                                // cargarCalles reads the key from the tag just set rather than
                                // from this argument.
                                cargarCalles(colonia.getClave());
                                return true;

                            }

                            @Override
                            public void onPopupVisibilityChanged(boolean shown) {

                            }
                        };
                        clsPresenter.coloniaPresenter presenter = new clsPresenter.coloniaPresenter(AnadirDireccionActivity.this, colonias);
                        // Built anew on each successful load and bound to txtColonia with the
                        // presenter over the parsed list.
                        autocompleteColonias = Autocomplete.<objColonia>on(txtColonia)
                                .with(elevation)
                                .with(drawable)
                                .with(presenter)
                                .with(callbackC)
                                .build();

                        contCargandoView.setVisibility(View.GONE);
                    }

                    else
                    {
                        lblTCargando.setText(R.string.strReintentarClick);
                        lblTCargando.setClickable(true);
                        animCargando.smoothToHide();
                        mensajesConexion.recomendarRed(AnadirDireccionActivity.this);
                        return;
                    }
                }
                catch (JSONException ex){
                    ex.printStackTrace();
                    lblTCargando.setText(R.string.strReintentarClick);
                    lblTCargando.setClickable(true);
                    animCargando.smoothToHide();
                    mensajesConexion.recomendarRed(AnadirDireccionActivity.this);
                }
            }
        });
        colonias.execute();
    }

    /**
     * Reads the colonia key from txtColonia's tag (the argument is not used) and shows a snackbar
     * when none is set. It then fetches that colonia's calles, attaches an autocomplete to
     * txtCalle on success, and chains to cargarCerradas. A null or empty reply returns silently
     * without loading cerradas; a JSON error calls recomendarRed instead.
     */
    void cargarCalles(int intIdColonia){

        //Validar que exista una colonia valida
        int intColonia = 0;
        if(txtColonia.getTag() != null){
            intColonia = (int) txtColonia.getTag();
        }
        if(intColonia == 0){
            Snackbar.make(txtCalle, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG ).show();
            return;
        }

        // Copied into an effectively final local so the anonymous callback can capture it.
        int finalIntIdColonia = intColonia;
        traerCalles calles = new traerCalles(new traerCalles.traerCallesFinish() {
            @Override
            public void processFinish(SoapObject resultadoCarga) {
                if(resultadoCarga == null || Objects.equals(resultadoCarga.toString(), ""))
                    return;

                SoapPrimitive result = (SoapPrimitive) resultadoCarga.getProperty(0);
                SoapPrimitive data = (SoapPrimitive) resultadoCarga.getProperty(2);

                try{
                    boolean exitoCalle = Boolean.parseBoolean(result.toString());
                    JSONArray resultado = new JSONArray(data.toString());

                    // A false flag skips building the autocomplete but still falls through to load
                    // cerradas.
                    if(exitoCalle){

                        List<objCalle> calles = new ArrayList<>();

                        for (int i = 0; i < resultado.length(); i++) {
                            JSONObject calle = resultado.getJSONObject(i);
                            int claveCalle = calle.getInt("_idCalle");
                            String descrCalle = calle.getString("_descrCalle");

                            calles.add(new objCalle(claveCalle, descrCalle));
                        }


                        //Configurar el autocomplete de las calles
                        Drawable drawable = new ColorDrawable(Color.WHITE);
                        float elevation = 6f;
                        AutocompleteCallback<objCalle> callbackC = new AutocompleteCallback<objCalle>() {
                            @Override
                            public boolean onPopupItemClicked(Editable editable, objCalle calle) {
                                editable.clear();
                                editable.append(calle.getDescripcion());

                                // Stores the key that the save handler checks against 0.
                                txtCalle.setTag(calle.getClave());

                                return true;

                            }

                            @Override
                            public void onPopupVisibilityChanged(boolean shown) {

                            }
                        };
                        clsPresenter.callePresenter presenter = new clsPresenter.callePresenter(AnadirDireccionActivity.this, calles);
                        autocompleteCalles= Autocomplete.<objCalle>on(txtCalle)
                                .with(elevation)
                                .with(drawable)
                                .with(presenter)
                                .with(callbackC)
                                .build();
                    }

                    //Cargar Cerradas
                    cargarCerradas(finalIntIdColonia);

                }
                catch (JSONException ex){
                    ex.printStackTrace();
                    mensajesConexion.recomendarRed(AnadirDireccionActivity.this);
                }
            }
        });
        calles.execute(intColonia);
    }

    /**
     * Fetches cerradas for the given colonia key and attaches an autocomplete to txtCerrada. An
     * empty list sets the tag to 1 and returns without building a popup. Null replies and JSON
     * errors end silently, leaving the tag as it was.
     */
    void cargarCerradas(int intIdColonia){
        if(intIdColonia == 0){
            Snackbar.make(txtCalle, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG ).show();
            return;
        }

        traerCerradas cerradas = new traerCerradas(new traerCerradas.traerCerradasFinish() {
            @Override
            public void processFinish(SoapObject resultadoCarga) {
                if(resultadoCarga == null || Objects.equals(resultadoCarga.toString(), ""))
                    return;

                SoapPrimitive result = (SoapPrimitive) resultadoCarga.getProperty(0);
                SoapPrimitive data = (SoapPrimitive) resultadoCarga.getProperty(2);

                try{
                    boolean exitoCerrada = Boolean.parseBoolean(result.toString());
                    JSONArray resultado = new JSONArray(data.toString());

                    if(exitoCerrada){

                        List<objCerradas> cerradas = new ArrayList<>();

                        // No cerradas for this colonia: the tag gets the same default of 1 that
                        // the save handler uses.
                        if(resultado.length() == 0){
                            txtCerrada.setTag(1);
                            return;
                        }

                        for (int i = 0; i < resultado.length(); i++) {
                            JSONObject cerrada = resultado.getJSONObject(i);
                            int claveCerrada = cerrada.getInt("_idCerrada");
                            String descrCerrada = cerrada.getString("_descripcionCerrada");

                            cerradas.add(new objCerradas(claveCerrada, descrCerrada));
                        }


                        //Configurar el autocomplete de las cerradas
                        Drawable drawable = new ColorDrawable(Color.WHITE);
                        float elevation = 6f;
                        AutocompleteCallback<objCerradas> callbackC = new AutocompleteCallback<objCerradas>() {
                            @Override
                            public boolean onPopupItemClicked(Editable editable, objCerradas cerrada) {
                                editable.clear();
                                editable.append(cerrada.getDescripcion());

                                // Replaces the default of 1 with the chosen cerrada's key.
                                txtCerrada.setTag(cerrada.getClave());

                                return true;

                            }

                            @Override
                            public void onPopupVisibilityChanged(boolean shown) {

                            }
                        };
                        clsPresenter.cerradaPresenter presenter = new clsPresenter.cerradaPresenter(AnadirDireccionActivity.this, cerradas);
                        autocompleteCerradas = Autocomplete.<objCerradas>on(txtCerrada)
                                .with(elevation)
                                .with(drawable)
                                .with(presenter)
                                .with(callbackC)
                                .build();
                    }
                }
                catch (JSONException ex){
                    ex.printStackTrace();
                }
            }
        });
        cerradas.execute(intIdColonia);
    }
    //EVENTOS PARA AUTOCOMPLETE______________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________

    ///FUNCIONES PARA CARGAR LOS CATALOGOS_______________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________
    static class traerColonias extends AsyncTask<Integer, String, SoapObject> {

        private traerColonias.traerColoniasFinish delegate = null;

        public interface traerColoniasFinish {
            void processFinish(SoapObject resultadoCarga);
        }

        traerColonias(traerColoniasFinish callback){
            this.delegate = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... integers) {
            try {

                String METHOD_NAME = URLS.METHOD_NAME_GETCOLONIAS;
                SoapObject request = new SoapObject(URLS.NAMESPACE,METHOD_NAME);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Uses ksoap2's .NET-compatible serialization for this SOAP 1.1 envelope.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLDIRECCIONES);
                // The SOAP action is the namespace followed by the method name, the same pair used
                // to build the request.
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETCOLONIAS, envelope);
                // A reply that is not a SoapObject makes this cast throw, and the catch turns that
                // into null.
                SoapObject response = (SoapObject) envelope.getResponse();

                return response;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject resultadoCarga) {
            super.onPostExecute(resultadoCarga);
            // Runs on the UI thread, so the delegate may touch views directly.
            delegate.processFinish(resultadoCarga);
        }
    }

    /**
     * Same shape as traerColonias, but it sends the colonia key as the integer parameter
     * _intIdColonia to the calles method.
     */
    static class traerCalles extends AsyncTask<Integer, String, SoapObject> {

        private traerCalles.traerCallesFinish delegate = null;

        public interface traerCallesFinish {
            void processFinish(SoapObject resultadoCarga);
        }

        traerCalles(traerCallesFinish callback){
            this.delegate = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... params) {
            try {

                String METHOD_NAME = URLS.METHOD_NAME_GETCALLES;
                SoapObject request = new SoapObject(URLS.NAMESPACE,METHOD_NAME);

                // Only the first parameter is read; a null would fail on unboxing and end up as a
                // null result through the catch.
                int claveColonia = params[0];
                PropertyInfo piClaveColonia = new PropertyInfo();
                piClaveColonia.setName("_intIdColonia");
                piClaveColonia.setValue(claveColonia);
                piClaveColonia.setType(Integer.class);
                request.addProperty(piClaveColonia);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLDIRECCIONES);
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETCALLES, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                return response;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject resultadoCarga) {
            super.onPostExecute(resultadoCarga);
            delegate.processFinish(resultadoCarga);
        }
    }

    /**
     * Same request shape as traerCalles, sending _intIdColonia to the cerradas method.
     */
    static class traerCerradas extends AsyncTask<Integer, String, SoapObject> {

        private traerCerradas.traerCerradasFinish delegate = null;

        public interface traerCerradasFinish {
            void processFinish(SoapObject resultadoCarga);
        }

        traerCerradas(traerCerradasFinish callback){
            this.delegate = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... params) {
            try {

                String METHOD_NAME = URLS.METHOD_NAME_GETCERRADAS;
                SoapObject request = new SoapObject(URLS.NAMESPACE,METHOD_NAME);

                int claveColonia = params[0];
                PropertyInfo piClaveColonia = new PropertyInfo();
                piClaveColonia.setName("_intIdColonia");
                piClaveColonia.setValue(claveColonia);
                piClaveColonia.setType(Integer.class);
                request.addProperty(piClaveColonia);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLDIRECCIONES);
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETCERRADAS, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                return response;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(SoapObject resultadoCarga) {
            super.onPostExecute(resultadoCarga);
            delegate.processFinish(resultadoCarga);
        }
    }

    /**
     * Sends the nine positional strings from the save handler as named SOAP properties and returns
     * the reply, or null on any exception. Each value stays the string passed to execute, while
     * its PropertyInfo declares the type it is sent under.
     */
    static class guardaDireccion extends AsyncTask<String, String, SoapObject> {
        private guardaDireccion.guardaDireccionFinish delegate = null;

        public interface guardaDireccionFinish {
            void processFinish(SoapObject resultadoCarga);
        }

        guardaDireccion(guardaDireccion.guardaDireccionFinish callback){
            this.delegate = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {

                String METHOD_NAME = URLS.METHOD_NAME_GUARDADIRECCION;
                SoapObject request = new SoapObject(URLS.NAMESPACE,METHOD_NAME);

                // Indices follow the execute call: client, description, colonia, cerrada, calle,
                // número, postal code, latitude, longitude.
                String claveCliente = params[0];
                String descripcion = params[1];
                String claveColonia = params[2];
                String claveCerrada = params[3];
                String claveCalle = params[4];
                String numero = params[5];
                String codigoPostal = params[6];
                String latitud = params[7];
                String longitud = params[8];

                PropertyInfo piClaveCliente = new PropertyInfo();
                piClaveCliente.setName("_intClaveCliente");
                piClaveCliente.setValue(claveCliente);
                piClaveCliente.setType(Integer.class);
                request.addProperty(piClaveCliente);

                PropertyInfo piDescripcion = new PropertyInfo();
                piDescripcion.setName("_strDescripcionDireccion");
                piDescripcion.setValue(descripcion);
                piDescripcion.setType(String.class);
                request.addProperty(piDescripcion);

                PropertyInfo piClaveColonia = new PropertyInfo();
                piClaveColonia.setName("_intClaveColonia");
                piClaveColonia.setValue(claveColonia);
                piClaveColonia.setType(Integer.class);
                request.addProperty(piClaveColonia);

                PropertyInfo piClaveCerrada = new PropertyInfo();
                piClaveCerrada.setName("_intIdCerrada");
                piClaveCerrada.setValue(claveCerrada);
                piClaveCerrada.setType(Integer.class);
                request.addProperty(piClaveCerrada);

                PropertyInfo piClaveCalle = new PropertyInfo();
                piClaveCalle.setName("_intClaveCalle");
                piClaveCalle.setValue(claveCalle);
                piClaveCalle.setType(Integer.class);
                request.addProperty(piClaveCalle);

                PropertyInfo piNumero= new PropertyInfo();
                piNumero.setName("_strNumero");
                piNumero.setValue(numero);
                piNumero.setType(String.class);
                request.addProperty(piNumero);

                PropertyInfo piCodigoPostal = new PropertyInfo();
                piCodigoPostal.setName("_strCodigoP");
                piCodigoPostal.setValue(codigoPostal);
                piCodigoPostal.setType(String.class);
                request.addProperty(piCodigoPostal);

                PropertyInfo piLatitud = new PropertyInfo();
                piLatitud.setName("_dblLatitud");
                // The text comes from String.valueOf(double) in the save handler; for example,
                // 12.5 arrives as "12.5".
                piLatitud.setValue(latitud);
                piLatitud.setType(Double.class);
                request.addProperty(piLatitud);

                PropertyInfo piLongitud = new PropertyInfo();
                piLongitud.setName("_dblLongitud");
                piLongitud.setValue(longitud);
                piLongitud.setType(Double.class);
                request.addProperty(piLongitud);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLDIRECCIONES);
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GUARDADIRECCION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();

                return response;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(SoapObject resultadoCarga) {
            super.onPostExecute(resultadoCarga);
            delegate.processFinish(resultadoCarga);
        }
    }

    /**
     * Runs Geocoder.getFromLocationName off the UI thread. An IOException turns into null so that
     * the caller can tell a lookup failure from an empty match list.
     */
    static class buscarCoordenadas extends AsyncTask<String, String, List<Address>> {
        private buscarCoordenadas.buscarCoordenadasFinish delegate = null;
        private Geocoder geocoder;

        public interface buscarCoordenadasFinish {
            void processFinish(List<Address> resultadoCarga);
        }

        buscarCoordenadas(Geocoder geocoder, buscarCoordenadas.buscarCoordenadasFinish callback){
            this.geocoder = geocoder;
            this.delegate = callback;
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                // Asks for at most one result; the caller only reads index 0.
                return geocoder.getFromLocationName(params[0], 1);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> resultadoCarga) {
            super.onPostExecute(resultadoCarga);
            delegate.processFinish(resultadoCarga);
        }
    }
    //FUNCIONES PARA CARGAR LOS CATALOGOS_______________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________________
}

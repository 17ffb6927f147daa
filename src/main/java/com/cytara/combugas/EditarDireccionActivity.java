/*
 * Edits or deactivates one saved address. Once the map is ready it loads the address by its key
 * through a SOAP service, fills the form and places a draggable marker. In parallel, onCreate
 * fetches the colonia list; picking a colonia loads that colonia's streets and then its cerradas,
 * and each list feeds an autocomplete popup on its field. The chosen ids live in each EditText's
 * tag and are what the save request sends, while the marker position supplies the coordinates;
 * geocoding the typed address or dragging the marker can move it. Back buttons, load failures and
 * parsed save or deactivate answers all leave through onBackPressed, which opens the address list.
 */
package com.cytara.combugas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.location.FusedLocationProviderClient;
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

import data.URLS;
import data.clsPresenter;
import data.mensajesConexion;
import data.objCalle;
import data.objCerradas;
import data.objColonia;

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
 * Opened with an int extra "claveDireccion". The load, save and deactivate requests all target
 * that one key.
 */
public class EditarDireccionActivity extends AppCompatActivity {

    /**
     * Static so the static desactivaDireccion task can read the user key from it. It is assigned
     * at the end of onCreate, before any button click can start that task.
     */
    static SharedPreferences mPrefs;

    FusedLocationProviderClient mFusedLocationClient;
    /**
     * The map fragment from the layout; its asynchronous readiness is what starts the address
     * download.
     */
    SupportMapFragment mapView;
    GoogleMap mGoogleMap;

    /**
     * Loading overlay, visible from the layout until the address load finishes, and shown again
     * while a save is in progress.
     */
    ConstraintLayout contCargando;
    Button btnGuardar, btnRegresar, btnDesactivar;

    EditText txtDescripcion, txtColonia, txtCP, txtCerrada, txtCalle, txtNumero;

    /**
     * The single marker for the address, null until the load or a geocode places it. Save refuses
     * to run while it is null, and its current position is the latitude and longitude that save
     * sends.
     */
    Marker mCurrLocationMarker;

    /**
     * Each of these three fields receives a freshly built popup when its list arrives;
     * cargarCalles and cargarCerradas rebuild theirs on every colonia selection.
     */
    private Autocomplete autocompleteColonias;
    private Autocomplete autocompleteCalles;
    private Autocomplete autocompleteCerradas;

    /**
     * Key of the address being edited. It stays 0 when the intent has no extras, and Bundle.getInt
     * also yields 0 when only the key is missing.
     */
    int claveDireccion = 0;
    /**
     * City and state names taken from the loaded address. They are not editable here and only fill
     * the last two parts of the geocoding query, so they are empty until the load succeeds.
     */
    String descripEstado = "", descripCiudad = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = this.getWindow();
        // Translucency is cleared and system bar backgrounds are enabled; without both,
        // setStatusBarColor below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_editar_direccion);

        // Any default action bar is hidden before the layout's toolbar is installed in its place.
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar now returns the toolbar just set, so these calls act on the layout's
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(0);

        TextView txtTitulo = toolbar.findViewById(R.id.toolbar_titulo);
        txtTitulo.setText(R.string.strEditarDireccion);

        // The toolbar's close button is wired to onBackPressed but then hidden with GONE. Only
        // btnRegresar and the system back key navigate away.
        Button btnAccion = toolbar.findViewById(R.id.toolbar_boton);
        btnAccion.setText(getResources().getString(R.string.strCerrar).toLowerCase());
        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnAccion.setVisibility(View.GONE);

        final Bundle _bundle = getIntent().getExtras();
        // With no extras, claveDireccion keeps its default of 0, and the load request is sent with
        // that value.
        if (_bundle != null) {
            claveDireccion = _bundle.getInt("claveDireccion");
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // getMapAsync returns immediately. The address request starts only in onMapReady, because
        // placing the marker needs mGoogleMap.
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(eventosMaps);


        contCargando = findViewById(R.id.contCargando);

        // Started before the text fields are found. Its callback still sees them, because
        // AsyncTask results arrive on the main thread only after onCreate has returned.
        cargarColonias();

        txtDescripcion = findViewById(R.id.txtDescripcion);
        txtDescripcion.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // AllCaps uppercases characters as they are typed or pasted. The other three text fields
        // below get the same filter.
        txtDescripcion.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtColonia = findViewById(R.id.txtColonia);
        txtColonia.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtColonia.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtCP = findViewById(R.id.txtCP);
        // The postal code is display only: it is filled from the loaded address, and save never
        // reads this field.
        txtCP.setFocusable(false);
        txtCerrada = findViewById(R.id.txtCerrada);
        txtCerrada.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCerrada.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtCalle = findViewById(R.id.txtCalle);
        txtCalle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtCalle.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtNumero = findViewById(R.id.txtNumero);
        txtNumero.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done or Next on the number field geocodes the address. Returning false lets the
        // keyboard's default action still happen afterwards.
        txtNumero.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    ejecutaEventoObtenerCoordenadas();
                }
                return false;
            }
        });

        btnRegresar = findViewById(R.id.btnRegresar);
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(eventoGuardarDireccion);
        // Both buttons carry the address key as a tag, but their handlers read claveDireccion
        // directly.
        btnGuardar.setTag(claveDireccion);
        btnDesactivar = findViewById(R.id.btnDesactivar);
        btnDesactivar.setOnClickListener(eventoDesactivaDireccion);
        btnDesactivar.setTag(claveDireccion);

        // Editing the description retitles the marker. Leaving the colonia, street or number field
        // re-geocodes the whole address.
        txtDescripcion.addTextChangedListener(eventoActualizaDecripcionMarcador);
        txtColonia.setOnFocusChangeListener(eventoObtenerCoordenadas);
        txtCalle.setOnFocusChangeListener(eventoObtenerCoordenadas);
        txtNumero.setOnFocusChangeListener(eventoObtenerCoordenadas);

        // Private file shared with other screens of the app; only the "claveusuario" int is read
        // from it here, in desactivaDireccion.
        mPrefs = this.getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
    }

    /**
     * Map readiness callback. It configures the map, then downloads the address and fills the
     * screen from the response.
     */
    OnMapReadyCallback eventosMaps = new OnMapReadyCallback() {

        GoogleMap.OnMarkerDragListener eventoDragDropMarker = new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {}
            @Override
            public void onMarkerDragStart(Marker marker) {}
            @Override
            public void onMarkerDragEnd(Marker marker) {
                // After a drag the camera re-centres on the drop point. The marker now holds the
                // coordinates that save will send.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        };

        @Override
        public void onMapReady(GoogleMap googleMap) {
            mGoogleMap = googleMap;
            // The drag listener is installed before any marker exists, so every marker added later
            // is covered.
            mGoogleMap.setOnMarkerDragListener(eventoDragDropMarker);
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

            googleMap.setMapStyle(new MapStyleOptions(getResources().getString(R.string.map_style_json)));
            // Fixed starting coordinate shown at zoom 0, the whole world, until the loaded address
            // zooms to level 15.
            LatLng _coord = new LatLng(25.548597, -103.4719567);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_coord, 0f));

            // Passing claveDireccion as the single Integer parameter becomes parameters[0] in
            // traerDireccion.doInBackground.
            new traerDireccion(new traerDireccion.traerDireccionFinish() {
                @Override
                public void processFinish(SoapObject _result) {
                    // A null result means the SOAP call threw. The empty-string check additionally
                    // rejects a response whose text form is empty.
                    if (_result != null && !Objects.equals(_result.toString(), "")) {
                        // Every response handled on this screen carries a success flag at property
                        // 0 and a JSON array string at property 2; property 1 is not read.
                        SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                        SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                        try {
                            boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());
                            JSONArray datos = new JSONArray(_resultPrim3.toString());

                            if (resultado) {
                                // Only the first element is used. A success flag with an empty
                                // array makes getJSONObject throw, which lands in the catch and
                                // leaves the screen.
                                JSONObject direccion = datos.getJSONObject(0);

                                String descrDireccion = direccion.getString("_descr_direccion");
                                int idCalle = direccion.getInt("_id_calle");
                                String descrCalle = direccion.getString("_descr_calle");
                                int idCerrada = direccion.getInt("_id_cerrada");
                                String descrCerrada = direccion.getString("_descripcion_cerrada");
                                String noExterior = direccion.getString("_no_exterior");
                                int idColonia = direccion.getInt("_id_colonia");
                                String descrColonia = direccion.getString("_descr_colonia");
                                String descrCiudad = direccion.getString("_descr_ciudad");
                                String descrEstado = direccion.getString("_descr_estado");
                                int idCP = direccion.getInt("_id_cp");
                                String descrCP = direccion.getString("_descr_cp");
                                Double latitud = direccion.getDouble("_latitud");
                                Double longitud = direccion.getDouble("_longitud");

                                // The service can send the literal text "null" for a missing
                                // description. It is shown as empty, although the marker title
                                // below still uses the raw value.
                                txtDescripcion.setText(Objects.equals(descrDireccion, "null") ? "" : descrDireccion);
                                txtColonia.setText(descrColonia);
                                // Tags hold the ids that save sends, so a field's text and tag
                                // must stay in step.
                                txtColonia.setTag(idColonia);
                                txtCP.setText(descrCP);
                                txtCP.setTag(idCP);
                                // Cerrada ids 0 and 1 both mean no cerrada: the field stays blank,
                                // but the id is still kept in the tag and resent on save.
                                txtCerrada.setText((idCerrada == 0 || idCerrada == 1) ? "" : descrCerrada);
                                txtCerrada.setTag(idCerrada);
                                txtCalle.setText(descrCalle);
                                txtCalle.setTag(idCalle);
                                txtNumero.setText(noExterior);

                                // Stored for ejecutaEventoObtenerCoordenadas, which appends them
                                // to the geocoding query.
                                descripEstado = descrEstado;
                                descripCiudad = descrCiudad;

                                // The marker is only created if none exists, which avoids a second
                                // marker if a geocode already placed one.
                                if (mCurrLocationMarker == null) {
                                    LatLng _coord = new LatLng(latitud, longitud);
                                    MarkerOptions marcador = new MarkerOptions();
                                    marcador.position(_coord);
                                    marcador.draggable(true);
                                    marcador.title(descrDireccion);

                                    Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker_casa);
                                    // The icon is scaled to a tenth of its size, rounded. For
                                    // example, a 400x500 bitmap becomes 40x50, and 455 wide
                                    // becomes round(45.5) = 46.
                                    Bitmap bmResized = Bitmap.createScaledBitmap(mBitmap, Math.round(mBitmap.getWidth() * .1f), Math.round(mBitmap.getHeight() * .1f), false);
                                    marcador.icon(BitmapDescriptorFactory.fromBitmap(bmResized));

                                    // This marker is the one that the description watcher retitles
                                    // and that save reads.
                                    mCurrLocationMarker = mGoogleMap.addMarker(marcador);
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_coord, 15f));
                                }
                            }
                            else{
                                Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al procesar la petición inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                // A false flag from the service means the address cannot be
                                // edited, so the screen returns to the address list.
                                onBackPressed();
                            }
                            // The overlay is hidden only after a parsed answer. With no connection
                            // the screen leaves through onBackPressed instead.
                            contCargando.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            contCargando.setVisibility(View.GONE);
                            Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al procesar la petición inténtelo nuevamente", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    } else {
                        Toast.makeText(EditarDireccionActivity.this, "No hay conexión con el servidor", Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }

                }
            }).execute(claveDireccion);
        }
    };

    /**
     * Fetches every colonia with the traerColonias task from AnadirDireccionActivity and binds
     * them to an autocomplete on txtColonia. On a null result, a false flag or bad JSON no popup
     * is attached, and the colonia id can then only come from the loaded address.
     */
    void cargarColonias(){
        new AnadirDireccionActivity.traerColonias(new AnadirDireccionActivity.traerColonias.traerColoniasFinish() {
            @Override
            public void processFinish(SoapObject _result) {
                if (_result != null && !Objects.equals(_result.toString(), "")) {
                    SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                    SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                    try {
                        boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());
                        JSONArray datos = new JSONArray(_resultPrim3.toString());

                        if (resultado) {
                            List<objColonia> model = new ArrayList<>();
                            // Each array element becomes an objColonia carrying its own city and
                            // state. The popup shows items from this list through
                            // coloniaPresenter.
                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject colonia = datos.getJSONObject(i);

                                int idColonia = colonia.getInt("_idColonia");
                                String descrColonia = colonia.getString("_descrColonia");
                                int idCiudad = colonia.getInt("_idCiudad");
                                String descrCiudad = colonia.getString("_descrCiudad");
                                int idEstado = colonia.getInt("_idEstado");
                                String descrEstado = colonia.getString("_descrEstado");

                                model.add(new objColonia(idColonia, descrColonia, idCiudad, descrCiudad, idEstado, descrEstado));
                            }

                            Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
                            clsPresenter.coloniaPresenter presenter = new clsPresenter.coloniaPresenter(EditarDireccionActivity.this, model);

                            AutocompleteCallback<objColonia> callback = new AutocompleteCallback<objColonia>() {
                                @Override
                                public boolean onPopupItemClicked(Editable editable, objColonia item) {
                                    // The partial text typed so far is replaced by the full name
                                    // of the chosen colonia.
                                    editable.clear();
                                    editable.append(item.getDescripcion());

                                    // Picking a colonia other than the tagged one clears street
                                    // and cerrada, since their ids belong to the old colonia; the
                                    // cerrada tag returns to 1, the none value. Example: tag 12,
                                    // pick 15 → both cleared; pick 12 again → both kept.
                                    if(txtColonia.getTag() != null && (int) txtColonia.getTag() != item.getClave()){
                                        txtCalle.setText("");
                                        txtCalle.setTag(0);
                                        txtCerrada.setText("");
                                        txtCerrada.setTag(1);
                                    }

                                    // The tag must be updated before cargarCalles, which reads the
                                    // colonia id from this tag.
                                    txtColonia.setTag(item.getClave());

                                    cargarCalles(item.getClave());
                                    return true;
                                }
                                @Override public void onPopupVisibilityChanged(boolean shown) {}
                            };

                            // The popup uses elevation 6 and a white background, and its rows and
                            // filtering come from the presenter.
                            autocompleteColonias = Autocomplete.<objColonia>on(txtColonia)
                                    .with(6)
                                    .with(backgroundDrawable)
                                    .with(presenter)
                                    .with(callback)
                                    .build();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Reads the colonia id from txtColonia's tag, which the colonia callback has just set, and
     * stops with a Snackbar when it is 0. Otherwise it loads that colonia's streets into an
     * autocomplete on txtCalle and then chains to cargarCerradas.
     */
    void cargarCalles(int claveColonia){
        // A missing tag counts as 0, which the check below rejects before any request is made.
        int idColonia = txtColonia.getTag() != null ? (int) txtColonia.getTag() : 0;

        if(idColonia == 0){
            Snackbar.make(txtCalle, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG).show();
            return;
        }

        new AnadirDireccionActivity.traerCalles(new AnadirDireccionActivity.traerCalles.traerCallesFinish() {
            @Override
            public void processFinish(SoapObject _result) {
                if (_result != null && !Objects.equals(_result.toString(), "")) {
                    SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                    SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                    try {
                        boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());
                        JSONArray datos = new JSONArray(_resultPrim3.toString());

                        if (resultado) {
                            List<objCalle> model = new ArrayList<>();
                            // Each element yields an objCalle with only an id and a name.
                            for (int i = 0; i < datos.length(); i++) {
                                JSONObject calle = datos.getJSONObject(i);

                                int idCalle = calle.getInt("_idCalle");
                                String descrCalle = calle.getString("_descrCalle");

                                model.add(new objCalle(idCalle, descrCalle));
                            }

                            Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
                            clsPresenter.callePresenter presenter = new clsPresenter.callePresenter(EditarDireccionActivity.this, model);

                            AutocompleteCallback<objCalle> callback = new AutocompleteCallback<objCalle>() {
                                @Override
                                public boolean onPopupItemClicked(Editable editable, objCalle item) {
                                    editable.clear();
                                    editable.append(item.getDescripcion());
                                    // The tag, not the text, is what save sends. Text typed
                                    // without picking from the popup leaves the previous tag,
                                    // which is 0 after a colonia change.
                                    txtCalle.setTag(item.getClave());

                                    return true;
                                }
                                @Override public void onPopupVisibilityChanged(boolean shown) {}
                            };

                            // Each call builds a new popup on txtCalle with the streets of the
                            // newly selected colonia.
                            autocompleteCalles = Autocomplete.<objCalle>on(txtCalle)
                                    .with(6)
                                    .with(backgroundDrawable)
                                    .with(presenter)
                                    .with(callback)
                                    .build();
                        }

                        // Cerradas are requested after every parsed response, even when the flag
                        // is false. A null result loads neither list.
                        cargarCerradas(idColonia);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a JSON parsing error shows the network hint; a null result here is
                        // silent.
                        mensajesConexion.recomendarRed(EditarDireccionActivity.this);
                    }
                }
            }
        }).execute(idColonia);
    }

    /**
     * Loads the cerradas of the given colonia into an autocomplete on txtCerrada, or marks none
     * when the list is empty. A 0 id stops early with the same Snackbar as cargarCalles.
     */
    void cargarCerradas(int claveColonia){
        if(claveColonia == 0){
            Snackbar.make(txtCalle, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG).show();
            return;
        }

        new AnadirDireccionActivity.traerCerradas(new AnadirDireccionActivity.traerCerradas.traerCerradasFinish() {
            @Override
            public void processFinish(SoapObject _result) {
                if (_result != null && !Objects.equals(_result.toString(), "")) {
                    SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                    SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                    try {
                        boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());
                        JSONArray datos = new JSONArray(_resultPrim3.toString());

                        if (resultado) {
                            List<objCerradas> model = new ArrayList<>();

                            // An empty list sets the tag to 1, the none value save accepts, and
                            // builds no popup.
                            if(datos.length() == 0){

                                txtCerrada.setTag(1);
                            }
                            else {

                                for (int i = 0; i < datos.length(); i++) {
                                    JSONObject cerrada = datos.getJSONObject(i);

                                    int idCerrada = cerrada.getInt("_idCerrada");
                                    String descrCerrada = cerrada.getString("_descripcionCerrada");

                                    model.add(new objCerradas(idCerrada, descrCerrada));
                                }

                                Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
                                clsPresenter.cerradaPresenter presenter = new clsPresenter.cerradaPresenter(EditarDireccionActivity.this, model);

                                AutocompleteCallback<objCerradas> callback = new AutocompleteCallback<objCerradas>() {
                                    @Override
                                    public boolean onPopupItemClicked(Editable editable, objCerradas item) {
                                        editable.clear();
                                        editable.append(item.getDescripcion());
                                        // The chosen cerrada id replaces the 1 placed by a colonia
                                        // change or an empty list.
                                        txtCerrada.setTag(item.getClave());

                                        return true;
                                    }

                                    @Override
                                    public void onPopupVisibilityChanged(boolean shown) {
                                    }
                                };

                                autocompleteCerradas = Autocomplete.<objCerradas>on(txtCerrada)
                                        .with(6)
                                        .with(backgroundDrawable)
                                        .with(presenter)
                                        .with(callback)
                                        .build();
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute(claveColonia);
    }

    /**
     * Keeps the marker's info-window title equal to the description text while a marker exists;
     * edits made before that are picked up when the marker is created.
     */
    TextWatcher eventoActualizaDecripcionMarcador = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if(mCurrLocationMarker != null){
                mCurrLocationMarker.setTitle(editable.toString());
            }
        }
    };

    /**
     * Focus loss is the trigger, so tabbing out of the colonia, street or number field re-geocodes
     * with whatever the three fields hold at that moment.
     */
    View.OnFocusChangeListener eventoObtenerCoordenadas = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                ejecutaEventoObtenerCoordenadas();
            }
        }
    };

    /**
     * True only for text that parses as a nonzero int. For example "12" → true, "0" → false, while
     * "12a", "" and values beyond the int range throw NumberFormatException and give false.
     */
    public boolean isInteger(String s) {
        boolean isValidInteger = false;
        try
        {
            int number = Integer.parseInt(s);
            if (number != 0){
                isValidInteger = true;
            }
        }
        catch (NumberFormatException ex)
        {
            isValidInteger = false;
        }
        return isValidInteger;
    }

    /**
     * Validates the form, then sends every field to actualizarDireccion. The overlay shown at the
     * start is hidden again on each early return and on network or parse failures.
     */
    View.OnClickListener eventoGuardarDireccion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The keyboard is hidden first, so the Snackbars and the overlay are not covered by
            // it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            contCargando.setVisibility(View.VISIBLE);

            String descripcion = txtDescripcion.getText().toString();
            // Missing tags default to 0 for colonia and street, which validation then rejects, and
            // to 1 for cerrada, the none value, which is accepted.
            int idColonia = txtColonia.getTag() != null ? (int) txtColonia.getTag() : 0;
            int idCerrada = txtCerrada.getTag() != null ? (int) txtCerrada.getTag() : 1;
            int idCalle = txtCalle.getTag() != null ? (int) txtCalle.getTag() : 0;
            String numero = txtNumero.getText().toString();
            // These 0 fallbacks are never sent, because the check below stops when the marker is
            // null.
            double latitud = mCurrLocationMarker != null ? mCurrLocationMarker.getPosition().latitude : 0;
            double longitud = mCurrLocationMarker != null ? mCurrLocationMarker.getPosition().longitude : 0;

            // Checks run in order: description, colonia, street, number, marker. Only the first
            // failure is reported, and every failing branch except the marker shakes its field.
            if(Objects.equals(descripcion, "")) {
                YoYo.with(Techniques.Shake).duration(500).playOn(txtDescripcion);
                Snackbar.make(view, "Debe especificar una descripción para el domicilio", Snackbar.LENGTH_LONG).show();
                contCargando.setVisibility(View.GONE);
                return;
            }
            else if(idColonia == 0 || Objects.equals(txtColonia.getText().toString(), "")) {
                YoYo.with(Techniques.Shake).duration(500).playOn(txtColonia);
                Snackbar.make(view, "No se reconoce la colonia especificada", Snackbar.LENGTH_LONG).show();
                contCargando.setVisibility(View.GONE);
                return;
            }
            else if(idCalle == 0 || Objects.equals(txtCalle.getText().toString(), "")) {
                YoYo.with(Techniques.Shake).duration(500).playOn(txtCalle);
                Snackbar.make(view, "No se reconoce la calle especificada", Snackbar.LENGTH_LONG).show();
                contCargando.setVisibility(View.GONE);
                return;
            }
            else if(numero.trim().equals("")) {
                YoYo.with(Techniques.Shake).duration(500).playOn(txtNumero);
                Snackbar.make(view, "Debe especificar un número de domicilio válido", Snackbar.LENGTH_LONG).show();
                contCargando.setVisibility(View.GONE);
                return;
            }
            else if(mCurrLocationMarker == null) {
                // A missing marker means neither the load nor a geocode found a position, so there
                // are no coordinates to send.
                Snackbar.make(view, "No se reconoce la ubicación del domicilio en el mapa", Snackbar.LENGTH_LONG).show();
                contCargando.setVisibility(View.GONE);
                return;
            }

            // The nine strings become parameters[0..8] of actualizarDireccion in this order: key,
            // description, colonia, cerrada, street, number, the fixed text "SIN CODIGO" for the
            // postal code, latitude and longitude.
            new actualizarDireccion(new actualizarDireccion.actualizarDireccionFinish() {
                @Override
                public void processFinish(SoapObject _result) {
                    if (_result != null && !Objects.equals(_result.toString(), "")) {
                        SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                        SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                        try {
                            // Property 2 is read but unused here; only the flag decides the
                            // outcome.
                            boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());

                            if (resultado) {
                                // Both flag values leave the screen, and the toast is raised after
                                // the navigation has started.
                                onBackPressed();
                                Toast.makeText(EditarDireccionActivity.this, "Se guardó correctamente", Toast.LENGTH_LONG).show();
                            }
                            else{
                                onBackPressed();
                                Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Cast or parse errors and a null result keep the form open with the
                            // overlay hidden, so the user can retry.
                            contCargando.setVisibility(View.GONE);
                            Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        contCargando.setVisibility(View.GONE);
                        Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al guardar la información, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                    }

                }
            }).execute(String.valueOf(claveDireccion), descripcion, String.valueOf(idColonia), String.valueOf(idCerrada), String.valueOf(idCalle), numero, "SIN CODIGO", String.valueOf(latitud), String.valueOf(longitud));
        }
    };

    /**
     * Builds a one-line address and geocodes it with the buscarCoordenadas task from
     * AnadirDireccionActivity, creating or moving the marker to the first match. Example: street
     * A, number 10, colonia B, city C, state D gives "A 10, B, C, D.".
     */
    public void ejecutaEventoObtenerCoordenadas(){
        String colonia = txtColonia.getText().toString();
        String direccionCompleta = txtCalle.getText().toString() + " " + txtNumero.getText().toString() + ", " + colonia + ", " + descripCiudad + ", " + descripEstado + ".";
        // The Geocoder is created on the main thread and passed to the task, which performs the
        // lookup off the main thread.
        Geocoder geocoder = new Geocoder(EditarDireccionActivity.this);
        new AnadirDireccionActivity.buscarCoordenadas(geocoder, new AnadirDireccionActivity.buscarCoordenadas.buscarCoordenadasFinish() {
            @Override
            public void processFinish(List<Address> lstDireccion) {
                // A null list is reported as a connection problem. An empty list does nothing, so
                // the current marker stays where it is.
                if(lstDireccion == null){
                    Toast.makeText(EditarDireccionActivity.this, "No se pudo ubicar la dirección en el mapa, revise su conexión a internet", Toast.LENGTH_LONG).show();
                }
                else if(lstDireccion.size() > 0){
                    // Only the first match is used; any other candidates returned are ignored.
                    double latitud = lstDireccion.get(0).getLatitude();
                    double longitud = lstDireccion.get(0).getLongitude();
                    LatLng _coord = new LatLng(latitud, longitud);

                    if(mCurrLocationMarker == null){
                        MarkerOptions marcador = new MarkerOptions();
                        marcador.position(_coord);
                        marcador.draggable(true);
                        marcador.title(txtDescripcion.getText().toString());

                        // A marker created here uses the ico_casa icon, while the load uses
                        // marker_casa, at the same 10% scale.
                        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_casa);
                        Bitmap bmResized = Bitmap.createScaledBitmap(mBitmap, Math.round(mBitmap.getWidth() * .1f), Math.round(mBitmap.getHeight() * .1f), false);
                        marcador.icon(BitmapDescriptorFactory.fromBitmap(bmResized));

                        mCurrLocationMarker = mGoogleMap.addMarker(marcador);
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_coord, 15f));
                    }
                    else{
                        // An existing marker is moved rather than replaced, so its title and
                        // draggable setting are kept.
                        mCurrLocationMarker.setPosition(_coord);
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_coord, 15f));
                    }
                }
            }
        }).execute(direccionCompleta);
    }

    /**
     * Asks for confirmation, then deactivates the address with the desactivaDireccion task.
     * Choosing "No" closes the dialog without doing anything.
     */
    View.OnClickListener eventoDesactivaDireccion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String descripcion = txtDescripcion.getText().toString();

            new AlertDialog.Builder(EditarDireccionActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Desactivar dirección: " + descripcion)
                    .setMessage("¿Seguro que deseas desactivar esta dirección?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The request carries only the address key; the client key is added
                            // inside the task from mPrefs.
                            new desactivaDireccion(new desactivaDireccion.desactivaDireccionFinish() {
                                @Override
                                public void processFinish(SoapObject _result) {
                                    if (_result != null && !Objects.equals(_result.toString(), "")) {
                                        SoapPrimitive _resultPrim1 = (SoapPrimitive) _result.getProperty(0);
                                        SoapPrimitive _resultPrim3 = (SoapPrimitive) _result.getProperty(2);
                                        try {
                                            // Only the success flag is read, and property 2 is
                                            // fetched but not used.
                                            boolean resultado = Boolean.parseBoolean(_resultPrim1.toString());

                                            if (resultado) {
                                                // Both flag values return to the address list, as on
                                                // save.
                                                onBackPressed();
                                                Toast.makeText(EditarDireccionActivity.this, "Dirección desactivada correctamente", Toast.LENGTH_LONG).show();
                                            }
                                            else{
                                                onBackPressed();
                                                Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al desactivar la dirección, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // On a cast error or a null result the user stays on
                                            // this screen with an error toast.
                                            contCargando.setVisibility(View.GONE);
                                            Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al desactivar la dirección, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        contCargando.setVisibility(View.GONE);
                                        Toast.makeText(EditarDireccionActivity.this, "Ocurrió un error al desactivar la dirección, inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }).execute(String.valueOf(claveDireccion));
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    };


    /**
     * Background SOAP call that deactivates an address. parameters[0] is the address key as a
     * string, and the client key comes from mPrefs ("claveusuario", 0 if absent). The response, or
     * null on any exception, goes to the delegate on the main thread.
     */
    static class desactivaDireccion extends AsyncTask<String, String, SoapObject> {

        public interface desactivaDireccionFinish {
            void processFinish(SoapObject result);
        }

        /**
         * Set once in the constructor and called exactly once, from onPostExecute.
         */
        desactivaDireccionFinish delegate;

        desactivaDireccion(desactivaDireccionFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... parameters) {
            SoapObject soapObject;
            try {
                // Create SoapObject
                SoapObject Request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_DESACTIVADIRECCION);

                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_idDireccion");
                prop1.setValue(parameters[0]);
                prop1.setType(Integer.class);
                Request.addProperty(prop1);

                // mPrefs is static, so this read depends on onCreate having assigned it before the
                // task runs.
                int claveUsuario = mPrefs.getInt("claveusuario", 0);
                PropertyInfo prop2 = new PropertyInfo();
                prop2.setName("_idCliente");
                prop2.setValue(claveUsuario);
                prop2.setType(Integer.class);
                Request.addProperty(prop2);

                // Create serialization envelope
                SoapSerializationEnvelope SOAP = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // The dotNet flag makes ksoap2 encode the request in the form expected by
                // .NET-style services.
                SOAP.dotNet = true;
                SOAP.setOutputSoapObject(Request);

                // Call Web Api using URL
                HttpTransportSE transport = new HttpTransportSE(URLS.URLDIRECCIONES);
                // The SOAP action is the namespace joined directly to the method name, with the
                // same method as the request body.
                transport.call(URLS.NAMESPACE + URLS.METHOD_NAME_DESACTIVADIRECCION, SOAP);

                // Receive Response From Web Service
                soapObject = (SoapObject) SOAP.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether network, fault or cast, becomes null, which the callers
                // treat as failure.
                soapObject = null;
            }

            return soapObject;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the delegate may touch views directly.
            delegate.processFinish(result);
        }
    }

    /**
     * Background SOAP call that saves an edited address. It expects exactly nine strings in the
     * order built by eventoGuardarDireccion and returns the response, or null on any exception, to
     * the delegate.
     */
    static class actualizarDireccion extends AsyncTask<String, String, SoapObject> {

        public interface actualizarDireccionFinish {
            void processFinish(SoapObject result);
        }

        actualizarDireccionFinish delegate;

        actualizarDireccion(actualizarDireccionFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... parameters) {
            SoapObject soapObject;
            try {
                // Create SoapObject
                SoapObject Request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_ACTUALIZADIRECCION);

                // Each PropertyInfo takes the parameter at the same position. Reordering the
                // execute arguments in eventoGuardarDireccion would send values under the wrong
                // names.
                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_intClaveDireccion");
                prop1.setValue(parameters[0]);
                prop1.setType(Integer.class);
                Request.addProperty(prop1);

                PropertyInfo prop2 = new PropertyInfo();
                prop2.setName("_strDescripcionDireccion");
                prop2.setValue(parameters[1]);
                prop2.setType(String.class);
                Request.addProperty(prop2);

                PropertyInfo prop3 = new PropertyInfo();
                prop3.setName("_intClaveColonia");
                prop3.setValue(parameters[2]);
                prop3.setType(Integer.class);
                Request.addProperty(prop3);

                PropertyInfo prop4 = new PropertyInfo();
                prop4.setName("_intIdCerrada");
                prop4.setValue(parameters[3]);
                prop4.setType(Integer.class);
                Request.addProperty(prop4);

                PropertyInfo prop5 = new PropertyInfo();
                prop5.setName("_intClaveCalle");
                prop5.setValue(parameters[4]);
                prop5.setType(Integer.class);
                Request.addProperty(prop5);

                PropertyInfo prop6 = new PropertyInfo();
                prop6.setName("_strNumero");
                prop6.setValue(parameters[5]);
                prop6.setType(String.class);
                Request.addProperty(prop6);

                PropertyInfo prop7 = new PropertyInfo();
                prop7.setName("_strCodigoP");
                prop7.setValue(parameters[6]);
                prop7.setType(String.class);
                Request.addProperty(prop7);

                PropertyInfo prop8 = new PropertyInfo();
                // The coordinates arrive as strings from String.valueOf(double), for example
                // "25.5" for 25.5.
                prop8.setName("_dblLatitud");
                prop8.setValue(parameters[7]);
                prop8.setType(Double.class);
                Request.addProperty(prop8);

                PropertyInfo prop9 = new PropertyInfo();
                prop9.setName("_dblLongitud");
                prop9.setValue(parameters[8]);
                prop9.setType(Double.class);
                Request.addProperty(prop9);

                // Create serialization envelope
                SoapSerializationEnvelope SOAP = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Same envelope setup as the other tasks: SOAP 1.1 with the dotNet flag.
                SOAP.dotNet = true;
                SOAP.setOutputSoapObject(Request);

                // Call Web Api using URL
                HttpTransportSE transport = new HttpTransportSE(URLS.URLDIRECCIONES);
                // This task uses the same service URL and namespace as the load and deactivate
                // tasks, with its own method name.
                transport.call(URLS.NAMESPACE + URLS.METHOD_NAME_ACTUALIZADIRECCION, SOAP);

                // Receive Response From Web Service
                soapObject = (SoapObject) SOAP.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                soapObject = null;
            }

            return soapObject;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    /**
     * Background SOAP call that fetches one address by its integer key. The response, or null on
     * any exception, is handed to the delegate that fills the screen.
     */
    static class traerDireccion extends AsyncTask<Integer, String, SoapObject> {

        public interface traerDireccionFinish {
            void processFinish(SoapObject result);
        }

        traerDireccionFinish delegate;

        traerDireccion(traerDireccionFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... parameters) {
            SoapObject soapObject;
            try {
                // Create SoapObject
                SoapObject Request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_GETUNADIRECCION);

                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_intClaveDireccion");
                // The key is passed as an Integer here, unlike the string keys used by the other
                // two tasks.
                prop1.setValue(parameters[0]);
                prop1.setType(Integer.class);
                Request.addProperty(prop1);

                // Create serialization envelope
                SoapSerializationEnvelope SOAP = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                SOAP.dotNet = true;
                SOAP.setOutputSoapObject(Request);

                // Call Web Api using URL
                HttpTransportSE transport = new HttpTransportSE(URLS.URLDIRECCIONES);
                // Blocking network call, allowed because doInBackground runs off the main thread.
                transport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETUNADIRECCION, SOAP);

                // Receive Response From Web Service
                soapObject = (SoapObject) SOAP.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                soapObject = null;
            }

            return soapObject;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    /**
     * Always opens the address list instead of returning to the previous back-stack entry, then
     * finishes this screen with a slide animation. Every success and failure path on this screen
     * relies on it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(EditarDireccionActivity.this, MisDireccionesActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }
}

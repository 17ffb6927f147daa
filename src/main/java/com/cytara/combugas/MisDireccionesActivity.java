/*
 * Shows the customer's saved addresses in a list that comes from a SOAP web service. onCreate sets
 * up the toolbar and buttons, then calls cargaDirecciones. That method reads the customer id from
 * the PREF_PEDIDO preferences and runs the traerDirecciones background task. The task hands its
 * result back on the main thread through the traerDireccionesFinish callback. The callback either
 * builds objDireccion items for the adptDirecciones adapter or shows the error panel. Retrying
 * restarts this activity with its own intent. Going back always opens PerfilActivity rather than
 * the previous screen.
 */
package com.cytara.combugas;

import adapter.adptDirecciones;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.mensajesConexion;
import data.objDireccion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MisDireccionesActivity extends AppCompatActivity {
    SharedPreferences mPrefs;
    RecyclerView LstDirecciones;
    Button btnReintentar,btnAgregarDireccion,mButton;
    TextView lblDescrErr,mTitle;
    /**
     * This class only ever hides the indicator, on every outcome of the load, so it is shown again
     * only by a fresh activity instance.
     */
    AVLoadingIndicatorView animCargando;
    ImageView imgLogo;
    /**
     * Error panel that also holds lblDescrErr and btnReintentar; every failure path of the load
     * makes it visible, and this class never hides it again.
     */
    ConstraintLayout contError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // The translucent flag must be cleared and system bar drawing enabled before
        // setStatusBarColor has any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(MisDireccionesActivity.this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_mis_direcciones);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Once the toolbar is the support action bar, getSupportActionBar returns a bar backed by
        // it, which is why later lines use it without a null check.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation arrow and the text button both go through eventoVolver, so both end in
        // onBackPressed and open PerfilActivity.
        toolbar.setNavigationOnClickListener(eventoVolver);
        if (toolbar.getNavigationIcon() != null){
            // SRC_ATOP paints the accent colour only where the icon has pixels, so the icon keeps
            // its shape.
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        getSupportActionBar().setElevation(4.0F);
        imgLogo = toolbar.findViewById(R.id.toolbar_logo);
        imgLogo.setVisibility(View.VISIBLE);
        mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strDireccionesAlt);
        mButton = toolbar.findViewById(R.id.toolbar_boton);
        String buttonText = getResources().getString(R.string.strRegresar).toLowerCase();
        mButton.setText(buttonText);
        mButton.setOnClickListener(eventoVolver);
        contError = findViewById(R.id.contError);
        lblDescrErr = findViewById(R.id.lblDescrErr);
        btnReintentar = findViewById(R.id.btnReintentar);
        btnReintentar.setOnClickListener(eventoRefresh);
        btnAgregarDireccion = findViewById(R.id.btnAgregarDireccion);
        btnAgregarDireccion.setOnClickListener(eventoAnadirDireccion);
        animCargando = findViewById(R.id.animCargando);
        LstDirecciones = findViewById(R.id.LstDirecciones);
        // Private preferences file that MisPedidosActivity also reads; its "claveusuario" key
        // holds the customer id sent to the service.
        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        // The only call that loads the list, run once per activity instance, because this class
        // has no onResume reload.
        cargaDirecciones();
    }

    View.OnClickListener eventoAnadirDireccion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the add-address screen on top of this one without finishing it.
            Intent intAnadirDireccion = new Intent(MisDireccionesActivity.this,AnadirDireccionActivity.class);
            startActivity(intAnadirDireccion);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    View.OnClickListener eventoRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Restarts with the same intent, which runs onCreate and cargaDirecciones again with
            // the loading indicator and error panel back in their layout state.
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
        }
    };

    void cargaDirecciones(){
        // Falls back to 0 when the key is missing, and that 0 is sent to the service unchanged.
        int idCliente = mPrefs.getInt("claveusuario",0);
        // Carga las direcciones del cliente desde el servicio web
        traerDirecciones traeDirs = new traerDirecciones(new traerDirecciones.traerDireccionesFinish() {
            @Override
            public void processFinish(SoapObject result) {
                // A null result means doInBackground caught an exception; an empty text form is
                // handled the same way.
                if (result != null && !Objects.equals(result.toString(), "")){
                    // The response is read by position: property 0 is the status flag and property
                    // 2 is a JSON array in string form; property 1 is not read here.
                    SoapPrimitive pEstado = (SoapPrimitive)result.getProperty(0);
                    SoapPrimitive pResultado = (SoapPrimitive)result.getProperty(2);
                    try {
                        // parseBoolean yields true only for "true" in any letter case, so any
                        // other text takes the failure branch.
                        boolean estado = Boolean.parseBoolean(pEstado.toString());
                        // The JSON is parsed before the status is checked. Malformed JSON
                        // therefore goes to the catch block even when the status is false, and
                        // that block skips recomendarRed.
                        JSONArray jsonArray = new JSONArray(pResultado.toString());
                        if (estado==true) {
                            String DESCR_DIR="SIN DESCRPCIÓN";
                            List<objDireccion> lstObjDirecciones = new ArrayList<>();
                            objDireccion objDireccion;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dir = jsonArray.getJSONObject(i);
                                // Each getInt, getString, getBoolean and getDouble throws
                                // JSONException if its key is missing. One incomplete address
                                // therefore drops the whole list into the catch block, and no
                                // partial list is shown.
                                int ID_DIRECCION = dir.getInt("_id_direccion");
                                String DESCR_DIRECCION = dir.getString("_descr_direccion");
                                String DESCR_TIPO_CALLE = dir.getString("_descr_tipo_calle");
                                int ID_CALLE = dir.getInt("_id_calle");
                                String DESCR_CALLE = dir.getString("_descr_calle");
                                String NO_INTERIOR = dir.getString("_no_interior");
                                String NO_EXTERIOR = dir.getString("_no_exterior");
                                int ID_COLONIA = dir.getInt("_id_colonia");
                                String DESCR_COLONIA = dir.getString("_descr_colonia");
                                int ID_CIUDAD = dir.getInt("_id_ciudad");
                                String DESCR_CIUDAD = dir.getString("_descr_ciudad");
                                int ID_ESTADO = dir.getInt("_id_estado");
                                String DESCR_ESTADO = dir.getString("_descr_estado");
                                int ID_ZONA = dir.getInt("_id_zona");
                                String DESCR_ZONA = dir.getString("_descr_zona");
                                int ID_CP = dir.getInt("_id_cp");
                                String DESCR_CP = dir.getString("_descr_cp");
                                String REFERENCIAS_CALLE = dir.getString("_referencias");
                                Boolean STATUS = dir.getBoolean("_status");
                                Double LATITUD = dir.getDouble("_latitud");
                                Double LONGITUD = dir.getDouble("_longitud");
                                String OBSERVACIONES = dir.getString("_observaciones");
                                String ENTRE_1 = dir.getString("_entre_1");
                                String ENTRE_2 = dir.getString("_entre_2");
                                String ENTRE_3 = dir.getString("_entre_3");
                                int ID_SEGMENTO = dir.getInt("_id_segmento");
                                String DESCR_CERRADA = dir.getString("_decr_cerrada");
                                // The service sends these two flags as integers, and only exactly
                                // 1 counts as true; for example, 2 or 0 both give false.
                                Boolean REQ_CLAVE = (dir.getInt("_req_clave") ==1);
                                String CLAVE = dir.getString("_clave");
                                int ID_RUTA = dir.getInt("_id_ruta");
                                boolean TIENE_PEDIDO = (dir.getInt("_tienePedido")==1);

                                // getString turns a JSON null into the text "null", so a missing
                                // description becomes the "SIN DESCRPCIÓN" default.
                                if (Objects.equals(DESCR_DIRECCION,"null")){
                                    DESCR_DIR = "SIN DESCRPCIÓN";
                                } else {
                                    // DESCR_DIR is reassigned on every pass, so one address's
                                    // description never carries over to the next.
                                    DESCR_DIR = DESCR_DIRECCION;
                                }

                                // Each address is stamped with the device's current time at load,
                                // not with a date from the service.
                                objDireccion = new objDireccion(ID_DIRECCION,DESCR_DIR,DESCR_TIPO_CALLE,ID_CALLE,
                                        DESCR_CALLE,NO_INTERIOR,NO_EXTERIOR,ID_COLONIA,
                                        DESCR_COLONIA,ID_CIUDAD,DESCR_CIUDAD, ID_ESTADO,DESCR_ESTADO,ID_ZONA,DESCR_ZONA,ID_CP,DESCR_CP,REFERENCIAS_CALLE,new Date(),
                                        STATUS,LATITUD,LONGITUD,OBSERVACIONES,ENTRE_1,ENTRE_2,ENTRE_3,ID_SEGMENTO,DESCR_CERRADA,REQ_CLAVE,CLAVE, ID_RUTA, TIENE_PEDIDO);
                                lstObjDirecciones.add(objDireccion);
                            }
                            // Each successful load installs a new layout manager and adapter,
                            // replacing whatever list was shown.
                            LstDirecciones.setHasFixedSize(true);
                            LinearLayoutManager llm = new LinearLayoutManager(MisDireccionesActivity.this);
                            LstDirecciones.setLayoutManager(llm);
                            adptDirecciones adapt = new adptDirecciones(MisDireccionesActivity.this,lstObjDirecciones);
                            // A true status with an empty array gives an empty list and no error
                            // panel.
                            LstDirecciones.setAdapter(adapt);

                        } else {
                            // Status false: the service answered but reported failure, so the
                            // generic connection error is shown along with the network advice.
                            lblDescrErr.setText(R.string.strErrConexion);
                            contError.setVisibility(View.VISIBLE);
                            mensajesConexion.recomendarRed(MisDireccionesActivity.this);
                        }
                        // Reached by both the success branch and the status-false branch, so the
                        // indicator is hidden either way.
                        animCargando.setVisibility(View.GONE);
                    }catch (Exception et){
                        et.printStackTrace();
                        lblDescrErr.setText(R.string.strErrConexion);
                        animCargando.setVisibility(View.GONE);
                        contError.setVisibility(View.VISIBLE);
                    }
                } else {
                    lblDescrErr.setText(R.string.strErrConexion);
                    animCargando.setVisibility(View.GONE);
                    contError.setVisibility(View.VISIBLE);
                    mensajesConexion.recomendarRed(MisDireccionesActivity.this);
                }
            }
        });
        // idCliente becomes integers[0] in doInBackground.
        traeDirs.execute(idCliente);
    }

    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // Back always starts a new PerfilActivity and finishes this one, whatever screen opened
        // it.
        Intent intPerfil = new Intent(MisDireccionesActivity.this,PerfilActivity.class);
        startActivity(intPerfil);
        finish();
        // Called after finish, so the slide animation applies to the switch to PerfilActivity.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Static, so the activity is reachable only through the delegate passed to the constructor.
     */
    static class traerDirecciones extends AsyncTask<Integer,String,SoapObject> {
        traerDireccionesFinish delegate;

        public interface traerDireccionesFinish {
            void processFinish(SoapObject result);
        }

        traerDirecciones(traerDireccionesFinish finish) {
            this.delegate = finish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... integers) {
            // Stays null if any step throws; the callback treats null as a connection failure.
            SoapObject respuesta = null;
            try{
                // The SOAP action is the namespace followed by the method name, the form
                // ASMX-style .NET services expect.
                String SOAP_ACTION = URLS.NAMESPACE + URLS.METHOD_NAME_GETDIRECCIONES;
                SoapObject request = new SoapObject(URLS.NAMESPACE,URLS.METHOD_NAME_GETDIRECCIONES);
                PropertyInfo pi = new PropertyInfo();
                pi.setName("_intClaveCliente");
                // Only the first argument is used; any extra integers passed to execute are
                // ignored.
                pi.setValue(integers[0]);
                pi.setType(Integer.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Tells ksoap2 to serialise parameters the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URLS.URLDIRECCIONES);
                transportSE.call(SOAP_ACTION,envelope);
                // If the response is a primitive rather than a SoapObject, this cast throws, the
                // exception is caught, and null is returned.
                respuesta = (SoapObject)envelope.getResponse();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // onPostExecute runs on the main thread, so the delegate can update views directly.
            delegate.processFinish(soapObject);
        }
    }
}

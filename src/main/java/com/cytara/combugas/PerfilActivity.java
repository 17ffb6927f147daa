/*
 * Shows the signed-in customer's profile and lets the user edit the email, manage addresses, log
 * out or delete the account. On each resume the screen asks a SOAP service for the customer's
 * data, using the "claveusuario" int from the "PREF_PEDIDO" preferences, and fills the labels from
 * the JSON reply. The address count from that reply also decides whether back navigation may leave
 * for the orders screen. Every network call runs in an AsyncTask. The static tasks hand their
 * SoapObject, or null on failure, to a delegate on the main thread. The inner delete task reads
 * the activity's preferences and progress dialog directly and logs out when it succeeds.
 */
package com.cytara.combugas;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;

import data.C_Util;
import data.URLS;
import data.mensajesConexion;

import java.util.Objects;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PerfilActivity extends AppCompatActivity {

    TextView mTitle;
    Button mButton;
    ConstraintLayout cardImagen;
    ImageView imgPerfil;
    ConstraintLayout contNombre;
    ConstraintLayout contTelefono;
    ConstraintLayout contCorreo;
    ConstraintLayout contMisDirecciones;
    TextView lblNombre;
    TextView lblTelefono;
    TextView lblCorreo;
    TextView lblEditaCorreo;
    Button lblMDireccionesAdd;
    Button lblMDireccionesVer;
    Button btnCerrarSesion;
    Button btnEliminarCuenta;

    /**
     * Assigned at the end of onCreate. The click listeners and cargaVista read it only after that
     * point, because clicks and onResume always come after onCreate.
     */
    SharedPreferences mPrefs;
    /**
     * Created in eliminarCuenta.onPreExecute and dismissed in its onPostExecute, so it only exists
     * while a deletion is running.
     */
    private ProgressDialog pDialog;
    /**
     * Starts at 0, so back navigation stays blocked until cargaVista has read "_tieneDireccion"
     * from a successful reply.
     */
    int cantidadDeDirecciones = 0;

    View.OnClickListener eventoCerrarSesion = v -> cerrarSesion();
    /**
     * Asks for confirmation first. Only "Si" starts the deletion task; "No" has a null listener
     * and just closes the dialog.
     */
    View.OnClickListener eventoEliminarCuenta = v -> new AlertDialog.Builder(PerfilActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Eliminar cuenta")
            .setMessage("¿Estás seguro de que deseas eliminar tu cuenta?")
            .setPositiveButton("Si", (dialogInterface, i) -> {
                new eliminarCuenta().execute();
            })
            .setNegativeButton("No", null).show();
    View.OnClickListener eventoEditaCorreo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read when the dialog opens rather than in onCreate, so it uses the current session
            // key. It falls back to 0 when the key is absent.
            final int intClaveCliente = mPrefs.getInt("claveusuario", 0);

            final Dialog dialog = new Dialog(PerfilActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_dialog_correo);
            // getWindow() can return null. When present, the window is widened to full width with
            // height wrapping the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            final EditText txtNCorreo = dialog.findViewById(R.id.txtNCorreo);
            // When the customer has no email, the label holds the strNoCorreo placeholder.
            // Comparing against it keeps that placeholder text out of the edit field.
            if (Objects.equals(lblCorreo.getText().toString(), getResources().getString(R.string.strNoCorreo))) {
                txtNCorreo.setText("");
            } else {
                txtNCorreo.setText(lblCorreo.getText());
            }

            Button btnActualizaCorreo = dialog.findViewById(R.id.btnActualizaCorreo);
            btnActualizaCorreo.setOnClickListener(v12 -> {
                // The email is checked locally before any network call. Text such as "ana@" fails
                // here and triggers the shake, toast and vibration instead of a request.
                if (Patterns.EMAIL_ADDRESS.matcher(txtNCorreo.getText().toString()).matches()) {
                    // Passes the customer key as text and the new email. actualizaCorreo sends
                    // them as _intClaveUsuario and _strCorrreo.
                    new actualizaCorreo(output -> {
                        // Success means the reply's first property parses as true; parseBoolean
                        // ignores case, so "True" also counts. A null reply from a failed call
                        // lands here too, and the dialog stays open so the user can retry.
                        if (output == null || !Boolean.parseBoolean(output.getProperty(0).toString())) {
                            Toast.makeText(PerfilActivity.this, "Error al actualizar tu correo", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The label is changed only after the server confirms, so the screen never
                        // shows an email the service rejected.
                        lblCorreo.setText(txtNCorreo.getText().toString());
                        dialog.dismiss();
                    }).execute(String.valueOf(intClaveCliente), txtNCorreo.getText().toString());
                } else {
                    Toast.makeText(PerfilActivity.this, "El email no es válido", Toast.LENGTH_LONG).show();
                    YoYo.with(Techniques.Shake).duration(500).playOn(txtNCorreo);
                    // getSystemService may return null on devices without a vibrator, hence the
                    // check.
                    Vibrator vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrador != null) {
                        vibrador.vibrate(500);
                    }
                }
            });

            Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
            btnCancelar.setOnClickListener(v1 -> dialog.dismiss());

            dialog.show();
        }
    };
    /**
     * The address screen opens on top of this one. Returning triggers onResume, which reloads the
     * profile and refreshes cantidadDeDirecciones.
     */
    View.OnClickListener eventoAnadirDireccion = view -> {
        startActivity(new Intent(PerfilActivity.this, AnadirDireccionActivity.class));
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    };
    /**
     * The toolbar button reuses onBackPressed, so the same address-count gate applies to it.
     */
    View.OnClickListener eventoIrAPedidos = view -> onBackPressed();
    View.OnClickListener eventoIrAMisDirecciones = view -> {
        startActivity(new Intent(PerfilActivity.this, MisDireccionesActivity.class));
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before content is set, so this has to run before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        // Clearing the translucent flag and enabling system bar drawing are both needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(PerfilActivity.this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_perfil);

        // The default action bar is hidden first, then replaced by the layout's toolbar. After
        // setSupportActionBar, getSupportActionBar refers to that toolbar and is not null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(4f);
        //Cargando algunos elementos de la toolbar
        mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strPerfil);
        mButton = toolbar.findViewById(R.id.toolbar_boton);
        // The shared "back" string is shown in lower case on the toolbar button.
        String strRegresar = getResources().getString(R.string.strRegresar).toLowerCase();
        mButton.setText(strRegresar);
        mButton.setOnClickListener(eventoIrAPedidos);

        //Inicializando información básica
        cardImagen = findViewById(R.id.cardImagen);
        imgPerfil = findViewById(R.id.imgPerfil);
        contNombre = findViewById(R.id.contNombre);
        contTelefono = findViewById(R.id.contTelefono);
        contCorreo = findViewById(R.id.contCorreo);
        contMisDirecciones = findViewById(R.id.contMisDirecciones);
        lblNombre = findViewById(R.id.lblNombre);
        lblTelefono = findViewById(R.id.lblTelefono);
        lblCorreo = findViewById(R.id.lblCorreo);

        lblEditaCorreo = findViewById(R.id.lblEditaCorreo);
        lblMDireccionesAdd = findViewById(R.id.lblMDireccionesAdd);
        lblEditaCorreo.setOnClickListener(eventoEditaCorreo);
        lblMDireccionesAdd.setOnClickListener(eventoAnadirDireccion);

        lblMDireccionesVer = findViewById(R.id.lblMDireccionesVer);
        lblMDireccionesVer.setOnClickListener(eventoIrAMisDirecciones);

        btnCerrarSesion = findViewById(R.id.btnCerrarSesion);
        btnCerrarSesion.setOnClickListener(eventoCerrarSesion);
        btnEliminarCuenta = findViewById(R.id.btnEliminarCuenta);
        btnEliminarCuenta.setOnClickListener(eventoEliminarCuenta);

        // The preferences file holds the session keys that cerrarSesion resets and the tasks read.
        mPrefs = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only on creation, so changes made in the address screens
        // show up here, including the address count.
        cargaVista();
    }

    /**
     * Resets the four session keys to empty values and writes them asynchronously with apply. It
     * then opens the login screen with a showSplash=false extra and finishes this activity, so
     * back cannot return to the profile.
     */
    void cerrarSesion() {
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putInt("claveusuario", 0);
        prefsEditor.putString("nombreusuario", "");
        prefsEditor.putInt("clavetelefono", 0);
        prefsEditor.putBoolean("session", false);
        prefsEditor.apply();

        Intent intent = new Intent(PerfilActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSplash", false);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        finish();
    }

    /**
     * Fetches the customer record for the stored key and fills the labels and address count. When
     * the call fails or returns nothing, it shows an indefinite snackbar whose action repeats the
     * whole load.
     */
    void cargaVista() {
        final int intClaveCliente = mPrefs.getInt("claveusuario", 0);
        new traerInfoCliente(output -> {
            // A null output means the SOAP call threw. An empty-text response is handled the same
            // way, by the retry snackbar.
            if (output != null && !Objects.equals(output.toString(), "")) {
                // The reply is read by position: index 0 is the success flag and index 2 is a JSON
                // string with the customer fields.
                SoapPrimitive soapExito = (SoapPrimitive) output.getProperty(0);
                SoapPrimitive soapResults = (SoapPrimitive) output.getProperty(2);
                try {
                    Log.d("data", soapResults.toString());
                    boolean realVal = Boolean.parseBoolean(soapExito.toString());
                    // The JSON is parsed before the flag is checked, so a malformed body goes to
                    // the catch even when the flag is false.
                    JSONObject object = new JSONObject(soapResults.toString());
                    if (realVal) {
                        String strNombre = object.getString("_nombre");
                        lblNombre.setText(strNombre);
                        String strTelefono = object.getString("_telefono");
                        lblTelefono.setText(strTelefono);
                        String strCorreo = object.getString("_correo");
                        // getString yields the text "null" when _correo is JSON null. That case
                        // shows the no-email placeholder instead.
                        if (Objects.equals(strCorreo, "null")) {
                            lblCorreo.setText(R.string.strNoCorreo);
                        } else {
                            lblCorreo.setText(strCorreo);
                        }

                        // getInt throws when the field is missing or not numeric. The catch then
                        // shows an error and the count keeps its previous value.
                        cantidadDeDirecciones = object.getInt("_tieneDireccion");
                    } else {
                        Toast.makeText(PerfilActivity.this, "Ha ocurrido un error al cargar los datos", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(PerfilActivity.this, "Ha ocurrido un error al cargar los datos", Toast.LENGTH_LONG).show();
                    Log.e("error", e.toString());
                    e.printStackTrace();
                }

            } else {
                // Retry starts a fresh traerInfoCliente, because an AsyncTask instance can only be
                // executed once.
                Snackbar mysnackbar = Snackbar.make(imgPerfil, "Ha ocurrido un error al cargar los datos", Snackbar.LENGTH_INDEFINITE);
                mysnackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                mysnackbar.setAction(R.string.strReintentar, v -> {
                    cargaVista();
                    mysnackbar.dismiss();
                });
                mysnackbar.show();

                mensajesConexion.recomendarRed(PerfilActivity.this);
            }
        }).execute(String.valueOf(intClaveCliente));
    }

    /**
     * Replaces the default back behaviour. With zero addresses the user stays here and gets a
     * snackbar; otherwise PedidoActivity opens and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (cantidadDeDirecciones == 0) {
            Snackbar.make(contMisDirecciones, "Agregue una dirección para continuar", Snackbar.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(PerfilActivity.this, PedidoActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    }

    /**
     * Clase que carga la información de las direcciones guardadas por el usuario
     */
    static class traerDirecciones extends AsyncTask<Integer, String, SoapObject> {
        /**
         * Called on the main thread with the service reply, or with null if anything in
         * doInBackground threw.
         */
        traerDireccionesFinish delegate;

        traerDirecciones(traerDireccionesFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... param) {
            try {
                SoapObject resultado = null;
                String nombreNamespace = URLS.NAMESPACE;
                String nombrePeticion = URLS.METHOD_NAME_GETDIRECCIONES;
                String direccionPeticion = URLS.URLDIRECCIONES;

                SoapObject petición = new SoapObject(nombreNamespace, nombrePeticion);
                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_intClaveCliente");
                prop1.setValue(param[0]);
                prop1.setType(Integer.class);
                petición.addProperty(prop1);

                SoapSerializationEnvelope envolver = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet mode makes ksoap2 write the request in the form that .NET web services
                // expect.
                envolver.dotNet = true;
                envolver.setOutputSoapObject(petición);
                HttpTransportSE transporte = new HttpTransportSE(direccionPeticion);
                transporte.call(nombreNamespace + nombrePeticion, envolver);
                // A reply that is not a SoapObject makes this cast throw, and the catch turns that
                // into a null result.
                resultado = (SoapObject) envolver.getResponse();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // There is no null check here, so each delegate must handle a null result itself.
            delegate.processFinish(result);
        }

        public interface traerDireccionesFinish {
            void processFinish(SoapObject output);
        }
    }

    /**
     * Clase que actualiza el correo del cliente
     */
    static class actualizaCorreo extends AsyncTask<String, String, SoapObject> {
        /**
         * Receives the update reply on the main thread; the caller treats property 0 as the
         * success flag.
         */
        actualizaCorreoFinish delegate;

        actualizaCorreo(actualizaCorreoFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... param) {
            try {
                SoapObject resultado = null;
                String nombreNamespace = URLS.NAMESPACE;
                String nombrePeticion = URLS.METHOD_NAME_ACTCORREO;
                String direccionPeticion = URLS.URLCLIENTES;

                SoapObject petición = new SoapObject(nombreNamespace, nombrePeticion);
                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_intClaveUsuario");
                prop1.setValue(param[0]);
                prop1.setType(Integer.class);
                petición.addProperty(prop1);
                PropertyInfo prop2 = new PropertyInfo();
                // The server parameter name is spelled with three r's; changing the spelling here
                // would change what the service receives.
                prop2.setName("_strCorrreo");
                prop2.setValue(param[1]);
                prop2.setType(String.class);
                petición.addProperty(prop2);

                SoapSerializationEnvelope envolver = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envolver.dotNet = true;
                envolver.setOutputSoapObject(petición);
                HttpTransportSE transporte = new HttpTransportSE(direccionPeticion);
                transporte.call(nombreNamespace + nombrePeticion, envolver);
                resultado = (SoapObject) envolver.getResponse();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Hands over the raw reply or null. Deciding success is left to the caller.
            delegate.processFinish(result);
        }

        public interface actualizaCorreoFinish {
            void processFinish(SoapObject output);
        }
    }

    /**
     * Clase que carga la información del cliente
     */
    static class traerInfoCliente extends AsyncTask<String, String, SoapObject> {
        /**
         * Receives the customer-info reply that cargaVista unpacks by property index.
         */
        traerInfoClienteFinish delegate;

        traerInfoCliente(traerInfoClienteFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... param) {
            try {
                SoapObject resultado = null;
                String nombreNamespace = URLS.NAMESPACE;
                String nombrePeticion = URLS.METHOD_NAME_INFOCLIENTE;
                String direccionPeticion = URLS.URLCLIENTES;

                SoapObject petición = new SoapObject(nombreNamespace, nombrePeticion);
                PropertyInfo prop1 = new PropertyInfo();
                prop1.setName("_intClaveUsuario");
                prop1.setValue(param[0]);
                prop1.setType(Integer.class);
                petición.addProperty(prop1);

                SoapSerializationEnvelope envolver = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envolver.dotNet = true;
                envolver.setOutputSoapObject(petición);
                HttpTransportSE transporte = new HttpTransportSE(direccionPeticion);
                transporte.call(nombreNamespace + nombrePeticion, envolver);
                resultado = (SoapObject) envolver.getResponse();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the delegate can touch views directly.
            delegate.processFinish(result);
        }

        public interface traerInfoClienteFinish {
            void processFinish(SoapObject output);
        }
    }

    /**
     * Clase que elimina la cuenta del cliente
     */
    class eliminarCuenta extends AsyncTask<String, String, String> {
        /**
         * Read when the task object is built, which is the moment "Si" is tapped in the
         * confirmation dialog.
         */
        int intClaveUsuario = mPrefs.getInt("claveusuario", 0);
        /**
         * Starts true and is set to false on any failure. It is the only channel for the result,
         * since doInBackground always returns null.
         */
        boolean resul = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built and shown on the main thread before the request starts. onPostExecute relies
            // on it being non-null.
            pDialog = new ProgressDialog(PerfilActivity.this);
            C_Util.showProgress(pDialog, "ELIMINANDO CUENTA...");
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                SoapObject resultado = null;
                String nombreNamespace = URLS.NAMESPACE;
                String nombrePeticion = URLS.METHOD_NAME_ELIMINACUENTA;
                String direccionPeticion = URLS.URLCLIENTES;
                SoapObject petición = null;
                petición = new SoapObject(nombreNamespace, nombrePeticion);
                PropertyInfo prop1 = new PropertyInfo();
                // This method expects the key under id_cliente, unlike the _intClaveUsuario name
                // used by the other client calls.
                prop1.setName("id_cliente");
                prop1.setValue(intClaveUsuario);
                prop1.setType(Integer.class);
                petición.addProperty(prop1);
                SoapSerializationEnvelope envolver = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envolver.dotNet = true;
                envolver.setOutputSoapObject(petición);
                HttpTransportSE transporte = new HttpTransportSE(direccionPeticion);
                transporte.call(nombreNamespace + nombrePeticion, envolver);
                // Reading the reply has its own try. A reply that is missing, not a SoapObject, or
                // has no first property counts as a failed deletion, the same as a transport
                // error.
                try {
                    resultado = (SoapObject) envolver.getResponse();
                    // The account counts as deleted only if the reply's first property parses as
                    // true.
                    resul = Boolean.parseBoolean(resultado.getProperty(0).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    resul = false;
                }
            } catch (Exception er) {
                er.printStackTrace();
                resul = false;
            }
            // The outcome is in resul, written on the background thread. AsyncTask makes that
            // write visible to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                // The progress dialog closes before either message appears.
                pDialog.dismiss();
                if (resul) {
                    Toast.makeText(getApplicationContext(),
                            "Su cuenta ha sido eliminada, si requiere volver a utilizar la aplicación tendrá"
                                    + " que registrarse nuevamente.", Toast.LENGTH_LONG).show();
                    // After a confirmed deletion, the local session is cleared the same way as on
                    // logout, and the user goes to login.
                    cerrarSesion();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Error al eliminar tus datos", Toast.LENGTH_LONG).show();
                }
            } catch (Exception s) {
                // Any exception while finishing up is shown to the user as its message in a toast.
                Toast.makeText(getApplicationContext(),
                        s.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}

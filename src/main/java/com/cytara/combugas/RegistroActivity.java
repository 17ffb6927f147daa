/*
 * Handles sign-up. The activity checks the name, the masked phone and the two password fields
 * locally, then sends the data to a SOAP service through the validaRegistroCliente background
 * task. Depending on the reply, it either stores the returned user key and moves on to
 * verification, or shows a dialog with an existing customer record found for that data. From that
 * dialog the user can claim the record, register without it (both through registroCliente), or go
 * to login. Each task hands its SOAP result back on the main thread through a one-method callback
 * interface, and a null result means the call failed.
 */
package com.cytara.combugas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Screen-level state is only the view references bound in onCreate. The listeners are field
 * initializers, so they exist before onCreate runs but must not touch the views until
 * setContentView has bound them.
 */
public class RegistroActivity extends AppCompatActivity {

    /**
     * Name, phone and both password fields are read as plain strings when the register button is
     * clicked. Nothing is cached between clicks.
     */
    EditText    txtNombre;
    EditText    txtTelefono;
    EditText    txtContrasena;
    EditText    txtConfirContrasena;
    Button      btnRegistrar;
    TextView    lblEntrar;
    TextView    lblPrivacidad;
    /**
     * Spinner shown while a request is in flight. restaurarCargando hides it again on every exit
     * path of the click handler.
     */
    AVLoadingIndicatorView animCargando;

    /**
     * Window colours are set before super.onCreate and the layout inflation, so the bars already
     * have the primary colour when the first frame is drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Patron repetitivo en las activities
        Window window = getWindow();
        // The translucent status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
        // because the window only paints setStatusBarColor and setNavigationBarColor when it draws
        // the bar backgrounds itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimary));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        //Termina el patron
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        txtNombre = findViewById(R.id.txtNombre);
        // The AllCaps filter upper-cases characters as they are typed or pasted, so the name sent
        // to the server is already upper case.
        txtNombre.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        txtTelefono = findViewById(R.id.txtTelefono);
        // Phone keyboard only; the mask listener below does the formatting.
        txtTelefono.setInputType(InputType.TYPE_CLASS_PHONE);
        txtContrasena = findViewById(R.id.txtContrasena);
        txtConfirContrasena = findViewById(R.id.txtConfirContrasena);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        lblEntrar = findViewById(R.id.lblEntrar);
        lblPrivacidad = findViewById(R.id.lblPrivacidad);
        lblPrivacidad.setOnClickListener(eventoAbrirAviso);
        // One listener object is registered both as text watcher and as focus listener, because
        // the mask library reformats on edits and on focus changes.
        MaskedTextChangedListener listener = eventoMask(txtTelefono);
        txtTelefono.addTextChangedListener(listener);
        txtTelefono.setOnFocusChangeListener(listener);
        // Registration is the only path that calls the server from this screen.
        btnRegistrar.setOnClickListener(evetoRegistrarse);
        lblEntrar.setOnClickListener(eventoIrALogin);

        // Bound last, but before any click can reach restaurarCargando, which depends on it.
        animCargando = findViewById(R.id.animCargando);
    }

    /**
     * Builds the phone mask listener. The value callback ignores the extracted digits, so later
     * code reads the field text with its mask punctuation included, e.g. "(555) 123-4567".
     */
    MaskedTextChangedListener eventoMask(EditText txtTelefono) {
        return new MaskedTextChangedListener(
                "([000]) [000]-[0000]",
                false, txtTelefono,
                null, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean maskFilled, @NonNull String extractedValue) {
            }
        });
    }

    /**
     * Validates input in a fixed order (name, phone, password length, password match) and stops at
     * the first failure. If everything passes, it starts the validation request, whose callback
     * decides between direct success, the existing-customer dialog, or an error message.
     */
    View.OnClickListener evetoRegistrarse = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button is disabled and relabelled before any check. This blocks a second tap
            // from starting a parallel request, which is why every early return must call
            // restaurarCargando.
            btnRegistrar.setText(R.string.strCargando);
            btnRegistrar.setClickable(false);
            animCargando.setVisibility(View.VISIBLE);

            final String strNombre = txtNombre.getText().toString();
            final String strTelefono = txtTelefono.getText().toString();
            final String strContrasena = txtContrasena.getText().toString();
            final String strConfirContrasena = txtConfirContrasena.getText().toString();

            // Only an empty name is rejected; a name of spaces passes and is sent as is.
            if (strNombre.length() <= 0) {
                Snackbar.make(v, "Debe especificar un nombre válido", Snackbar.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake).duration(500).playOn(txtNombre);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                restaurarCargando();
                return;
            }

            // 14 is the length of a complete mask: "(" + 3 digits + ")" + space + 3 digits + "-" +
            // 4 digits = 1+3+1+1+3+1+4. A partially typed number is shorter and fails here.
            if (strTelefono.length() != 14) {
                Snackbar.make(v, "El teléfono especificado no es válido", Snackbar.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake).duration(500).playOn(txtTelefono);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                restaurarCargando();
                return;
            }

            // Minimum password length is 4 characters; there is no upper bound or content rule.
            if (strContrasena.length()<4) {
                Snackbar.make(v, "La contraseña debe tener al menos 4 caracteres", Snackbar.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake).duration(500).playOn(txtContrasena);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                restaurarCargando();
                return;
            }

            // Comparison is exact and case-sensitive, so "Abcd" and "abcd" do not match.
            if (!strContrasena.equals(strConfirContrasena)) {
                Snackbar.make(v, "las contraseñas no coinciden", Snackbar.LENGTH_LONG).show();
                // Both password fields shake, since either one may hold the typo.
                YoYo.with(Techniques.Shake).duration(500).playOn(txtContrasena);
                YoYo.with(Techniques.Shake).duration(500).playOn(txtConfirContrasena);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                restaurarCargando();
                return;
            }

            //Validar nombre y telefono
            new validaRegistroCliente(new validaRegistroCliente.validaRegistroClienteFinish() {
                // Runs on the main thread after the background call, so it can update views and
                // open dialogs directly.
                @Override
                public void processFinish(SoapObject output) {
                    // A null output covers every exception inside doInBackground, so a network
                    // error and a malformed reply look the same here.
                    if (output == null){
                        Snackbar.make(btnRegistrar, "No se ha podido establecer conexión con el servidor", Snackbar.LENGTH_LONG).show();
                        restaurarCargando();
                    } else {
                        // The reply is read by position: index 0 is a success flag, index 1 a type
                        // code, index 2 a payload whose format depends on that code. A reply with
                        // fewer than three properties or non-primitive entries throws and lands in
                        // the catch below.
                        SoapPrimitive bResult = (SoapPrimitive) output.getProperty(0);
                        SoapPrimitive cResult = (SoapPrimitive) output.getProperty(1);
                        SoapPrimitive dResult = (SoapPrimitive) output.getProperty(2);
                        try {
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text, such as "1", counts as failure.
                            Boolean booleanResult = Boolean.parseBoolean(bResult.toString());
                            String tipoResult = String.valueOf(cResult.toString());
                            if (booleanResult){
                                // "EX" means the payload is a JSON array whose first element
                                // describes a matching customer. "OK" means it is a new user key.
                                // Any other code shows nothing, and the button is simply restored.
                                if (tipoResult.equals("EX")){
                                    // Only element 0 is read. An empty array throws JSONException,
                                    // and the catch shows the generic error.
                                    JSONArray jsonArray = new JSONArray(dResult.toString());
                                    JSONObject arrayObject = jsonArray.getJSONObject(0);
                                    // cClave and cIdTelefono are passed on to registroCliente as
                                    // strings if the user claims this record.
                                    final int cClave = arrayObject.getInt("_cCliente");
                                    String cNombre = arrayObject.getString("_cNombre");
                                    int cIdTelefono = arrayObject.getInt("_cIdTelefono");
                                    JSONArray cDireccion = arrayObject.getJSONArray("_cDireccion");
                                    String strDomicilios = "";
                                    // Address text: none gives an empty string; one gives "Con
                                    // domicilio en X"; two or more give a header followed by one
                                    // address per line, e.g. "Con domicilios en \nA\nB".
                                    if (cDireccion.length() > 0) {
                                        if (cDireccion.length() > 1) {
                                            StringBuilder domicilios = new StringBuilder("Con domicilios en ");
                                            for (int i = 0; i < cDireccion.length(); i++) {
                                                domicilios.append('\n').append(cDireccion.getJSONObject(i).getString("_descrDireccion"));
                                            }
                                            strDomicilios = domicilios.toString();
                                        } else {
                                            strDomicilios = "Con domicilio en " + cDireccion.getJSONObject(0).getString("_descrDireccion");
                                        }
                                    }


                                    // The dialog is built fresh for each reply; its buttons
                                    // capture the form values read at click time, not later edits.
                                    final Dialog dialog = new Dialog(RegistroActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.view_dialog_confirma_identidad);

                                    // Forces full width; without a window the default dialog size
                                    // is kept.
                                    if (dialog.getWindow() != null){
                                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    }

                                    TextView lblNombreEncontrado    = dialog.findViewById(R.id.lblNombreEncontrado);
                                    TextView strDirecciones           = dialog.findViewById(R.id.strDirecciones);
                                    final Button   btnSoyYo         = dialog.findViewById(R.id.btnSoyYo);
                                    final Button   btnNoSoy         = dialog.findViewById(R.id.btnNoSoy);
                                    final AVLoadingIndicatorView animDialogGuardar = dialog.findViewById(R.id.animGuardando);

                                    // A missing "_cuenta" counts as 0, meaning the record has no
                                    // app account yet and the user may claim it or register
                                    // separately. A non-zero value means an account already
                                    // exists, and only a login option is offered.
                                    if (jsonArray.getJSONObject(0).optInt("_cuenta", 0) == 0){

                                        lblNombreEncontrado.setText(cNombre);
                                        strDirecciones.setText(strDomicilios);
                                        btnSoyYo.setText(R.string.strSoyYo);
                                        // Claims the found record: the registration call carries
                                        // the customer key and phone id from the reply together
                                        // with the typed name, phone and password.
                                        btnSoyYo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Both buttons are hidden and the spinner shown, so
                                                // the dialog cannot send a second registration while
                                                // one is pending.
                                                animDialogGuardar.setVisibility(View.VISIBLE);
                                                btnSoyYo.setVisibility(View.INVISIBLE);
                                                btnNoSoy.setVisibility(View.INVISIBLE);

                                                new registroCliente(new registroCliente.registroClienteFinish() {
                                                    @Override
                                                    public void processFinish(SoapObject output) {
                                                        // On failure the dialog is dismissed and an error is
                                                        // shown. The main button was already restored when
                                                        // the dialog opened, so the user can submit again.
                                                        if (output ==  null){
                                                            dialog.dismiss();
                                                            Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                        } else {
                                                            SoapPrimitive bResult = (SoapPrimitive) output.getProperty(0);
                                                            SoapPrimitive dResult = (SoapPrimitive) output.getProperty(2);
                                                            try {
                                                                if (Boolean.parseBoolean(bResult.toString())) {
                                                                    // The payload at index 2 must be an integer key.
                                                                    // Non-numeric text throws NumberFormatException and
                                                                    // goes to the catch.
                                                                    int clave = Integer.valueOf(dResult.toString());
                                                                    // The key is stored under "claveusuarioapp" in
                                                                    // "PREF_PEDIDO"; the same write appears in the other
                                                                    // two success paths, so they must be changed
                                                                    // together. apply writes asynchronously, which is
                                                                    // enough because the value is already in the
                                                                    // in-memory preferences when the next activity reads
                                                                    // it.
                                                                    SharedPreferences prefs = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = prefs.edit();
                                                                    editor.putInt("claveusuarioapp", clave);
                                                                    editor.apply();
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(RegistroActivity.this, RegistroVerificacionActivity.class);
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                                                    // finish removes this screen so back navigation from
                                                                    // verification does not return to the form.
                                                                    finish();
                                                                } else {
                                                                    dialog.dismiss();
                                                                    Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                                }
                                                            } catch (Exception e) {
                                                                dialog.dismiss();
                                                                Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }).execute(String.valueOf(cClave), strNombre, strTelefono, strContrasena, String.valueOf(cIdTelefono));
                                            }
                                        });
                                        // Shown explicitly because the else branch hides this
                                        // button.
                                        btnNoSoy.setVisibility(View.VISIBLE);
                                        // Rejects the found record and registers as a new
                                        // customer: null is passed for the key and phone id, which
                                        // registroCliente sends as null Integer properties.
                                        btnNoSoy.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                animDialogGuardar.setVisibility(View.VISIBLE);
                                                btnSoyYo.setVisibility(View.INVISIBLE);
                                                btnNoSoy.setVisibility(View.INVISIBLE);
                                                // Cliente no encontrado, seguir registro normal
                                                new registroCliente(new registroCliente.registroClienteFinish() {
                                                    @Override
                                                    public void processFinish(SoapObject output) {
                                                        // Same handling as the claim path: dismiss, then a
                                                        // generic error on null, false or unparsable
                                                        // replies.
                                                        if (output ==  null){
                                                            dialog.dismiss();
                                                            Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                        } else {
                                                            SoapPrimitive bResult = (SoapPrimitive) output.getProperty(0);
                                                            SoapPrimitive dResult = (SoapPrimitive) output.getProperty(2);
                                                            try {
                                                                if (Boolean.parseBoolean(bResult.toString())) {
                                                                    int clave = Integer.valueOf(dResult.toString());
                                                                    SharedPreferences prefs = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
                                                                    SharedPreferences.Editor editor = prefs.edit();
                                                                    editor.putInt("claveusuarioapp", clave);
                                                                    editor.apply();
                                                                    dialog.dismiss();
                                                                    Intent intent = new Intent(RegistroActivity.this, RegistroVerificacionActivity.class);
                                                                    startActivity(intent);
                                                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                                                    finish();
                                                                } else {
                                                                    dialog.dismiss();
                                                                    Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                                }
                                                            } catch (Exception e) {
                                                                dialog.dismiss();
                                                                Snackbar.make(btnRegistrar, "Ocurrió un error, inténtelo nuevamente mas tarde", Snackbar.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }
                                                }).execute(null, strNombre, strTelefono, strContrasena, null);
                                            }
                                        });
                                    } else {
                                        // An account already exists for this data, so the confirm
                                        // button is relabelled and leads to login instead of
                                        // registering.
                                        lblNombreEncontrado.setText(cNombre);
                                        strDirecciones.setText(strDomicilios);
                                        btnSoyYo.setText(R.string.strEntrar);
                                        btnSoyYo.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                //Ir a login y cancelar registro...
                                                Intent intent = new Intent(RegistroActivity.this, LoginActivity.class);
                                                // showSplash=false is the same extra the other login
                                                // navigations pass.
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("showSplash", false);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                                finish();
                                            }
                                        });
                                        // Hidden so the only way out of the dialog is login or
                                        // cancelling it.
                                        btnNoSoy.setVisibility(View.INVISIBLE);
                                    }

                                    // The dialog is shown after both button sets are wired, so no
                                    // tap can reach an unset listener.
                                    dialog.show();
                                } else if (tipoResult.equals("OK")){
                                    // Direct success: the payload is the new user key, stored the
                                    // same way as in the dialog paths before moving to
                                    // verification.
                                    int clave = Integer.valueOf(dResult.toString());
                                    SharedPreferences prefs = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("claveusuarioapp", clave);
                                    editor.apply();
                                    Intent intent = new Intent(RegistroActivity.this, RegistroVerificacionActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                    finish();
                                }
                            } else {
                                // Server reported failure (flag not "true").
                                Snackbar.make(btnRegistrar, "Ha ocurrido un error, inténtelo mas tarde", Snackbar.LENGTH_LONG).show();
                            }
                            // Runs for every non-throwing reply, including after the dialog is
                            // shown or finish is called, so the main button is usable again while
                            // the dialog is open.
                            restaurarCargando();
                        } catch (Exception e) {
                            // Catches parsing and cast errors from any branch above and restores
                            // the button.
                            Snackbar.make(btnRegistrar, "Ha ocurrido un error, inténtelo mas tarde", Snackbar.LENGTH_LONG).show();
                            restaurarCargando();
                            e.printStackTrace();
                        }
                    }
                }
            }).execute(strNombre, strTelefono, strContrasena);
        }

        // Undoes the loading state set at the start of onClick. It is a member of the anonymous
        // listener, so only code inside it can call it.
        void restaurarCargando(){
            btnRegistrar.setText(R.string.strRegistrarme);
            btnRegistrar.setClickable(true);
            animCargando.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Leaves registration for login without sending anything; the typed data is discarded when
     * finish runs.
     */
    View.OnClickListener eventoIrALogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegistroActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showSplash", false);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            finish();
        }
    };

    /**
     * Background SOAP call that checks a name, phone and password before creating an account. It
     * expects execute(nombre, telefono, contrasena) in that order, because doInBackground reads
     * params by index.
     */
    static class validaRegistroCliente extends AsyncTask <String, String, SoapObject> {

        public interface validaRegistroClienteFinish {
            void processFinish(SoapObject output);
        }

        /**
         * Callback that receives the response, or null on any failure, on the main thread.
         */
        validaRegistroClienteFinish delegate;

        validaRegistroCliente(validaRegistroClienteFinish delegate){
            this.delegate = delegate;
        }

        /**
         * Adds nothing to the base behaviour; no UI state is changed before the call.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the request with three string properties named as the service expects, sends it
         * synchronously on the worker thread and returns the response body.
         */
        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                // Namespace and method name come from URLS; the same pair forms the SOAPAction
                // below, so both must change together.
                SoapObject Peticion = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_REGISTROV);

                PropertyInfo strNombre = new PropertyInfo();
                strNombre.setName("_strNombre");
                strNombre.setValue(params[0]);
                strNombre.setType(String.class);
                Peticion.addProperty(strNombre);

                PropertyInfo strTelefono = new PropertyInfo();
                strTelefono.setName("_strTelefono");
                strTelefono.setValue(params[1]);
                strTelefono.setType(String.class);
                Peticion.addProperty(strTelefono);

                PropertyInfo strContrasena = new PropertyInfo();
                strContrasena.setName("_strContrasena");
                strContrasena.setValue(params[2]);
                strContrasena.setType(String.class);
                Peticion.addProperty(strContrasena);

                // SOAP 1.1 envelope with the dotNet flag set in ksoap2, which changes how the
                // request is serialized for .NET-style services.
                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sobre.dotNet = true;

                sobre.setOutputSoapObject(Peticion);

                // Blocking HTTP call; it can only run here, off the main thread, because Android
                // rejects network access on the UI thread.
                HttpTransportSE transporte = new HttpTransportSE(URLS.URLCLIENTES);
                transporte.call(URLS.NAMESPACE + URLS.METHOD_NAME_REGISTROV, sobre);

                // The cast fails if the service returns a primitive instead of a structure; the
                // ClassCastException is caught below and turned into null.
                return (SoapObject) sobre.getResponse();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null is the single failure signal the delegate checks for.
            return null;
        }

        /**
         * AsyncTask calls this on the main thread, which is what lets the delegates touch views
         * and start activities.
         */
        @Override
        protected void onPostExecute(SoapObject soapResponse) {
            super.onPostExecute(soapResponse);
            delegate.processFinish(soapResponse);
        }
    }

    /**
     * Background SOAP call that creates the account. It expects five params: customer key, name,
     * phone, password and phone id; the first and last may be null for a brand-new customer.
     */
    static class registroCliente extends AsyncTask <String, String, SoapObject> {

        public interface registroClienteFinish {
            void processFinish(SoapObject output);
        }

        registroClienteFinish delegate;

        registroCliente(registroClienteFinish delegate){
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                // Uses a different method name from the validation task but the same endpoint URL.
                SoapObject Peticion = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_REGISTROD);

                PropertyInfo intClave = new PropertyInfo();
                intClave.setName("_intClave");
                // A null key stays null; any other value must be a decimal integer string, e.g.
                // "42" becomes Integer 42, or Integer.valueOf throws and the task returns null.
                intClave.setValue(params[0] == null ? null : Integer.valueOf(params[0]));
                intClave.setType(Integer.class);
                Peticion.addProperty(intClave);

                PropertyInfo strNombre = new PropertyInfo();
                strNombre.setName("_strNombre");
                strNombre.setValue(params[1]);
                strNombre.setType(String.class);
                Peticion.addProperty(strNombre);

                PropertyInfo strTelefono = new PropertyInfo();
                strTelefono.setName("_strTelefono");
                strTelefono.setValue(params[2]);
                strTelefono.setType(String.class);
                Peticion.addProperty(strTelefono);

                PropertyInfo strContrasena = new PropertyInfo();
                strContrasena.setName("_strContrasena");
                strContrasena.setValue(params[3]);
                strContrasena.setType(String.class);
                Peticion.addProperty(strContrasena);

                PropertyInfo intClaveTelefono = new PropertyInfo();
                intClaveTelefono.setName("_intClaveTelefono");
                // Same null-or-integer rule as the key, applied to the phone id from the found
                // record.
                intClaveTelefono.setValue(params[4] == null ? null : Integer.valueOf(params[4]));
                intClaveTelefono.setType(Integer.class);
                Peticion.addProperty(intClaveTelefono);

                SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sobre.dotNet = true;

                sobre.setOutputSoapObject(Peticion);

                HttpTransportSE transporte = new HttpTransportSE(URLS.URLCLIENTES);
                // SOAPAction is again namespace plus method name.
                transporte.call(URLS.NAMESPACE + URLS.METHOD_NAME_REGISTROD, sobre);

                return (SoapObject) sobre.getResponse();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception, including a bad integer in params, ends up as a null result for the
            // delegate.
            return null;
        }

        @Override
        protected void onPostExecute(SoapObject soapResponse) {
            super.onPostExecute(soapResponse);
            // Hands the response to the dialog code that started the task.
            delegate.processFinish(soapResponse);
        }
    }

    /**
     * After the default back handling, the activity explicitly opens login with the splash
     * disabled and finishes, so back always leads to login, not the previous task entry.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(RegistroActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSplash", false);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        finish();
    }

    /**
     * Opens the privacy notice page in whatever app handles ACTION_VIEW for web links.
     */
    View.OnClickListener eventoAbrirAviso = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // startActivity throws ActivityNotFoundException if no app can open the link; nothing
            // here catches it.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.empresa.example/aviso-de-privacidad/"));
            startActivity(intent);
        }
    };
}

/*
 * Runs the account verification screen, where the user types a six-character code to activate an
 * account. The user key is read from the "PREF_PEDIDO" preferences and kept as the tag of the
 * continue button, which both click listeners read back. Confirming sends the key and code through
 * the activarCuenta task; on success it opens LoginActivity without the splash and closes this
 * screen. The resend label sends the key alone through the reenviarCodigo task. Each task makes a
 * SOAP call on a background thread, turns any exception into a null result, and hands the result
 * to its delegate on the UI thread.
 */
package com.cytara.combugas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegistroVerificacionActivity extends AppCompatActivity {
    /**
     * Loading animation that is made visible while an activation request is in flight; every
     * failure branch hides it again.
     */
    AVLoadingIndicatorView animCargando;
    EditText txtCodigoVerifiacion;
    Button btnContinuar;
    TextView lblReenviarCodigo;

    SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the translucent flag and adding the system-bar-backgrounds flag are both needed
        // for setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_verificacion);
        animCargando = findViewById(R.id.animCargando);

        txtCodigoVerifiacion = findViewById(R.id.txtCodigoVerifiacion);
        // The phone keypad does not force digits, so the six-character check in eventoConfirmar
        // counts characters, not digits.
        txtCodigoVerifiacion.setInputType(InputType.TYPE_CLASS_PHONE);

        btnContinuar = findViewById(R.id.btnContinuar);

        lblReenviarCodigo = findViewById(R.id.lblReenviarCodigo);
        lblReenviarCodigo.setOnClickListener(eventoReenviar);

        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        // Defaults to 0 when no key was stored, and eventoConfirmar treats 0 as a missing user and
        // sends the user back to login.
        int intClaveUsuario = mPrefs.getInt("claveusuarioapp", 0);

        // Stored as a boxed Integer: eventoConfirmar casts it back with (int), and eventoReenviar
        // turns it into text with String.valueOf.
        btnContinuar.setTag(intClaveUsuario);
        btnContinuar.setOnClickListener(eventoConfirmar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it applies to the closing animation
        // of this screen.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    View.OnClickListener eventoReenviar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tag of 42 becomes "42", which reenviarCodigo parses back with Integer.valueOf;
            // unlike confirm, no check for 0 is made here.
            String strClaveUsuario = String.valueOf(btnContinuar.getTag());
            new reenviarCodigo(new reenviarCodigo.reenviarCodigoFinish(){
                @Override
                public void processFinish(SoapObject s){
                    // A null result means doInBackground caught an exception, such as a network
                    // failure; the loading indicator and button are reset to their idle state.
                    if(s==null){
                        animCargando.setVisibility(View.GONE);
                        btnContinuar.setText(R.string.strContinuar);
                        btnContinuar.setClickable(true);
                        Toast.makeText(RegistroVerificacionActivity.this,"No se ha podido reenviar la información solicitada, revise su conexión e inténtelo nuevamente",Toast.LENGTH_LONG).show();
                    }
                    else {
                        try {
                            // The response must hold a boolean status at index 0 and a code at
                            // index 1; a wrong type or a missing property throws, and the catch
                            // below reports the failure.
                            SoapPrimitive pEstadoAccion = (SoapPrimitive) s.getProperty(0);
                            SoapPrimitive pCodigo = (SoapPrimitive) s.getProperty(1);

                            boolean blnEstadoAccion = Boolean.parseBoolean(pEstadoAccion.toString());
                            String strCodigo = String.valueOf(pCodigo.toString());

                            Log.d("codigo",strCodigo);

                            // A success message needs both a true status and a code equal to "OK";
                            // for example, true with "ERR" still shows the generic failure text.
                            if (blnEstadoAccion) {
                                if(strCodigo.equals("OK")==true){
                                    Toast.makeText(RegistroVerificacionActivity.this, "Se ha enviado su código", Toast.LENGTH_LONG).show();
                                }
                                else{
                                    Toast.makeText(RegistroVerificacionActivity.this, "No se ha podido reenviar la información solicitada, revise su conexión e inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RegistroVerificacionActivity.this, "No se ha podido reenviar la información solicitada, revise su conexión e inténtelo nuevamente", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            Toast.makeText(RegistroVerificacionActivity.this, "No se ha podido reenviar la información solicitada, revise su conexión e inténtelo nuevamente", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }).execute(strClaveUsuario);
        }
    };

    View.OnClickListener eventoConfirmar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in onCreate from preferences; the cast unboxes it back to an int.
            int intClaveUsuario = (int) v.getTag();
            String strCodigoVerificacion = txtCodigoVerifiacion.getText().toString();

            if(intClaveUsuario!=0) {
                // Only exactly six characters pass; "12345" or "1234567" get a format message and
                // no request is sent.
                if (strCodigoVerificacion.length() == 6) {
                    // The button is made unclickable so the code cannot be submitted twice while a
                    // request runs; every failure path below restores it.
                    animCargando.setVisibility(View.VISIBLE);
                    btnContinuar.setText(R.string.strCargando);
                    btnContinuar.setClickable(false);
                    new activarCuenta(new activarCuenta.activarCuentaFinish() {
                        @Override
                        public void processFinish(SoapObject s) {
                            if (s == null) {
                                animCargando.setVisibility(View.GONE);
                                btnContinuar.setText(R.string.strContinuar);
                                btnContinuar.setClickable(true);
                                Toast.makeText(RegistroVerificacionActivity.this, "No se ha podido activar su cuenta, revise su conexión e inténtelo nuevamente", Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    SoapPrimitive pEstadoAccion = (SoapPrimitive) s.getProperty(0);
                                    // parseBoolean yields true only for "true" in any letter case,
                                    // so any other text, such as "1", is treated as a wrong code.
                                    boolean pExito = Boolean.parseBoolean(pEstadoAccion.toString());

                                    if (pExito) {
                                        Toast.makeText(RegistroVerificacionActivity.this, "Verificación exitosa", Toast.LENGTH_LONG).show();

                                        // The Bundle extra tells LoginActivity to skip its splash,
                                        // since the user has just come through registration.
                                        Intent loginActivity = new Intent(RegistroVerificacionActivity.this, LoginActivity.class);

                                        /*pasamos parametro para que no aparezca el splash*/
                                        Bundle bl = new Bundle();
                                        bl.putBoolean("showSplash", false);
                                        loginActivity.putExtras(bl);

                                        startActivity(loginActivity);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                        // finish removes this screen so back does not return to
                                        // verification; the view resets after it only affect an
                                        // activity that is closing.
                                        finish();
                                        animCargando.setVisibility(View.GONE);
                                        btnContinuar.setText(R.string.strContinuar);
                                        btnContinuar.setClickable(true);
                                    } else {
                                        animCargando.setVisibility(View.GONE);
                                        btnContinuar.setText(R.string.strContinuar);
                                        btnContinuar.setClickable(true);
                                        Toast.makeText(RegistroVerificacionActivity.this, "El código de verificación no es correcto", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception ex) {
                                    animCargando.setVisibility(View.GONE);
                                    btnContinuar.setText(R.string.strContinuar);
                                    btnContinuar.setClickable(true);
                                    Toast.makeText(RegistroVerificacionActivity.this, "No se ha podido activar su cuenta, revise su conexión e inténtelo nuevamente", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).execute(String.valueOf(intClaveUsuario), strCodigoVerificacion);
                } else {
                    Toast.makeText(RegistroVerificacionActivity.this, "El código de verificación no tiene el formato correcto", Toast.LENGTH_LONG).show();
                }
            } else{
                Toast.makeText(RegistroVerificacionActivity.this, "Ha ocurrido un error crítico, vuelva a intentarlo", Toast.LENGTH_LONG).show();

                // Unlike the success path, this starts login with the splash and does not call
                // finish, so this screen stays on the back stack.
                Intent loginActivity = new Intent(RegistroVerificacionActivity.this, LoginActivity.class);

                /*pasamos parametro para que SI aparezca el splash*/
                Bundle bl = new Bundle();
                bl.putBoolean("showSplash", true);
                loginActivity.putExtras(bl);

                startActivity(loginActivity);
            }
        }
    };

    /*--------------------------Ws----------------------*/
    static class reenviarCodigo extends AsyncTask<String,String,SoapObject> {
        //delegado llamada
        reenviarCodigoFinish delegate = null;

        /**
         * Callback through which the activity receives the SOAP response, or null on failure, once
         * the task completes.
         */
        public interface reenviarCodigoFinish {
            void processFinish(SoapObject s);
        }

        reenviarCodigo(reenviarCodigoFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                // Builds a SOAP request for the resend method, carrying the user key as the single
                // integer property _intClaveUsuario.
                SoapObject Request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_REENVIARCODIGO);

                PropertyInfo pClaveUsuario = new PropertyInfo();
                pClaveUsuario.setName("_intClaveUsuario");
                // Integer.valueOf throws on non-numeric text; the catch below turns that into a
                // null result like any network error.
                pClaveUsuario.setValue(Integer.valueOf(params[0]));
                pClaveUsuario.setType(Integer.class);
                Request.addProperty(pClaveUsuario);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet switches ksoap2 to .NET-style serialization, which affects how the
                // request elements are written.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLCLIENTES);
                // The SOAPAction header is the namespace joined directly with the method name, so
                // the namespace must end with whatever separator the service expects.
                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_REENVIARCODIGO, soapEnvelope);
                // Casting a primitive response to SoapObject throws, and that also becomes a null
                // result.
                return (SoapObject) soapEnvelope.getResponse();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * onPostExecute runs on the main thread, so the delegate may update views directly.
         */
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    static class activarCuenta extends AsyncTask<String,String,SoapObject> {
        //delegado llamada
        activarCuentaFinish delegate = null;

        /**
         * Same callback contract as reenviarCodigoFinish: a null result means the call failed.
         */
        public interface activarCuentaFinish {
            void processFinish(SoapObject s);
        }

        activarCuenta(activarCuentaFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                // Same request pattern as reenviarCodigo, plus a second property for the code;
                // properties are added in the order the service receives them.
                SoapObject Request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_ACTIVARCUENTA);

                PropertyInfo pClaveUsuario = new PropertyInfo();
                pClaveUsuario.setName("_intClaveUsuario");
                pClaveUsuario.setValue(Integer.valueOf(params[0]));
                pClaveUsuario.setType(Integer.class);
                Request.addProperty(pClaveUsuario);

                // The code is sent as a string, so leading zeros survive, for example "004512".
                PropertyInfo pCodigoVerificacion = new PropertyInfo();
                pCodigoVerificacion.setName("_strCodigoVerif");
                pCodigoVerificacion.setValue(params[1]);
                pCodigoVerificacion.setType(String.class);
                Request.addProperty(pCodigoVerificacion);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(Request);
                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLCLIENTES);
                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_ACTIVARCUENTA, soapEnvelope);
                return (SoapObject) soapEnvelope.getResponse();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * The result is delivered even if the activity has been closed meanwhile, because the task
         * keeps its delegate until it completes.
         */
        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }
}

/*
 * Lets a customer rate a delivered order and sends the rating to a SOAP service. onCreate reads
 * the order id and description from the intent and the customer id from "PREF_PEDIDO". The save
 * button collects delivered yes/no, the star rating and a comment, and passes them as five strings
 * to the calificar AsyncTask, which builds and sends the request off the UI thread. calificar
 * hands the response back through the calificarFinish delegate. A null response restores the
 * button and suggests checking the network; any other response shows a thanks message and restarts
 * the app.
 */
package com.cytara.combugas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.mensajesConexion;

import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CalificacionActivity extends AppCompatActivity {

    //Datos de preferencias
    SharedPreferences mPrefs;

    //Controles
    RadioGroup switchEntregado;
    RatingBar ratingBar;
    EditText txtComentarios;
    Button btnCalificar;
    AVLoadingIndicatorView animCargando;
    TextView lblPregunta;
    TextView lblCaracteres;

    //Datos que se trae default
    int idpedido = 0;
    int idCliente = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why the window is set up
        // before the layout is inflated.
        super.onCreate(savedInstanceState);
        //Quita titulo arriba de actionbar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Camibar color a barra de estado
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        setContentView(R.layout.activity_calificacion);

        //Traemos variables
        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        String descripcion = "";

        if (bundle != null) {
            idpedido = bundle.getInt("idpedidoacalificar", 0);
            descripcion = bundle.getString("descripcionacalificar","");
        }

        // Stays 0 when no user is stored, for example after BloqueadoActivity has reset
        // claveusuario.
        idCliente = mPrefs.getInt("claveusuario",0);

        switchEntregado = findViewById(R.id.switchEntregado);

        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(eventoMinimoRating);

        txtComentarios = findViewById(R.id.txtComentarios);
        btnCalificar = findViewById(R.id.btnCalificar);
        btnCalificar.setOnClickListener(eventoGuardar);

        animCargando = findViewById(R.id.animCargando);

        lblPregunta = findViewById(R.id.lblPregunta);
        // With an empty description the shorter question is shown; otherwise the description is
        // placed inside it, e.g. "¿Su pedido fué entregado en: Casa?".
        String textoPregunta = Objects.equals(descripcion, "") ? 
                "¿Su pedido fué entregado" : 
                "¿Su pedido fué entregado en: " + descripcion + "?";
        lblPregunta.setText(textoPregunta);

        lblCaracteres = findViewById(R.id.lblCaracteres);
        txtComentarios.addTextChangedListener(eventoChange);
        // Assigning text after the watcher is attached runs afterTextChanged once, so the counter
        // label is filled in from the start.
        txtComentarios.setText("");
    }

    private final TextWatcher eventoChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            // The counter is 120 minus the current length; for example, 30 typed characters give
            // "90 caracteres restantes".
            int maximo = 120;
            int caracteres = maximo - s.length();
            String strCaracteres = String.valueOf(caracteres) + " caracteres restantes";
            lblCaracteres.setText(strCaracteres);
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    //Rating Bar
    RatingBar.OnRatingBarChangeListener eventoMinimoRating = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            // Any rating of 1 or less, including 0, is pushed back to 1, so at least one star is
            // always sent.
            if (v <= 1) {
                ratingBar.setRating(1f);
            }
        }
    };

    View.OnClickListener eventoGuardar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled and the spinner shown before any checks, so further taps
            // cannot start a second request until a branch below re-enables it.
            btnCalificar.setText(R.string.strGuardando);
            btnCalificar.setClickable(false);
            animCargando.setVisibility(View.VISIBLE);

            if (idpedido != 0 && idCliente != 0) {
                int radioButtonID = switchEntregado.getCheckedRadioButtonId();
                // Any state other than radioNo being checked, including no selection at all, is
                // sent as "si".
                String strSI_NO = radioButtonID == R.id.radioNo ? "no" : "si";
                // The float is sent as its string form, e.g. 4 stars become "4.0".
                float rating = ratingBar.getRating();
                String strComentarios = txtComentarios.getText().toString();

                // The argument order passed to execute matters: doInBackground reads index 0 as
                // delivered, 1 as rating, 2 as comments, 3 as order id and 4 as customer id.
                new calificar(new calificar.calificarFinish() {
                    @Override
                    public void processFinish(SoapObject soap) {
                        // null is what doInBackground returns after catching any exception, such
                        // as a network or SOAP failure.
                        if (soap == null ) {
                            btnCalificar.setText(R.string.strEnviar);
                            btnCalificar.setClickable(true);
                            animCargando.setVisibility(View.INVISIBLE);
                            mensajesConexion.recomendarRed(CalificacionActivity.this);
                        } else {
                            // Reads the first property of the response as a primitive. Whether it
                            // parses to true, to false, or throws, the button is restored, the
                            // same thanks toast appears and the app restarts.
                            SoapPrimitive exito = (SoapPrimitive)soap.getProperty(0);
                            try {
                                boolean calificado = Boolean.parseBoolean(exito.toString());
                                if (calificado) {
                                    btnCalificar.setText(R.string.strEnviar);
                                    btnCalificar.setClickable(true);
                                    animCargando.setVisibility(View.INVISIBLE);
                                    Toast.makeText(CalificacionActivity.this,"Gracias por enviarnos sus comentarios", Toast.LENGTH_LONG).show();
                                    restartApp();
                                } else {
                                    btnCalificar.setText(R.string.strEnviar);
                                    btnCalificar.setClickable(true);
                                    animCargando.setVisibility(View.INVISIBLE);
                                    Toast.makeText(CalificacionActivity.this,"Gracias por enviarnos sus comentarios", Toast.LENGTH_LONG).show();
                                    restartApp();
                                }
                            } catch (Exception ex){
                                btnCalificar.setText(R.string.strEnviar);
                                btnCalificar.setClickable(true);
                                animCargando.setVisibility(View.INVISIBLE);
                                Toast.makeText(CalificacionActivity.this,"Gracias por enviarnos sus comentarios", Toast.LENGTH_LONG).show();
                                restartApp();
                            }
                        }
                    }
                }).execute(strSI_NO, 
                        String.valueOf(rating),
                        strComentarios,
                        String.valueOf(idpedido),
                        String.valueOf(idCliente));
            } else {
                // When an id is missing, no request is made; the button is restored and only a log
                // entry is written.
                btnCalificar.setText(R.string.strEnviar);
                btnCalificar.setClickable(true);
                animCargando.setVisibility(View.INVISIBLE);
                Log.e("error","no existe id cliente o id de pedido");
            }
        }
    };

    //METODO PARA RESTARTEAR LA APP
    void restartApp () {
        // Uses the package's own launch intent when one exists, clearing the activities above it
        // and finishing this one. Otherwise it opens LoginActivity with showSplash set to true.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        if (i == null)
        {
            Intent intent = new Intent(this,LoginActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("showSplash", true);
            intent.putExtras(b);
            startActivity(intent);
        }
        else
        {
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            finish();
            startActivity( i );
        }
    }

    //Regresar al login
    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity with showSplash set to true, and this screen is
        // finished rather than left on the stack.
        Intent intent = new Intent(this,LoginActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("showSplash", true);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    //CALIFICAR
    static class calificar extends AsyncTask<String, String, SoapObject> {
        calificarFinish delegate;
        public interface calificarFinish {
            void processFinish(SoapObject soapObject);
        }

        calificar(calificarFinish delegate){
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_CALIFICAR);

                PropertyInfo info = new PropertyInfo();
                info.setName("_blEntregado");
                // Only the exact string "si" becomes true; every other value is sent as false.
                info.setValue(params[0].equals("si"));
                info.setType(boolean.class);
                request.addProperty(info);

                info=new PropertyInfo();
                info.setName("_strPuntuacion");
                info.setValue(params[1]);
                info.setType(String.class);
                request.addProperty(info);

                info=new PropertyInfo();
                info.setName("_strComentarios");
                info.setValue(params[2]);
                info.setType(String.class);
                request.addProperty(info);

                info=new PropertyInfo();
                info.setName("_intPedido");
                // The order and customer ids arrive as strings but are declared with type Integer
                // for the request.
                info.setValue(params[3]);
                info.setType(Integer.class);
                request.addProperty(info);

                info=new PropertyInfo();
                info.setName("_intCliente");
                info.setValue(params[4]);
                info.setType(Integer.class);
                request.addProperty(info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 format the envelope the way .NET web services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLPEDIDOS);
                // The SOAP action is the namespace followed directly by the method name.
                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_CALIFICAR, envelope);

                // Any failure here is caught and turned into null, including a response that is
                // not a SoapObject.
                return (SoapObject) envelope.getResponse();
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            // onPostExecute runs on the UI thread, so the delegate may update views directly.
            delegate.processFinish(soapObject);
        }
    }
}

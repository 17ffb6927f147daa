/*
 * Lists the customer's orders, fetched from a SOAP service by the traerPedidos background task.
 * The orders go to adptPedidos as raw JSON objects. The customer id comes from the same
 * PREF_PEDIDO "claveusuario" key that the addresses screen uses. getPedidos runs in both onCreate
 * and onResume, so a first start sends two requests, and every return to the foreground rebuilds
 * the list. Back navigation only finishes this activity with a slide animation.
 */
package com.cytara.combugas;

import adapter.adptPedidos;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.mensajesConexion;

import java.util.ArrayList;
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

public class MisPedidosActivity extends AppCompatActivity {

    RecyclerView lstPedidos;
    SharedPreferences mPrefs;
    AVLoadingIndicatorView animCargandoPedidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(MisPedidosActivity.this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_mis_pedidos);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(eventoVolver);
        if (toolbar.getNavigationIcon() != null){
            toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        getSupportActionBar().setElevation(4.0F);
        TextView mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strMisPedidos);
        Button mButton = toolbar.findViewById(R.id.toolbar_boton);
        String buttonText = getResources().getString(R.string.strRegresar).toLowerCase();
        mButton.setText(buttonText);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Goes through the overridden onBackPressed, which finishes with the slide
                // transition; the next two lines repeat those steps.
                onBackPressed();
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        });
        mButton.setVisibility(View.VISIBLE);
        // Must be set before getPedidos runs, since the load reads the customer id from it.
        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        animCargandoPedidos = findViewById(R.id.animCargandoPedidos);
        lstPedidos = findViewById(R.id.lstPedidos);
        // onResume follows straight after onCreate, so this load and the onResume one both run on
        // first start.
        getPedidos();
    }

    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen comes back to the foreground, so order changes made
        // elsewhere show up without a restart.
        getPedidos();
    }

    void getPedidos() {
        // The indicator is shown again on every load, unlike the addresses screen, so a reload
        // from onResume still shows progress.
        animCargandoPedidos.setVisibility(View.VISIBLE);
        int idCliente = mPrefs.getInt("claveusuario",0);
        traerPedidos pedlist = new traerPedidos(new traerPedidos.traerPedidosFinish() {
            @Override
            public void processFinish(SoapObject result) {
                // Same response shape as the addresses service: null means the request failed,
                // property 0 is the status and property 2 is a JSON array string.
                if (result != null && !Objects.equals(result.toString(), "")) {
                    SoapPrimitive pEstado = (SoapPrimitive) result.getProperty(0);
                    SoapPrimitive jsonPedido = (SoapPrimitive) result.getProperty(2);
                    try {
                        // Any text other than "true", in any case, counts as failure.
                        boolean estado = Boolean.parseBoolean(pEstado.toString());
                        JSONArray jsonArray = new JSONArray(jsonPedido.toString());
                        if (estado) {
                            // The order objects are passed through unchanged, so reading each
                            // order's fields is left to adptPedidos.
                            List<JSONObject> dataList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjPedido = jsonArray.getJSONObject(i);
                                dataList.add(jsonObjPedido);
                            }
                            // A new adapter replaces the previous list on each successful load.
                            lstPedidos.setHasFixedSize(true);
                            LinearLayoutManager llm = new LinearLayoutManager(MisPedidosActivity.this);
                            lstPedidos.setLayoutManager(llm);
                            adptPedidos adapt = new adptPedidos(MisPedidosActivity.this, dataList);
                            lstPedidos.setAdapter(adapt);
                            animCargandoPedidos.setVisibility(View.GONE);
                        } else {
                            animCargandoPedidos.setVisibility(View.GONE);
                            // Status false: the service answered but reported failure, so the user
                            // sees a toast and any earlier list stays in place.
                            Toast.makeText(MisPedidosActivity.this, "Ocurrió un error al procesar la petición inténtelo nuevamente", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception et){
                        animCargandoPedidos.setVisibility(View.GONE);
                        et.printStackTrace();
                    }
                } else {
                    // No response at all, so the user is pointed to the network settings advice
                    // instead.
                    animCargandoPedidos.setVisibility(View.GONE);
                    mensajesConexion.recomendarRed(MisPedidosActivity.this);
                }
            }
        });
        pedlist.execute(idCliente);
    }

    @Override
    public void onBackPressed() {
        // Finishes instead of the default back behaviour so the slide transition below can be
        // applied.
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Same shape as traerDirecciones; only the method name, parameter name and endpoint differ.
     */
    static class traerPedidos extends AsyncTask<Integer,String,SoapObject> {
        traerPedidosFinish delegate;

        public interface traerPedidosFinish {
            void processFinish(SoapObject result);
        }

        traerPedidos(traerPedidosFinish finish) {
            this.delegate = finish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... integers) {
            SoapObject respuesta = null;
            try{
                String SOAP_ACTION = URLS.NAMESPACE + URLS.METHOD_NAME_GETPEDIDOS;
                SoapObject request = new SoapObject(URLS.NAMESPACE,URLS.METHOD_NAME_GETPEDIDOS);
                PropertyInfo pi = new PropertyInfo();
                // The parameter name must match the service's argument exactly, or the service
                // will not bind the customer id.
                pi.setName("_intIdCliente");
                pi.setValue(integers[0]);
                pi.setType(Integer.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URLS.URLPEDIDOS);
                transportSE.call(SOAP_ACTION,envelope);
                respuesta = (SoapObject)envelope.getResponse();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(SoapObject soapObject) {
            super.onPostExecute(soapObject);
            delegate.processFinish(soapObject);
        }
    }
}

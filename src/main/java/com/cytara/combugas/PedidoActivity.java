/*
 * An order screen where a signed-in client picks a delivery address, moves through product pages
 * and adds cylinders, stationary gas, water jugs and six-packs to a cart. The cart is kept as a
 * Gson JSON list under the "pedido" key of the "PREF_PEDIDO" preferences. onCreate wires the views
 * and starts four background loads: addresses, prices, minimum amounts and a pending-rating check.
 * Each load returns its SOAP result on the UI thread through a one-method callback interface.
 * Prices and minimums live in Double fields that start at 0.0, are overwritten when their loads
 * succeed, and are read by the quantity handlers and add buttons.
 */
package com.cytara.combugas;

import adapter.adptPaginadorProductos;
import adapter.adptSpinner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.mensajesConexion;
import data.notificacionservicio;
import data.objDireccion;
import data.objPedido;
import data.objProducto;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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

public class PedidoActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Spinner cmxDirecciones;
    /**
     * Preferences file "PREF_PEDIDO", shared by the cart ("pedido"), the session flag, the user id
     * and name, the sub-channel and the saved address. Nearly every handler below reads or writes
     * it, so it must be assigned in onCreate before any of them can run.
     */
    SharedPreferences mPrefs;
    /**
     * Filled in onCreate from the saved cart JSON, where it only sets the product counter. Later
     * cart changes re-read the preferences and do not touch this list.
     */
    List<objPedido> lstPedido;
    ImageView imgShopCar;
    TextView lblCountProductos;
    /**
     * Address restored from the "objDireccionSeleccionada" preference after the address list
     * loads; it is used only to find that address's position in the spinner.
     */
    objDireccion direccionSeleccionada;

    //declaracion de objetos
    Button btnRestaCantidadCilindro, btnSumaCantidadCilindro,
            anadirProductoCilindro, btnRestaCantidadAwa, btnSumaCantidadAwa,
            anadirProductoAwa, btnRestaCantidadAwaAlkalina, btnSumaCantidadAwaAlkalina,
            anadirProductoAwaAlkalina, btnRestaCantidadSix, btnSumaCantidadSix,
            anadirProductoSix, btnRestaCantidadSixAlkalina, btnSumaCantidadSixAlkalina,
            anadirProductoSixAlkalina, btnReintentar, anadirProductoEstacionario;
    /**
     * One radio group per product form. Each child radio carries its product id as a tag set in
     * onCreate, and the add handlers cast that tag back to int. switchEstacionario chooses between
     * entering a money amount or litres for stationary gas.
     */
    RadioGroup radioProdCilindro, radioProdAwa, radioProdAwaAlkalina,
            radioProdSix, radioProdSixAlkalina, switchEstacionario;
    RadioButton radio30, radio45, radio19, radio19Alkalina, radioSix, radioSixAlkalina, radioPImporte, radioPLitro;
    TextView lblImporteCilindro, lblCantidadCilindro, lblImporteAwa, lblCantidadAwa,
            lblImporteAwaAlkalina, lblCantidadAwaAlkalina, lblImporteSix, lblCantidadSix,
            lblImporteSixAlkalina, lblCantidadSixAlkalina, lblTImporteEstacionario,
            lblTCantidadEstacionario, lblDireccionSeleccionada;
    ImageButton imgBtnIzquierda, imgBtnDerecha;
    /**
     * Free-text inputs for stationary gas. Their text is parsed with Double.parseDouble; "$" and
     * "," are stripped from the amount first.
     */
    EditText txtImporteEstacionario, txtCantidadEstacionario;
    /**
     * Pager whose current index, 0 to 5, selects which product form is shown. The arrow buttons,
     * onPageSelected and the price callback all branch on this index.
     */
    ViewPager paginadorProductos;
    adptPaginadorProductos adapterViewPager;
    /**
     * contCargandoPrecios stays visible until prices load, and most page changes keep their form
     * hidden while it is visible. contErrorProductos replaces contPedidoProductos whenever a load
     * fails.
     */
    ConstraintLayout formCilindro, formAwa, formAwaAlkalina, formSix, formSixAlkalina,
            formEstacionario, contPedidoProductos, contErrorProductos,
            contCargandoPrecios, contCantidadEstacionario, contImporteEstacionario, contForms;
    Button btnContinuar;
    AVLoadingIndicatorView animCargandoDirs;
    TextView mTitle;
    Button mButton;
    ImageView mLogo;


    /**
     * Unit prices and order minimums, all 0.0 until cargaPrecios and CargaMontosMinimos succeed.
     * At a price of 0.0 every computed amount shows "$0.00". With minimums of 0.0, any positive
     * stationary entry passes the minimum check.
     */
    Double
            PRECIO_CILINDRO_30 = 0.0d,
            PRECIO_CILINDRO_45 = 0.0d,
            PRECIO_ESTACIONARIO = 0.0d,
            MONTO_MINIMODINERO = 0.0d,
            MONTO_MINIMOLITROS = 0.0d,
            PRECIO_GAWA = 0.0d,
            PRECIO_GALK = 0.0d,
            PRECIO_SIXAWA = 0.0d,
            PRECIO_SIXALK = 0.0d;

    //clase para traer los montos mínimos
    static class traerMontosMinimos extends AsyncTask<Integer, String, SoapObject> {

        /**
         * Background call for the minimum-order values. doInBackground runs off the UI thread, and
         * onPostExecute hands the raw SoapObject to the delegate on the UI thread, so the delegate
         * may update views. The class is static, so the activity is reached only through the
         * delegate.
         */
        public interface traerMontosMinimosFinish {
            void processFinish(SoapObject finalResult);
        }

        /**
         * Set once by the constructor. onPostExecute calls it with no null check, so it must be
         * supplied.
         */
        traerMontosMinimos.traerMontosMinimosFinish delegate = null;

        traerMontosMinimos(traerMontosMinimos.traerMontosMinimosFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... ids) {
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_MONTOMINIMO);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;


                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLPEDIDOS);


                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_MONTOMINIMO, envelope);


                // getResponse yields the body's result, and the cast expects a complex object. A
                // primitive response throws ClassCastException, which is caught and becomes null.
                SoapObject sopResponse = (SoapObject) envelope.getResponse();


                return sopResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Runs on the UI thread with either the server result or null after a failure.
            delegate.processFinish(result);

        }
    }

    //clase para traer los precios del servidor
    static class traerPrecios extends AsyncTask<Integer, String, SoapObject> {

        /**
         * Same request pattern as traerMontosMinimos, but for the price-list method. It sends no
         * parameters and reports its result, or null on failure, to traerPreciosFinish on the UI
         * thread.
         */
        public interface traerPreciosFinish {
            void processFinish(SoapObject finalResult);
        }

        traerPrecios.traerPreciosFinish delegate = null;

        traerPrecios(traerPrecios.traerPreciosFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... ids) {
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_GETPRECIOS);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;


                // Targets URLS.URLPEDIDOS, the same endpoint used for the minimum amounts; only
                // the method name differs.
                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLPEDIDOS);


                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETPRECIOS, envelope);


                SoapObject sopResponse = (SoapObject) envelope.getResponse();


                return sopResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);

        }
    }

    //clase para traer las direcciones asociadas al cliente del servidor
    static class traerDirecciones extends AsyncTask<Integer, String, SoapObject> {

        /**
         * Fetches the client's addresses. Unlike the other two tasks, it sends one parameter and
         * posts to URLS.URLDIRECCIONES.
         */
        public interface traerDireccionesFinish {
            void processFinish(SoapObject finalResult);
        }

        traerDirecciones.traerDireccionesFinish delegate = null;

        traerDirecciones(traerDirecciones.traerDireccionesFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... ids) {
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_GETDIRECCIONES);
                // The client id arrives as the first execute argument and is sent as the integer
                // property "_intClaveCliente". Calling execute with no argument would make ids[0]
                // throw, and the catch below turns that into a null result.
                PropertyInfo clave = new PropertyInfo();
                clave.setName("_intClaveCliente");
                clave.setValue(ids[0]);
                clave.setType(Integer.class);
                request.addProperty(clave);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;


                HttpTransportSE httpTransport = new HttpTransportSE(URLS.URLDIRECCIONES);


                httpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_GETDIRECCIONES, envelope);


                SoapObject sopResponse = (SoapObject) envelope.getResponse();


                return sopResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // No filtering happens here; the delegate checks the session and the null case itself.
            delegate.processFinish(result);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything up to setContentView configures the window. requestWindowFeature must be
        // called before setContentView, or Android throws.
        super.onCreate(savedInstanceState);
        //ocultar barra de título
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect. Clearing
        // FLAG_TRANSLUCENT_STATUS stops the status bar from drawing over the content.
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Views exist only after this inflation, so every findViewById call follows it.
        setContentView(R.layout.activity_pedido);
        //ocultar actionbar
        if (getSupportActionBar() != null) {
            // The default action bar is hidden and its title cleared before the custom toolbar
            // replaces it. The calls after setSupportActionBar configure the toolbar's bar.
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }
        //TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(2);

        mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strPedido);

        // The toolbar button acts as the cart-clear control. onCreate clicks it programmatically
        // at its very end.
        mButton = toolbar.findViewById(R.id.toolbar_boton);
        mButton.setText(R.string.strLimpiar);
        mButton.setOnClickListener(eventoLimpiaCarrito);

        mLogo = toolbar.findViewById(R.id.toolbar_logo);
        mLogo.setVisibility(View.GONE);
        //TOOLBAR
        imgShopCar = findViewById(R.id.imgShopCar);
        imgShopCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem stays null until the address callback installs an adapter with
                // items. The tap therefore does nothing while addresses are loading, have failed
                // or are empty.
                if (cmxDirecciones.getSelectedItem() != null) {
                    Intent confirmacionIntent = new Intent(
                            PedidoActivity.this, ConfirmacionActivity.class);
                    startActivity(confirmacionIntent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            }
        });
        lblCountProductos = findViewById(R.id.lblCountProductos);
        // Must be assigned before the cart is read just below and before any handler uses it.
        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        /*Obtener pedidos por sharedpreferences*/
        try {
            Gson gson = new Gson();
            // A missing key returns "", and a cleared cart stores "". Gson parses both to null, so
            // the counter falls back to "0". Malformed JSON throws and is caught with the same
            // result.
            String json = mPrefs.getString("pedido", "");
            Type type = new TypeToken<ArrayList<objPedido>>() {
            }.getType();
            lstPedido = gson.fromJson(json, type);
            if (lstPedido != null)
                lblCountProductos.setText(String.valueOf(lstPedido.size()));
            else
                lblCountProductos.setText("0");
        } catch (Exception ex) {
            lblCountProductos.setText("0");
        }
        //menu hamburguesa
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle puts the hamburger icon on the custom toolbar and opens the drawer. syncState
        // matches the icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.getDrawerArrowDrawable()
                .setColor(getResources().getColor(R.color.colorAccent));
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        //Obtener el nombre del usuario
        View headerView = navigationView.getHeaderView(0);
        // Shows the stored user name in the drawer header; it is empty when the key is missing.
        TextView mTitulo = headerView.findViewById(R.id.lblNombreCliente);
        mTitulo.setText(mPrefs.getString("nombreusuario", ""));

        //INICIALIZAR VISTA PAGINADOR
        paginadorProductos = findViewById(R.id.pagerProductos);
        adapterViewPager = new adptPaginadorProductos(getSupportFragmentManager(), this);
        paginadorProductos.setAdapter(adapterViewPager);
        // The page listener is attached before the check below, so a page jump made by that check
        // goes through onPageSelected.
        paginadorProductos.addOnPageChangeListener(eventoScrollPaginador);
        // Runs the cart-based page check once at start, as if page 1 were being opened.
        verificarProductoSeleccionable(1);

        contForms = findViewById(R.id.contForms);
        formCilindro = findViewById(R.id.formCilindro);
        formAwa = findViewById(R.id.formAwa);
        formAwaAlkalina = findViewById(R.id.formAwaAlkalina);
        formSix = findViewById(R.id.formSix);
        formSixAlkalina = findViewById(R.id.formSixAlkalina);
        formEstacionario = findViewById(R.id.formEstacionario);

        imgBtnIzquierda = findViewById(R.id.imgBtnIzquierda);
        imgBtnDerecha = findViewById(R.id.imgBtnDerecha);
        imgBtnIzquierda.setOnClickListener(eventoIzquierda);
        imgBtnDerecha.setOnClickListener(eventoDerecha);


        contPedidoProductos = findViewById(R.id.contPedidoProductos);
        // Loading, content and error containers are toggled together by the three server callbacks
        // and by the retry button.
        contErrorProductos = findViewById(R.id.contErrorProductos);
        animCargandoDirs = findViewById(R.id.animCargandoDirs);
        contCargandoPrecios = findViewById(R.id.contCargandoPrecios);
        btnReintentar = findViewById(R.id.btnReintentar);
        btnReintentar.setOnClickListener(eventoReintentar);

        //setOnClickListener////////////////////////////////////////////////////////////////////////
        radioProdCilindro = findViewById(R.id.radioProdCilindro);
        radioProdCilindro.setOnCheckedChangeListener(eventoCambiaProdCilindro);
        radio30 = findViewById(R.id.radio30);
        // The product id is boxed into an Integer tag and read back in the add handler with (int)
        // rb.getTag().
        radio30.setTag(objProducto.ID_CILINDRO_30_KG);
        radio45 = findViewById(R.id.radio45);
        radio45.setTag(objProducto.ID_CILINDRO_45_KG);
        btnRestaCantidadCilindro = findViewById(R.id.btnRestaCantidadCilindro);
        btnRestaCantidadCilindro.setOnClickListener(eventoRestaCilindro);
        // A short press subtracts one and a long press resets to one; both recompute the amount
        // label.
        btnRestaCantidadCilindro.setOnLongClickListener(eventoRestableceCilindro);
        btnSumaCantidadCilindro = findViewById(R.id.btnSumaCantidadCilindro);
        btnSumaCantidadCilindro.setOnClickListener(eventoSumaCilindro);
        anadirProductoCilindro = findViewById(R.id.anadirProductoCilindro);
        anadirProductoCilindro.setOnClickListener(eventoAnadirCilindro);
        lblCantidadCilindro = findViewById(R.id.lblCantidadCilindro);
        lblImporteCilindro = findViewById(R.id.lblImporteCilindro);

        radioProdAwa = findViewById(R.id.radioProdAwa);
        radioProdAwa.setOnCheckedChangeListener(eventoCambiaProdAwa);
        radio19 = findViewById(R.id.radio19);
        radio19.setTag(objProducto.ID_GARRAFON_19_LTS);
        btnRestaCantidadAwa = findViewById(R.id.btnRestaCantidadAwa);
        btnRestaCantidadAwa.setOnClickListener(eventoRestaAwa);
        btnRestaCantidadAwa.setOnLongClickListener(eventoRestableceAwa);
        btnSumaCantidadAwa = findViewById(R.id.btnSumaCantidadAwa);
        btnSumaCantidadAwa.setOnClickListener(eventoSumaAwa);
        lblCantidadAwa = findViewById(R.id.lblCantidadAwa);
        anadirProductoAwa = findViewById(R.id.anadirProductoAwa);
        anadirProductoAwa.setOnClickListener(eventoAnadirAwa);
        lblImporteAwa = findViewById(R.id.lblImporteAwa);

        radioProdAwaAlkalina = findViewById(R.id.radioProdAwaAlkalina);
        radioProdAwaAlkalina.setOnCheckedChangeListener(eventoCambiaProdAwaAlkalina);
        radio19Alkalina = findViewById(R.id.radio19Alkalina);
        radio19Alkalina.setTag(objProducto.ID_GARRAFÓN_19_LTS_ALKALINA);
        btnRestaCantidadAwaAlkalina = findViewById(R.id.btnRestaCantidadAwaAlkalina);
        btnRestaCantidadAwaAlkalina.setOnClickListener(eventoRestaAwaAlkalina);
        btnRestaCantidadAwaAlkalina.setOnLongClickListener(eventoRestableceAwaAlkalina);
        btnSumaCantidadAwaAlkalina = findViewById(R.id.btnSumaCantidadAwaAlkalina);
        btnSumaCantidadAwaAlkalina.setOnClickListener(eventoSumaAwaAlkalina);
        lblCantidadAwaAlkalina = findViewById(R.id.lblCantidadAwaAlkalina);
        anadirProductoAwaAlkalina = findViewById(R.id.anadirProductoAwaAlkalina);
        anadirProductoAwaAlkalina.setOnClickListener(eventoAnadirAwaAlkalina);
        lblImporteAwaAlkalina = findViewById(R.id.lblImporteAwaAlkalina);

        radioProdSix = findViewById(R.id.radioProdSix);
        radioProdSix.setOnCheckedChangeListener(eventoCambiaProdSix);
        radioSix = findViewById(R.id.radioSixNatural);
        radioSix.setTag(objProducto.ID_SIX_BOTELLA_500_ML);
        btnRestaCantidadSix = findViewById(R.id.btnRestaCantidadSix);
        btnRestaCantidadSix.setOnClickListener(eventoRestaSix);
        btnRestaCantidadSix.setOnLongClickListener(eventoRestableceSix);
        btnSumaCantidadSix = findViewById(R.id.btnSumaCantidadSix);
        btnSumaCantidadSix.setOnClickListener(eventoSumaSix);
        lblCantidadSix = findViewById(R.id.lblCantidadSix);
        anadirProductoSix = findViewById(R.id.anadirProductoSix);
        anadirProductoSix.setOnClickListener(eventoAnadirSix);
        lblImporteSix = findViewById(R.id.lblImporteSix);

        radioProdSixAlkalina = findViewById(R.id.radioProdSixAlkalina);
        radioProdSixAlkalina.setOnCheckedChangeListener(eventoCambiaProdSixAlkalina);
        radioSixAlkalina = findViewById(R.id.radioSixAlkalina);
        radioSixAlkalina.setTag(objProducto.ID_SIX_BOTELLA_500_ML_ALK);
        btnRestaCantidadSixAlkalina = findViewById(R.id.btnRestaCantidadSixAlkalina);
        btnRestaCantidadSixAlkalina.setOnClickListener(eventoRestaSixAlkalina);
        btnRestaCantidadSixAlkalina.setOnLongClickListener(eventoRestableceSixAlkalina);
        btnSumaCantidadSixAlkalina = findViewById(R.id.btnSumaCantidadSixAlkalina);
        btnSumaCantidadSixAlkalina.setOnClickListener(eventoSumaSixAlkalina);
        lblCantidadSixAlkalina = findViewById(R.id.lblCantidadSixAlkalina);
        anadirProductoSixAlkalina = findViewById(R.id.anadirProductoSixAlkalina);
        anadirProductoSixAlkalina.setOnClickListener(eventoAnadirSixAlkalina);
        lblImporteSixAlkalina = findViewById(R.id.lblImporteSixAlkalina);

        switchEstacionario = findViewById(R.id.switchEstacionario);
        switchEstacionario.setOnCheckedChangeListener(eventoCambiaIngresoEstacionario);
        radioPImporte = findViewById(R.id.radioPImporte);
        radioPLitro = findViewById(R.id.radioPLitro);
        txtImporteEstacionario = findViewById(R.id.txtImporteEstacionario);
        // Both stationary inputs carry the same product id, so either entry mode stores that id in
        // the cart.
        txtImporteEstacionario.setTag(objProducto.ID_ESTACIONARIO);
        txtCantidadEstacionario = findViewById(R.id.txtCantidadEstacionario);
        txtCantidadEstacionario.setTag(objProducto.ID_ESTACIONARIO);
        anadirProductoEstacionario = findViewById(R.id.anadirProductoEstacionario);
        anadirProductoEstacionario.setOnClickListener(eventoAnadirEstacionario);
        lblTImporteEstacionario = findViewById(R.id.lblTImporteEstacionario);
        contImporteEstacionario = findViewById(R.id.contImporteEstacionario);
        lblTCantidadEstacionario = findViewById(R.id.lblTCantidadEstacionario);
        contCantidadEstacionario = findViewById(R.id.contCantidadEstacionario);

        //continuar a la siguiente activity
        btnContinuar = findViewById(R.id.btnContinuar);

        // Same guard as the cart image: navigation happens only once an address is selected.
        btnContinuar.setOnClickListener(clickedView -> {
            if (cmxDirecciones.getSelectedItem() != null) {
                Intent confirmacionIntent = new Intent(
                        PedidoActivity.this, ConfirmacionActivity.class);

                startActivity(confirmacionIntent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            }
        });


        //spinner direcciones
        cmxDirecciones = findViewById(R.id.cmxDirecciones);
        llenaDirecciones();
        //funciones
        cargaPrecios();
        CargaMontosMinimos();
        validahorario();
        pendientesPorEvaluar();
        lblDireccionSeleccionada = findViewById(R.id.lblDireccionSeleccionada);
        lblDireccionSeleccionada.setOnClickListener(clickedView -> cmxDirecciones.performClick());

        // Presses the toolbar clear button programmatically. With an active session, the saved
        // cart is emptied and the counter reset every time this screen is created. Without a
        // session, the user is sent to the login screen and this activity finishes.
        mButton.callOnClick();
    }

    /**
     * Starts notificacionservicio.consultaPorConfirmar with the client id, which is 0 when
     * unknown. The callback reads property 0 as a boolean flag, property 1 as a state string and
     * property 2 as a JSON array string.
     */
    void pendientesPorEvaluar() {
        int idCliente;
        SharedPreferences mPreferences = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        idCliente = mPreferences.getInt("claveusuario", 0);
        notificacionservicio.consultaPorConfirmar con = new notificacionservicio.consultaPorConfirmar(output -> {
            try {
                SoapPrimitive resultado = (SoapPrimitive) output.getProperty(0);
                SoapPrimitive estadoPedido = (SoapPrimitive) output.getProperty(1);
                SoapPrimitive datos = (SoapPrimitive) output.getProperty(2);
                boolean booresultado = Boolean.parseBoolean(resultado.toString());
                String estado = String.valueOf(estadoPedido.toString());
                // Only a true flag together with a state of exactly "CONFIRMA" opens
                // CalificacionActivity. It passes Id_Pedido and DescripcionDireccion from the
                // first array item. Any other state does nothing, and any failure, including a
                // null response or a missing key, is only printed.
                if (booresultado) {
                    if (estado.equals("CONFIRMA")) {
                        JSONArray jsonArray = new JSONArray(datos.toString());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Intent intent = new Intent(PedidoActivity.this, CalificacionActivity.class);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putInt("idpedidoacalificar", jsonObject.getInt("Id_Pedido"));
                        dataBundle.putString("descripcionacalificar", jsonObject.getString("DescripcionDireccion"));
                        intent.putExtras(dataBundle);
                        startActivity(intent);
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        });
        con.execute(idCliente);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so on first start the addresses are requested a second
        // time; each call clears the spinner first. The cart count is re-read so it reflects any
        // change made while another screen was on top.
        super.onResume();
        llenaDirecciones();
        try {
            //obtener número de productos en el carrito
            Gson gson = new Gson();
            String json = mPrefs.getString("pedido", "");
            Type type = new TypeToken<ArrayList<objPedido>>() {
            }.getType();
            List<objPedido> obj = gson.fromJson(json, type);
            if (obj != null)
                lblCountProductos.setText(String.valueOf(obj.size()));
            else
                lblCountProductos.setText("0");
        } catch (Exception ex) {
            lblCountProductos.setText("0");
        }
    }

    //VERIFICA QUE SE ENCUENTRE EN EL HORARIO DE SERVICIO
    void validahorario() {
        // Only warns; ordering is not blocked. HOUR_OF_DAY runs from 0 to 23, so hours 0–6 and
        // 20–23 trigger the toast. At 19:59 the hour is 19 and nothing shows; at 20:00 it is 20
        // and the toast appears.
        Calendar c = Calendar.getInstance();
        int hora = c.get(Calendar.HOUR_OF_DAY);
        if (hora < 7 ||
                hora > 19)
            Toast.makeText(this, "El horario de servicio es de 7:00am a 8:00pm", Toast.LENGTH_LONG).show();
    }

    //INICIAL MUESTRA EL PRIMER PRECIO DEL CILINDRO
    void setInicialPrecioCilindro() {
        // Resets the cylinder form to quantity 1 and prices whichever size is checked. It is
        // called once prices load, replacing the amount computed from 0.0.
        lblCantidadCilindro.setText(String.valueOf(1));
        int id = radioProdCilindro.getCheckedRadioButtonId();
        lblImporteCilindro.setText(calculaImporte(id, 1, radioProdCilindro));
    }

    //METODO PARA CALCULAR EL IMPORTE INGRESANDO CANTIDAD
    String calculaImporte(int idRadio, int cantidad, RadioGroup myRadioGroup) {
        // Picks the unit price by comparing the checked radio's visible text with string
        // resources. A label matching none of them returns the bare "$" placeholder. The product
        // is formatted as US currency: 3 units at 250.0 give "$750.00", and 5 at 260.0 give
        // "$1,300.00". With no radio checked, the id is -1, findViewById returns null and reading
        // its text throws.
        String importe = "$";
        RadioButton radioButton = myRadioGroup.findViewById(idRadio);
        String texto = radioButton.getText().toString();

        //formatear importe a moneda americana
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
        if (texto.equals(getResources().getString(R.string.strCilindro30)))
            importe = formatter.format(PRECIO_CILINDRO_30 * cantidad);
        else if (texto.equals(getResources().getString(R.string.strCilindro45)))
            importe = formatter.format(PRECIO_CILINDRO_45 * cantidad);
        else if (texto.equals(getResources().getString(R.string.strAwaNatural)))
            importe = formatter.format(PRECIO_GAWA * cantidad);
        else if (texto.equals(getResources().getString(R.string.strAwaAlkalina)))
            importe = formatter.format(PRECIO_GALK * cantidad);
        else if (texto.equals(getResources().getString(R.string.strAwaSixNatural)))
            importe = formatter.format(PRECIO_SIXAWA * cantidad);
        else if (texto.equals(getResources().getString(R.string.strAwaSixAlkalina)))
            importe = formatter.format(PRECIO_SIXALK * cantidad);

        return importe;
    }

    //METODO PARA CALCULAR EL IMPORTE A PARTIR DE LOS LITROS
    double convierteLitroImporte() {
        // Multiplies the typed litres by the stationary price: "40" at 10.5 gives 420.0. Blank
        // input gives 0. Non-numeric text makes parseDouble throw to the caller.
        double calculo;
        if (txtCantidadEstacionario.getText().toString().trim().length() != 0) {
            calculo = Double.parseDouble(txtCantidadEstacionario.getText().toString().trim())
                    * PRECIO_ESTACIONARIO;
        } else
            calculo = 0;
        return calculo;
    }

    //METODO PARA CALCULAR EL TOTAL DE LITROS
    double convierteImporteLitro() {
        // Strips "$" and thousands commas, then divides by the stationary price: "$1,050" becomes
        // "1050", which at 10.5 per litre gives 100.0 litres. Blank input gives 0. While the price
        // is still 0.0, double division yields Infinity instead of throwing.
        double calculo;
        String importeCadena = txtImporteEstacionario.getText().toString().trim().replace("$", "").replace(",", "");
        if (importeCadena.length() != 0) {
            calculo = Double.parseDouble(importeCadena)
                    / PRECIO_ESTACIONARIO;
        } else
            calculo = 0;
        return calculo;
    }

    //AÑADIR PRODUCTO AL CARRITO EN EL SHAREDPREFERENCES
    boolean añadirProductoAlCarrito(int clave, String descripcion, Double cantidad, Double importe, Date fecha) {
        // Read-modify-write of the cart: it parses the stored list, appends one objPedido,
        // re-serializes it, saves with apply and shows the new size. Entries are not merged, so
        // adding the same product twice gives two entries. apply updates the in-memory preferences
        // at once, so an immediate re-read sees the new item. An exception while parsing returns
        // false before anything is written.
        boolean info;
        try {
            Gson gson = new Gson();
            String json = mPrefs.getString("pedido", "");
            Type type = new TypeToken<ArrayList<objPedido>>() {
            }.getType();
            List<objPedido> obj = gson.fromJson(json, type);
            if (obj != null) {
                obj.add(new objPedido(clave, descripcion, cantidad, importe, fecha));
                SharedPreferences.Editor editor = mPrefs.edit();
                String json2 = gson.toJson(obj);
                editor.putString("pedido", json2);
                editor.apply();
                lblCountProductos.setText(String.valueOf(obj.size()));
            } else {
                // A null list means nothing usable was stored, either a missing key or a cleared
                // cart, so a new single-item list replaces it.
                List<objPedido> newObj = new ArrayList<>();
                newObj.add(new objPedido(clave, descripcion, cantidad, importe, fecha));
                SharedPreferences.Editor editor = mPrefs.edit();
                String json2 = gson.toJson(newObj);
                editor.putString("pedido", json2);
                editor.apply();
                lblCountProductos.setText(String.valueOf(newObj.size()));
            }
            info = true;
        } catch (Exception ex) {
            info = false;
        }
        return info;
    }

    //VERIFICAR QUE COMPRA ES EXCLUYENTE ENTRE SI SIX Y ESTACIONARIO
    void verificarProductoSeleccionable(int pos) {
        // Looks only at the first cart entry. If that entry is stationary gas and pos is 0 or 1,
        // the pager scrolls to page 2, which in turn runs onPageSelected. A first entry of
        // ID_GARRAFON_19_LTS or either cylinder id with pos 2 is only logged. An empty or missing
        // cart changes nothing, and any exception is printed.
        try {
            //obtener número de productos en el carrito
            Gson gson = new Gson();
            String json = mPrefs.getString("pedido", "");
            if (!json.equals("")) {
                Type type = new TypeToken<ArrayList<objPedido>>() {
                }.getType();
                List<objPedido> obj = gson.fromJson(json, type);
                if (obj.size() != 0) {

                    if (obj.get(0).getClaveProducto() == objProducto.ID_GARRAFON_19_LTS ||
                            obj.get(0).getClaveProducto() == objProducto.ID_CILINDRO_30_KG ||
                            obj.get(0).getClaveProducto() == objProducto.ID_CILINDRO_45_KG) {
                        if (pos == 2) {
                            Log.d("posiciones", "reinicio");
                        }
                    }
                    if (obj.get(0).getClaveProducto() == objProducto.ID_ESTACIONARIO) {
                        if (pos == 0 || pos == 1) {
                            paginadorProductos.setCurrentItem(2, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //EVENTOS PARA LAS FLECHAS DEL PAGINADOR
    View.OnClickListener eventoIzquierda = new View.OnClickListener() {
        // Arrow buttons move the pager one page at a time, stopping at 0 on the left and 5 on the
        // right. Index 5 is the highest that onPageSelected handles explicitly.
        @Override
        public void onClick(View v) {
            int cur = paginadorProductos.getCurrentItem();
            if (cur > 0)
                paginadorProductos.setCurrentItem(cur - 1);
        }
    };
    View.OnClickListener eventoDerecha = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cur = paginadorProductos.getCurrentItem();
            if (cur < 5) {
                paginadorProductos.setCurrentItem(cur + 1);
            }
        }
    };

    //EVENTOS PARA LA SECCIÓN DEL CILINDRO
    View.OnClickListener eventoRestaCilindro = new View.OnClickListener() {
        // The quantity label is the only place the count is kept, so it is parsed back on every
        // tap. Decrementing stops at 1, and the amount is recomputed from the checked size.
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadCilindro.getText().toString());
            if (cantidad > 1) {
                cantidad = cantidad - 1;
                lblCantidadCilindro.setText(String.valueOf(cantidad));
                int id = radioProdCilindro.getCheckedRadioButtonId();
                lblImporteCilindro.setText(calculaImporte(id, cantidad, radioProdCilindro));
            }
        }
    };
    /**
     * Returning true consumes the long press, so no ordinary click, and no extra decrement,
     * follows it.
     */
    View.OnLongClickListener eventoRestableceCilindro = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            lblCantidadCilindro.setText("1");
            int id = radioProdCilindro.getCheckedRadioButtonId();
            lblImporteCilindro.setText(calculaImporte(id, 1, radioProdCilindro));
            return true;
        }
    };
    /**
     * There is no upper bound: each tap adds one, so 3 becomes 4 and the amount becomes 4 times
     * the unit price.
     */
    View.OnClickListener eventoSumaCilindro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadCilindro.getText().toString()) + 1;
            lblCantidadCilindro.setText(String.valueOf(cantidad));
            int id = radioProdCilindro.getCheckedRadioButtonId();
            lblImporteCilindro.setText(calculaImporte(id, cantidad, radioProdCilindro));
        }
    };
    /**
     * Switching size keeps the current quantity and reprices it: 2 units become 2 times the newly
     * checked size's price.
     */
    RadioGroup.OnCheckedChangeListener eventoCambiaProdCilindro = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int cantidad = Integer.parseInt(lblCantidadCilindro.getText().toString());
            lblImporteCilindro.setText(calculaImporte(checkedId, cantidad, radioProdCilindro));
        }
    };
    /**
     * Builds the cart entry from what the form shows. The product id comes from the checked
     * radio's tag, the description is "Cilindro " plus its label, and the amount is parsed back
     * from the currency label after removing "$" and ",". For example, "$1,300.00" is stored as
     * 1300.0. The stored amount is only as current as the label's last recompute.
     */
    View.OnClickListener eventoAnadirCilindro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadCilindro.getText().toString());
            int id = radioProdCilindro.getCheckedRadioButtonId();
            RadioButton rb = radioProdCilindro.findViewById(id);
            String cadena = rb.getText().toString();
            int cve = (int) rb.getTag();
            String des = "Cilindro " + cadena;
            String importeCadena = lblImporteCilindro.getText().toString().trim().replace("$", "").replace(",", "");
            Date date = Calendar.getInstance().getTime();
            boolean res = añadirProductoAlCarrito(cve, des, (double) cantidad, Double.parseDouble(importeCadena), date);
            // Singular text for one unit, plural for more. A false result from the cart write
            // shows a generic error.
            if (res) {
                if (cantidad < 2)
                    Snackbar.make(v, "Se agregó " + cantidad + " cilindro " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(v, "Se agregaron " + cantidad + " cilindros " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
            } else
                Snackbar.make(v, "ocurrió un error", Snackbar.LENGTH_LONG).show();
        }
    };
    //FIN EVENTOS CILINDRO

    //EVENTOS PARA LA SECCIÓN DE GARRAFON NATURAL
    View.OnClickListener eventoRestaAwa = new View.OnClickListener() {
        // Same quantity rules as the cylinder form: the minimum is 1, and the amount is recomputed
        // on every change.
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadAwa.getText().toString());
            if (cantidad > 1) {
                cantidad = cantidad - 1;
                lblCantidadAwa.setText(String.valueOf(cantidad));
                int id = radioProdAwa.getCheckedRadioButtonId();
                lblImporteAwa.setText(calculaImporte(id, cantidad, radioProdAwa));
            }
        }
    };
    View.OnLongClickListener eventoRestableceAwa = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            lblCantidadAwa.setText("1");
            int id = radioProdAwa.getCheckedRadioButtonId();
            lblImporteAwa.setText(calculaImporte(id, 1, radioProdAwa));
            return true;
        }
    };
    View.OnClickListener eventoSumaAwa = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadAwa.getText().toString()) + 1;
            lblCantidadAwa.setText(String.valueOf(cantidad));
            int id = radioProdAwa.getCheckedRadioButtonId();
            lblImporteAwa.setText(calculaImporte(id, cantidad, radioProdAwa));
        }
    };
    /**
     * Uses the group passed to the listener, which is radioProdAwa itself.
     */
    RadioGroup.OnCheckedChangeListener eventoCambiaProdAwa = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int cantidad = Integer.parseInt(lblCantidadAwa.getText().toString());
            lblImporteAwa.setText(calculaImporte(checkedId, cantidad, group));
        }
    };
    /**
     * Water products can be added only when the "subcanalusuario" preference equals 1. A missing
     * key reads as 0 and shows the alert instead; the alert's button just dismisses it.
     */
    View.OnClickListener eventoAnadirAwa = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPrefs.getInt("subcanalusuario", 0) != 1) {
                new AlertDialog.Builder(PedidoActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("Importante")
                        .setMessage(getString(R.string.strMensajeSubCanal))
                        .setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }
            int cantidad = Integer.parseInt(lblCantidadAwa.getText().toString());
            int id = radioProdAwa.getCheckedRadioButtonId();
            RadioButton rb = radioProdAwa.findViewById(id);
            String cadena = rb.getText().toString();
            int cve = (int) rb.getTag();
            String des = "AWA " + cadena;
            Date date = Calendar.getInstance().getTime();
            // The cart entry stores 0.0 as its amount, not the price shown in the label. A "Sin
            // tiempo de entrega estimado" toast follows each successful add; a failed write shows
            // nothing.
            boolean res = añadirProductoAlCarrito(cve, des, (double) cantidad, 0.0, date);
            if (res) {
                if (cantidad < 2)
                    Snackbar.make(v, "Se agregó " + cantidad + " AWA " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(v, "Se agregaron " + cantidad + " AWA " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();


                Toast.makeText(PedidoActivity.this, "Sin tiempo de entrega estimado", Toast.LENGTH_LONG).show();
            }
        }
    };
    //FIN EVENTOS GARRAFON NATURAL

    //EVENTOS PARA LA SECCIÓN DE GARRAFON ALKALINO
    View.OnClickListener eventoRestaAwaAlkalina = new View.OnClickListener() {
        // Mirrors the natural-water handlers using the alkaline form's own label and radio group.
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadAwaAlkalina.getText().toString());
            if (cantidad > 1) {
                cantidad = cantidad - 1;
                lblCantidadAwaAlkalina.setText(String.valueOf(cantidad));
                int id = radioProdAwaAlkalina.getCheckedRadioButtonId();
                lblImporteAwaAlkalina.setText(calculaImporte(id, cantidad, radioProdAwaAlkalina));
            }
        }
    };
    View.OnLongClickListener eventoRestableceAwaAlkalina = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            lblCantidadAwaAlkalina.setText("1");
            int id = radioProdAwaAlkalina.getCheckedRadioButtonId();
            lblImporteAwaAlkalina.setText(calculaImporte(id, 1, radioProdAwaAlkalina));
            return true;
        }
    };
    View.OnClickListener eventoSumaAwaAlkalina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadAwaAlkalina.getText().toString()) + 1;
            lblCantidadAwaAlkalina.setText(String.valueOf(cantidad));
            int id = radioProdAwaAlkalina.getCheckedRadioButtonId();
            lblImporteAwaAlkalina.setText(calculaImporte(id, cantidad, radioProdAwaAlkalina));
        }
    };
    RadioGroup.OnCheckedChangeListener eventoCambiaProdAwaAlkalina = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int cantidad = Integer.parseInt(lblCantidadAwaAlkalina.getText().toString());
            lblImporteAwaAlkalina.setText(calculaImporte(checkedId, cantidad, group));
        }
    };
    /**
     * Same sub-channel gate, "AWA " description prefix and 0.0 stored amount as eventoAnadirAwa;
     * only the views and the product tag differ.
     */
    View.OnClickListener eventoAnadirAwaAlkalina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPrefs.getInt("subcanalusuario", 0) != 1) {
                new AlertDialog.Builder(PedidoActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("Importante")
                        .setMessage(getString(R.string.strMensajeSubCanal))
                        .setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }
            int cantidad = Integer.parseInt(lblCantidadAwaAlkalina.getText().toString());
            int id = radioProdAwaAlkalina.getCheckedRadioButtonId();
            RadioButton rb = radioProdAwaAlkalina.findViewById(id);
            String cadena = rb.getText().toString();
            int cve = (int) rb.getTag();
            String des = "AWA " + cadena;
            Date date = Calendar.getInstance().getTime();
            boolean res = añadirProductoAlCarrito(cve, des, (double) cantidad, 0.0, date);
            if (res) {
                if (cantidad < 2)
                    Snackbar.make(v, "Se agregó " + cantidad + " AWA " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(v, "Se agregaron " + cantidad + " AWA " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();


                //MOSTRAR MENSAJES
                Toast.makeText(PedidoActivity.this, "Sin tiempo de entrega estimado", Toast.LENGTH_LONG).show();
            }
        }
    };
    //FIN EVENTOS GARRAFON ALKALINO

    //EVENTOS PARA LA SECCIÓN DE SIX NATURAL
    View.OnClickListener eventoRestaSix = new View.OnClickListener() {
        // Same quantity rules for the six-pack form: the minimum is 1, with a recompute on each
        // change.
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadSix.getText().toString());
            if (cantidad > 1) {
                cantidad = cantidad - 1;
                lblCantidadSix.setText(String.valueOf(cantidad));
                int id = radioProdSix.getCheckedRadioButtonId();
                lblImporteSix.setText(calculaImporte(id, cantidad, radioProdSix));
            }
        }
    };
    View.OnLongClickListener eventoRestableceSix = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            lblCantidadSix.setText("1");
            int id = radioProdSix.getCheckedRadioButtonId();
            lblImporteSix.setText(calculaImporte(id, 1, radioProdSix));
            return true;
        }
    };
    View.OnClickListener eventoSumaSix = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadSix.getText().toString()) + 1;
            lblCantidadSix.setText(String.valueOf(cantidad));
            int id = radioProdSix.getCheckedRadioButtonId();
            lblImporteSix.setText(calculaImporte(id, cantidad, radioProdSix));
        }
    };
    /**
     * Reprices the current quantity for the newly checked six-pack option.
     */
    RadioGroup.OnCheckedChangeListener eventoCambiaProdSix = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int cantidad = Integer.parseInt(lblCantidadSix.getText().toString());
            lblImporteSix.setText(calculaImporte(checkedId, cantidad, group));
            String idRadio = findViewById(checkedId).getTag().toString();
            String idSix = String.valueOf(objProducto.ID_SIX_BOTELLA_500_ML);
        }
    };
    /**
     * Gated on "subcanalusuario" == 1 like the water forms, and stored with a 0.0 amount and an
     * "SIX " description prefix.
     */
    View.OnClickListener eventoAnadirSix = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPrefs.getInt("subcanalusuario", 0) != 1) {
                new AlertDialog.Builder(PedidoActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("Importante")
                        .setMessage(getString(R.string.strMensajeSubCanal))
                        .setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }
            int cantidad = Integer.parseInt(lblCantidadSix.getText().toString());
            int id = radioProdSix.getCheckedRadioButtonId();
            RadioButton rb = radioProdSix.findViewById(id);
            String cadena = rb.getText().toString();
            int cve = (int) rb.getTag();
            String des = "SIX " + cadena;
            Date date = Calendar.getInstance().getTime();
            boolean res = añadirProductoAlCarrito(cve, des, (double) cantidad, 0.0, date);
            if (res) {
                if (cantidad < 2)
                    Snackbar.make(v, "Se agregó " + cantidad + " Six de agua " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(v, "Se agregaron " + cantidad + " Six de agua " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();


                //MOSTRAR MENSAJE
                Toast.makeText(PedidoActivity.this, "Sin tiempo de entrega estimado", Toast.LENGTH_LONG).show();
            }
        }
    };
    //FIN EVENTOS SIX NATURAL


    //EVENTOS PARA LA SECCIÓN DE SIX ALKALINA
    View.OnClickListener eventoRestaSixAlkalina = new View.OnClickListener() {
        // Mirrors the six-pack handlers on the alkaline six-pack form.
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadSixAlkalina.getText().toString());
            if (cantidad > 1) {
                cantidad = cantidad - 1;
                lblCantidadSixAlkalina.setText(String.valueOf(cantidad));
                int id = radioProdSixAlkalina.getCheckedRadioButtonId();
                lblImporteSixAlkalina.setText(calculaImporte(id, cantidad, radioProdSixAlkalina));
            }
        }
    };
    View.OnLongClickListener eventoRestableceSixAlkalina = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            lblCantidadSixAlkalina.setText("1");
            int id = radioProdSixAlkalina.getCheckedRadioButtonId();
            lblImporteSixAlkalina.setText(calculaImporte(id, 1, radioProdSixAlkalina));
            return true;
        }
    };
    View.OnClickListener eventoSumaSixAlkalina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int cantidad = Integer.parseInt(lblCantidadSixAlkalina.getText().toString()) + 1;
            lblCantidadSixAlkalina.setText(String.valueOf(cantidad));
            int id = radioProdSixAlkalina.getCheckedRadioButtonId();
            lblImporteSixAlkalina.setText(calculaImporte(id, cantidad, radioProdSixAlkalina));
        }
    };
    RadioGroup.OnCheckedChangeListener eventoCambiaProdSixAlkalina = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int cantidad = Integer.parseInt(lblCantidadSixAlkalina.getText().toString());
            lblImporteSixAlkalina.setText(calculaImporte(checkedId, cantidad, group));
            String idRadio = findViewById(checkedId).getTag().toString();
            String idSixAlkalina = String.valueOf(objProducto.ID_SIX_BOTELLA_500_ML_ALK);
        }
    };
    /**
     * Same gate, prefix and 0.0 amount as eventoAnadirSix, using the alkaline product tag.
     */
    View.OnClickListener eventoAnadirSixAlkalina = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPrefs.getInt("subcanalusuario", 0) != 1) {
                new AlertDialog.Builder(PedidoActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        .setTitle("Importante")
                        .setMessage(getString(R.string.strMensajeSubCanal))
                        .setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }
            int cantidad = Integer.parseInt(lblCantidadSixAlkalina.getText().toString());
            int id = radioProdSixAlkalina.getCheckedRadioButtonId();
            RadioButton rb = radioProdSixAlkalina.findViewById(id);
            String cadena = rb.getText().toString();
            int cve = (int) rb.getTag();
            String des = "SIX " + cadena;
            Date date = Calendar.getInstance().getTime();
            boolean res = añadirProductoAlCarrito(cve, des, (double) cantidad, 0.0, date);
            if (res) {
                if (cantidad < 2)
                    Snackbar.make(v, "Se agregó " + cantidad + " Six de agua " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();
                else
                    Snackbar.make(v, "Se agregaron " + cantidad + " Six de agua " + cadena + " a su pedido", Snackbar.LENGTH_LONG).show();


                //MOSTRAR MENSAJE
                Toast.makeText(PedidoActivity.this, "Sin tiempo de entrega estimado", Toast.LENGTH_LONG).show();
            }
        }
    };
    //FIN EVENTOS SIX ALKALINA


    //EVENTOS PARA LA SECCIÓN DE GAS ESTACIONARIO
    View.OnClickListener eventoAnadirEstacionario = new View.OnClickListener() {
        // Branches on the entry mode. Amount mode checks the typed money against
        // MONTO_MINIMODINERO and derives litres. Litre mode checks litres against
        // MONTO_MINIMOLITROS and derives the amount. A value below the minimum, or an empty field,
        // shakes the input, shows the minimum and hides the keyboard without touching the cart. If
        // neither radio is checked, nothing happens.
        @Override
        public void onClick(View v) {
            Date date = Calendar.getInstance().getTime();
            if (switchEstacionario.getCheckedRadioButtonId() == R.id.radioPImporte) {
                String importeCadena = txtImporteEstacionario.getText().toString().trim().replace("$", "").replace(",", "");
                if (importeCadena.length() > 0) {
                    // Worked case at 10.0 per litre with a minimum of 200.0: "$500" becomes 500.0,
                    // passes, and gives 50.0 litres with the description "$500.0 gas estacionario
                    // = 50.00 litros". "150" fails and shows the minimum.
                    Double valorTexto = Double.parseDouble(importeCadena);
                    if (valorTexto < MONTO_MINIMODINERO) {

                        YoYo.with(Techniques.Shake)
                                .duration(500)
                                .playOn(contImporteEstacionario);
                        // Concatenating a Double prints it in Java's default form, so a minimum of
                        // 200 appears as "$200.0".
                        Snackbar.make(v, "El mínimo permitido es $" + MONTO_MINIMODINERO, Snackbar.LENGTH_LONG).show();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        // The stored quantity is the derived litres and the stored amount is the
                        // typed value. The field is cleared only after a successful write.
                        int cve = (int) txtImporteEstacionario.getTag();
                        Double litros = convierteImporteLitro();
                        String des = "$" + valorTexto + " gas estacionario = " + String.format(Locale.ENGLISH, "%.2f", litros) + " litros";
                        boolean res = añadirProductoAlCarrito(cve, des, litros, valorTexto, date);
                        if (res) {
                            txtImporteEstacionario.setText("");
                            Snackbar.make(v, "Se agregó $" + importeCadena + " de gas estacionario", Snackbar.LENGTH_LONG).show();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } else
                            Snackbar.make(v, "ocurrió un error", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(contImporteEstacionario);
                    Snackbar.make(v, "El mínimo permitio es $" + MONTO_MINIMODINERO, Snackbar.LENGTH_LONG).show();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } else if (switchEstacionario.getCheckedRadioButtonId() == R.id.radioPLitro) {
                String litrosCadena = txtCantidadEstacionario.getText().toString().trim();
                if (litrosCadena.length() > 0) {
                    // Litre case at 10.0 per litre with a minimum of 30.0: "40" passes and stores
                    // 40.0 litres and 400.0. The description reads "40 litros gas estacionario =
                    // $400.00", using the litres exactly as typed.
                    Double valorTexto = Double.parseDouble(litrosCadena);
                    if (valorTexto < MONTO_MINIMOLITROS) {

                        YoYo.with(Techniques.Shake)
                                .duration(500)
                                .playOn(contCantidadEstacionario);
                        Snackbar.make(v, "El mínimo permitido es " + MONTO_MINIMOLITROS + " litros", Snackbar.LENGTH_LONG).show();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else {
                        int cve = (int) txtCantidadEstacionario.getTag();
                        // convierteLitroImporte re-reads the same field, so the amount always
                        // matches litrosCadena.
                        Double importe = convierteLitroImporte();
                        String des = litrosCadena + " litros gas estacionario = $" +
                                String.format(Locale.ENGLISH, "%.2f", importe);
                        boolean res = añadirProductoAlCarrito(cve, des, Double.parseDouble(litrosCadena), importe, date);
                        if (res) {
                            txtCantidadEstacionario.setText("");
                            Snackbar.make(v, "Se agregó " + litrosCadena + " litros de gas estacionario", Snackbar.LENGTH_LONG).show();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } else
                            Snackbar.make(v, "ocurrió un error", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    YoYo.with(Techniques.Shake)
                            .duration(500)
                            .playOn(contCantidadEstacionario);
                    Snackbar.make(v, "El mínimo permitio es " + MONTO_MINIMOLITROS + " litros", Snackbar.LENGTH_LONG).show();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }

        }
    };
    //LOS RADIOBUTTONS DE IMPORTE Y LITRO
    RadioGroup.OnCheckedChangeListener eventoCambiaIngresoEstacionario = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Shows only the input for the chosen mode. INVISIBLE rather than GONE keeps both
            // containers' space, so the layout does not shift. The hidden field keeps its text,
            // but the add handler reads only the field of the checked mode.
            if (checkedId == R.id.radioPLitro) {
                lblTImporteEstacionario.setVisibility(View.INVISIBLE);
                contImporteEstacionario.setVisibility(View.INVISIBLE);
                lblTCantidadEstacionario.setVisibility(View.VISIBLE);
                contCantidadEstacionario.setVisibility(View.VISIBLE);
            } else {
                lblTImporteEstacionario.setVisibility(View.VISIBLE);
                contImporteEstacionario.setVisibility(View.VISIBLE);
                lblTCantidadEstacionario.setVisibility(View.INVISIBLE);
                contCantidadEstacionario.setVisibility(View.INVISIBLE);
            }
        }
    };
    //FIN EVENTOS ESTACIONARIO

    //EVENTOS PARA LA SECCIÓN DE BOTON DEL TOOLBAR
    View.OnClickListener eventoLimpiaCarrito = new View.OnClickListener() {
        // Empties the cart by storing "" under "pedido", which every reader treats as no cart.
        // With an active session, it also clears the stationary inputs, shakes the cart icon and
        // counter, and sets the counter to 0. Without a session, it opens the login screen with
        // showSplash false and finishes this activity.
        @Override
        public void onClick(View v) {
            //limpiar las preferencias
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("pedido", "");
            //editar el sharedpreferences
            editor.apply();
            if (mPrefs.getBoolean("session", false)) {
                //borrar campos
                txtImporteEstacionario.setText("");
                txtCantidadEstacionario.setText("");
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(imgShopCar);
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .playOn(lblCountProductos);
                lblCountProductos.setText("0");
            } else {
                Intent mIntent = new Intent(PedidoActivity.this, LoginActivity.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("showSplash", false);
                mIntent.putExtras(dataBundle);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                finish();
            }

        }
    };
    //ON SCROLL
    ViewPager.OnPageChangeListener eventoScrollPaginador = new ViewPager.OnPageChangeListener() {

        // Hides the keyboard, then shows one form and hides the rest: 0 formCilindro, 1
        // formEstacionario, 2 formAwa, 3 formAwaAlkalina, 4 formSix, 5 formSixAlkalina. Any other
        // index falls back to the cylinder form. Each visit resets the quantity to 1, checks the
        // group's first radio and reprices it.
        @Override
        public void onPageSelected(int position) {
            //CERRAR TECLADO
            View viewf = getCurrentFocus();
            if (viewf != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(viewf.getWindowToken(), 0);
            }
            switch (position) {
                case 0:
                    // Case 0 and the default show formCilindro before the loader check, so that
                    // form appears even while prices load. The other cases show their form only
                    // once contCargandoPrecios is GONE.
                    formCilindro.setVisibility(View.VISIBLE);
                    formAwa.setVisibility(View.GONE);
                    formAwaAlkalina.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    lblCantidadCilindro.setText(String.valueOf(1));
                    RadioButton rb = (RadioButton) radioProdCilindro.getChildAt(0);
                    rb.setChecked(true);
                    int id = radioProdCilindro.getCheckedRadioButtonId();
                    lblImporteCilindro.setText(calculaImporte(id, 1, radioProdCilindro));
                    //compruebo que primero cargue precios
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formCilindro.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formCilindro);
                    break;
                case 1:

                    formCilindro.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    formAwa.setVisibility(View.GONE);
                    // Entering this page clears both stationary inputs, so values typed on an
                    // earlier visit are gone. This case also checks the first radio of
                    // radioProdSix.
                    txtImporteEstacionario.setText("");
                    txtCantidadEstacionario.setText("");
                    RadioButton rbc = (RadioButton) radioProdSix.getChildAt(0);
                    rbc.setChecked(true);
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formEstacionario.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formEstacionario);
                    break;
                case 2:

                    formCilindro.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    formAwaAlkalina.setVisibility(View.GONE);
                    lblCantidadAwa.setText(String.valueOf(1));
                    RadioButton rbn = (RadioButton) radioProdAwa.getChildAt(0);
                    rbn.setChecked(true);
                    int idn = radioProdAwa.getCheckedRadioButtonId();
                    int numProd = 1;
                    lblImporteAwa.setText(calculaImporte(idn, numProd, radioProdAwa));
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formAwa.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formAwa);
                    break;
                case 3:

                    formCilindro.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    formAwa.setVisibility(View.GONE);
                    lblCantidadAwaAlkalina.setText(String.valueOf(1));
                    RadioButton rban = (RadioButton) radioProdAwaAlkalina.getChildAt(0);
                    rban.setChecked(true);
                    int idan = radioProdAwaAlkalina.getCheckedRadioButtonId();
                    int numProdan = 1;
                    lblImporteAwaAlkalina.setText(calculaImporte(idan, numProdan, radioProdAwaAlkalina));
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formAwaAlkalina.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formAwaAlkalina);
                    break;
                case 4:

                    formCilindro.setVisibility(View.GONE);
                    formAwa.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    formAwaAlkalina.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    lblCantidadSix.setText(String.valueOf(1));
                    RadioButton rb2 = (RadioButton) radioProdSix.getChildAt(0);
                    rb2.setChecked(true);
                    int id2 = radioProdSix.getCheckedRadioButtonId();
                    lblImporteSix.setText(calculaImporte(id2, 1, radioProdSix));
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formSix.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formSix);
                    break;
                case 5:

                    formCilindro.setVisibility(View.GONE);
                    formAwa.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formAwaAlkalina.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    lblCantidadSixAlkalina.setText(String.valueOf(1));
                    RadioButton rb2a = (RadioButton) radioProdSixAlkalina.getChildAt(0);
                    rb2a.setChecked(true);
                    int id2a = radioProdSixAlkalina.getCheckedRadioButtonId();
                    lblImporteSixAlkalina.setText(calculaImporte(id2a, 1, radioProdSixAlkalina));
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formSixAlkalina.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formSixAlkalina);
                    break;
                default:
                    formCilindro.setVisibility(View.VISIBLE);
                    formAwa.setVisibility(View.GONE);
                    formSix.setVisibility(View.GONE);
                    formSixAlkalina.setVisibility(View.GONE);
                    formAwaAlkalina.setVisibility(View.GONE);
                    formEstacionario.setVisibility(View.GONE);
                    lblCantidadCilindro.setText(String.valueOf(1));
                    RadioButton rbd = (RadioButton) radioProdCilindro.getChildAt(0);
                    rbd.setChecked(true);
                    int idd = radioProdCilindro.getCheckedRadioButtonId();
                    lblImporteCilindro.setText(calculaImporte(idd, 1, radioProdCilindro));
                    if (contCargandoPrecios.getVisibility() == View.GONE)
                        formCilindro.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn)
                            .duration(100)
                            .playOn(formCilindro);
                    break;
            }
        }

        // Only page selection is handled; scroll progress and scroll state are ignored.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    //LLENAR SPINNER DIRECCIONES
    void llenaDirecciones() {
        // Resets the screen to its loading state and clears the spinner, then requests the
        // addresses for "claveusuario", which is 0 when missing. Once the session has ended, the
        // callback only hides the loader. A null or empty response, a false status flag or bad
        // JSON swaps in the error container and shows the network advice.
        contPedidoProductos.setVisibility(View.VISIBLE);
        contErrorProductos.setVisibility(View.GONE);
        animCargandoDirs.setVisibility(View.VISIBLE);
        int idCliente = mPrefs.getInt("claveusuario", 0);
        //borro los items del spinner
        cmxDirecciones.setAdapter(null);
        //llamada a ws
        traerDirecciones tDirecciones = new traerDirecciones(new traerDirecciones.traerDireccionesFinish() {
            @Override
            public void processFinish(SoapObject finalResult) {
                if (mPrefs.getBoolean("session", false)) {
                    if (finalResult == null || Objects.equals(finalResult.toString(), "")) {
                        contPedidoProductos.setVisibility(View.GONE);
                        contErrorProductos.setVisibility(View.VISIBLE);
                        mensajesConexion.recomendarRed(PedidoActivity.this);
                        return;
                    }
                    // Property 0 holds the status flag text and property 2 holds the data as a
                    // JSON array string; property 1 is not read here.
                    SoapPrimitive estadoPeticion = (SoapPrimitive) finalResult.getProperty(0);
                    SoapPrimitive datos = (SoapPrimitive) finalResult.getProperty(2);
                    try {
                        boolean booEstadoPeticion = Boolean.parseBoolean(estadoPeticion.toString());
                        JSONArray obj = new JSONArray(datos.toString());
                        // An empty address list sends the user to the profile screen and finishes
                        // this one. There is no return, so the rest of the callback still runs and
                        // installs an empty adapter when the status is true.
                        if (obj.length() == 0) {
                            Intent perfilIntent = new Intent(
                                    PedidoActivity.this, PerfilActivity.class);
                            startActivity(perfilIntent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            finish();
                        }

                        if (booEstadoPeticion) {
                            List<objDireccion> lstDirecciones = new ArrayList<>();
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                String descrDireccion;
                                // Each key is read with getInt, getString, getDouble or
                                // getBoolean, so one missing or mistyped field throws
                                // JSONException and fails the whole list. "_req_clave" and
                                // "_tienePedido" arrive as integers and become booleans by
                                // comparison with 1. The creation date is not parsed and stays
                                // null.
                                int _id_direccion = jsonObject.getInt("_id_direccion");
                                String _descr_direccion = jsonObject.getString("_descr_direccion");
                                String _descr_tipo_calle = jsonObject.getString("_descr_tipo_calle");
                                int _id_calle = jsonObject.getInt("_id_calle");
                                String _descr_calle = jsonObject.getString("_descr_calle");
                                String _no_interior = jsonObject.getString("_no_interior");
                                String _no_exterior = jsonObject.getString("_no_exterior");
                                int _id_colonia = jsonObject.getInt("_id_colonia");
                                String _descr_colonia = jsonObject.getString("_descr_colonia");
                                int _id_ciudad = jsonObject.getInt("_id_ciudad");
                                String _descr_ciudad = jsonObject.getString("_descr_ciudad");
                                int _id_estado = jsonObject.getInt("_id_estado");
                                String _descr_estado = jsonObject.getString("_descr_estado");
                                int _id_zona = jsonObject.getInt("_id_zona");
                                String _descr_zona = jsonObject.getString("_descr_zona");
                                int _id_cp = jsonObject.getInt("_id_cp");
                                String _descr_cp = jsonObject.getString("_descr_cp");
                                String _referencias = jsonObject.getString("_referencias");
                                Boolean _status = jsonObject.getBoolean("_status");
                                Date _fecha_creacion = null;
                                Double _latitud = jsonObject.getDouble("_latitud");
                                Double _longitud = jsonObject.getDouble("_longitud");
                                String _observaciones = jsonObject.getString("_observaciones");
                                String _entre_1 = jsonObject.getString("_entre_1");
                                String _entre_2 = jsonObject.getString("_entre_2");
                                String _entre_3 = jsonObject.getString("_entre_3");
                                int _id_segmento = jsonObject.getInt("_id_segmento");
                                String _decr_cerrada = jsonObject.getString("_decr_cerrada");
                                Boolean _req_clave = jsonObject.getInt("_req_clave") == 1;
                                String _clave = jsonObject.getString("_clave");
                                int _id_ruta = jsonObject.getInt("_id_ruta");
                                boolean _tienePedido = jsonObject.getInt("_tienePedido") == 1;
                                // getString turns a JSON null into the text "null". A nameless
                                // address is therefore labelled "Domicilio en " plus its colonia,
                                // for example "Domicilio en Centro".
                                if (_descr_direccion.equals("null")) {
                                    descrDireccion = "Domicilio en " + _descr_colonia;
                                } else {
                                    descrDireccion = _descr_direccion;
                                }
                                lstDirecciones.add(new objDireccion(_id_direccion, descrDireccion, _descr_tipo_calle, _id_calle, _descr_calle, _no_interior, _no_exterior,
                                        _id_colonia, _descr_colonia, _id_ciudad, _descr_ciudad, _id_estado, _descr_estado, _id_zona, _descr_zona, _id_cp, _descr_cp, _referencias,
                                        _fecha_creacion, _status, _latitud, _longitud, _observaciones, _entre_1, _entre_2, _entre_3,
                                        _id_segmento, _decr_cerrada, _req_clave, _clave, _id_ruta, _tienePedido));
                            }
                            // The adapter renders each objDireccion with view_spinner_item, and
                            // the dropdown uses the platform's standard dropdown row.
                            adptSpinner adp = new adptSpinner(PedidoActivity.this, R.layout.view_spinner_item, lstDirecciones);
                            adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            //spinner
                            cmxDirecciones.setAdapter(adp);
                            //sharedpreferences de la direccion seleccionada
                            Gson gson = new Gson();
                            // Restores the last chosen address by id. getIndex returns 0 when that
                            // address is no longer listed, so the first address is selected. The
                            // selection then fires the listener below, which saves whichever
                            // address ends up selected.
                            String json = mPrefs.getString("objDireccionSeleccionada", "");

                            if (!Objects.equals(json, "")) {
                                Type type = new TypeToken<objDireccion>() {
                                }.getType();
                                direccionSeleccionada = gson.fromJson(json, type);
                                cmxDirecciones.setSelection(getIndex(cmxDirecciones, direccionSeleccionada));
                            }

                            //ocultar loader
                            animCargandoDirs.setVisibility(View.GONE);
                        } else {
                            contPedidoProductos.setVisibility(View.GONE);
                            contErrorProductos.setVisibility(View.VISIBLE);
                            mensajesConexion.recomendarRed(PedidoActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        contPedidoProductos.setVisibility(View.GONE);
                        contErrorProductos.setVisibility(View.VISIBLE);
                        mensajesConexion.recomendarRed(PedidoActivity.this);
                    }
                } else {
                    animCargandoDirs.setVisibility(View.GONE);
                }
            }
        });
        tDirecciones.execute(idCliente);
        // Registered on every call; setOnItemSelectedListener replaces the previous listener
        // rather than adding one.
        cmxDirecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Reads the spinner's displayed child at index 0, the closed view of the current
                // item. It hides the id text and copies the description to the visible label. The
                // chosen objDireccion is saved as JSON under "objDireccionSeleccionada", which
                // llenaDirecciones reads back on the next load.
                TextView cve = adapterView.getChildAt(0).findViewById(R.id.txtIDireccion);
                cve.setVisibility(View.GONE);
                TextView txt = adapterView.getChildAt(0).findViewById(R.id.txtIDescripcionDireccion);
                lblDireccionSeleccionada.setText(txt.getText());
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                objDireccion objetoDireccion = (objDireccion) adapterView.getItemAtPosition(pos);
                Gson gson = new Gson();
                String json = gson.toJson(objetoDireccion);
                prefsEditor.putString("objDireccionSeleccionada", json);
                prefsEditor.apply();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Linear search by getId_direccion that skips null adapter items and returns the first match,
     * or 0 when none matches. Saved id 7 in a list with ids 3, 7, 9 gives 1; id 8 gives 0.
     */
    private int getIndex(Spinner spinner, objDireccion obj) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            objDireccion item = (objDireccion) spinner.getAdapter().getItem(i);
            if (item != null) {
                if (item.getId_direccion() == obj.getId_direccion()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    //CARGAR LOS MONTOS MINIMOS
    void CargaMontosMinimos() {
        // A null result keeps the current minimums, which are 0.0 unless an earlier load
        // succeeded, and does not show the error screen. On a true status, each array object
        // overwrites both minimums, so with several objects the last one wins. A false status
        // leaves them unchanged, and an exception stops the loop with whatever was assigned so
        // far.
        traerMontosMinimos precarga = new traerMontosMinimos(new traerMontosMinimos.traerMontosMinimosFinish() {
            @Override
            public void processFinish(SoapObject finalResult) {
                //sin respuesta del servidor se conservan los montos actuales
                if (finalResult == null)
                    return;
                // Same layout as the other responses: property 0 is the status flag and property 2
                // is the JSON array text.
                SoapPrimitive estadoPeticion = (SoapPrimitive) finalResult.getProperty(0);
                SoapPrimitive datos = (SoapPrimitive) finalResult.getProperty(2);
                try {
                    //convierto a boolean el estado de la peticion
                    boolean booEstadoPeticion = Boolean.parseBoolean(estadoPeticion.toString());
                    JSONArray jsonarry = new JSONArray(datos.toString());
                    if (booEstadoPeticion) {
                        for (int i = 0; i < jsonarry.length(); i++) {
                            JSONObject jsonobj = jsonarry.getJSONObject(i);
                            if (jsonobj != null) {
                                MONTO_MINIMODINERO = jsonobj.getDouble("montominimo_dinero");
                                MONTO_MINIMOLITROS = jsonobj.getDouble("montominimo_litros");

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        precarga.execute();

    }

    //CARGAR LOS PRECIOS
    void cargaPrecios() {
        // On a true status, each {_idProducto, _precioProducto} object sets the matching price
        // field. Unknown ids are ignored, and products missing from the response keep their
        // previous price. Then it shows the form for the current page, hides the price loader,
        // reprices the cylinder form and reveals contForms. Any failure shows the error container
        // instead.
        traerPrecios precarga = new traerPrecios(new traerPrecios.traerPreciosFinish() {
            @Override
            public void processFinish(SoapObject finalResult) {
                if (finalResult != null && !Objects.equals(finalResult.toString(), "")) {
                    SoapPrimitive estadoPeticion = (SoapPrimitive) finalResult.getProperty(0);
                    SoapPrimitive datos = (SoapPrimitive) finalResult.getProperty(2);
                    try {
                        //convierto a boolean el estado de la peticion
                        boolean booEstadoPeticion = Boolean.parseBoolean(estadoPeticion.toString());
                        JSONArray jsonarry = new JSONArray(datos.toString());
                        if (booEstadoPeticion) {
                            for (int i = 0; i < jsonarry.length(); i++) {
                                JSONObject jsonobj = jsonarry.getJSONObject(i);
                                if (jsonobj != null) {
                                    int _idProducto = jsonobj.getInt("_idProducto");
                                    double _precioProducto = jsonobj.getDouble("_precioProducto");
                                    // Separate ifs, not else-if: each object is compared with
                                    // every id, and a repeated id later in the array overwrites
                                    // the earlier price.
                                    if (_idProducto == objProducto.ID_CILINDRO_30_KG) {
                                        PRECIO_CILINDRO_30 = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_CILINDRO_45_KG) {
                                        PRECIO_CILINDRO_45 = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_ESTACIONARIO) {
                                        PRECIO_ESTACIONARIO = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_GARRAFON_19_LTS) {
                                        PRECIO_GAWA = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_GARRAFÓN_19_LTS_ALKALINA) {
                                        PRECIO_GALK = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_SIX_BOTELLA_500_ML) {
                                        PRECIO_SIXAWA = _precioProducto;
                                    }
                                    if (_idProducto == objProducto.ID_SIX_BOTELLA_500_ML_ALK) {
                                        PRECIO_SIXALK = _precioProducto;
                                    }

                                }
                            }
                            // Repeats the page-to-form mapping of onPageSelected without resetting
                            // quantities, because the forms have stayed hidden until prices
                            // arrived.
                            switch (paginadorProductos.getCurrentItem()) {
                                case 0:
                                    formCilindro.setVisibility(View.VISIBLE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    formSixAlkalina.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    formCilindro.setVisibility(View.GONE);
                                    formAwa.setVisibility(View.VISIBLE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    formCilindro.setVisibility(View.GONE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.VISIBLE);
                                    formEstacionario.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    formSixAlkalina.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    formCilindro.setVisibility(View.GONE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.VISIBLE);
                                    formSix.setVisibility(View.GONE);
                                    formSixAlkalina.setVisibility(View.GONE);
                                    break;
                                case 4:
                                    formCilindro.setVisibility(View.GONE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.GONE);
                                    formSix.setVisibility(View.VISIBLE);
                                    formSixAlkalina.setVisibility(View.GONE);
                                    break;
                                case 5:
                                    formCilindro.setVisibility(View.GONE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    formSixAlkalina.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    formCilindro.setVisibility(View.VISIBLE);
                                    formAwa.setVisibility(View.GONE);
                                    formAwaAlkalina.setVisibility(View.GONE);
                                    formSix.setVisibility(View.GONE);
                                    formSixAlkalina.setVisibility(View.GONE);
                                    formEstacionario.setVisibility(View.GONE);
                                    break;
                            }
                            //ocultar loader
                            contCargandoPrecios.setVisibility(View.GONE);
                            // Only the cylinder form is repriced here. The other forms keep their
                            // earlier labels until their page is selected or their quantity or
                            // size changes.
                            setInicialPrecioCilindro();
                            //mostrar formularios
                            contForms.setVisibility(View.VISIBLE);

                        } else {
                            contPedidoProductos.setVisibility(View.GONE);
                            contErrorProductos.setVisibility(View.VISIBLE);
                            mensajesConexion.recomendarRed(PedidoActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        contPedidoProductos.setVisibility(View.GONE);
                        contErrorProductos.setVisibility(View.VISIBLE);
                        mensajesConexion.recomendarRed(PedidoActivity.this);
                    }
                } else {
                    contPedidoProductos.setVisibility(View.GONE);
                    contErrorProductos.setVisibility(View.VISIBLE);
                    mensajesConexion.recomendarRed(PedidoActivity.this);
                }
            }
        });
        precarga.execute();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and the press goes no further.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A second press within 2000 ms of the first sends an ACTION_MAIN/CATEGORY_HOME
            // intent. This opens the home screen and leaves this activity in the background
            // instead of finishing it.
            if (doubleBackToExitPressedOnce) {
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                startActivity(a);

                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Presione nuevamente para salir", Toast.LENGTH_LONG).show();

            // Removing any pending reset before posting keeps a single timer, so each first press
            // gets a full two seconds.
            doubleBackHandler.removeCallbacks(doubleBackRunnable);

            doubleBackHandler.postDelayed(doubleBackRunnable, 2000);


        }
    }

    /**
     * Flag and timer for the double-press exit; the runnable clears the flag when the delay ends.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private Handler doubleBackHandler = new Handler();
    private Runnable doubleBackRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    //REINTENTAR LA CARGA DE DATOS DEL SERVIDOR
    View.OnClickListener eventoReintentar = new View.OnClickListener() {
        // Retries the three server loads; the pending-rating check is not repeated.
        // llenaDirecciones restores the loading state first, and each load shows the error
        // container again if it fails.
        @Override
        public void onClick(View v) {
            llenaDirecciones();
            cargaPrecios();
            CargaMontosMinimos();
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a pending reset so the handler does not run the runnable after this activity is
        // gone.
        doubleBackHandler.removeCallbacks(doubleBackRunnable);
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each menu id opens its screen with the same slide animation. An unmatched id does
        // nothing, but the drawer still closes and true marks the item as handled.
        if (id == R.id.nav_perfil) {
            Intent perfilIntent = new Intent(
                    PedidoActivity.this, PerfilActivity.class);

            startActivity(perfilIntent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (id == R.id.nav_direcciones) {
            Intent misDireccionesIntent = new Intent(
                    PedidoActivity.this, MisDireccionesActivity.class);

            startActivity(misDireccionesIntent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (id == R.id.nav_pedidos) {
            Intent misPedidosIntent = new Intent(
                    PedidoActivity.this, MisPedidosActivity.class);

            startActivity(misPedidosIntent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (id == R.id.nav_carburaciones) {
            Intent carburacionesIntent = new Intent(
                    PedidoActivity.this, CarburacionesActivity.class);
            startActivity(carburacionesIntent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);


        } else if (id == R.id.nav_cerrar_sesion) {
            //VACIAR LO DATOS DEL USUARIO DEL SHARED PREF
            SharedPreferences.Editor editor = mPrefs.edit();
            // Logout clears the user id, name, phone id and session flag, but not the cart or the
            // saved address. It then opens the login screen without the splash and finishes this
            // activity.
            editor.putInt("claveusuario", 0);
            editor.putString("nombreusuario", "");
            editor.putInt("clavetelefono", 0);
            editor.putBoolean("session", false);

            editor.apply();//aplica todo, gurda todo, guarda en lote
            Intent mIntent = new Intent(PedidoActivity.this, LoginActivity.class);
            Bundle dataBundle = new Bundle();
            dataBundle.putBoolean("showSplash", false);
            mIntent.putExtras(dataBundle);
            startActivity(mIntent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            finish();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

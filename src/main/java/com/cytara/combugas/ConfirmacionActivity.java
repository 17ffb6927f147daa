/*
 * Confirms a shopping cart kept as JSON in the "PREF_PEDIDO" preferences: it lists the cart items,
 * shows a delivery time, lets the user pick a delivery address and a payment method, and submits
 * the order over SOAP. Three nested AsyncTask classes each make one SOAP call on a worker thread
 * and hand the raw SoapObject to a delegate on the main thread. Each reply is read with property 0
 * as the status text and property 1 or 2 as a code or payload. onCreate starts the delivery-time
 * request when a cart exists and always starts the address request through llenaDirecciones, and
 * the two may finish in either order. The chosen address lives in direccionSeleccionada and in
 * preferences, the payment id in contFormaPago's tag and the access code in the static
 * _claveAcceso; guardaPedido reads all three when the user confirms.
 */
package com.cytara.combugas;

import adapter.adptListPedido;
import adapter.adptSpinner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.objDireccion;
import data.objPedido;
import data.objProducto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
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

public class ConfirmacionActivity extends AppCompatActivity {
    /**
     * Endpoint settings come from URLS: delivery times and order saving share URL_PEDIDOS, while
     * addresses use URL_DIRECCIONES.
     */
    static final String NAMESPACE = URLS.NAMESPACE;
    static final String URL_PEDIDOS = URLS.URLPEDIDOS;
    static final String URL_DIRECCIONES = URLS.URLDIRECCIONES;

    ImageView imgLogo;
    TextView mTitle;
    Button mButton;
    Button btnCancelar;
    Button btnClaveAcceso;

    /**
     * Heading and value of the delivery-time area. Both are blanked when the request fails or the
     * cart is empty, and whatever lblTiempoEstimado shows is later forwarded to the saved-order
     * screen.
     */
    TextView lblEntrgaInfo;
    TextView lblTiempoEstimado;

    RecyclerView listProductos;

    /**
     * Fetches delivery times with a SOAP call that takes no parameters. doInBackground catches
     * every exception and returns null, so the delegate must handle a null result. onPostExecute
     * runs on the main thread, which lets the delegate update views directly.
     */
    static class tiemposEntrega extends AsyncTask<String,String,SoapObject> {

        public interface tiemposEntregaFinish{
            void processFinish(SoapObject opTicket);
        }

        tiemposEntregaFinish delegate = null;
        tiemposEntrega(tiemposEntregaFinish delegate){
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject resultRequestSOAP = null;
            // The SOAP action is the namespace followed by the method name; dotNet = true below
            // switches ksoap2 to the .NET-style encoding of the request.
            String SOAP_ACTION = NAMESPACE + URLS.METHOD_NAME_GETTIEMPOS;
            try {
                SoapObject request = new SoapObject(NAMESPACE, URLS.METHOD_NAME_GETTIEMPOS);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(URL_PEDIDOS);
                transporte.call(SOAP_ACTION, envelope);
                // The response is cast to SoapObject, so a primitive reply throws
                // ClassCastException, which the catch turns into a null result.
                resultRequestSOAP = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultRequestSOAP;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // The delegate set in the constructor receives the null as well, which is how a failed
            // call reaches the screen.
            delegate.processFinish(result);
        }
    }

    /**
     * One line of the payload sent to the save service. Gson turns a list of these into JSON using
     * the field names as keys, e.g. [{"clave":3,"cantidad":2.0,"importe":180.0}], so renaming a
     * field changes what the server receives.
     */
    class detallePedido {
        int clave;

        public int getClave() {
            return clave;
        }

        public void setClave(int clave) {
            this.clave = clave;
        }

        public double getCantidad() {
            return cantidad;
        }

        public void setCantidad(double cantidad) {
            this.cantidad = cantidad;
        }

        public double getImporte() {
            return importe;
        }

        public void setImporte(double importe) {
            this.importe = importe;
        }

        double cantidad;
        double importe;

        public detallePedido(int clave,double cantidad,double importe){
            this.clave=clave;
            this.cantidad=cantidad;
            this.importe=importe;
        }
    }

    /**
     * Saves the order through SOAP. execute must receive exactly five strings in this order:
     * address id, client id, phone id, payment method id and the JSON detail. The first four are
     * parsed with Integer.valueOf, so a non-numeric or missing value ends in the catch and yields
     * a null result.
     */
    static class guardaPedido extends AsyncTask<String,String,SoapObject> {

        public interface guardaPedidoFinish{
            void processFinish(SoapObject opTicket);
        }

        guardaPedidoFinish delegate = null;
        guardaPedido(guardaPedidoFinish delegate){
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... strings) {
            SoapObject resultRequestSOAP = null;
            String SOAP_ACTION = NAMESPACE + URLS.METHOD_NAME_GUARDAPEDIDO;
            try {
                SoapObject request = new SoapObject(NAMESPACE, URLS.METHOD_NAME_GUARDAPEDIDO);
                PropertyInfo pIdDireccion = new PropertyInfo();
                pIdDireccion.setName("_intIdDireccion");
                pIdDireccion.setValue(Integer.valueOf(strings[0]));
                pIdDireccion.setType(Integer.class);
                request.addProperty(pIdDireccion);

                PropertyInfo pcicliente = new PropertyInfo();
                pcicliente.setName("_intIdCliente");
                pcicliente.setValue(Integer.valueOf(strings[1]));
                pcicliente.setType(Integer.class);
                request.addProperty(pcicliente);

                PropertyInfo pIdTelefono = new PropertyInfo();
                pIdTelefono.setName("_intIdTelefono");
                pIdTelefono.setValue(Integer.valueOf(strings[2]));
                pIdTelefono.setType(Integer.class);
                request.addProperty(pIdTelefono);

                PropertyInfo pIdMetodoPago = new PropertyInfo();
                pIdMetodoPago.setName("_intIdMetodoPago");
                pIdMetodoPago.setValue(Integer.valueOf(strings[3]));
                pIdMetodoPago.setType(Integer.class);
                request.addProperty(pIdMetodoPago);

                PropertyInfo pDetalle = new PropertyInfo();
                pDetalle.setName("_strDetallePedido");
                pDetalle.setValue(strings[4]);
                pDetalle.setType(String.class);
                request.addProperty(pDetalle);

                PropertyInfo pObservaciones = new PropertyInfo();
                pObservaciones.setName("_observacionesPedido");
                // The observations parameter is not an execute argument. It carries the static
                // access code as it stands when the background thread reaches this line, which may
                // be null.
                pObservaciones.setValue(_claveAcceso);
                pObservaciones.setType(String.class);
                request.addProperty(pObservaciones);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(URL_PEDIDOS);
                transporte.call(SOAP_ACTION, envelope);
                resultRequestSOAP = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultRequestSOAP;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    /**
     * Progress indicator shown in place of btnSalvarPedido while a save runs; each failure path
     * below hides it and shows the button again.
     */
    AVLoadingIndicatorView animGuardando;

    ImageView imgIcoFormaPago;
    TextView txtDireccionSel;
    TextView txtFormaPago;

    ConstraintLayout contDireccion;
    ConstraintLayout contFormaPago;

    Button btnSalvarPedido;
    Button btnIrAPedidos;
    /**
     * Banner that blocks ordering. It is used both for an address that already has an order and
     * for the out-of-hours message, and btnIrAPedidos inside it is hidden for the hours case.
     */
    ConstraintLayout contErrPedidoExistente;
    TextView lblAlertaPedidoExistente;

    /**
     * Address the order is sent to. It is restored from preferences in onCreate and replaced
     * whenever the spinner reports a selection, and guardaPedido refuses to continue while it is
     * null.
     */
    objDireccion direccionSeleccionada;

    /**
     * Preferences file PREF_PEDIDO. Keys used here: "pedido" (cart JSON),
     * "objDireccionSeleccionada", "claveusuario", "clavetelefono" and "idultimopedido".
     */
    SharedPreferences mPrefs;

    //Ligar el Spinner con las Direcciones
    Spinner cmxDirecciones;

    /**
     * Asks for confirmation before saving, appending the access code to the message only when one
     * is set. The clicked view is passed on so guardaPedido can anchor its Snackbars to it.
     */
    View.OnClickListener eventoSalvaPedido = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            String mensajeAlert = "";
            if (_claveAcceso!=null){
                mensajeAlert = "Está a punto de generar un pedido, ¿desea continuar? --- Clave de acceso: "+_claveAcceso;
            }else {
                mensajeAlert = "Está a punto de generar un pedido, ¿desea continuar?";
            }

            new AlertDialog.Builder(ConfirmacionActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Confirmar Pedido")
                    .setMessage(mensajeAlert)
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            guardaPedido(view);
                        }
                    })
                    .setNegativeButton("Cancelar",null)
                    .show();
        }
    };

    /**
     * Opens ClaveAccesoActivity with the current access code, which is null right after onCreate
     * resets it.
     */
    View.OnClickListener eventoClaveAcceso = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent ClaveAcceso = new Intent(getBaseContext(),ClaveAccesoActivity.class);
            ClaveAcceso.putExtra("CLAVE_ACCESO",_claveAcceso);
            startActivity(ClaveAcceso);
        }
    };

    /**
     * Access code for the order. It is static so the static guardaPedido task can read it.
     * onCreate sets it to null, the confirm dialog shows it when present, and a successful save
     * clears it.
     */
    public static String _claveAcceso;

    /**
     * Empties the cart by writing an empty string under "pedido", the value that both onCreate and
     * guardaPedido treat as no cart, then leaves the screen.
     */
    View.OnClickListener eventoLimpiaCarrito = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(ConfirmacionActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Limpiar")
                    .setMessage("¿Está seguro de limpiar la captura su pedido?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString("pedido","");
                            editor.apply();
                            onBackPressed();
                        }
                    })
                    .setNegativeButton("No",null).show();
        }
    };

    /**
     * Opens the orders list. Its button is shown only in the banner for an address that already
     * has an order.
     */
    View.OnClickListener eventoIrAPedidos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent misPedidos = new Intent(ConfirmacionActivity.this,MisPedidosActivity.class);
            startActivity(misPedidos);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    /**
     * Runs the base class back handling and then finish, rather than this class's onBackPressed
     * override. Both paths end the activity with the same slide animation.
     */
    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfirmacionActivity.super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    /**
     * Tapping the address row opens the spinner's dropdown, so the row acts as the spinner's
     * trigger.
     */
    View.OnClickListener eventoPickerDireccion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cmxDirecciones.performClick();
        }
    };

    /**
     * Builds a new full-width dialog on each tap, listing the payment methods. Each option row
     * carries its method id as its view tag and holds a child tagged "descrFP" with its label.
     * Picking a row copies the id into contFormaPago's tag, sets the icon and label, and closes
     * the dialog.
     */
    View.OnClickListener eventoPickerFormaPago = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(ConfirmacionActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_dialog_formas_pago);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            ImageButton btnCerrarPicker = dialog.findViewById(R.id.btnCerrarFPPicker);
            btnCerrarPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            View.OnClickListener seleccionMetodosPago = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is parsed through toString, so every option row needs a numeric tag.
                    // The id stored here is what guardaPedido later sends as the payment method.
                    final int _id = Integer.parseInt(view.getTag().toString());
                    contFormaPago.setTag(_id);

                    // An id not listed below keeps the previous icon but still updates the tag and
                    // the label.
                    switch (_id){
                        case 1://Efectivo
                            imgIcoFormaPago.setImageResource(R.drawable.ico_efectivo);
                            break;
                        case 5://Billetes
                            imgIcoFormaPago.setImageResource(R.drawable.ico_billetes);
                            break;
                        case 4://TarjetaC
                            imgIcoFormaPago.setImageResource(R.drawable.ico_tarjeta);
                            break;
                        case -4://TarjetaPaypal
                            imgIcoFormaPago.setImageResource(R.drawable.ico_paypal);
                            break;
                    }

                    // findViewWithTag searches the clicked row and its children, so the label has
                    // to sit inside the row.
                    TextView desrFP = view.findViewWithTag("descrFP");
                    txtFormaPago.setText(desrFP.getText());

                    dialog.dismiss();
                }
            };

            // Only these four rows get the listener, each looked up by id in the dialog layout.
            ConstraintLayout contEfe = dialog.findViewById(R.id.contEfectivo);
            contEfe.setOnClickListener(seleccionMetodosPago);

            ConstraintLayout contTarjetaCredito = dialog.findViewById(R.id.contTarjetaCredito);
            contTarjetaCredito.setOnClickListener(seleccionMetodosPago);

            ConstraintLayout contTarjetaR = dialog.findViewById(R.id.contTarjetaR);
            contTarjetaR.setOnClickListener(seleccionMetodosPago);

            ConstraintLayout contBilletes = dialog.findViewById(R.id.contBilletes);
            contBilletes.setOnClickListener(seleccionMetodosPago);

            dialog.show();
        }
    };

    /**
     * Wires the views, reads the cart and any saved address from preferences, and starts the
     * delivery-time request (only when a cart exists) and the address request. The access code is
     * reset each time the screen is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Color de la barra de estado
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView. Coloring the status bar needs
        // the translucent flag cleared and the draws-system-bar-backgrounds flag set first.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_confirmacion);
        // The default action bar is hidden before the toolbar is installed as the support action
        // bar below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setElevation(4);

        imgLogo = toolbar.findViewById(R.id.toolbar_logo);
        imgLogo.setVisibility(View.GONE);
        mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strConfirmar);
        mButton = toolbar.findViewById(R.id.toolbar_boton);
        // The back label comes from a string resource and is shown in lower case.
        String nombreBoton = getResources().getString(R.string.strRegresar).toLowerCase();
        mButton.setText(nombreBoton);
        mButton.setOnClickListener(eventoVolver);

        btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(eventoLimpiaCarrito);

        btnClaveAcceso = findViewById(R.id.btnClaveAcceso);
        btnClaveAcceso.setOnClickListener(eventoClaveAcceso);

        lblEntrgaInfo = findViewById(R.id.lblEntrgaInfo);
        lblTiempoEstimado = findViewById(R.id.lblTiempoEstimado);

        listProductos = findViewById(R.id.listProductos);

        mPrefs = getSharedPreferences("PREF_PEDIDO",MODE_PRIVATE);

        // Any access code left from an earlier visit is dropped here, so the confirm dialog and
        // the save start without one until it is assigned again.
        _claveAcceso = null;

        try {
            // Gson returns null for the empty string left after clearing, or for a missing key,
            // which sends control to the else branch. Malformed JSON throws and lands in the outer
            // catch, which leaves the screen.
            final List<objPedido> lstPedido = new Gson().fromJson(mPrefs.getString("pedido",""), new TypeToken<ArrayList<objPedido>>(){}.getType());

            if (lstPedido!=null){
                listProductos.setHasFixedSize(true);
                listProductos.setLayoutManager(new LinearLayoutManager(this));

                adptListPedido adapProductos = new adptListPedido(lstPedido,this);
                listProductos.setAdapter(adapProductos);

                // Swiping a row to the left removes it through the swipe callback defined below.
                ItemTouchHelper l_mItemTouchHelper = new ItemTouchHelper(swipe);
                l_mItemTouchHelper.attachToRecyclerView(listProductos);

                // Runs on the main thread once the delivery-time call ends. A null or empty reply
                // is treated as a connection error: the labels are blanked and the screen closes.
                // With status true the time is read from the JSON array in property 2; with status
                // false the labels keep their layout text.
                tiemposEntrega tiempos = new tiemposEntrega(new tiemposEntrega.tiemposEntregaFinish() {
                    @Override
                    public void processFinish(SoapObject opTiempos) {
                        if (opTiempos!=null && !Objects.equals(opTiempos.toString(), "")) {
                            SoapPrimitive statusWS = (SoapPrimitive) opTiempos.getProperty(0);
                            SoapPrimitive outTiempos = (SoapPrimitive) opTiempos.getProperty(2);

                            try {
                                final Boolean status = Boolean.parseBoolean(statusWS.toString());
                                boolean hayEstacionario = false;

                                // A single stationary product in the cart is enough to switch to
                                // the stationary delivery time.
                                for (objPedido producto:lstPedido) {
                                    if (producto.getClaveProducto() == objProducto.ID_ESTACIONARIO){
                                        hayEstacionario = true;
                                        break;
                                    }
                                }

                                // Fallback shown when the array has no entry with the wanted id.
                                String tiempoCompleto = "45 Minutos";

                                if (status) {
                                    JSONArray tiemposEntrega = new JSONArray(outTiempos.toString());

                                    // Entry 5 applies when the cart holds a stationary product,
                                    // entry 2 otherwise, and the first match wins. For example,
                                    // with no stationary product and an entry
                                    // {"_idTF":2,"_tiempoTF":"30","_unidad":"Minutos"}, the label
                                    // reads "30 Minutos".
                                    if (hayEstacionario){
                                        for (int x = 0; x < tiemposEntrega.length(); x++) {
                                            if (tiemposEntrega.getJSONObject(x).getInt("_idTF") == 5) {
                                                tiempoCompleto = tiemposEntrega.getJSONObject(x).getString("_tiempoTF") + " " +
                                                        tiemposEntrega.getJSONObject(x).getString("_unidad");
                                                break;
                                            }
                                        }
                                    }else {
                                        for (int x = 0; x < tiemposEntrega.length(); x++) {
                                            if (tiemposEntrega.getJSONObject(x).getInt("_idTF") == 2) {
                                                tiempoCompleto = tiemposEntrega.getJSONObject(x).getString("_tiempoTF") + " " +
                                                        tiemposEntrega.getJSONObject(x).getString("_unidad");
                                                break;
                                            }
                                        }
                                    }

                                    lblEntrgaInfo.setText(R.string.strTiempoEstimado);
                                    lblTiempoEstimado.setText(tiempoCompleto);

                                    //Sin tiempo estimado solo si todos los productos son clave 4
                                    boolean sinTiempoEstimado = true;
                                    // The flag turns false at the first product that is not
                                    // ID_GARRAFON_19_LTS, so the message replaces the time only
                                    // when every item is that product.
                                    for (objPedido producto:lstPedido) {
                                        if (producto.getClaveProducto() != objProducto.ID_GARRAFON_19_LTS){
                                            sinTiempoEstimado = false;
                                            break;
                                        }
                                    }
                                    if (sinTiempoEstimado) {
                                        lblEntrgaInfo.setText("Sin tiempo de entrega estimado");
                                        lblTiempoEstimado.setText("");
                                    }
                                }
                            } catch (Exception err) {
                                // A malformed array, a missing key or a non-primitive property
                                // ends here. Both labels are blanked, but the screen stays open.
                                lblEntrgaInfo.setText("");
                                lblTiempoEstimado.setText("");
                            }
                        }else {
                            lblEntrgaInfo.setText("");
                            lblTiempoEstimado.setText("");
                            Toast.makeText(ConfirmacionActivity.this, "Se produjo un error verifique su conexión a internet", Toast.LENGTH_LONG).show();
                            // onBackPressed here only finishes the activity with the slide
                            // animation.
                            onBackPressed();
                        }
                    }
                });
                tiempos.execute();
            }else {
                // With no cart, no delivery-time request is made and the labels are blanked.
                lblEntrgaInfo.setText("");
                lblTiempoEstimado.setText("");
            }

        }catch (Exception err){
            // Reached when the cart JSON cannot be parsed, before any request is started.
            Toast.makeText(ConfirmacionActivity.this, "Se produjo un error verifique su conexión a internet", Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        //Obtener direccion seleccionada
        Gson gson = new Gson();
        // A saved address from an earlier visit is restored so getIndex can preselect it in the
        // spinner once the addresses arrive.
        String jsonDSel = mPrefs.getString("objDireccionSeleccionada","");
        if (!Objects.equals(jsonDSel, "")) {
            direccionSeleccionada = gson.fromJson(jsonDSel, new TypeToken<objDireccion>() {}.getType());
        }

        contDireccion = findViewById(R.id.contDireccion);
        contDireccion.setOnClickListener(eventoPickerDireccion);

        cmxDirecciones = findViewById(R.id.cmxDirecciones);

        // Started before txtDireccionSel and the other views below are looked up. Its callback is
        // posted to the main thread and cannot run until onCreate has returned, by which time
        // those fields are set.
        llenaDirecciones();

        txtDireccionSel = findViewById(R.id.txtDireccionSel);

        contFormaPago = findViewById(R.id.contFormaPago);
        // The payment method id defaults to 1 until the user picks another in the dialog;
        // guardaPedido reads this tag back as an Integer.
        contFormaPago.setTag(1);
        contFormaPago.setOnClickListener(eventoPickerFormaPago);

        txtFormaPago = findViewById(R.id.txtFormaPago);

        imgIcoFormaPago = findViewById(R.id.imgIcoFormaPago);

        btnSalvarPedido = findViewById(R.id.btnSalvarPedido);
        btnSalvarPedido.setOnClickListener(eventoSalvaPedido);

        animGuardando = findViewById(R.id.animGuardando);

        contErrPedidoExistente = findViewById(R.id.contErrPedidoExistente);
        lblAlertaPedidoExistente = findViewById(R.id.lblAlertaPedidoExistente);

        btnIrAPedidos = findViewById(R.id.btnIrAPedidos);
        btnIrAPedidos.setOnClickListener(eventoIrAPedidos);

    }

    /**
     * True from 7:00 through 19:59 on the device clock. HOUR_OF_DAY runs 0-23, so 19:45 gives 19
     * and passes, while 20:00 gives 20 and fails. The server can still reject the order with
     * NOHORARIO.
     */
    boolean verificaHorario(){
        int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hora >= 7 && hora <= 19;
    }

    /**
     * Callback for left swipes only. Passing 0 drag directions disables dragging, and onMove
     * returning false never reorders rows.
     */
    ItemTouchHelper.SimpleCallback swipe = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // The same swiped position goes first to notifyItemRemoved and then to the adapter's
            // removerItem.
            int position = viewHolder.getAdapterPosition();

            adptListPedido adapterPedido = (adptListPedido) listProductos.getAdapter();
            adapterPedido.notifyItemRemoved(position);
            adapterPedido.removerItem(position);
        }

        // While a row is swiped, paints a red strip from the row's right edge to its current
        // offset and an icon inside it, then lets the base class draw the row. dX is negative for
        // a left swipe, so right + dX lies left of the right edge.
        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            Paint paint = new Paint();
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                //Obtiene las dimensiones SWIPE
                View itemView = viewHolder.itemView;
                float height = itemView.getBottom() - itemView.getTop();
                // The icon box is a square one third of the row height, inset by one box from the
                // top, bottom and right. For a 150 px row the width is 50, so the box spans
                // right-100 to right-50 horizontally and top+50 to bottom-50 vertically.
                float width = height/3;

                //Area SWIPE
                paint.setColor(Color.parseColor("#D32F2F"));
                RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                c.drawRect(background, paint);

                //Icono
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_quitar);

                //Cuadro icono
                RectF icon_dest = new RectF(itemView.getRight() - 2*width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                c.drawBitmap(bitmap, null, icon_dest, paint);
            }
            // The base call applies the dX offset to the row itself.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    };

    /**
     * Validates the address and cart, builds the detail JSON and starts the save task. The button
     * is replaced by the progress indicator until the task reports back or a check fails. The view
     * is only used to anchor Snackbars.
     */
    void guardaPedido(final View view){
        // Checked before the indicator is shown, so this exit leaves the button as it was.
        if (direccionSeleccionada == null) {
            Snackbar.make(view,"Agregue una dirección para continuar",Snackbar.LENGTH_SHORT).show();
            return;
        }
        animGuardando.setVisibility(View.VISIBLE);
        btnSalvarPedido.setVisibility(View.INVISIBLE);
        int _idDireccion = direccionSeleccionada.getId_direccion();
        // Missing preference keys give 0, which is sent as-is.
        int _idCliente = mPrefs.getInt("claveusuario",0);
        int _idTelefono = mPrefs.getInt("clavetelefono",0);
        // The tag here is set either in onCreate or by the payment dialog, both with an int, so
        // the unboxing cast holds.
        int _idMetodoPago = (int) contFormaPago.getTag();
        try {
            Gson gson = new Gson();
            String jsonPedido = mPrefs.getString("pedido", "");

            if (jsonPedido.equals("")){
                animGuardando.setVisibility(View.GONE);
                btnSalvarPedido.setVisibility(View.VISIBLE);
                Snackbar.make(view,"Debe de añadir por lo menos un producto",Snackbar.LENGTH_SHORT).show();
                return;
            }

            // The cart is parsed again from preferences, not taken from the list on screen.
            final List<objPedido> lstPedido = gson.fromJson(mPrefs.getString("pedido", ""), new TypeToken<ArrayList<objPedido>>() {
            }.getType());

            if (lstPedido.size() != 0) {

                List<detallePedido> lstDetallePedido = new ArrayList<detallePedido>();

                for (objPedido pedido : lstPedido) {
                    // new BigDecimal(double) keeps the exact binary value before rounding to two
                    // places. 1.5 becomes 1.50, while 2.675, stored as 2.67499999..., becomes
                    // 2.67.
                    BigDecimal cantidad = new BigDecimal(pedido.getCantidad()).setScale(2, RoundingMode.HALF_UP);
                    BigDecimal importe = new BigDecimal(pedido.getImporte()).setScale(2, RoundingMode.HALF_UP);

                    detallePedido registroPedido = new detallePedido(pedido.getClaveProducto(), cantidad.doubleValue(), importe.doubleValue());
                    lstDetallePedido.add(registroPedido);
                }

                // Every cart item adds one detail, so this list is empty only when the cart is.
                if (lstDetallePedido.size() != 0) {
                    String jsonDetallePedido = gson.toJson(lstDetallePedido);
                    Log.e("test",jsonDetallePedido);

                    // Reads property 0 as the status text and property 1 as a result code;
                    // property 2 is read as the new order id only on success.
                    guardaPedido ePedido = new guardaPedido(new guardaPedido.guardaPedidoFinish() {
                        @Override
                        public void processFinish(SoapObject result) {
                            if (result != null && !Objects.equals(result.toString(), "")) {
                                SoapPrimitive statusWS = (SoapPrimitive) result.getProperty(0);
                                SoapPrimitive resultado = (SoapPrimitive) result.getProperty(1);

                                try {
                                    final Boolean status = Boolean.parseBoolean(statusWS.toString());
                                    final String errExec = String.valueOf(resultado.toString());

                                    if (status){
                                        SoapPrimitive idPedido = (SoapPrimitive) result.getProperty(2);
                                        // A non-numeric id throws before anything is stored or
                                        // opened and ends in the catch below.
                                        int intIdPedido = Integer.valueOf(idPedido.toString());

                                        // The delivery time forwarded is whatever text the label
                                        // shows: the server value, the fallback, a layout default
                                        // or an empty string.
                                        String tiempoEntrega = lblTiempoEstimado.getText().toString();

                                        Intent pedidoGuardado = new Intent(ConfirmacionActivity.this,PedidoGuardadoActivity.class);
                                        Bundle bundleTiempoEntrega = new Bundle();
                                        bundleTiempoEntrega.putString("tiempoentrega",tiempoEntrega);
                                        pedidoGuardado.putExtras(bundleTiempoEntrega);

                                        startActivity(pedidoGuardado);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                        // finish only schedules the end of the activity. The
                                        // statements after it still run, so the order id is stored
                                        // and the cart is cleared before this callback returns.
                                        finish();

                                        SharedPreferences.Editor editor = mPrefs.edit();
                                        editor.putInt("idultimopedido",intIdPedido);
                                        editor.putString("pedido","");
                                        editor.apply();

                                        animGuardando.setVisibility(View.GONE);
                                        btnSalvarPedido.setVisibility(View.VISIBLE);
                                        _claveAcceso = null;
                                    }else {
                                        // Each known result code has its own reaction; an unknown
                                        // code only restores the button.
                                        if (Objects.equals(errExec, "NOHORARIO")){
                                            // Shows the same blocking banner as the local hours
                                            // check in the spinner listener, with the orders
                                            // button hidden.
                                            lblAlertaPedidoExistente.setText(R.string.strMsgHorario);
                                            btnIrAPedidos.setVisibility(View.GONE);
                                            contErrPedidoExistente.setVisibility(View.VISIBLE);
                                            btnSalvarPedido.setClickable(false);
                                            btnCancelar.setClickable(false);
                                        }

                                        if (Objects.equals(errExec, "PEDIDOERR")){
                                            Snackbar.make(view,"Ha ocurrido un error al procesar su pedido, inténtelo mas tarde",Snackbar.LENGTH_SHORT).show();
                                        }

                                        if (Objects.equals(errExec, "ERRASIGNACION")){
                                            // The dialog's button has an empty handler, so
                                            // pressing it only closes the dialog.
                                            new AlertDialog.Builder(ConfirmacionActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                                    .setTitle("Importante")
                                                    .setMessage(getResources().getString(R.string.strMensajeNoAsigancion))
                                                    .setPositiveButton(getResources().getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .show();
                                        }

                                        animGuardando.setVisibility(View.GONE);
                                        btnSalvarPedido.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception err) {
                                    // Reached when the status, the result code or the id cannot be
                                    // read or parsed.
                                    animGuardando.setVisibility(View.GONE);
                                    btnSalvarPedido.setVisibility(View.VISIBLE);
                                    Snackbar.make(view,"Ha ocurrido un error al procesar su pedido, inténtelo mas tarde",Snackbar.LENGTH_SHORT).show();
                                    Log.e("exception",err.getMessage());
                                }

                            } else {
                                animGuardando.setVisibility(View.GONE);
                                btnSalvarPedido.setVisibility(View.VISIBLE);
                                Snackbar.make(view,"Ha ocurrido un error al procesar su pedido, inténtelo mas tarde",Snackbar.LENGTH_SHORT).show();
                                Log.e("process finish","object null");
                            }
                        }

                    });

                    // Argument order must match the strings[0] to strings[4] reads in
                    // guardaPedido.doInBackground.
                    ePedido.execute(String.valueOf(_idDireccion),
                            String.valueOf(_idCliente),
                            String.valueOf(_idTelefono),
                            String.valueOf(_idMetodoPago),
                            jsonDetallePedido);

                }
            }else {
                animGuardando.setVisibility(View.GONE);
                btnSalvarPedido.setVisibility(View.VISIBLE);
                Snackbar.make(view,"Debe de añadir por lo menos un producto",Snackbar.LENGTH_SHORT).show();
            }
        }catch (Exception err){
            // Covers Gson parse errors and a null list, for example when "pedido" holds the text
            // "null".
            animGuardando.setVisibility(View.GONE);
            btnSalvarPedido.setVisibility(View.VISIBLE);
            Snackbar.make(view,"Ha ocurrido un error al procesar su pedido, inténtelo mas tarde",Snackbar.LENGTH_SHORT).show();
            Log.e("exception gson or list",err.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Fetches the client's addresses. execute takes the client id as its only argument, and as
     * with the other tasks a failure comes back as null.
     */
    static class traerDirecciones extends AsyncTask<Integer,String,SoapObject> {

        public interface traerDireccionesFinish{
            void processFinish(SoapObject result);
        }

        traerDireccionesFinish delegate = null;

        traerDirecciones(traerDireccionesFinish delegate){
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... integers) {
            SoapObject resultRequestSOAP = null;
            String SOAP_ACTION = NAMESPACE + URLS.METHOD_NAME_GETDIRECCIONES;
            try {
                SoapObject request = new SoapObject(NAMESPACE, URLS.METHOD_NAME_GETDIRECCIONES);


                PropertyInfo _intClaveCliente = new PropertyInfo();
                _intClaveCliente.setName("_intClaveCliente");
                _intClaveCliente.setValue(integers[0]);
                _intClaveCliente.setType(Integer.class);
                request.addProperty(_intClaveCliente);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(URL_DIRECCIONES);
                transporte.call(SOAP_ACTION, envelope);
                resultRequestSOAP = (SoapObject) envelope.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultRequestSOAP;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            delegate.processFinish(result);
        }
    }

    /**
     * Loads the addresses of the client stored under "claveusuario" (0 when absent). On success it
     * fills the spinner, attaches the selection listener and preselects the saved address. A null
     * reply or bad JSON closes the screen after a toast.
     */
    void llenaDirecciones() {
        int idCliente = mPrefs.getInt("claveusuario", 0);

        traerDirecciones traerDirecciones = new traerDirecciones(new traerDirecciones.traerDireccionesFinish() {
            @Override
            public void processFinish(SoapObject result) {
                if (result != null && !Objects.equals(result.toString(), "")) {
                    // The save button is shown as soon as any non-empty reply arrives, before the
                    // status is checked.
                    animGuardando.setVisibility(View.GONE);
                    btnSalvarPedido.setVisibility(View.VISIBLE);

                    SoapPrimitive respuesta = (SoapPrimitive) result.getProperty(0);
                    SoapPrimitive respuestaJSON = (SoapPrimitive) result.getProperty(2);

                    try {
                        final Boolean status = Boolean.parseBoolean(respuesta.toString());
                        // The payload is parsed before the status is checked, so a non-JSON
                        // payload closes the screen even when the status is false.
                        JSONArray arregloDirecciones = new JSONArray(respuestaJSON.toString());

                        if (status) {
                            final List<objDireccion> lstDirecciones = new ArrayList<>();

                            // Every listed key must be present with a usable type or the getter
                            // throws JSONException. A single bad record therefore closes the
                            // screen.
                            for (int x = 0; x < arregloDirecciones.length(); x++) {
                                JSONObject registroDireccion = arregloDirecciones.getJSONObject(x);

                                int _id_direccion = registroDireccion.getInt("_id_direccion");
                                String _descr_direccion = registroDireccion.getString("_descr_direccion");
                                String _descr_tipo_calle = registroDireccion.getString("_descr_tipo_calle");
                                int _id_calle = registroDireccion.getInt("_id_calle");
                                String _descr_calle = registroDireccion.getString("_descr_calle");
                                String _no_interior = registroDireccion.getString("_no_interior");
                                String _no_exterior = registroDireccion.getString("_no_exterior");
                                int _id_colonia = registroDireccion.getInt("_id_colonia");
                                String _descr_colonia = registroDireccion.getString("_descr_colonia");
                                int _id_ciudad = registroDireccion.getInt("_id_ciudad");
                                String _descr_ciudad = registroDireccion.getString("_descr_ciudad");
                                int _id_estado = registroDireccion.getInt("_id_estado");
                                String _descr_estado = registroDireccion.getString("_descr_estado");
                                int _id_zona = registroDireccion.getInt("_id_zona");
                                String _descr_zona = registroDireccion.getString("_descr_zona");
                                int _id_cp = registroDireccion.getInt("_id_cp");
                                String _descr_cp = registroDireccion.getString("_descr_cp");
                                String _referencias = registroDireccion.getString("_referencias");
                                Boolean _status = registroDireccion.getBoolean("_status");
                                Double _latitud = registroDireccion.getDouble("_latitud");
                                Double _longitud = registroDireccion.getDouble("_longitud");
                                String _observaciones = registroDireccion.getString("_observaciones");
                                String _entre_1 = registroDireccion.getString("_entre_1");
                                String _entre_2 = registroDireccion.getString("_entre_2");
                                String _entre_3 = registroDireccion.getString("_entre_3");
                                int _id_segmento = registroDireccion.getInt("_id_segmento");
                                String _descr_cerrada = registroDireccion.getString("_decr_cerrada");
                                // _req_clave and _tienePedido arrive as integers, and only 1
                                // counts as true.
                                Boolean _req_clave = registroDireccion.getInt("_req_clave")==1;
                                String _clave = registroDireccion.getString("_clave");
                                int _id_ruta = registroDireccion.getInt("_id_ruta");
                                boolean _tienePedido = registroDireccion.getInt("_tienePedido")==1;
                                // A description that arrives as the text "null" is replaced by one
                                // built from the colonia, e.g. "Domicilio en Centro".
                                if (_descr_direccion.equals("null"))
                                {
                                    _descr_direccion = "Domicilio en "+_descr_colonia;
                                }

                                objDireccion direccion = new objDireccion(_id_direccion, _descr_direccion, _descr_tipo_calle, _id_calle, _descr_calle, _no_interior, _no_exterior, _id_colonia, _descr_colonia, _id_ciudad, _descr_ciudad, _id_estado, _descr_estado, _id_zona, _descr_zona, _id_cp, _descr_cp, _referencias, null, _status, _latitud, _longitud,_observaciones,_entre_1,_entre_2,_entre_3,_id_segmento,_descr_cerrada,_req_clave,_clave,_id_ruta,_tienePedido);
                                lstDirecciones.add(direccion);
                            }

                            //Spinner
                            final adptSpinner adptSpinner = new adptSpinner(ConfirmacionActivity.this, R.layout.view_spinner_item, lstDirecciones) ;
                            adptSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            cmxDirecciones.setAdapter(adptSpinner);
                            cmxDirecciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                // Runs for the programmatic preselection below as well as for user
                                // picks. It rebuilds the address text, decides whether ordering is
                                // allowed, saves the choice, and applies the hours check last.
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           final int position, long id) {
                                    objDireccion dir = lstDirecciones.get(position);
                                    // Segments 0 and 1 add nothing; any other segment appends the
                                    // cerrada description. With segment 2 the text reads, for
                                    // example, "Casa - Hidalgo 12, Privada 3, Centro".
                                    String varSegmento = (dir.getId_segmento() == 0 || dir.getId_segmento() == 1) ? "" : ", " + dir.getDescr_cerrada();
                                    String direccionSel = dir.getDescr_direccion() + " - " + dir.getDescr_calle() + " " + dir.getNo_exterior() + varSegmento + ", " + dir.getDescr_colonia();

                                    txtDireccionSel.setText(direccionSel);

                                    //Si la direccion ya tiene un pedido no se puede hacer otro
                                    if(dir.tienePedido()){
                                        lblAlertaPedidoExistente.setText(R.string.strYaExistePedido);
                                        btnIrAPedidos.setVisibility(View.VISIBLE);
                                        contErrPedidoExistente.setVisibility(View.VISIBLE);
                                        btnSalvarPedido.setClickable(false);
                                        btnCancelar.setClickable(false);
                                    }else {
                                        contErrPedidoExistente.setVisibility(View.GONE);
                                        btnSalvarPedido.setClickable(true);
                                        btnCancelar.setClickable(true);
                                    }

                                    // The choice is stored before the hours check, so even an
                                    // out-of-hours selection is remembered for the next visit.
                                    SharedPreferences.Editor editor = mPrefs.edit();
                                    direccionSeleccionada = dir;
                                    editor.putString("objDireccionSeleccionada", new Gson().toJson(dir));
                                    editor.apply();

                                    // Runs last, so outside 7:00-19:59 the hours message replaces
                                    // the existing-order message and the orders button is hidden.
                                    if(!verificaHorario()){
                                        lblAlertaPedidoExistente.setText(R.string.strMsgHorario);
                                        btnIrAPedidos.setVisibility(View.GONE);
                                        contErrPedidoExistente.setVisibility(View.VISIBLE);
                                        btnSalvarPedido.setClickable(false);
                                        btnCancelar.setClickable(false);
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // getIndex falls back to 0, so with no saved address, or one no longer
                            // listed, the first address is selected and stored through the
                            // listener above.
                            cmxDirecciones.setSelection(getIndex(cmxDirecciones, direccionSeleccionada));
                        }
                    } catch (JSONException err) {
                        Toast.makeText(ConfirmacionActivity.this, "Se produjo un error verifique su conexión a internet", Toast.LENGTH_LONG).show();
                        onBackPressed();
                        err.printStackTrace();
                    }


                } else {
                    Toast.makeText(ConfirmacionActivity.this, "Se produjo un error verifique su conexión a internet", Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
            }
        });
        traerDirecciones.execute(idCliente);
    }

    /**
     * Searches the spinner's items by address id and returns the first match, or 0. With item ids
     * [8, 15, 23] and a saved address with id 15 it returns 1; a null address skips every
     * comparison and returns 0.
     */
    private int getIndex(Spinner spinner, objDireccion objDireccion) {
        int index = 0;

        for (int x = 0; x < spinner.getCount(); x++) {
            objDireccion dirSpinner = (objDireccion) spinner.getItemAtPosition(x);

            if (objDireccion != null && dirSpinner.getId_direccion() == objDireccion.getId_direccion()) {
                index = x;
                break;
            }
        }

        return index;

    }

}

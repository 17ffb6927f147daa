/*
 * Shows the details of one order, read from the JSON string in the "objPedido" intent extra.
 * onCreate sets up the toolbar, finds the views and wires the listeners, then hands the parsed
 * object to setPantalla. setPantalla fills in the address, payment method, product list, date and
 * a status that is colour coded. It also stores the order id as the tag of the cancel and tracking
 * buttons. The cancel listener confirms with the user, calls
 * SeguimientoPedidoActivity.cancelarPedido and acts on its SOAP reply. The tracking listener opens
 * SeguimientoPedidoActivity with the same id.
 */
package com.cytara.combugas;

import adapter.adptListPedido;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.mensajesConexion;
import data.objPedido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ConsultarPedidoActivity extends AppCompatActivity {
    ImageView imgLogo;
    TextView mTitle;
    Button mButton;
    TextView txtDireccionSel;
    ImageView imgIcoFormaPago;
    TextView txtFormaPago;
    TextView txtFecha;
    TextView txtTEstatus;
    TextView txtEstatus;
    RecyclerView listProductos;
    Button btnCancelar;
    Button btnSeguimientoPedido;

    /**
     * Back handler for the toolbar button. It calls the superclass onBackPressed directly, which
     * skips this class's override, and then calls finish and sets the slide animation itself.
     */
    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConsultarPedidoActivity.super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    View.OnClickListener eventoCancelarPedido = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the order id that setPantalla stores as a boxed Integer, and the cast
            // unboxes it. setPantalla sets this tag only after the whole JSON has been read.
            final int idPedido = (Integer) v.getTag();

            AlertDialog dialogoAlerta = new AlertDialog.Builder(ConsultarPedidoActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("Cancelar")
                    .setMessage("¿está seguro de cancelar su pedido?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancelation runs through a nested type of
                            // SeguimientoPedidoActivity. Its result comes back in processFinish,
                            // and execute receives the order id.
                            new SeguimientoPedidoActivity.cancelarPedido(new SeguimientoPedidoActivity.cancelarPedido.cancelarPedidoFinish() {
                                @Override
                                public void processFinish(SoapObject resultadoWS) {
                                    // A null reply means the service could not be reached, so the
                                    // user gets the network recommendation and the screen stays
                                    // open.
                                    if(resultadoWS == null) {
                                        mensajesConexion.recomendarRed(ConsultarPedidoActivity.this);
                                    } else {
                                        try {
                                            // The reply holds a status at property 0 and a message
                                            // at property 1. If a property is missing or is not a
                                            // SoapPrimitive, the code falls into the catch below,
                                            // which only closes the screen.
                                            SoapPrimitive soapObj1 = (SoapPrimitive) resultadoWS.getProperty(0);
                                            SoapPrimitive soapObj2 = (SoapPrimitive) resultadoWS.getProperty(1);

                                            // Boolean.parseBoolean gives true only for the text
                                            // "true", in any letter case. Any other value counts
                                            // as a failed request.
                                            boolean estatus = Boolean.parseBoolean(soapObj1.toString());
                                            String mensaje = String.valueOf(soapObj2.toString());

                                            if(estatus) {
                                                // Only "LOCK" gets special handling. "CANCELADO",
                                                // any other message and a false status all close the
                                                // screen through this class's onBackPressed.
                                                if(mensaje.equals("CANCELADO"))
                                                    onBackPressed();
                                                else if(mensaje.equals("LOCK")) {
                                                    // A "LOCK" reply ends the local session. It zeroes
                                                    // the user and phone keys, blanks the user name and
                                                    // sets session to false. apply writes these values
                                                    // asynchronously.
                                                    final SharedPreferences PREF_PEDIDO = getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
                                                    final SharedPreferences.Editor edit = PREF_PEDIDO.edit();
                                                    edit.putInt("claveusuario", 0);
                                                    edit.putString("nombreusuario", "");
                                                    edit.putInt("clavetelefono", 0);
                                                    edit.putBoolean("session", false);
                                                    edit.apply();

                                                    Intent i = new Intent(ConsultarPedidoActivity.this, LoginActivity.class);
                                                    Bundle bund = new Bundle();
                                                    bund.putBoolean("showSplash", false);
                                                    i.putExtras(bund);
                                                    // NEW_TASK together with CLEAR_TOP opens the login
                                                    // screen and clears any activities above it in the
                                                    // stack. showSplash set to false asks it to skip the
                                                    // splash.
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(i);
                                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                                    finish();
                                                } else {
                                                    onBackPressed();
                                                }
                                            } else {
                                                onBackPressed();
                                            }
                                        } catch (Exception e) {
                                            onBackPressed();
                                        }
                                    }
                                }
                            }).execute(idPedido);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    /**
     * Opens the tracking screen for the order id stored in the button tag by setPantalla. Unlike
     * the cancel listener, it leaves this screen open underneath.
     */
    private View.OnClickListener eventoVerSeguimiento = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("idPedido", (Integer) v.getTag());
            startActivity(
                    new Intent(
                            ConsultarPedidoActivity.this,
                            SeguimientoPedidoActivity.class
                    ).putExtras(bundle)
            );
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();

        // The status bar colour takes effect only with the translucent flag cleared and the system
        // bar background flag set. That is why the two flags are changed before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        setContentView(R.layout.activity_consultar_pedido);
        // The theme's action bar is hidden here and then replaced by the layout toolbar. After
        // setSupportActionBar, getSupportActionBar refers to that toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setTitle(null);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(4.0f);
        imgLogo = toolbar.findViewById(R.id.toolbar_logo);
        imgLogo.setVisibility(View.VISIBLE);

        mTitle = toolbar.findViewById(R.id.toolbar_titulo);
        mTitle.setText(R.string.strPedido);
        mButton = toolbar.findViewById(R.id.toolbar_boton);
        // The back label is shown in lower case, for example "Regresar" becomes "regresar".
        String strRegresar = getResources().getString(R.string.strRegresar).toLowerCase();
        mButton.setText(strRegresar);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(eventoVolver);

        txtDireccionSel = findViewById(R.id.txtDireccionSel);
        imgIcoFormaPago = findViewById(R.id.imgIcoFormaPago);
        txtFormaPago = findViewById(R.id.txtFormaPago);
        txtFecha = findViewById(R.id.txtFecha);
        txtTEstatus = findViewById(R.id.txtTEstatus);
        txtEstatus = findViewById(R.id.txtEstatus);
        listProductos = findViewById(R.id.listProductos);
        btnCancelar = findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(eventoCancelarPedido);

        btnSeguimientoPedido = findViewById(R.id.btnSeguimientoPedido);
        btnSeguimientoPedido.setOnClickListener(eventoVerSeguimiento);

        try {
            // A JSONException from a malformed extra only shows a toast. In that case setPantalla
            // never runs, so the views keep their layout defaults.
            setPantalla(new JSONObject(getIntent().getStringExtra("objPedido")));
        } catch (JSONException e) {
            Toast.makeText(this, "Ocurrió un error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Reads the order JSON into the views. Every get call throws JSONException when its key is
     * missing or has the wrong type, and the catch at the end then hides both action buttons.
     */
    void setPantalla(JSONObject pedido) {
        try {
            int idPedido = pedido.getInt("_idPedido");
            String strFecha = pedido.getString("_fechaPedido") + " " + pedido.getString("_horaPedido");
            // The date and time fields are joined with a space and parsed as day/month/year with a
            // 24-hour clock. Any other shape raises ParseException.
            Date fechaPedido = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).parse(strFecha);

            JSONObject direccion = pedido.getJSONObject("_direccion");
            direccion.getInt("_idDireccion");
            direccion.getString("_descrDireccion");
            String _descr_tipo_calle = direccion.getString("_descr_tipo_calle");
            String _descr_calle = direccion.getString("_descr_calle");
            int _id_cerrada = direccion.getInt("_id_cerrada");
            String _descripcion_cerrada = direccion.getString("_descripcion_cerrada");
            direccion.getString("_no_interior");
            String _no_exterior = direccion.getString("_no_exterior");
            String _descr_colonia = direccion.getString("_descr_colonia");
            String _descr_ciudad = direccion.getString("_descr_ciudad");
            String _descr_estado = direccion.getString("_descr_estado");
            direccion.getString("_descr_cp");
            direccion.getDouble("_latitud");
            direccion.getDouble("_longitud");
            // The street type, street and exterior number come first, followed by colony, city and
            // state. The closed-street name is inserted only when its id is neither 0 nor 1. For
            // example, id 5 yields "type street number, closed-street name, colony, city, state",
            // while id 0 or 1 leaves that part out.
            String sDireccion = _descr_tipo_calle + " " + _descr_calle + " " + _no_exterior + ((_id_cerrada != 0 && _id_cerrada != 1) ? ", " + _descripcion_cerrada : "") + ", " + _descr_colonia + ", " + _descr_ciudad + ", " + _descr_estado;

            String _descrMetodoPago = pedido.getString("_descrMetodoPago");

            JSONArray detalle = pedido.getJSONArray("_detallePedido");
            List<objPedido> productos = new ArrayList<>();
            for(int i = 0; i < detalle.length(); i++) {
                JSONObject _detallePedido = detalle.getJSONObject(i);
                int id = _detallePedido.getInt("_idProducto");
                String nombre = _detallePedido.getString("_descrProducto");
                double importe = _detallePedido.getDouble("_detImporte");
                // A positive amount is appended to the product name using the JSON text of
                // _detImporte. For example, 25.5 turns "name" into "name $25.5". A zero or
                // negative amount leaves the name alone.
                nombre = importe > 0.0 ? nombre + " $" + _detallePedido.getString("_detImporte") : nombre;
                double cantidad = _detallePedido.getDouble("_detCantidad");

                // Each row passes the product id, the display name, the quantity and the amount,
                // with null as the last argument.
                productos.add(new objPedido(id, nombre, cantidad, importe, null));
            }

            boolean _estatusPedido = pedido.getBoolean("_estatusPedido");
            boolean _completo = pedido.getBoolean("_completo");
            pedido.getBoolean("_confirmadoOperador");
            pedido.getBoolean("_confirmadoCliente");

            // The three checks that follow never overlap, and together they cover every
            // combination. Active and not complete means "en curso". Active and complete means
            // "completo". Inactive means "cancelado", whatever _completo holds. Only "en curso"
            // sets pedidoEnCurso.
            boolean pedidoEnCurso = false;
            String status = "";
            int colorStatus = 0;
            // Pedido en curso
            if (_estatusPedido && !_completo) {
                pedidoEnCurso = true;
                colorStatus = getResources().getColor(R.color.colorLinks);
                status = "en curso";
            }

            // Pedido completo
            if (_estatusPedido && _completo) {
                status = "completo";
                colorStatus = getResources().getColor(R.color.colorDone);
            }

            // Pedido cancelado
            if (!_estatusPedido) {
                status = "cancelado";
                colorStatus = getResources().getColor(R.color.colorAccent);
            }

            txtDireccionSel.setText(sDireccion);
            // The method name is compared in lower case, so "Efectivo" and "EFECTIVO" both match.
            // Any other method keeps the icon from the layout.
            if(_descrMetodoPago.toLowerCase().equals("efectivo")) imgIcoFormaPago.setImageResource(R.drawable.ico_efectivo);
            if(_descrMetodoPago.toLowerCase().equals("tarjeta")) imgIcoFormaPago.setImageResource(R.drawable.ico_tarjeta);
            txtFormaPago.setText(_descrMetodoPago);
            listProductos.setHasFixedSize(true);
            listProductos.setLayoutManager(new LinearLayoutManager(this));
            adptListPedido apdListPedido = new adptListPedido(productos, this);
            listProductos.setAdapter(apdListPedido);

            // The date is shown on a 12-hour clock with an AM/PM marker. For example, an hour of
            // 14 displays as "02" followed by "PM".
            SimpleDateFormat formatoFechaReporte = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
            txtFecha.setText(formatoFechaReporte.format(fechaPedido));

            txtEstatus.setText(status);
            txtEstatus.setTextColor(colorStatus);
            // The status label and its caption share the colour picked above: colorLinks for in
            // progress, colorDone for complete and colorAccent for canceled.
            txtTEstatus.setTextColor(colorStatus);

            // Cancel and tracking make sense only while the order is in progress, so both buttons
            // are hidden for complete or canceled orders.
            if(!pedidoEnCurso) {
                btnCancelar.setVisibility(View.GONE);
                btnSeguimientoPedido.setVisibility(View.GONE);
            }

            // The tags are set even on hidden buttons. The listeners read these tags when a button
            // is tapped.
            btnCancelar.setTag(idPedido);
            btnSeguimientoPedido.setTag(idPedido);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            Toast.makeText(this, "Ocurrió un error", Toast.LENGTH_LONG).show();
            btnCancelar.setVisibility(View.GONE);
            btnSeguimientoPedido.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen without calling the superclass method and uses the same slide animation as
     * the other exits. The unqualified onBackPressed calls in the cancel callback land here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }
}

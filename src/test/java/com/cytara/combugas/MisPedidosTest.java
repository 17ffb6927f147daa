/*
 * Covers the order list, order detail, tracking map and service-station map. detalleDelPedido
 * opens MisPedidosActivity for a client with one order in progress and taps its expand button to
 * reach ConsultarPedidoActivity. confirmarCancelacion accepts the latest dialog and lets the
 * resulting request run. Outcomes are read back from the pedidos records, the activity stack,
 * stored preferences and the latest dialog's text. The map tests inspect the markers held by each
 * activity's mGoogleMap.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MisPedidosTest extends PruebaBase {

    /** Abre "mis pedidos" del cliente y toca el único pedido de la lista: queda en su detalle. */
    private Activity detalleDelPedido(int cliente, int telefono) {
        sesion(cliente, telefono, 1);
        Activity lista = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), MisPedidosActivity.class));
        RecyclerView pedidos = lista.findViewById(R.id.lstPedidos);
        // Fails early unless the list shows a single row marked EN CURSO, so each caller starts
        // from exactly one in-progress order.
        assertEquals(1, pedidos.getChildCount());
        assertTrue(Dispositivo.textos(pedidos.getChildAt(0)).contains("EN CURSO"));
        pedidos.getChildAt(0).findViewById(R.id.btnExpandir).performClick();
        dispositivo.seguir();
        return dispositivo.actual();
    }

    /** Responde "Si" al diálogo de cancelar. */
    private void confirmarCancelacion() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dispositivo.seguir();
    }

    @Test
    public void misPedidosDetalleYCancelarPedidoEnCurso() {
        // Client 101's in-progress order is id 3, delivered to RAMOS ARIZPE 77. Cancelling it sets
        // its estatus to false, finishes the detail screen and leaves the list on top.
        Activity detalle = detalleDelPedido(101, 201);
        assertTrue(detalle instanceof ConsultarPedidoActivity);
        assertEquals("en curso", ((TextView) detalle.findViewById(R.id.txtEstatus)).getText().toString());
        assertTrue(Dispositivo.textos(detalle.findViewById(R.id.txtDireccionSel)).contains("RAMOS ARIZPE 77"));

        Dispositivo.clic(detalle, R.id.btnCancelar);
        confirmarCancelacion();

        assertFalse(registro("pedidos", "id", 3).getAsJsonObject().get("estatus").getAsBoolean());
        assertTrue(detalle.isFinishing());
        assertTrue(dispositivo.actual() instanceof MisPedidosActivity);
    }

    @Test
    public void cancelarSinRespuestaDelServidorAvisaYQuedaEnPantalla() {
        Activity detalle = detalleDelPedido(101, 201);
        // Removing pedidos only after the detail has loaded makes just the cancel call fail. The
        // screen must then stay open and show the general connection error in a dialog.
        servidor.datos.remove("pedidos");   // el servicio falla al cancelar: la app no recibe respuesta
        Dispositivo.clic(detalle, R.id.btnCancelar);
        confirmarCancelacion();
        assertFalse(detalle.isFinishing());
        assertTrue(Dispositivo.textos(ShadowDialog.getLatestDialog().getWindow()).contains(detalle.getString(R.string.str_error_general_conexion)));

        // The same failure is then checked through the tracking screen's own cancel button, which
        // has a separate path.
        Dispositivo.clic(detalle, R.id.btnSeguimientoPedido);
        dispositivo.seguir();
        Activity seguimiento = dispositivo.actual();
        assertTrue(seguimiento instanceof SeguimientoPedidoActivity);
        Dispositivo.clic(seguimiento, R.id.btnCancelarPedido);
        confirmarCancelacion();
        assertFalse(seguimiento.isFinishing());
        assertTrue(Dispositivo.textos(ShadowDialog.getLatestDialog().getWindow()).contains(detalle.getString(R.string.str_error_general_conexion)));
    }

    @Test
    public void seguimientoMuestraCasaYVehiculoYCancela() {
        sesion(101, 201, 1);
        SeguimientoPedidoActivity seguimiento = (SeguimientoPedidoActivity) dispositivo.abrir(
                new Intent(RuntimeEnvironment.getApplication(), SeguimientoPedidoActivity.class).putExtra("idPedido", 3));
        // Advancing the main-looper clock 5 seconds lets delayed work on the map run before the
        // markers are read.
        dispositivo.adelantar(5);

        // Marker order matters: index 0 is the vehicle of route 3, and index 1 is delivery address
        // 5, titled NEGOCIO.
        List<Marker> marcadores = seguimiento.mGoogleMap.getMarcadores();
        assertEquals(2, marcadores.size());
        assertEquals(25.5455, marcadores.get(0).getPosition().latitude, 1e-9);   // vehículo de la ruta 3
        assertEquals(-103.412, marcadores.get(0).getPosition().longitude, 1e-9);
        assertEquals("NEGOCIO", marcadores.get(1).getTitle());                     // casa: dirección 5
        assertEquals(25.541, marcadores.get(1).getPosition().latitude, 1e-9);

        Dispositivo.clic(seguimiento, R.id.btnCancelarPedido);
        confirmarCancelacion();

        assertFalse(registro("pedidos", "id", 3).getAsJsonObject().get("estatus").getAsBoolean());
        assertTrue(seguimiento.isFinishing());
    }

    @Test
    public void cancelacionRespondidaConLockCierraLaSesion() {
        // For client 103 the server answers the cancellation with a lock. The app must end on a
        // visible login form, with session false and claveusuario 0 in the preferences, and order
        // 2 keeps estatus true, so it was not cancelled.
        Activity detalle = detalleDelPedido(103, 203);
        Dispositivo.clic(detalle, R.id.btnCancelar);
        confirmarCancelacion();

        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof LoginActivity);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.frmLogin).getVisibility());
        assertFalse(prefs().getBoolean("session", true));
        assertEquals(0, prefs().getInt("claveusuario", -1));
        assertTrue(registro("pedidos", "id", 2).getAsJsonObject().get("estatus").getAsBoolean());
    }

    @Test
    public void carburacionesDelMenuMuestranUnMarcadorPorEstacion() {
        sesion(101, 201, 1);
        Activity pedido = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), PedidoActivity.class));
        ((NavigationView) pedido.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_carburaciones, 0);
        dispositivo.seguir();

        CarburacionesActivity carburaciones = (CarburacionesActivity) dispositivo.actual();
        List<Marker> marcadores = carburaciones.mGoogleMap.getMarcadores();
        // There are exactly two stations, in this order: INDEPENDENCIA first, DIAGONAL REFORMA
        // second.
        assertEquals(2, marcadores.size());
        assertEquals("CARBURACIÓN INDEPENDENCIA", marcadores.get(0).getTitle());
        assertEquals(25.549, marcadores.get(0).getPosition().latitude, 1e-9);
        assertEquals("CARBURACIÓN DIAGONAL REFORMA", marcadores.get(1).getTitle());
        assertEquals(-103.431, marcadores.get(1).getPosition().longitude, 1e-9);
    }
}

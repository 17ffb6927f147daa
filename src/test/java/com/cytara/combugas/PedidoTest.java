/*
 * Exercises the order flow through Dispositivo. PedidoActivity keeps the cart as JSON in the
 * "pedido" preference. ConfirmacionActivity sends the cart after a confirmation dialog, and the
 * notificacionservicio watcher opens the rating screen when an order was delivered. The helpers
 * build on each other: pantallaDePedido opens the order screen under a session,
 * confirmacionConUnCilindro adds one 30 kg cylinder for a chosen address and continues, and
 * confirmar and guardar press save and accept. Results are checked in screen text, the cart
 * preference and the server's pedidos and calificaciones records, where a pedidos count still at 3
 * means no order was stored.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;

import data.notificacionservicio;
import data.objDireccion;

/** Armar el pedido, confirmarlo, pedido guardado, vigilante de calificación, calificar;
 *  mínimos del estacionario, agua por subcanal, errores al guardar y dirección con pedido en curso. */
public class PedidoTest extends PruebaBase {

    @Test
    public void armaElPedidoConDosCilindrosYLimpiaElCarrito() {
        // Client 101 starts with address CASA selected and one 30 kg cylinder at $560.00. The plus
        // button makes it two, $1,120.00, before it goes into the cart.
        Activity pedido = pantallaDePedido(101, 201, 1);
        assertEquals("CASA", texto(pedido, R.id.lblDireccionSeleccionada));
        assertEquals("$560.00", texto(pedido, R.id.lblImporteCilindro));
        Dispositivo.clic(pedido, R.id.btnSumaCantidadCilindro);
        assertEquals("$1,120.00", texto(pedido, R.id.lblImporteCilindro));
        Dispositivo.clic(pedido, R.id.anadirProductoCilindro);
        dispositivo.seguir();
        assertEquals("1", texto(pedido, R.id.lblCountProductos));
        assertTrue(Dispositivo.textos(pedido.getWindow()).contains("Se agregaron 2 cilindros 30 kg a su pedido"));
        // The cart preference is a JSON array with one line: product 2, quantity 2.0 and amount
        // 1120.0, that is 2 × 560.
        assertTrue(prefs().getString("pedido", "").matches(
                "\\[\\{\"claveProducto\":2,.*\"cantidad\":2\\.0,\"importe\":1120\\.0.*\\}\\]"));
        // The toolbar button empties the cart. The counter drops to 0 and the preference holds an
        // empty string rather than being removed, since the null default is not returned.
        Dispositivo.clic(pedido, R.id.toolbar_boton);
        assertEquals("0", texto(pedido, R.id.lblCountProductos));
        assertEquals("", prefs().getString("pedido", null));
    }

    @Test
    public void atrasCierraElMenuYAvisaAntesDeSalir() {
        Activity pedido = pantallaDePedido(101, 201, 1);
        Toolbar toolbar = pedido.findViewById(R.id.toolbar);
        ArrayList<View> botonMenu = new ArrayList<>();
        // The menu button has no id, so it is found by the toolbar's navigation content
        // description.
        toolbar.findViewsWithText(botonMenu, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        DrawerLayout menu = pedido.findViewById(R.id.drawer_layout);
        botonMenu.get(0).performClick();
        // animar draws 60 frames so the drawer's opening animation completes before isDrawerOpen
        // is checked.
        dispositivo.animar(pedido);
        assertTrue(menu.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer. The second shows the press-again toast. Neither
        // one finishes the activity.
        atras(pedido);
        assertFalse(menu.isDrawerOpen(GravityCompat.START));
        assertFalse(pedido.isFinishing());
        atras(pedido);
        assertEquals("Presione nuevamente para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(pedido.isFinishing());
        assertEquals(pedido, dispositivo.actual());
    }

    @Test
    public void confirmaElPedidoConClaveDeAccesoYElServidorLoGuarda() {
        // Address 1 yields "CASA - HIDALGO 120, CENTRO" and a 45 minute estimate.
        Activity confirmacion = confirmacionConUnCilindro(1);
        assertTrue(Dispositivo.textos(confirmacion.findViewById(R.id.listProductos)).contains("1.0 Cilindro 30 kg"));
        assertEquals("45 Minutos", texto(confirmacion, R.id.lblTiempoEstimado));
        assertEquals("CASA - HIDALGO 120, CENTRO", texto(confirmacion, R.id.txtDireccionSel));
        Dispositivo.clic(confirmacion, R.id.contFormaPago);
        // Choosing the credit card option in the payment dialog is later stored as metodoPago 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.contTarjetaCredito).performClick();
        assertEquals("Tarjeta de crédito", texto(confirmacion, R.id.txtFormaPago));

        Dispositivo.clic(confirmacion, R.id.btnClaveAcceso);
        dispositivo.seguir();
        Activity clave = dispositivo.actual();
        assertTrue(clave instanceof ClaveAccesoActivity);
        // The key 4321 returns to the confirmation screen, is appended to the confirmation
        // message, and ends up as the order's observaciones.
        Dispositivo.escribir(clave, R.id.txtClaveAcceso, "4321");
        Dispositivo.clic(clave, R.id.btnAceptar);
        dispositivo.seguir();
        assertEquals(confirmacion, dispositivo.actual());

        AlertDialog dialogo = confirmar(confirmacion);
        assertTrue(texto(dialogo, android.R.id.message).endsWith("--- Clave de acceso: 4321"));
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dispositivo.seguir();
        assertTrue(dispositivo.actual() instanceof PedidoGuardadoActivity);
        // The new order gets id 4, after the three existing ones, with one detail line for product
        // 2 at 560.0. Afterwards the cart preference is left empty.
        JsonObject guardado = registro("pedidos", "id", 4).getAsJsonObject();
        assertEquals(101, guardado.get("cliente").getAsInt());
        assertEquals(1, guardado.get("direccion").getAsInt());
        assertEquals(4, guardado.get("metodoPago").getAsInt());
        assertEquals("4321", guardado.get("observaciones").getAsString());
        JsonObject linea = guardado.getAsJsonArray("detalle").get(0).getAsJsonObject();
        assertEquals(2, linea.get("producto").getAsInt());
        assertEquals(560.0, linea.get("importe").getAsDouble(), 0);
        assertEquals("", prefs().getString("pedido", null));
    }

    @Test
    public void pedidoGuardadoIniciaElVigilanteYLlevaAMisPedidos() {
        sesion(101, 201, 1);
        Activity guardado = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), PedidoGuardadoActivity.class));
        // Opening the saved-order screen must start the notificacionservicio watcher.
        // getNextStartedService only reads the recorded intent and does not run the service.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(notificacionservicio.class.getName(), servicio.getComponent().getClassName());
        Dispositivo.clic(guardado, R.id.btnVerPedidos);
        dispositivo.seguir();
        assertTrue(dispositivo.actual() instanceof MisPedidosActivity);
    }

    @Test
    public void gasEstacionarioPideElMinimoPorImporteYPorLitros() {
        Activity pedido = pantallaDePedido(101, 201, 1);
        Dispositivo.clic(pedido, R.id.imgBtnDerecha);
        dispositivo.seguir();
        assertEquals(View.VISIBLE, pedido.findViewById(R.id.formEstacionario).getVisibility());
        // By amount, 250 is refused with the $300.0 minimum and the counter stays at 0. Then 300
        // is accepted at once, with no seguir needed for the counter to read 1.
        Dispositivo.escribir(pedido, R.id.txtImporteEstacionario, "250");
        Dispositivo.clic(pedido, R.id.anadirProductoEstacionario);
        dispositivo.seguir();
        assertTrue(Dispositivo.textos(pedido.getWindow()).contains("El mínimo permitido es $300.0"));
        assertEquals("0", texto(pedido, R.id.lblCountProductos));
        Dispositivo.escribir(pedido, R.id.txtImporteEstacionario, "300");
        Dispositivo.clic(pedido, R.id.anadirProductoEstacionario);
        assertEquals("1", texto(pedido, R.id.lblCountProductos));

        // By litres the minimum is 25.0. A value of 20 is refused, and 30 is added as a second
        // line with amount 358.5, which is 11.95 per litre.
        Dispositivo.clic(pedido, R.id.radioPLitro);
        Dispositivo.escribir(pedido, R.id.txtCantidadEstacionario, "20");
        Dispositivo.clic(pedido, R.id.anadirProductoEstacionario);
        dispositivo.seguir();
        assertTrue(Dispositivo.textos(pedido.getWindow()).contains("El mínimo permitido es 25.0 litros"));
        assertEquals("1", texto(pedido, R.id.lblCountProductos));
        Dispositivo.escribir(pedido, R.id.txtCantidadEstacionario, "30");
        Dispositivo.clic(pedido, R.id.anadirProductoEstacionario);
        assertEquals("2", texto(pedido, R.id.lblCountProductos));
        assertTrue(prefs().getString("pedido", "").contains("\"cantidad\":30.0,\"importe\":358.5"));
    }

    @Test
    public void aguaRechazadaParaSubcanalDistintoDeUno() {
        // Client 106 has subchannel 2. Two right-arrow taps reach the water form, and adding water
        // shows the Importante dialog with strMensajeSubCanal instead of adding to the cart.
        Activity pedido = pantallaDePedido(106, 206, 2);
        Dispositivo.clic(pedido, R.id.imgBtnDerecha);
        Dispositivo.clic(pedido, R.id.imgBtnDerecha);
        dispositivo.seguir();
        Dispositivo.clic(pedido, R.id.anadirProductoAwa);
        dispositivo.seguir();
        String dialogo = Dispositivo.textos(ShadowDialog.getLatestDialog().getWindow());
        assertTrue(dialogo.contains("Importante"));
        assertTrue(dialogo.contains(pedido.getString(R.string.strMensajeSubCanal)));
        assertEquals("0", texto(pedido, R.id.lblCountProductos));
    }

    @Test
    public void erroresDelServidorAlGuardarNoCreanPedido() {
        Activity confirmacion = confirmacionConUnCilindro(1);
        // PEDIDOERR: la dirección se desactivó en el servidor después de cargar la pantalla.
        registro("direcciones", "id", 1).getAsJsonObject().addProperty("activa", false);
        // All three errors reuse the same confirmation screen. The final pedidos count of 3 shows
        // that none of them stored an order.
        guardar(confirmacion);
        assertTrue(Dispositivo.textos(confirmacion.getWindow()).contains("Ha ocurrido un error al procesar su pedido, inténtelo mas tarde"));

        // ERRASIGNACION: la colonia de la dirección 4 no tiene ruta.
        elegirDireccion(confirmacion, 4);
        guardar(confirmacion);
        // This error arrives as a dialog, so the latest dialog is read instead of the screen text
        // used in the previous case.
        String dialogo = Dispositivo.textos(ShadowDialog.getLatestDialog().getWindow());
        assertTrue(dialogo.contains("Importante"));
        assertTrue(dialogo.contains(confirmacion.getString(R.string.strMensajeNoAsigancion)));

        // NOHORARIO: la pantalla se abrió en horario y se guarda a las 20:00.
        horaLocal(20);
        // This error appears in the screen's alert area instead of a dialog, and it also leaves
        // the save button unclickable.
        guardar(confirmacion);
        assertEquals(confirmacion.getString(R.string.strMsgHorario), texto(confirmacion, R.id.lblAlertaPedidoExistente));
        assertTrue(confirmacion.findViewById(R.id.contErrPedidoExistente).isShown());
        assertFalse(confirmacion.findViewById(R.id.btnSalvarPedido).isClickable());
        assertEquals(3, servidor.datos.getAsJsonArray("pedidos").size());
    }

    @Test
    public void confirmacionSinDireccionGuardadaMuestraLaPrimeraYSinNingunaNoGuarda() {
        // Cliente sin direcciones: no hay ninguna que elegir; guardar avisa y no crea pedido.
        sesion(104, 204, 1);
        // Client 104 has no addresses. Saving shows the inline prompt to add one, and the pedidos
        // count stays at 3.
        Activity sinDirecciones = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), ConfirmacionActivity.class));
        guardar(sinDirecciones);
        assertTrue(Dispositivo.textos(sinDirecciones.getWindow()).contains("Agregue una dirección para continuar"));
        assertEquals(3, servidor.datos.getAsJsonArray("pedidos").size());

        // Primer uso, aún sin dirección guardada: queda elegida la primera de la lista.
        sesion(101, 201, 1);
        // When confirmation is opened directly, with no address chosen on the order screen, the
        // first of client 101's addresses is selected.
        Activity confirmacion = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), ConfirmacionActivity.class));
        assertEquals("CASA - HIDALGO 120, CENTRO", texto(confirmacion, R.id.txtDireccionSel));
    }

    @Test
    public void direccionConPedidoEnCursoOFueraDeHorarioBloqueaElGuardado() {
        // Address 5 already has an order in progress. The alert shows strYaExistePedido with a
        // button to the orders list, and save is disabled.
        Activity confirmacion = confirmacionConUnCilindro(5);
        assertEquals(confirmacion.getString(R.string.strYaExistePedido), texto(confirmacion, R.id.lblAlertaPedidoExistente));
        assertTrue(confirmacion.findViewById(R.id.btnIrAPedidos).isShown());
        assertFalse(confirmacion.findViewById(R.id.btnSalvarPedido).isClickable());

        // At 22:00, switching to address 1, which has no order in progress, changes the alert to
        // the hours message and hides the go-to-orders button, while save stays disabled.
        horaLocal(22);
        elegirDireccion(confirmacion, 1);
        assertEquals(confirmacion.getString(R.string.strMsgHorario), texto(confirmacion, R.id.lblAlertaPedidoExistente));
        assertFalse(confirmacion.findViewById(R.id.btnIrAPedidos).isShown());
        assertFalse(confirmacion.findViewById(R.id.btnSalvarPedido).isClickable());
    }

    @Test
    public void elVigilanteAbreLaCalificacionCuandoHayPedidoEntregado() {
        sesion(107, 207, 1);
        // startCommand runs the watcher directly. Its check arrives through background tasks, so
        // seguir is called up to 100 times and the loop stops as soon as the rating screen is on
        // top.
        Robolectric.buildService(notificacionservicio.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !(dispositivo.actual() instanceof CalificacionActivity); i++) {
            dispositivo.seguir();
        }
        Activity calificacion = dispositivo.actual();
        assertTrue(calificacion instanceof CalificacionActivity);
        // Because it is launched from a service, the rating activity must carry
        // FLAG_ACTIVITY_NEW_TASK. It receives order 1 as idpedidoacalificar.
        assertTrue((calificacion.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(1, calificacion.getIntent().getIntExtra("idpedidoacalificar", 0));
        assertEquals("¿Su pedido fué entregado en: CASA - MORELOS 15, CENTRO?", texto(calificacion, R.id.lblPregunta));
    }

    @Test
    public void elVigilanteDejaDeConsultarCuandoTerminaElServicio() throws InterruptedException {
        sesion(101, 201, 1);   // su pedido 3 sigue en curso: nada que calificar
        ServiceController<notificacionservicio> vigilante = Robolectric.buildService(notificacionservicio.class).create().startCommand(0, 1);
        // Waits until the watcher has logged once under the estatus tag, then destroys it.
        // Sleeping 10.5 s spans one more 10 s round, so a count still at 1 shows that no query ran
        // after destroy.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("estatus").isEmpty(); i++) {
            dispositivo.seguir();
        }
        dispositivo.seguir();
        vigilante.destroy();
        Thread.sleep(10500);   // pasa la siguiente vuelta de 10 s
        dispositivo.seguir();
        assertEquals(1, ShadowLog.getLogsForTag("estatus").size());
    }

    @Test
    public void calificaElPedidoEntregadoYYaNoSeLePide() {
        sesion(107, 207, 1);
        // Opened with the two extras the watcher provides: the order id and the address
        // description shown in the question.
        Activity calificacion = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), CalificacionActivity.class)
                .putExtra("idpedidoacalificar", 1).putExtra("descripcionacalificar", "CASA - MORELOS 15, CENTRO"));
        // The counter starts at 120 and drops by the comment's length: "Muy puntual" is 11
        // characters, which leaves 109.
        assertEquals("120 caracteres restantes", texto(calificacion, R.id.lblCaracteres));
        ((RatingBar) calificacion.findViewById(R.id.ratingBar)).setRating(4);
        Dispositivo.escribir(calificacion, R.id.txtComentarios, "Muy puntual");
        assertEquals("109 caracteres restantes", texto(calificacion, R.id.lblCaracteres));
        Dispositivo.clic(calificacion, R.id.btnCalificar);
        dispositivo.seguir();
        assertEquals("Gracias por enviarnos sus comentarios", ShadowToast.getTextOfLatestToast());
        // The rating is found by its pedido field, and the four-star rating is stored as the
        // string "4.0".
        JsonObject calificada = registro("calificaciones", "pedido", 1).getAsJsonObject();
        assertEquals(107, calificada.get("cliente").getAsInt());
        assertTrue(calificada.get("entregado").getAsBoolean());
        assertEquals("4.0", calificada.get("puntuacion").getAsString());
        assertEquals("Muy puntual", calificada.get("comentarios").getAsString());
        // La app vuelve a empezar; pendienteFormulario ya no pide calificar y abre el pedido.
        assertTrue(dispositivo.actual() instanceof PedidoActivity);
    }

    // ---- ayudas ----

    private Activity pantallaDePedido(int cliente, int telefono, int subCanal) {
        // Sets the session for the given client, phone and subchannel, then opens the order screen
        // directly.
        sesion(cliente, telefono, subCanal);
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), PedidoActivity.class));
    }

    /** Un cilindro de 30 kg al carrito, la dirección elegida en "Entregar en:" y "Continuar". */
    private Activity confirmacionConUnCilindro(int idDireccion) {
        Activity pedido = pantallaDePedido(101, 201, 1);
        // The address is chosen before the cylinder is added, and the add button is pressed once,
        // so the quantity is 1.
        elegirDireccion(pedido, idDireccion);
        Dispositivo.clic(pedido, R.id.anadirProductoCilindro);
        Dispositivo.clic(pedido, R.id.btnContinuar);
        dispositivo.seguir();
        assertTrue(dispositivo.actual() instanceof ConfirmacionActivity);
        return dispositivo.actual();
    }

    private void elegirDireccion(Activity pantalla, int idDireccion) {
        Spinner direcciones = pantalla.findViewById(R.id.cmxDirecciones);
        // Selects by address id instead of by position; if no item matches, the selection stays as
        // it was. The seguir call lets the spinner report its selection, which Dispositivo makes
        // happen after layout.
        for (int i = 0; i < direcciones.getCount(); i++) {
            if (((objDireccion) direcciones.getItemAtPosition(i)).getId_direccion() == idDireccion) {
                direcciones.setSelection(i);
            }
        }
        dispositivo.seguir();
    }

    /** La tecla Atrás, pulsada y soltada. */
    private void atras(Activity pantalla) {
        // A full press, down then up, is sent because Activity acts on Back at key up. animar then
        // lets a drawer animation finish before seguir.
        pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pantalla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dispositivo.animar(pantalla);
        dispositivo.seguir();
    }

    private AlertDialog confirmar(Activity confirmacion) {
        // Only presses save and returns the confirmation dialog, so a caller can read its message
        // before accepting it.
        Dispositivo.clic(confirmacion, R.id.btnSalvarPedido);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void guardar(Activity confirmacion) {
        // Accepting the dialog sends the order; seguir lets the request and the app's handling of
        // the answer run.
        confirmar(confirmacion).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dispositivo.seguir();
    }

    /**
     * Reads the view's text directly, even when it is hidden, unlike Dispositivo.textos, which
     * only collects shown views.
     */
    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static String texto(Dialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }
}

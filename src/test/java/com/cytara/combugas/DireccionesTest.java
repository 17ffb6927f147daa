/*
 * Drives the address screens through Dispositivo against the records in servidor.datos. It covers
 * listing addresses, adding one with autocomplete, refusing a duplicate or an address with no map
 * location, editing, deactivating, and a load that gets no answer. Each test opens a screen
 * directly under sesion(101, 201, 1), acts on views by id, and calls dispositivo.seguir() so
 * background tasks, main-looper messages and started activities settle. It then checks the visible
 * text and reads records back with registro. An address count still at 7 afterwards is how a test
 * proves that nothing was written.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DireccionesTest extends PruebaBase {

    /**
     * Every address test runs as client 101 (phone 201, subchannel 1). The screen is opened
     * directly instead of through the launcher, and abrir already runs seguir before returning the
     * topmost activity.
     */
    private Activity abrir(Class<? extends Activity> pantalla) {
        sesion(101, 201, 1);
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), pantalla));
    }

    /** Escribe en el campo con autocompletado y toca la opción de la lista emergente que tiene ese texto. */
    private void elegir(Activity pantalla, int campo, String escrito, String opcion) {
        Dispositivo.escribir(pantalla, campo, escrito);
        // seguir lets any lookup started by the typing finish and the suggestion popup appear
        // before it is inspected.
        dispositivo.seguir();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView lista = (RecyclerView) popup.getContentView();
        View elegida = null;
        // Every visible suggestion must contain the typed text. The loop also keeps the row whose
        // full text equals opcion; for example, typing "CEN" must list a row reading exactly
        // "CENTRO".
        for (int i = 0; i < lista.getChildCount(); i++) {
            String texto = ((TextView) lista.getChildAt(i).findViewById(R.id.lblDescripcion)).getText().toString();
            assertTrue(texto, texto.contains(escrito));
            if (texto.equals(opcion)) elegida = lista.getChildAt(i);
        }
        // A failure here, with opcion as the message, means the wanted option was not among the
        // visible rows.
        assertNotNull(opcion, elegida);
        elegida.performClick();
        dispositivo.seguir();
    }

    /** Con permiso de ubicación y una ubicación conocida abre "añadir dirección", elige colonia y calle, escribe número y
     *  descripción, y guarda. */
    private Activity guardarDireccionNueva(String calle, String numero, String descripcion) {
        // The granted permission and a last known GPS fix at 25.545, -103.41 give the screen a
        // location. anadirDireccionConAutocompletado later expects exactly these coordinates in
        // the stored record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(25.545);
        aqui.setLongitude(-103.41);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        return llenarYGuardar(calle, numero, descripcion);
    }

    /** Abre "añadir dirección", elige colonia y calle, escribe número y descripción, y guarda. */
    private Activity llenarYGuardar(String calle, String numero, String descripcion) {
        Activity pantalla = abrir(AnadirDireccionActivity.class);
        elegir(pantalla, R.id.txtColonia, "CEN", "CENTRO");
        // The street is searched by its first three letters, so "MORELOS" is typed as "MOR" and
        // the row "MORELOS" is then tapped.
        elegir(pantalla, R.id.txtCalle, calle.substring(0, 3), calle);
        Dispositivo.escribir(pantalla, R.id.txtNumero, numero);
        Dispositivo.escribir(pantalla, R.id.txtDescripcion, descripcion);
        Dispositivo.clic(pantalla, R.id.btnGuardar);
        dispositivo.seguir();
        return pantalla;
    }

    @Test
    public void misDireccionesListaYAbreEdicion() {
        Activity lista = abrir(MisDireccionesActivity.class);
        String pantalla = Dispositivo.textos(lista.getWindow());
        assertTrue(pantalla.contains("CASA"));
        assertTrue(pantalla.contains("AV. HIDALGO 120"));
        assertTrue(pantalla.contains("BODEGA"));
        assertTrue(pantalla.contains("NEGOCIO"));
        RecyclerView direcciones = lista.findViewById(R.id.LstDirecciones);
        // Client 101 has three active addresses (CASA, BODEGA and NEGOCIO), so the list must show
        // exactly three rows.
        assertEquals(3, direcciones.getChildCount());

        // Row 1 is BODEGA on street ARCÁNGEL, so the edit screen must open prefilled with those
        // two values.
        direcciones.getChildAt(1).findViewById(R.id.btnEditar).performClick();
        dispositivo.seguir();
        Activity edicion = dispositivo.actual();
        assertTrue(edicion instanceof EditarDireccionActivity);
        assertEquals("BODEGA", ((EditText) edicion.findViewById(R.id.txtDescripcion)).getText().toString());
        assertEquals("ARCÁNGEL", ((EditText) edicion.findViewById(R.id.txtCalle)).getText().toString());
    }

    @Test
    public void anadirDireccionConAutocompletado() {
        guardarDireccionNueva("MORELOS", "55", "TALLER");

        // The new address gets id 8. The chosen colony CENTRO is stored as 1 and the street
        // MORELOS as 2, both tied to client 101, and afterwards the app moves on to
        // PerfilActivity.
        JsonObject nueva = registro("direcciones", "id", 8).getAsJsonObject();
        assertEquals(101, nueva.get("cliente").getAsInt());
        assertEquals("TALLER", nueva.get("descripcion").getAsString());
        assertEquals(1, nueva.get("colonia").getAsInt());
        assertEquals(2, nueva.get("calle").getAsInt());
        assertEquals("55", nueva.get("numero").getAsString());
        assertEquals(25.545, nueva.get("latitud").getAsDouble(), 1e-9);
        assertEquals(-103.41, nueva.get("longitud").getAsDouble(), 1e-9);
        assertTrue(dispositivo.actual() instanceof PerfilActivity);
    }

    @Test
    public void direccionRepetidaSeRechazaConExiste() {
        // HIDALGO number 120 matches an address client 101 already has. The server refuses it: a
        // toast appears, the count stays at 7, and the add screen stays on top.
        Activity pantalla = guardarDireccionNueva("HIDALGO", "120", "OTRA CASA");
        assertEquals("Ya tiene registrada esta direccón", ShadowToast.getTextOfLatestToast());
        assertEquals(7, servidor.datos.getAsJsonArray("direcciones").size());
        assertSame(pantalla, dispositivo.actual());
    }

    @Test
    public void sinUbicacionNoGuardaYPideUbicarElDomicilio() {
        Activity pantalla = llenarYGuardar("MORELOS", "55", "TALLER");   // sin permiso de ubicación: no hay marcador

        // The refusal shows as inline text on the same screen, not as a toast, and nothing is
        // written.
        assertTrue(Dispositivo.textos(pantalla.getWindow()).contains("No se reconoce la ubicación del domicilio en el mapa"));
        assertEquals(7, servidor.datos.getAsJsonArray("direcciones").size());
        assertSame(pantalla, dispositivo.actual());
    }

    /** Dejar el número busca la dirección en el mapa; el geocodificador del dispositivo no responde (sin red, espera 15 s),
     *  y la pantalla no debe quedar detenida mientras tanto. */
    @Test
    public void buscarLaDireccionEnElMapaNoDetieneLaPantalla() {
        Activity pantalla = editar(1);
        pantalla.findViewById(R.id.txtNumero).requestFocus();
        // Only the second focus change is timed, because leaving the number field is what starts
        // the search. The 5 s limit is well below the geocoder's wait, so that search must not run
        // on the main thread.
        long inicio = System.currentTimeMillis();
        pantalla.findViewById(R.id.txtDescripcion).requestFocus();
        assertTrue(System.currentTimeMillis() - inicio < 5000);
    }

    /**
     * Opens the edit screen for the address whose id is passed in the claveDireccion extra, again
     * as client 101.
     */
    private Activity editar(int direccion) {
        sesion(101, 201, 1);
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), EditarDireccionActivity.class)
                .putExtra("claveDireccion", direccion));
    }

    @Test
    public void editarDireccionGuardaLaDescripcion() {
        Activity pantalla = editar(1);
        // Only the description changes. Street 1 and number "120" must survive the save, and the
        // app returns to MisDireccionesActivity showing the new text.
        Dispositivo.escribir(pantalla, R.id.txtDescripcion, "CASA DE JUAN");
        Dispositivo.clic(pantalla, R.id.btnGuardar);
        dispositivo.seguir();

        JsonObject direccion = registro("direcciones", "id", 1).getAsJsonObject();
        assertEquals("CASA DE JUAN", direccion.get("descripcion").getAsString());
        assertEquals(1, direccion.get("calle").getAsInt());
        assertEquals("120", direccion.get("numero").getAsString());
        assertTrue(dispositivo.actual() instanceof MisDireccionesActivity);
        assertTrue(Dispositivo.textos(dispositivo.actual().getWindow()).contains("CASA DE JUAN"));
    }

    @Test
    public void desactivarDireccionLaQuitaDeLaLista() {
        Activity pantalla = editar(4);
        // Address 4 is BODEGA. The confirmation here is the framework AlertDialog, unlike the
        // appcompat one cast elsewhere. After accepting it, the record stays but with activa
        // false, and the list drops from 3 rows to 2.
        Dispositivo.clic(pantalla, R.id.btnDesactivar);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dispositivo.seguir();

        assertFalse(registro("direcciones", "id", 4).getAsJsonObject().get("activa").getAsBoolean());
        Activity lista = dispositivo.actual();
        assertTrue(lista instanceof MisDireccionesActivity);
        assertEquals(2, ((RecyclerView) lista.findViewById(R.id.LstDirecciones)).getChildCount());
        assertFalse(Dispositivo.textos(lista.getWindow()).contains("BODEGA"));
    }

    @Test
    public void sinRespuestaDelServidorMuestraAvisoDeConexion() {
        servidor.datos.remove("direcciones");   // el servicio falla al buscar direcciones: la app no recibe respuesta
        Activity lista = abrir(MisDireccionesActivity.class);

        // Two signs of the failure are checked: the inline strErrConexion text on the list screen,
        // and a visible dialog whose message is str_error_general_conexion.
        assertTrue(Dispositivo.textos(lista.getWindow()).contains(lista.getString(R.string.strErrConexion)));
        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        assertEquals(lista.getString(R.string.str_error_general_conexion),
                ((TextView) aviso.findViewById(android.R.id.message)).getText().toString());
    }
}

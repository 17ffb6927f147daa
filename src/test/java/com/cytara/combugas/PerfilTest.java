/*
 * Tests the profile screen against the test server, whose data PruebaBase reloads before each
 * test. Each test stores a session through sesion and then opens PerfilActivity. It drives the
 * views by id and calls dispositivo.seguir after each action whose outcome it checks. It then
 * checks the screen, the latest toast or dialog, and the server record read back through registro.
 * Logging out and deleting the account must both end on the login form with the stored session
 * cleared, which assertFormularioDeLoginSinSesion checks.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PerfilTest extends PruebaBase {

    /**
     * Opens the profile as client 101 with phone key 201 and sub-channel 1. sesion runs before
     * abrir so the screen starts with those preferences already written.
     */
    private Activity perfil() {
        sesion(101, 201, 1);
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class));
    }

    /** Abre el diálogo del correo, escribe el correo y pulsa "actualizar". */
    private Dialog cambiarCorreo(Activity perfil, String correo) {
        // The dialog is fetched as the latest one, so this click must be what opens it. The dialog
        // is returned so that callers can check whether it closed.
        Dispositivo.clic(perfil, R.id.lblEditaCorreo);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText campo = dialogo.findViewById(R.id.txtNCorreo);
        campo.setText(correo);
        dialogo.findViewById(R.id.btnActualizaCorreo).performClick();
        // The server's answer is only checked after seguir, so callers assert on the returned
        // dialog, the toast and the server data only after this point.
        dispositivo.seguir();
        return dialogo;
    }

    private String correoEnServidor() {
        // Reads client 101's current e-mail from the server data. If the record has been removed,
        // registro returns null and this throws a NullPointerException.
        return registro("clientes", "clave", 101).getAsJsonObject().get("correo").getAsString();
    }

    private void assertFormularioDeLoginSinSesion() {
        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof LoginActivity);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.frmLogin).getVisibility());
        // The defaults are the opposite of the expected values (true and -1), so a key that was
        // removed instead of reset to false and 0 fails the check.
        assertFalse(prefs().getBoolean("session", true));
        assertEquals(0, prefs().getInt("claveusuario", -1));
    }

    @Test
    public void perfilMuestraDatosCambiaCorreoYCierraSesion() {
        Activity perfil = perfil();
        String pantalla = Dispositivo.textos(perfil.getWindow());
        assertTrue(pantalla.contains("JUAN PÉREZ"));
        assertTrue(pantalla.contains("(871) 555-0123"));
        assertTrue(pantalla.contains("juan.perez@correo.example"));

        // The change is checked three ways: the value stored on the server, the dialog closing,
        // and the e-mail label on the profile showing the new address.
        Dialog dialogo = cambiarCorreo(perfil, "juan@nuevo.example");
        assertEquals("juan@nuevo.example", correoEnServidor());
        assertFalse(dialogo.isShowing());
        assertTrue(Dispositivo.textos(perfil.findViewById(R.id.lblCorreo)).contains("juan@nuevo.example"));

        // Closing the session must lead to the same login state that deleting the account reaches.
        Dispositivo.clic(perfil, R.id.btnCerrarSesion);
        dispositivo.seguir();
        assertFormularioDeLoginSinSesion();
    }

    @Test
    public void eliminarCuentaLaQuitaDelServidor() {
        Activity perfil = perfil();
        Dispositivo.clic(perfil, R.id.btnEliminarCuenta);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dispositivo.seguir();

        // registro returns null when no client has clave 101, so null means the record is gone.
        assertNull(registro("clientes", "clave", 101));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Su cuenta ha sido eliminada"));
        assertFormularioDeLoginSinSesion();
    }

    @Test
    public void correoInvalidoONoGuardadoSeRechaza() {
        Activity perfil = perfil();
        // "juan@" has nothing after the @, and the test expects rejection with a toast. The dialog
        // stays open and the server value is unchanged.
        Dialog dialogo = cambiarCorreo(perfil, "juan@");
        assertEquals("El email no es válido", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        assertEquals("juan.perez@correo.example", correoEnServidor());

        // El servicio responde que no lo guardó: el diálogo sigue y el correo mostrado no cambia.
        servidor.datos.getAsJsonArray("clientes").remove(registro("clientes", "clave", 101));
        ((EditText) dialogo.findViewById(R.id.txtNCorreo)).setText("juan@nuevo.example");
        // The same dialog is reused, so the test checks that it stays usable after the earlier
        // rejection.
        dialogo.findViewById(R.id.btnActualizaCorreo).performClick();
        dispositivo.seguir();
        assertEquals("Error al actualizar tu correo", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        // The label must still show the old address, because the update was refused.
        assertTrue(Dispositivo.textos(perfil.findViewById(R.id.lblCorreo)).contains("juan.perez@correo.example"));
    }

    @Test
    public void sinDireccionRegresarSeQuedaYLaPide() {
        // Client 104 is the one without an address, as the login test that sends it to the profile
        // shows.
        sesion(104, 204, 1);
        Activity perfil = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), PerfilActivity.class));
        Dispositivo.clic(perfil, R.id.toolbar_boton);
        dispositivo.seguir();
        // Pressing the toolbar button must not leave the profile while no address exists, and the
        // prompt must appear on screen.
        assertSame(perfil, dispositivo.actual());
        assertTrue(Dispositivo.textos(perfil.getWindow()).contains("Agregue una dirección para continuar"));
    }
}

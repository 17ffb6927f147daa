/*
 * Tests the login form and password recovery. formulario opens LoginActivity with showSplash set
 * to false, and entrar types a phone and password and presses Entrar. Each test then checks which
 * activity is current, the latest toast or dialog, and the preferences that sesion would otherwise
 * write. Each phone in the test data leads to a different outcome: 8715550123 is client 101 (a
 * normal login) and 8715550104 is client 104, whose account 504 is not activated. 8715550789 is
 * blocked, and 8715550105 belongs to another market.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login (y sus respuestas) y recuperar la contraseña, desde el formulario de LoginActivity. */
public class SesionTest extends PruebaBase {

    /** El formulario tal como queda tras el splash sin sesión (o al volver del registro). */
    private Activity formulario() {
        // With showSplash set to false, the form shows at once, as it does after the splash when
        // there is no session.
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("showSplash", false));
    }

    /** Teclea teléfono (a través de la máscara) y contraseña, y pulsa Entrar. */
    private Activity entrar(String telefono, String contrasena) {
        Activity login = formulario();
        // The phone is typed as bare digits, and the input mask formats it, as the check on "(871)
        // 555-0123" shows.
        Dispositivo.escribir(login, R.id.txtTelefono, telefono);
        Dispositivo.escribir(login, R.id.txtContrasena, contrasena);
        Dispositivo.clic(login, R.id.btnEntrar);
        dispositivo.seguir();
        return login;
    }

    @Test
    public void entrarConTelefonoYContrasenaAbrePedidos() {
        Activity login = entrar("8715550123", "1234");
        assertEquals("(871) 555-0123", ((TextView) login.findViewById(R.id.txtTelefono)).getText().toString());
        assertTrue(dispositivo.actual() instanceof PedidoActivity);
        // A successful login must store client 101's key and set session to true. The defaults are
        // chosen so that a missing key fails the check.
        assertEquals(101, prefs().getInt("claveusuario", 0));
        assertTrue(prefs().getBoolean("session", false));
    }

    @Test
    public void recuperarContrasenaEnviaElAviso() {
        Activity login = formulario();
        Dispositivo.clic(login, R.id.lblRecuperala);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.txtNTelefono)).append("8715550123");
        dialogo.findViewById(R.id.btnEnviar).performClick();
        dispositivo.seguir();
        assertEquals("En breve recibirá un mensaje con su clave de acceso", ShadowToast.getTextOfLatestToast());
        // A successful request shows the notice and closes the dialog.
        assertFalse(dialogo.isShowing());
    }

    @Test
    public void cuentaNoActivadaPideVerificacion() {
        entrar("8715550104", "1234");
        assertTrue(dispositivo.actual() instanceof RegistroVerificacionActivity);
        assertEquals("Su cuenta no ha sido activada", ShadowToast.getTextOfLatestToast());
        // The login stores the app account (504) in claveusuarioapp, so the verification screen
        // knows which account to verify.
        assertEquals(504, prefs().getInt("claveusuarioapp", 0));
    }

    @Test
    public void clienteBloqueadoVeElMotivoYPierdeLaSesion() {
        // A blocked client must see the reason from the server, and the stored session must be
        // cleared to false and 0.
        entrar("8715550789", "1234");
        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof BloqueadoActivity);
        assertEquals("Cancelaciones repetidas de pedidos",
                ((TextView) pantalla.findViewById(R.id.lblMotivo)).getText().toString());
        assertFalse(prefs().getBoolean("session", true));
        assertEquals(0, prefs().getInt("claveusuario", -1));
    }

    @Test
    public void clienteDeOtroMercadoRecibeAvisoSinSesion() {
        Activity login = entrar("8715550105", "1234");
        // A client of another market stays on the login form, sees a dialog containing
        // "Importante", and gets no session.
        assertSame(login, dispositivo.actual());
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertTrue(aviso.isShowing());
        assertTrue(Dispositivo.textos(aviso.getWindow()).contains("Importante"));
        assertFalse(prefs().getBoolean("session", false));
    }

    @Test
    public void contrasenaIncorrectaYTelefonoCortoSeQuedanEnElFormulario() {
        Activity login = entrar("8715550123", "9999");
        assertEquals("El usuario o contraseña no son correctas", ShadowToast.getTextOfLatestToast());
        assertSame(login, dispositivo.actual());

        // A five-digit phone must be rejected with a message in the window, not a toast. The
        // screen stays the same, and the session stays off.
        Dispositivo.escribir(login, R.id.txtTelefono, "87155");
        Dispositivo.clic(login, R.id.btnEntrar);
        dispositivo.seguir();
        assertTrue(Dispositivo.textos(login.getWindow()).contains("Debe especificar un teléfono válido"));
        assertSame(login, dispositivo.actual());
        assertFalse(prefs().getBoolean("session", false));
    }

    @Test
    public void clienteSinDireccionVaAlPerfil() {
        // Client 104 is activated in the server data only for this test, so the login gets past
        // the activation check. The test then expects the profile screen, because client 104 has
        // no address.
        registro("clientes", "clave", 104).getAsJsonObject().addProperty("activado", true);
        entrar("8715550104", "1234");
        assertTrue(dispositivo.actual() instanceof PerfilActivity);
        assertEquals(104, prefs().getInt("claveusuario", 0));
    }
}

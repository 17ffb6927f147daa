/*
 * Tests registration and account verification, run against the test server's data. registrar fills
 * the form with a name and phone, always uses 1234 as both the password and its confirmation, and
 * presses Registrarme. A new phone leads straight to verification, while a known phone first shows
 * a dialog that either joins the existing client or offers login. verificacion simulates arriving
 * at the verification screen by storing claveusuarioapp first. The tests read accounts back by
 * claveApp through cuenta, so each check compares the screen and preferences with what the server
 * stored.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registro (con el "¿es usted?" de un teléfono conocido) y verificación de la cuenta (reenviar el código). */
public class RegistroTest extends PruebaBase {

    /** Llena el formulario de registro y pulsa Registrarme. */
    private Activity registrar(String nombre, String telefono) {
        Activity registro = dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), RegistroActivity.class));
        Dispositivo.escribir(registro, R.id.txtNombre, nombre);
        Dispositivo.escribir(registro, R.id.txtTelefono, telefono);
        // The same password goes into both fields, so the confirmation always matches and only the
        // name and phone vary between tests.
        Dispositivo.escribir(registro, R.id.txtContrasena, "1234");
        Dispositivo.escribir(registro, R.id.txtConfirContrasena, "1234");
        Dispositivo.clic(registro, R.id.btnRegistrar);
        dispositivo.seguir();
        return registro;
    }

    /** La pantalla de verificación de la cuenta app dada, como la deja el registro o un login NACT. */
    private Activity verificacion(int claveApp) {
        // Written before abrir because the verification screen works on the account in
        // claveusuarioapp, just as registration or a login leaves it.
        prefs().edit().putInt("claveusuarioapp", claveApp).apply();
        return dispositivo.abrir(new Intent(RuntimeEnvironment.getApplication(), RegistroVerificacionActivity.class));
    }

    private static JsonObject cuenta(int claveApp) {
        // Looks the account up by claveApp rather than clave, and throws a NullPointerException
        // when no client has that key.
        return registro("clientes", "claveApp", claveApp).getAsJsonObject();
    }

    private static String texto(View vista) {
        // Throws a ClassCastException if the view is not a TextView.
        return ((TextView) vista).getText().toString();
    }

    @Test
    public void registroConTelefonoNuevoCreaCuentaSinActivar() {
        // The name is typed in lower case, and the test expects the server to store it
        // upper-cased.
        registrar("carla ruiz", "8715550999");
        assertTrue(dispositivo.actual() instanceof RegistroVerificacionActivity);
        // The key registration leaves in claveusuarioapp is the only way to find the new account.
        // With the default of 0, no account would be found.
        JsonObject nueva = cuenta(prefs().getInt("claveusuarioapp", 0));
        assertEquals("8715550999", nueva.get("telefono").getAsString());
        assertEquals("CARLA RUIZ", nueva.get("nombre").getAsString());
        assertFalse(nueva.get("activado").getAsBoolean());
        // The verification code must be exactly six digits.
        assertTrue(nueva.get("codigo").getAsString().matches("\\d{6}"));
    }

    @Test
    public void telefonoConocidoPreguntaSiEsUstedYUneLaCuenta() {
        // The name is typed without accents, yet the dialog must show "MARÍA LÓPEZ" and her
        // address. The match comes from the phone, and the text shown comes from the existing
        // record.
        registrar("MARIA LOPEZ", "8715550456");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("MARÍA LÓPEZ", texto(dialogo.findViewById(R.id.lblNombreEncontrado)));
        assertEquals("Con domicilio en FRESNOS 45, TORREÓN JARDÍN", texto(dialogo.findViewById(R.id.strDirecciones)));
        // Accepting the match must link client 102 to the new app account, leave it not activated,
        // and continue to verification.
        dialogo.findViewById(R.id.btnSoyYo).performClick();
        dispositivo.seguir();
        assertTrue(dispositivo.actual() instanceof RegistroVerificacionActivity);
        JsonObject maria = registro("clientes", "clave", 102).getAsJsonObject();
        assertEquals(prefs().getInt("claveusuarioapp", -1), maria.get("claveApp").getAsInt());
        // Checked separately so that a claveApp of 0 cannot pass as a real link.
        assertNotEquals(0, maria.get("claveApp").getAsInt());
        assertFalse(maria.get("activado").getAsBoolean());
    }

    @Test
    public void telefonoConCuentaDeLaAppSoloOfreceEntrar() {
        // 8715550123 belongs to client 101, who already has an app account. Only "Entrar" is
        // offered, and it leads to the login form.
        registrar("JUAN PEREZ", "8715550123");
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Entrar", texto(dialogo.findViewById(R.id.btnSoyYo)));
        assertEquals(View.INVISIBLE, dialogo.findViewById(R.id.btnNoSoy).getVisibility());
        dialogo.findViewById(R.id.btnSoyYo).performClick();
        dispositivo.seguir();
        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof LoginActivity);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.frmLogin).getVisibility());
    }

    @Test
    public void reenviarCodigoYVerificarConElNuevoActivaLaCuenta() {
        // The stored code is set to a known value first, so a different value after resending
        // proves a new code was issued. The edit lasts only for this test, because the data is
        // reloaded.
        cuenta(504).addProperty("codigo", "000000");
        Activity pantalla = verificacion(504);
        Dispositivo.clic(pantalla, R.id.lblReenviarCodigo);
        dispositivo.seguir();
        assertEquals("Se ha enviado su código", ShadowToast.getTextOfLatestToast());
        // The new code is read from the server and typed in, as the user would after receiving it.
        String codigo = cuenta(504).get("codigo").getAsString();
        assertNotEquals("000000", codigo);

        Dispositivo.escribir(pantalla, R.id.txtCodigoVerifiacion, codigo);
        Dispositivo.clic(pantalla, R.id.btnContinuar);
        dispositivo.seguir();
        assertEquals("Verificación exitosa", ShadowToast.getTextOfLatestToast());
        // A correct code must activate the account on the server and then return to the login
        // form.
        assertTrue(cuenta(504).get("activado").getAsBoolean());
        Activity login = dispositivo.actual();
        assertTrue(login instanceof LoginActivity);
        assertEquals(View.VISIBLE, login.findViewById(R.id.frmLogin).getVisibility());
    }

    @Test
    public void codigoIncorrectoNoActivaLaCuenta() {
        // The test relies on account 504's code in the test data not being 111111.
        Activity pantalla = verificacion(504);
        Dispositivo.escribir(pantalla, R.id.txtCodigoVerifiacion, "111111");
        Dispositivo.clic(pantalla, R.id.btnContinuar);
        dispositivo.seguir();
        assertEquals("El código de verificación no es correcto", ShadowToast.getTextOfLatestToast());
        // A wrong code must keep the same verification screen and leave the account inactive.
        assertSame(pantalla, dispositivo.actual());
        assertFalse(cuenta(504).get("activado").getAsBoolean());
    }
}

package com.cytara.combugas;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.TimeZone;

import servidor.ServidorWS;

/** Base de las pruebas: el servicio suplente en 127.0.0.1 con sus datos de prueba, y un dispositivo nuevo por prueba. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {
    static final String DATOS = "src/test/resources/datos-prueba.json";
    static ServidorWS servidor;
    Dispositivo dispositivo;

    @Before
    public void prepararServidor() throws IOException {
        // The server is started once per test run and kept in a static field, and only its data is
        // reloaded before each test.
        if (servidor == null) {
            int puerto;
            // Port 0 asks the system for a free port, and the socket is closed so the server can
            // bind it.
            try (ServerSocket libre = new ServerSocket(0)) {
                puerto = libre.getLocalPort();
            }
            servidor = ServidorWS.iniciar(puerto, DATOS);
            System.setProperty("combugas.servidor", "http://127.0.0.1:" + puerto + "/wscli/");
        }
        // Reloading the file undoes what the previous test changed in the server's data.
        servidor.cargar(DATOS);
        horaLocal(12);
        dispositivo = new Dispositivo();
    }

    /** Pone la zona horaria por defecto de modo que la hora local sea la dada (la app solo pide de 07:00 a 19:59). */
    static void horaLocal(int hora) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset falls in -12..+11. For example, with 12 wanted and UTC at 20, floorMod(4, 24)
        // - 12 = -8, so GMT-08:00 gives 12:00.
        int desfase = Math.floorMod(hora - utc + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", desfase)));
    }

    /** Una sesión guardada, como la deja el login. */
    static void sesion(int clave, int telefono, int subCanal) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE).edit();
        editor.putInt("claveusuario", clave);
        editor.putString("nombreusuario", "CLIENTE " + clave);
        editor.putInt("clavetelefono", telefono);
        editor.putInt("subcanalusuario", subCanal);
        editor.putBoolean("session", true);
        // apply() updates the in-memory preferences at once, so the activity opened next reads
        // this session.
        editor.apply();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);
    }

    /** Un registro del estado del servidor: tabla y clave. */
    static JsonElement registro(String tabla, String campo, int valor) {
        for (JsonElement e : servidor.datos.getAsJsonArray(tabla)) {
            if (e.getAsJsonObject().get(campo).getAsInt() == valor) {
                return e;
            }
        }
        return null;
    }
}

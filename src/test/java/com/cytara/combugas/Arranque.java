package com.cytara.combugas;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** El arranque de README: Robolectric hace de Android, abre el lanzador contra el servicio de -Dcombugas.servidor e imprime la pantalla. */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    @Test
    public void iniciar() {
        Dispositivo dispositivo = new Dispositivo();
        dispositivo.iniciar();
        // Six seconds of clock carry the launcher past its timed waits. The printed screen is
        // whatever the app settles on, and any toast shown along the way is printed last.
        dispositivo.adelantar(6);
        Activity pantalla = dispositivo.actual();
        System.out.println("=== " + pantalla.getClass().getSimpleName() + " ===");
        System.out.print(Dispositivo.textos(pantalla.getWindow()));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[aviso] " + ShadowToast.getTextOfLatestToast());
        }
    }
}

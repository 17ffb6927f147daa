package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class InicioTest extends PruebaBase {
    @Test
    public void sinSesionMuestraElFormulario() {
        dispositivo.iniciar();
        dispositivo.adelantar(6);
        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof LoginActivity);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.frmLogin).getVisibility());
    }
}

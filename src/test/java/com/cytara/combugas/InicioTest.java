/*
 * Starts the app from its launcher intent under different stored sessions and checks which screen
 * it settles on. With no session it is the login form, for client 101 it is the order screen, and
 * for client 107, who has a delivered order, it is the rating screen. adelantar(6) moves the
 * main-looper clock past the splash wait so any timed change of screen would already have
 * happened.
 */
package com.cytara.combugas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class InicioTest extends PruebaBase {
    @Test
    public void sinSesionMuestraElFormulario() {
        Activity inicio = dispositivo.iniciar();
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.imgLogo).getVisibility());
        dispositivo.adelantar(6);
        Activity pantalla = dispositivo.actual();
        assertSame(inicio, pantalla);
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.frmLogin).getVisibility());
    }

    @Test
    public void conSesionYNadaPorCalificarAbrePedidos() {
        sesion(101, 201, 1);
        dispositivo.iniciar();
        assertTrue(dispositivo.actual() instanceof PedidoActivity);
    }

    @Test
    public void conSesionYPedidoEntregadoPideCalificarlo() {
        sesion(107, 207, 1);
        dispositivo.iniciar();
        Activity pantalla = dispositivo.actual();
        assertTrue(pantalla instanceof CalificacionActivity);
        // The rating screen must be the only one opened: no PedidoActivity anywhere in the stack
        // and exactly one CalificacionActivity, so it is not launched twice.
        assertFalse(dispositivo.pila.stream().anyMatch(PedidoActivity.class::isInstance));
        assertEquals(1, dispositivo.pila.stream().filter(CalificacionActivity.class::isInstance).count());
        assertEquals("¿Su pedido fué entregado en: CASA - MORELOS 15, CENTRO?",
                ((TextView) pantalla.findViewById(R.id.lblPregunta)).getText().toString());
    }
}

/*
 * Screen that draws edge to edge and replays a rubber-band animation on its check image each time
 * it is tapped. Its button opens MisPedidosActivity and finishes this screen, so back does not
 * return here. Every time the screen is created it also starts the notificacionservicio service.
 */
package com.cytara.combugas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import data.notificacionservicio;

public class PedidoGuardadoActivity extends AppCompatActivity {
    ImageView imgDone;
    Button btnVerPedidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the layout extend under the status and navigation bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_guardado);
        imgDone = findViewById(R.id.imgDone);
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap replays the 500 ms animation on the image.
                YoYo.with(Techniques.RubberBand)
                        .duration(500L)
                        .playOn(imgDone);
            }
        });
        btnVerPedidos = findViewById(R.id.btnVerPedidos);
        btnVerPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intPedidos = new Intent(PedidoGuardadoActivity.this,MisPedidosActivity.class);
                startActivity(intPedidos);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                // Finishing here removes this screen from the back stack, so back from the orders
                // list skips it.
                finish();
            }
        });
        // Runs on every onCreate, including recreation after a configuration change, and each call
        // sends a new start request to the service.
        programarNotificacion();
    }

    void programarNotificacion() {
        startService(new Intent(this, notificacionservicio.class));
    }
}

/*
 * Lets the user type an access key, prefilled from the CLAVE_ACCESO extra. On accept, a key that
 * is blank after trimming shows a Toast and keeps the screen open. Otherwise the trimmed key is
 * stored in ConfirmacionActivity's static _claveAcceso and the activity finishes, so the caller
 * reads the key from that field rather than from a result intent.
 */
package com.cytara.combugas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ClaveAccesoActivity extends AppCompatActivity {
    EditText txtClaveAcceso;
    Button btnAceptar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clave_acceso);
        txtClaveAcceso = findViewById(R.id.txtClaveAcceso);
        txtClaveAcceso.setText(getIntent().getStringExtra("CLAVE_ACCESO"));
        btnAceptar = findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(eventoAceptar);
    }

    View.OnClickListener eventoAceptar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String clave = txtClaveAcceso.getText().toString().trim();
            if (clave.isEmpty()) {
                Toast.makeText(ClaveAccesoActivity.this, "Escriba la clave de acceso", Toast.LENGTH_LONG).show();
                return;
            }
            ConfirmacionActivity._claveAcceso = clave;
            finish();
        }
    };
}

/*
 * Shows a blocked-account screen: it takes the reason from the launching intent's "motivo" extra
 * and displays it. It also wipes the stored user data in the "PREF_PEDIDO" preferences, so the
 * user is left logged out. The floating button phones the number in telefono. When CALL_PHONE is
 * not yet granted, the button only requests it, and onRequestPermissionsResult then either places
 * the call or falls back to the dialer. Both the back key and the volver button close the screen
 * with a slide animation.
 */
package com.cytara.combugas;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BloqueadoActivity extends AppCompatActivity {

    SharedPreferences mPrefs;
    TextView lblMotivo;
    Button btnVolver;
    FloatingActionButton btnCall;

    /**
     * Used by both the call button and the permission callback, each of which builds a "tel:" URI
     * from it.
     */
    String telefono = "5550123";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Pintar la barra de abajo del celular
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(this.getResources().getColor(R.color.colorPrimary));
        // Without this flag the window ignores the navigation and status bar colors set around it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //Pinta la barra de arriba del celular
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bloqueado);

        mPrefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        // Stays empty when the intent has no extras. If extras exist but lack "motivo", getString
        // returns null instead.
        String motivo = "";

        if (bundle != null) {
            motivo = bundle.getString("motivo");
        }

        // Zeroes the user key and phone key, blanks the name and sets session to false, so later
        // screens reading PREF_PEDIDO find no logged-in user. apply writes asynchronously.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt("claveusuario", 0);
        editor.putString("nombreusuario","");
        editor.putInt("clavetelefono",0);
        editor.putBoolean("session", false);
        editor.apply();

        //Label que dice el motivo
        lblMotivo = findViewById(R.id.lblMotivo);
        lblMotivo.setText(motivo);

        //Llamada
        btnCall = findViewById(R.id.btnCall);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + telefono));
                // Starting ACTION_CALL without CALL_PHONE would throw a SecurityException. Here
                // the permission is only requested, with code 10, and the call is placed later in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(BloqueadoActivity.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BloqueadoActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 10);
                }
                else {
                    try{
                        startActivity( intent );
                    }catch( Exception e ){
                        Intent intentt = new Intent(Intent.ACTION_DIAL);
                        intentt.setData(Uri.parse("tel:" + telefono));
                        startActivity(intentt);
                    }
                }
            }
        });

        //Volver
        btnVolver = findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(eventoVolver);
    }

    View.OnClickListener eventoVolver = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Runs the default back handling and then finish, and sets the same slide transition
            // that onBackPressed uses.
            BloqueadoActivity.super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 10:{
                // A denied request, or a cancelled one that leaves grantResults empty, opens the
                // dialer, which needs no permission.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + telefono));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telefono));
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Request codes other than 10 go to the default handling.
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior so the screen closes with the slide animation.
        finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }
}

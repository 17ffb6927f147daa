/*
 * Drives the sign-in screen. After a connectivity check it either reveals the login form after a
 * logo fade, or, when a saved session exists, asks a SOAP service about orders awaiting
 * confirmation and routes onward. The login button checks the masked phone and the password, runs
 * the login AsyncTask, and on success stores user fields in the "PREF_PEDIDO" preferences before
 * picking the next screen. A dialog reuses the same phone mask with a second AsyncTask for
 * password recovery. Both tasks hand their SoapObject, or null on any failure, to a delegate on
 * the UI thread, which restores the button and spinner state.
 */
package com.cytara.combugas;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.wang.avi.AVLoadingIndicatorView;

import data.URLS;
import data.notificacionservicio;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginActivity extends AppCompatActivity {

    //Variables con componentes
    ImageView imgLogo;
    ConstraintLayout mainCont, frmLogin;
    EditText txtTelefono, txtContrasena;
    ImageButton btnMostrarContra;
    Button btnEntrar;
    TextView lblRegistrate, lblRecuperala,lblAvisoPrivacidad;
    /**
     * Set by the first back press and cleared by a runnable 2000 ms later; a second press while it
     * is true sends the user to the home screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Spinner shown while a login request runs; every login outcome that stays on this screen sets
     * it back to INVISIBLE.
     */
    AVLoadingIndicatorView animCargando;

    //Códigos de eventos y animaciones
    View.OnClickListener mostrarContra = new View.OnClickListener() {
        // State lives inside this listener instance and flips after every click, so the branch
        // taken alternates starting with the else branch; both branches then put the cursor at the
        // end of the current text.
        boolean mostrarcontrasena = false;
        @Override
        public void onClick(View v) {
            if(this.mostrarcontrasena){
                txtContrasena.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                txtContrasena.setSelection(txtContrasena.getText().length());
            }else{
                txtContrasena.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD);
                txtContrasena.setSelection(txtContrasena.getText().length());
            }
            this.mostrarcontrasena = !this.mostrarcontrasena;
        }
    };

    View.OnClickListener eventoAbrirAviso = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent i= new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.gasnorte.example/aviso-de-privacidad/"));
            startActivity(i);
        }
    };

    /**
     * A new Dialog is built on every click of the recovery link, with no title bar and stretched
     * to full width.
     */
    View.OnClickListener eventoRecuperarContrasena = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.view_dialog_recuperar_contrasena);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            final EditText txtNTelefono = dialog.findViewById(R.id.txtNTelefono);
            // The same listener object is added as text watcher and focus listener, as for the
            // main phone field, so the typed number takes the masked format the length check below
            // expects.
            final MaskedTextChangedListener mascaraTelefono = eventoMask(txtNTelefono);
            txtNTelefono.addTextChangedListener(mascaraTelefono);
            txtNTelefono.setOnFocusChangeListener(mascaraTelefono);
            final Button btnEnviar = dialog.findViewById(R.id.btnEnviar);
            final AVLoadingIndicatorView animCargandoD = dialog.findViewById(R.id.animCargando);

            btnEnviar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String strTelefono = txtNTelefono.getText().toString();
                    // A fully filled mask such as "(123) 456-7890" is 1+3+2+3+1+4 = 14 characters;
                    // any partial number is rejected here with a toast, a 500 ms shake and a 500
                    // ms vibration, and no request is sent.
                    if(strTelefono.length()!=14){
                        Toast.makeText(LoginActivity.this,"Debe especificar un número de teléfono válido",Toast.LENGTH_LONG).show();
                        YoYo.with(Techniques.Shake).duration(500).playOn(txtNTelefono);
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(500);
                        }
                        return;
                    }
                    // The send button stays disabled and the spinner visible until processFinish
                    // reaches muestraMensaje, which every result path calls, so the button is
                    // always re-enabled afterwards.
                    btnEnviar.setText(R.string.strCargando);
                    btnEnviar.setClickable(false);
                    animCargandoD.setVisibility(View.VISIBLE);
                    new recuperarPass(new recuperarPass.recuperarPassFinish(){
                        @Override
                        public void processFinish(SoapObject output) {
                            // Null means the background call threw, because doInBackground returns
                            // null from its catch.
                            if(output==null){
                                muestraMensaje("ha ocurrido un error al procesar su solicitud");
                                return;
                            }
                            try{
                                // The reply is read by position: property 0 is a boolean flag as
                                // text and property 1 a status key; a missing property or a
                                // non-primitive value throws and ends in the catch.
                                SoapPrimitive success = (SoapPrimitive) output.getProperty(0);
                                SoapPrimitive response = (SoapPrimitive) output.getProperty(1);
                                boolean enviado = Boolean.parseBoolean(success.toString());
                                String clave = response.toString();
                                // Flag true with key "RECUPERAOK" is the only case that closes the
                                // dialog; flag true with any other key means the number was not
                                // found, and flag false gives the longer error message.
                                if(enviado){
                                    if(clave.equals("RECUPERAOK")){
                                        muestraMensaje("En breve recibirá un mensaje con su clave de acceso");
                                        dialog.dismiss();
                                    }else{
                                        muestraMensaje("No se ha encontrado el número de teléfono especificado");
                                    }
                                }else{
                                    muestraMensaje("ha ocurrido un error al procesar su solicitud, para recuperar su contraseña llame a call center GASNORTE");
                                }
                            }catch(Exception ex){
                                muestraMensaje("ha ocurrido un error al procesar su solicitud");
                            }
                        }

                        // Restores the send button, hides the spinner with GONE and shows the
                        // toast; the dialog stays open so the user can correct the number and
                        // retry.
                        void muestraMensaje(String mnsg){
                            btnEnviar.setText(R.string.strEnviar);
                            btnEnviar.setClickable(true);
                            animCargandoD.setVisibility(View.GONE);
                            Toast.makeText(LoginActivity.this,mnsg,Toast.LENGTH_LONG).show();
                        }
                    }
                    ).execute(strTelefono);
                }
            });

            dialog.show();

            // This button only dismisses the dialog; it does not touch a request that is already
            // running.
            final Button btnRegresar = dialog.findViewById(R.id.btnRegresar);
            btnRegresar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };

    /**
     * Ends the splash: when the logo fade finishes, the logo is removed and the form shown, the
     * same final state cargaVentana sets directly when showSplash is false.
     */
    Animator.AnimatorListener animacionentrada= new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            imgLogo.setVisibility(View.GONE);
            frmLogin.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    View.OnClickListener eventoLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String telefono = txtTelefono.getText().toString();
            String contrasena = txtContrasena.getText().toString();
            // Same 14-character rule as in the recovery dialog; the error appears as a Snackbar
            // anchored on the clicked button.
            if(telefono.length()!=14){
                Snackbar.make(v,"Debe especificar un teléfono válido",Snackbar.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake).duration(500).playOn(txtTelefono);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                return;
            }
            // Any non-empty password passes locally; the server decides whether it is correct.
            if(contrasena.length() == 0){
                Snackbar.make(v,"La contraseña no es válida",Snackbar.LENGTH_LONG).show();
                YoYo.with(Techniques.Shake).duration(500).playOn(txtContrasena);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(500);
                }
                return;
            }
            // Locks the button and shows the spinner; each processFinish branch that stays on this
            // screen undoes this.
            btnEntrar.setText(R.string.strCargando);
            btnEntrar.setClickable(false);
            animCargando.setVisibility(View.VISIBLE);
            new login(new login.loginFinish(){
                @Override
                public void processFinish(SoapObject output) {
                    if(output==null){
                        Toast.makeText(LoginActivity.this,"ha ocurrido un error al procesar su solicitud",Toast.LENGTH_LONG).show();
                        btnEntrar.setText(R.string.strEntrar);
                        btnEntrar.setClickable(true);
                        animCargando.setVisibility(View.INVISIBLE);
                        return;
                    }
                    try{
                        // The login reply carries three positional properties: a success flag, a
                        // status key and a JSON object as text. Flag true with "LOG" is a login,
                        // flag true with "NACT" an inactive account, and everything else is
                        // treated as wrong credentials.
                        SoapPrimitive success = (SoapPrimitive) output.getProperty(0);
                        SoapPrimitive response = (SoapPrimitive) output.getProperty(1);
                        SoapPrimitive objeto = (SoapPrimitive) output.getProperty(2);
                        boolean logueado = Boolean.parseBoolean(success.toString());
                        String clave = response.toString();
                        if(logueado && clave.equals("LOG")) {
                            JSONObject json = new JSONObject(objeto.toString());
                            // A "_mercado" value other than 1 stops the login through
                            // bloqueaLoginInst before anything is written to preferences, so no
                            // session is stored.
                            if(json.getInt("_mercado")!=1){
                                            bloqueaLoginInst();
                                            return;
                            }

                            // These keys feed later launches: cargaVentana reads "session" to skip
                            // the form and passes "claveusuario" to its order query.
                            SharedPreferences.Editor editor = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE).edit();
                            editor.putInt("claveusuario",json.getInt("_clave"));
                            editor.putString("nombreusuario",json.getString("_nombre"));
                            editor.putInt("clavetelefono",json.getInt("_telefono"));
                            editor.putInt("subcanalusuario",json.getInt("_subCanal"));
                            editor.putBoolean("session", true);
                            editor.apply();
                            // By this point session is already saved as true. A blocked account
                            // opens BloqueadoActivity with the reason and re-enables the button
                            // without finishing this activity, so Back returns to the form.
                            if(json.getBoolean("_bloqueado")){
                                String motivo = json.getString("_motivo_bloqueado");
                                Intent i = new Intent(LoginActivity.this, BloqueadoActivity.class);
                                Bundle var = new Bundle();
                                var.putString("motivo",motivo);
                                i.putExtras(var);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                btnEntrar.setText(R.string.strEntrar);
                                btnEntrar.setClickable(true);
                                animCargando.setVisibility(View.INVISIBLE);
                                return;
                            }else{
                                // Only shows a toast outside the service hours; navigation
                                // continues below either way.
                                verificaHorario();
                            }

                            // optInt falls back to 0, so a reply without "_tieneDireccion" sends
                            // the user to PerfilActivity instead of PedidoActivity.
                            if(json.optInt("_tieneDireccion",0)>0) {
                                Intent i = new Intent(LoginActivity.this, PedidoActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                finish();
                            }else{
                                //Sin dirección registrada: ir al perfil
                                Intent i=new Intent(LoginActivity.this,PerfilActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                finish();
                            }
                        }else if(logueado && clave.equals("NACT")) {
                            // An inactive account only stores "_claveApp" as "claveusuarioapp",
                            // opens the verification screen and unlocks the form; session is not
                            // set, and this activity stays in the back stack.
                            JSONObject json = new JSONObject(objeto.toString());
                            SharedPreferences.Editor editor = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE).edit();
                            editor.putInt("claveusuarioapp",json.getInt("_claveApp"));
                            editor.apply();

                            Toast.makeText(LoginActivity.this,"Su cuenta no ha sido activada",Toast.LENGTH_LONG).show();
                            Intent i = new Intent(LoginActivity.this, RegistroVerificacionActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            btnEntrar.setText(R.string.strEntrar);
                            btnEntrar.setClickable(true);
                            animCargando.setVisibility(View.INVISIBLE);
                        }else{
                            // Reached for a false flag and for any unknown key.
                            Toast.makeText(LoginActivity.this,"El usuario o contraseña no son correctas",Toast.LENGTH_LONG).show();
                            btnEntrar.setText(R.string.strEntrar);
                            btnEntrar.setClickable(true);
                            animCargando.setVisibility(View.INVISIBLE);
                        }
                    }catch(Exception e){
                        // JSON or cast errors, such as a missing field, are only logged with the
                        // raw reply; the form is unlocked without a message to the user.
                        e.printStackTrace();
                        Log.e("Error",output.toString());
                        btnEntrar.setText(R.string.strEntrar);
                        btnEntrar.setClickable(true);
                        animCargando.setVisibility(View.INVISIBLE);
                    }
                }
            }).execute(telefono,contrasena);
        }
    };

    View.OnClickListener eventoRegistrarse =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Registration replaces this activity, so Back from there does not return to the login
            // form.
            Intent i=new Intent(LoginActivity.this, RegistroActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            finish();
        }
    };

    //Eventos de la ventana
    @Override
    protected void onCreate (Bundle savedInstanceState){

        // Status and navigation bars are painted with colorPrimary; setStatusBarColor only takes
        // effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is
        // cleared.
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        imgLogo = findViewById(R.id.imgLogo);
        mainCont = findViewById(R.id.mainCont);
        frmLogin = findViewById(R.id.frmLogin);

        txtTelefono = findViewById(R.id.txtTelefono);
        txtContrasena = findViewById(R.id.txtContrasena);

        btnMostrarContra = findViewById(R.id.btnMostrarContra);
        btnEntrar = findViewById(R.id.btnEntrar);

        lblRegistrate = findViewById(R.id.lblRegistrate);
        lblRecuperala = findViewById(R.id.lblRecuperala);
        lblAvisoPrivacidad=findViewById(R.id.lblAvisoPrivacidad);
        lblAvisoPrivacidad.setOnClickListener(eventoAbrirAviso);

        // The phone field gets the mask as both text watcher and focus listener so its text
        // reaches the 14-character form eventoLogin checks.
        MaskedTextChangedListener listener = eventoMask(txtTelefono);
        txtTelefono.addTextChangedListener(listener);
        txtTelefono.setOnFocusChangeListener(listener);
        btnEntrar.setOnClickListener(eventoLogin);

        lblRegistrate.setOnClickListener(eventoRegistrarse);

        lblRecuperala.setOnClickListener(eventoRecuperarContrasena);

        animCargando = findViewById(R.id.animCargando);

        btnMostrarContra.setOnClickListener(mostrarContra);
    }

    @Override
    protected void onResume (){
        super.onResume();
        // Runs on every resume, not just on creation, so coming back from Wi-Fi settings opened by
        // RecomendarRed rechecks the network and the session.
        cargaVentana();
    }

    void cargaVentana(){
        // Without a connected network only the dialog is shown; neither the splash nor the session
        // check runs.
        if(!redDisponible()){
            RecomendarRed();
            return;
        }
        // Defaults to true when there are no extras or the key is absent; only an explicit
        // showSplash=false skips straight to the form.
        boolean mostrarSplash = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            mostrarSplash = extras.getBoolean("showSplash",true);

        if(!mostrarSplash)
        {
            imgLogo.setVisibility(View.GONE);
            frmLogin.setVisibility(View.VISIBLE);
        }
        else
        {
            //Verificar que puede saltarse el inicio de sesión
            SharedPreferences prefs = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
            // Falls back to 0 when no login has stored a user key; that value is still sent if a
            // session flag is present.
            int claveusuario = prefs.getInt("claveusuario",0);
            Boolean session = prefs.getBoolean("session",false);
            // With no saved session the logo stays for 5000 ms and then fades over 700 ms, so the
            // form appears about 5.7 seconds after resume.
            if(!session){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventoAnimacionsplash();
                    }
                },5000);
                return;
            }
            // With a saved session the form is never shown; the user key is sent to the order
            // query, and every outcome except a "CONFIRMA" key opens PedidoActivity and finishes
            // this screen.
            new notificacionservicio.consultaPorConfirmar(new notificacionservicio.consultaPorConfirmar.consultaPorConfirmarFinish() {
                @Override
                public void processFinish(SoapObject output) {
                    // A failed query does not block the user; it goes straight to the order
                    // screen.
                    if(output==null){
                        Intent i=new Intent(LoginActivity.this,PedidoActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                        finish();
                        return;
                    }
                    try{
                        SoapPrimitive success = (SoapPrimitive) output.getProperty(0);
                        SoapPrimitive response = (SoapPrimitive) output.getProperty(1);
                        SoapPrimitive objeto = (SoapPrimitive) output.getProperty(2);
                        boolean logueado = Boolean.parseBoolean(success.toString());
                        String clave = String.valueOf(response.toString());

                        if(logueado) {
                            // The two checks on the key are mutually exclusive, so exactly one of
                            // them runs when the flag is true.
                            if(!clave.equals("CONFIRMA")){
                                Intent i=new Intent(LoginActivity.this, PedidoActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                                finish();
                            }
                            if (clave.equals("CONFIRMA")){
                                // For "CONFIRMA" the third property is a JSON array; its first
                                // element supplies the order id and address text for
                                // CalificacionActivity. An empty array makes getJSONObject(0)
                                // throw, which lands in the catch and opens PedidoActivity
                                // instead. This branch neither finishes this activity nor sets the
                                // slide transition.
                                JSONArray json = new JSONArray(objeto.toString());
                                JSONObject obj = json.getJSONObject(0);

                                Intent i = new Intent(LoginActivity.this, CalificacionActivity.class);
                                Bundle var = new Bundle();
                                var.putInt("idpedidoacalificar", obj.getInt("Id_Pedido"));
                                var.putString("descripcionacalificar", obj.getString("DescripcionDireccion"));
                                i.putExtras(var);
                                startActivity(i);
                            }
                        }else{
                            Intent i=new Intent(LoginActivity.this,PedidoActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                            finish();
                        }
                    }catch(Exception ex){
                        Intent i=new Intent(LoginActivity.this,PedidoActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                        finish();
                        ex.printStackTrace();
                    }
                }
            }).execute(claveusuario);
        }
    }

    void eventoAnimacionsplash(){
        // The 700 ms fade on the logo hands over to animacionentrada, which swaps the logo for the
        // form when it ends.
        YoYo.with(Techniques.FadeOut).withListener(animacionentrada).duration(700).playOn(imgLogo);
    }

    /**
     * Bracketed zeros in the format are required digits, so a filled field always reads "(ddd)
     * ddd-dddd"; the value listener is empty because callers read the formatted text straight from
     * the field.
     */
    MaskedTextChangedListener eventoMask(EditText valor){
        return new MaskedTextChangedListener(
                "([000]) [000]-[0000]",
                false,
                valor,
                null,
                new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NonNull String extractedValue) {

                    }
                }
        );
    }

    /**
     * Shown when "_mercado" is not 1; show() does not block, so the login button and spinner are
     * reset at once, and the OK button only closes the alert.
     */
    void bloqueaLoginInst(){
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle("Importante")
                .setMessage(getString(R.string.strMensajeInst))
                .setPositiveButton(getString(R.string.strAceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        btnEntrar.setText(R.string.strEntrar);
        btnEntrar.setClickable(true);
        animCargando.setVisibility(View.INVISIBLE);
    }

    void verificaHorario(){
        Calendar calendar = Calendar.getInstance();
        // Uses the device's local clock in 24-hour form.
        int hora = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 0–6 and 20–23 trigger the notice: at 19:45 the hour is 19 and nothing shows, at
        // 20:05 it is 20 and the toast appears.
        if(hora<7 || hora>19)
            Toast.makeText(LoginActivity.this,R.string.strMsgHorario,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // On the second press within the window, the launcher's home intent is started instead of
        // calling finish(), so this activity stays in the task.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Presione nuevamente para salir", Toast.LENGTH_LONG).show();

        // Clears the flag 2000 ms after the first press, which is the window for the second press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

    /**
     * True only when an active network exists and reports connected; a missing connectivity
     * service or no active network gives false.
     */
    private Boolean redDisponible() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean Bandera = false;
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                Bandera = true;
            }
        }

        return Bandera ;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons.
     * "Configuración" opens Wi-Fi settings, and onResume rechecks on return. "Reintentar" calls
     * cargaVentana at once, which shows this dialog again if the device is still offline.
     */
    private void RecomendarRed() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Conexión a internet");
        alert.setCancelable(false);
        alert.setMessage(getResources().getString(R.string.str_error_general_conexion));
        alert.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Abrir configurcion de Wifi

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        alert.setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recargar ventana
                cargaVentana();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    //Metodos asincronos - Tareas en segundo plano
    static class login extends AsyncTask<String, String, SoapObject> {

        public interface loginFinish{
            void processFinish(SoapObject output);
        }

        loginFinish delegate;

        login(loginFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {
            try {
                // Sends _strTelefono and _strContrasena as string properties of the login method;
                // the SOAPAction is the namespace followed directly by the method name.
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_LOGIN);
                PropertyInfo telefono= new PropertyInfo();
                telefono.setName("_strTelefono");
                telefono.setValue(arg0[0]);
                telefono.setType(String.class);
                request.addProperty(telefono);

                PropertyInfo contrasena= new PropertyInfo();
                contrasena.setName("_strContrasena");
                contrasena.setValue(arg0[1]);
                contrasena.setType(String.class);
                request.addProperty(contrasena);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 serialize the envelope in the style .NET services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLCLIENTES);
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_LOGIN, envelope);
                // The cast assumes the service answers with a complex object; any other response
                // throws and is turned into null below.
                SoapObject resultado = (SoapObject) envelope.getResponse();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                // Every failure, whether network, SOAP fault or cast, becomes a null result, which
                // processFinish treats as a generic error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the delegate may update views directly.
            delegate.processFinish(result);
        }
    }

    /**
     * Same pattern as login, with the phone number as the only argument, sent as _strTelefono to
     * the recovery method.
     */
    static class recuperarPass extends AsyncTask<String, String, SoapObject> {

        public interface recuperarPassFinish{
            void processFinish(SoapObject output);
        }

        recuperarPassFinish delegate;

        recuperarPass(recuperarPassFinish delegate) {
            this.delegate = delegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {
            try {
                SoapObject request = new SoapObject(URLS.NAMESPACE, URLS.METHOD_NAME_RECUPERARPASS);
                PropertyInfo telefono= new PropertyInfo();
                telefono.setName("_strTelefono");
                telefono.setValue(arg0[0]);
                telefono.setType(String.class);
                request.addProperty(telefono);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URLS.URLCLIENTES);
                androidHttpTransport.call(URLS.NAMESPACE + URLS.METHOD_NAME_RECUPERARPASS, envelope);
                // A non-object response fails the cast and is returned as null by the catch below.
                SoapObject resultado = (SoapObject) envelope.getResponse();
                return resultado;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Delivered on the UI thread; a null result means the request failed.
            delegate.processFinish(result);
        }
    }


}

/*
 * Background service that checks the clients web service every 10 seconds for the user stored in
 * preferences, asking whether an order is waiting for a satisfaction form. When a check comes back
 * confirmed, it opens CalificacionActivity for that order. onHandleIntent starts a single-thread
 * scheduler, each tick launches a consultaPorConfirmar task whose callback parses the SOAP reply,
 * and the handler thread blocks in awaitTermination until the scheduler is shut down by a
 * confirmation or by onDestroy. iniciaNotificacion separately builds a notification that leads to
 * the same activity.
 */
package data;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cytara.combugas.CalificacionActivity;
import com.cytara.combugas.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class notificacionservicio extends IntentService {
    /**
     * Gate flag, volatile because the scheduler thread and the task callback both touch it: a tick
     * sets it false when it sends a request, and the reply handler sets it true again.
     */
    volatile boolean puedeConsultar = true;
    /**
     * Volatile because it is assigned on the handler thread and read from the callback and from
     * onDestroy.
     */
    volatile ScheduledExecutorService scheduler;

    public notificacionservicio() { super("notificacionservicio"); }

    /**
     * Posts a notification that opens CalificacionActivity when tapped, creating its channel first
     * where the platform requires one.
     */
    private void iniciaNotificacion(){
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8 (API 26); the builder below names the
        // same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "id_canal_notificaciones",
                    "notificaciones GASNOVA",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationChannel.setDescription("notificaciones GASNOVA");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Vibration pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "id_canal_notificaciones");

        Intent intent = new Intent(getApplicationContext(), CalificacionActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses an existing CalificacionActivity rather than
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before creating
        // this one; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("GASNOVA formulario de satisfacción")
                .setContentTitle("GASNOVA")
                .setContentIntent(pendingIntent)
                .setContentText("Contesta un pequeño formulario para finalizar tu pedido");
        if (notificationManager != null){
            // The fixed id 1 means each new notification replaces the one shown before it.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = getSharedPreferences("PREF_PEDIDO", MODE_PRIVATE);
        // 0 is the default when no user is stored; in that case the method returns at once and the
        // service ends without polling.
        int intClaveUsuario = preferences.getInt("claveusuario", 0);
        if (intClaveUsuario != 0) {

            // Polls every 10 seconds for a confirmed order awaiting a rating
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first tick runs immediately and the next ones follow every 10 seconds.
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // If the previous request is still pending, this tick sends nothing and only
                    // reopens the gate, so the following tick sends a request whether or not that
                    // reply has arrived.
                    if (puedeConsultar) {
                        Log.e("estatus", "Consultando");
                        puedeConsultar = false;

                    new consultaPorConfirmar(new consultaPorConfirmar.consultaPorConfirmarFinish(){
                        @Override
                        public void processFinish(SoapObject resultado) {
                            // A null result means the request failed; reopening the gate lets the
                            // next tick try again.
                            if (resultado == null) {
                                puedeConsultar = true;
                                return;
                            }
                            try {
                                // Expected reply: property 0 is boolean text, property 1 the
                                // status string, and property 2 the text of a JSON array of forms.
                                SoapPrimitive esconfirma = (SoapPrimitive) resultado.getProperty(0);
                                SoapPrimitive estatus = (SoapPrimitive) resultado.getProperty(1);
                                SoapPrimitive datosrespuesta = (SoapPrimitive) resultado.getProperty(2);

                                boolean C_esconfirma = Boolean.parseBoolean(esconfirma.toString());
                                String C_estatus = String.valueOf(estatus.toString());

                                if (C_esconfirma) {
                                    // NOCONFIRMA, and any other status, leaves polling running.
                                    if (C_estatus.equals("NOCONFIRMA")) {
                                    } else if (C_estatus.equals("CONFIRMA")) {
                                        JSONArray forms = new JSONArray(datosrespuesta.toString());
                                        // Only the first form in the array is used.
                                        JSONObject formulario = forms.getJSONObject(0);

                                        Intent startIntent = new Intent(notificacionservicio.this, CalificacionActivity.class);

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("idpedidoacalificar", formulario.getInt("Id_Pedido"));
                                        bundle.putString("descripcionacalificar", formulario.getString("DescripcionDireccion"));

                                        startIntent.putExtras(bundle);
                                        // NEW_TASK is needed to start an activity from a service
                                        // context, which has no task of its own.
                                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(startIntent);

                                        // Stops further ticks, which ends the awaitTermination
                                        // below so onHandleIntent can return and the service can
                                        // finish.
                                        scheduler.shutdown();
                                    }
                                }
                            } catch (Exception e) {
                                // Parsing failures such as a missing property, bad JSON or a
                                // missing key are only logged; the gate then reopens and polling
                                // continues.
                                e.printStackTrace();
                            }

                            puedeConsultar = true;
                        }
                    }).execute(intClaveUsuario);

                    } else {
                        Log.e("estatus", "No consultando");
                        puedeConsultar = true;
                    }
                }
            }, 0, 10, TimeUnit.SECONDS);

            // The service lives while it polls: until a confirmed order is found or the service is destroyed
            try {
                // Long.MAX_VALUE seconds puts no practical limit on the wait.
                scheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupted wait stops the scheduler at once instead of leaving it running.
                scheduler.shutdownNow();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The scheduler is still null if no user was stored and polling never started.
        if (scheduler != null) {
            // shutdownNow stops the ticks, which also lets a handler thread blocked in
            // awaitTermination return.
            scheduler.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Makes one call to the pendienteFormulario web method for the given client key and hands the
     * reply, or null, to the delegate.
     */
    public static class consultaPorConfirmar extends AsyncTask<Integer, String, SoapObject> {
        consultaPorConfirmarFinish delegate = null;

        public consultaPorConfirmar(consultaPorConfirmarFinish asyncResponse){
            this.delegate = asyncResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(Integer... params) {
            try{
                String NAMESPACE_CLIENTES = URLS.NAMESPACE;
                String SOAP_ACTION = NAMESPACE_CLIENTES + URLS.METHOD_NAME_PENDIENTES;

                SoapObject request = new SoapObject(NAMESPACE_CLIENTES, URLS.METHOD_NAME_PENDIENTES);
                PropertyInfo propInfo = new PropertyInfo();
                // The client key is sent as "_intClaveCliente", declared as a string type even
                // though the value passed in is an Integer.
                propInfo.setName("_intClaveCliente");
                propInfo.setValue(params[0]);
                propInfo.setType(String.class);
                request.addProperty(propInfo);

                SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Encodes the request the way ASP.NET web services expect, which the .asmx
                // endpoints here use.
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transporte = new HttpTransportSE(URLS.URLCLIENTES);

                transporte.call(SOAP_ACTION, envelope);
                // The cast is inside the try, so a reply that is not a SoapObject also ends up as
                // null.
                return (SoapObject) envelope.getResponse();

            }catch (Exception ex){
                ex.printStackTrace();
                // Every failure, whether network, SOAP fault or cast, becomes null, which the
                // service's callback treats as "try again on the next tick".
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            super.onPostExecute(result);
            // Runs the callback after the background call completes; the delegate passed to the
            // constructor must not be null.
            delegate.processFinish(result);
        }

        public interface consultaPorConfirmarFinish{
            void processFinish(SoapObject resultado);
        }
    }
}

package com.cytara.combugas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Hace de Android en las pruebas: abre la actividad del lanzador, sigue los intents que la app lanza y espera sus AsyncTask. */
public class Dispositivo {
    /**
     * Activities opened so far, newest last. Finished ones are pruned at the end of each seguir.
     */
    final List<Activity> pila = new ArrayList<>();
    /**
     * A single thread, so background work runs one task at a time, in the order it is released
     * from enEspera.
     */
    final ThreadPoolExecutor tareas = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /** AsyncTask en espera: como en una red real, cada respuesta llega después de que el hilo principal atendió la anterior. */
    final Queue<Runnable> enEspera = new ConcurrentLinkedQueue<>();

    public Dispositivo() {
        // AsyncTasks are queued here instead of running; seguir hands them to tareas one by one.
        ShadowPausedAsyncTask.overrideExecutor(enEspera::add);
        // El Spinner avisa su selección tras el layout, como Android (Robolectric por defecto avisa al instante).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Como Android al arrancar el proceso: crea los proveedores que declara el manifiesto (el de Picasso).
        try {
            // A provider class that cannot be loaded or created stops the setup with
            // IllegalStateException.
            for (ProviderInfo proveedor : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(proveedor.name).asSubclass(ContentProvider.class)).create(proveedor);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Arranca la app como Android: con el intent del lanzador que declara el manifiesto. */
    public Activity iniciar() {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return abrir(lanzador);
    }

    public Activity abrir(Intent intent) {
        try {
            // Only explicit intents can be opened. The component's class is loaded and built
            // through setup, then pending work runs.
            Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            pila.add(Robolectric.buildActivity(clase, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        seguir();
        return actual();
    }

    /** Ejecuta lo pendiente: tareas de fondo, mensajes del hilo principal y actividades que la app inicia. */
    public void seguir() {
        // Stops only after three quiet rounds in a row, about 60 ms with nothing pending. Any
        // opened activity, running task or released task resets the count.
        for (int quietos = 0; quietos < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent siguiente = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (siguiente != null && siguiente.getComponent() != null) {
                abrir(siguiente);
                quietos = 0;
            } else if (tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()) {
                dormir();
                quietos = 0;
            } else if (!enEspera.isEmpty()) {
                // Releases one queued task only when the executor is idle, so the main looper
                // handles each result before the next request starts.
                tareas.execute(enEspera.poll());
                quietos = 0;
            } else {
                quietos++;
                dormir();
            }
        }
        // Activities that called finish leave the stack, so actual returns what is on screen.
        pila.removeIf(Activity::isFinishing);
    }

    /** Adelanta el reloj (esperas como las del splash) y sigue. */
    public void adelantar(int segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
        seguir();
    }

    /** Dibuja la ventana cuadro a cuadro durante un segundo, como la pantalla: las animaciones que avanzan al dibujarse
     *  (el menú lateral) terminan. */
    public void animar(Activity activity) {
        View ventana = activity.getWindow().getDecorView();
        // The decor view must already have a non-zero size; Bitmap.createBitmap rejects a zero
        // width or height.
        Canvas lienzo = new Canvas(Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each advance the clock by 960 ms.
        for (int cuadro = 0; cuadro < 60; cuadro++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ventana.draw(lienzo);
        }
    }

    public Activity actual() {
        // Null when nothing has been opened.
        return pila.isEmpty() ? null : pila.get(pila.size() - 1);
    }

    public static void clic(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void escribir(Activity activity, int id, String texto) {
        EditText campo = activity.findViewById(id);
        // Clearing first leaves exactly texto in the field, not texto added to the old contents.
        campo.setText("");
        campo.append(texto);
    }

    /** Textos visibles de una ventana (actividad o diálogo). */
    public static String textos(Window ventana) {
        return textos(ventana.getDecorView());
    }

    /** Textos visibles de una vista: lo que el usuario ve en pantalla. */
    public static String textos(View vista) {
        StringBuilder sb = new StringBuilder();
        // Hidden views add nothing. An empty field shows its hint in brackets, and each text ends
        // with a newline.
        if (vista.isShown() && vista instanceof TextView) {
            TextView texto = (TextView) vista;
            if (texto.getText().length() > 0) {
                sb.append(texto.getText()).append('\n');
            } else if (texto.getHint() != null) {
                sb.append('[').append(texto.getHint()).append("]\n");
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static void dormir() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}

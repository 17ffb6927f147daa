/*
 * Shows a dialog saying the device has no internet connection, offering to open the system Wi-Fi
 * settings or to close.
 */
package data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.cytara.combugas.R;

public class mensajesConexion {

    public static void recomendarRed(final Context mContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setTitle("Conexión a internet");
        // The message body comes from the string resource str_error_general_conexion; only the
        // title and button labels are literals here.
        alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.str_error_general_conexion));
        alertDialogBuilder.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the Wi-Fi settings screen as a separate activity started from the given
                // context.
                Intent newIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(newIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps are ignored and the user has to choose
        // one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

}

/*
 * Static helpers set up and show a ProgressDialog that the caller passes in. Instance helpers
 * return the current date and time, either as text or as calendar numbers, read fresh from the
 * device clock in the default locale on every call.
 */
package data;

import android.app.ProgressDialog;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class C_Util {

    /**
     * Shows the dialog as an indeterminate horizontal bar with its number and percent labels
     * cleared, so only the message appears; FLAG_NOT_TOUCH_MODAL lets touches outside the dialog
     * reach the window behind it.
     */
    public static void showProgress(ProgressDialog progress, String mensaje){
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setProgressNumberFormat(null);
        progress.setProgressPercentFormat(null);
        progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progress.setMessage(mensaje);
        progress.show();
    }

    /**
     * Same setup as showProgress, except it uses the spinner style instead of the bar.
     */
    public static void showProgress2(ProgressDialog progress, String mensaje){
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setProgressNumberFormat(null);
        progress.setProgressPercentFormat(null);
        progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        progress.setMessage(mensaje);
        progress.show();
    }

    public String getDate(){
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

    public String getTime(){
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Orders the parts year-month-day with dashes, unlike getDate, which gives day/month/year with
     * slashes.
     */
    public String getDate2(){
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }


    public int DIAMES(){ return Calendar.getInstance().get(Calendar.DAY_OF_MONTH); }
    /**
     * Calendar.MONTH counts January as 0, so 1 is added to give a value from 1 to 12.
     */
    public int MES(){ return Calendar.getInstance().get(Calendar.MONTH)+1; }
    public int ANIO(){ return Calendar.getInstance().get(Calendar.YEAR); }
}

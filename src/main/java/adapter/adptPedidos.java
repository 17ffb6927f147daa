/*
 * Shows the user's past orders as rows, each built from a JSONObject holding date, time, two
 * status flags and a nested address object. onBindViewHolder parses the date and time, reformats
 * them to a 12-hour clock, derives a status word from the two flags, colours the date line by that
 * status and joins the address fields into one line. The expand button carries the row's
 * JSONObject as its tag and opens ConsultarPedidoActivity with it as a JSON string extra. A
 * missing key or unparseable date is caught and printed, ending the bind for that row.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytara.combugas.ConsultarPedidoActivity;
import com.cytara.combugas.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class adptPedidos extends RecyclerView.Adapter<adptPedidos.PedidosViewHolder> {

    private Context mContext;
    private List<JSONObject> items;

    // constructor de la clase e inicializa los items dentro del control
    public adptPedidos(Context mContext,List<JSONObject> items) {
        this.mContext = mContext;
        this.items = items;
    }

    //Creamos el ViewHolder y lo inflamos con view_item_pedido
    @Override
    public PedidosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View card= mInflater.inflate(R.layout.view_item_pedido, parent, false);
        return new adptPedidos.PedidosViewHolder(card);
    }

    //Realizaremos el bindeo del ViewHolder con los datos de cada pedido
    @Override
    public void onBindViewHolder(PedidosViewHolder holder, int position){

        try {
            JSONObject json = items.get(position);

            // Date and time are joined with a space to match the "dd/MM/yyyy HH:mm:ss" pattern
            // below.
            String fecha_hora = json.getString("_fechaPedido")+" "+json.getString("_horaPedido");

            // Locale.ENGLISH keeps parsing and the AM/PM markers independent of the device
            // language.
            SimpleDateFormat parseador = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

            Date fec_pedido = parseador.parse(fecha_hora);

            JSONObject jsonDireccion = json.getJSONObject("_direccion");

            String descr_tipo_calle = jsonDireccion.getString("_descr_tipo_calle");
            String descr_calle = jsonDireccion.getString("_descr_calle");
            int id_cerrada = jsonDireccion.getInt("_id_cerrada");
            String descr_cerrada = jsonDireccion.getString("_descripcion_cerrada");
            String no_exterior = jsonDireccion.getString("_no_exterior");
            String descr_colonia = jsonDireccion.getString("_descr_colonia");
            String descr_ciudad= jsonDireccion.getString("_descr_ciudad");
            String descr_estado= jsonDireccion.getString("_descr_estado");

            // Closed-street ids 0 and 1 add nothing; any other id adds ", " and the closed-street
            // name after the exterior number, ahead of colonia, city and state.
            String segmento = (id_cerrada != 0 && id_cerrada != 1 ? ", "+descr_cerrada:"");

            String cadDireccion = descr_tipo_calle+" "+descr_calle+" "+no_exterior+segmento+", "+descr_colonia+", "+descr_ciudad+", "+descr_estado;

            boolean estatusP = json.getBoolean("_estatusPedido");
            boolean completo = json.getBoolean("_completo");
            String cadStatus="";

            // Two flags give three cases: "_estatusPedido" false yields "cancelado" whatever
            // "_completo" holds, while true yields "completo" or "en curso" depending on
            // "_completo".
            if (estatusP && !completo){
                cadStatus = "en curso";
            }

            if (estatusP && completo){
                cadStatus = "completo";
            }

            if (!estatusP){
                cadStatus = "cancelado";
            }

            //Formateando la fecha
            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.ENGLISH);

            // Reformats to a 12-hour clock with the day part unchanged, e.g. 14:30:00 becomes
            // 02:30 PM.
            String fecha = formater.format(fec_pedido);

            // Label and status are upper-cased for display, e.g. "... 02:30 PM - EN CURSO".
            String cadTmpFecha = mContext.getString(R.string.strFechaAlt).toUpperCase()+" "+fecha+" - "+cadStatus.toUpperCase();
            String cadTmpDireccion = mContext.getString(R.string.strDireccion).toUpperCase()+" "+cadDireccion;


            holder.lblFecha.setText(cadTmpFecha);
            holder.lblDireccion.setText(cadTmpDireccion);


            // The comparisons use the lowercase word from above, not the upper-cased display text;
            // each status picks one color resource.
            if (Objects.equals(cadStatus, "en curso")){
                holder.lblFecha.setTextColor(mContext.getResources().getColor(R.color.colorLinks));
            }

            if (Objects.equals(cadStatus, "completo")){
                holder.lblFecha.setTextColor(mContext.getResources().getColor(R.color.colorDone));
            }

            if (Objects.equals(cadStatus, "cancelado")){
                holder.lblFecha.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }


            // The tag is the JSONObject itself; it is turned into a string only when the button is
            // pressed.
            holder.btnExpandir.setTag(items.get(position));

            // A new listener is created on each bind; mContext must be an Activity for the
            // transition cast inside it.
            holder.btnExpandir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ConsultarPedidoActivity.class);
                    // ConsultarPedidoActivity receives the full order as JSON text under
                    // "objPedido".
                    intent.putExtra("objPedido",v.getTag().toString());
                    mContext.startActivity(intent);
                    Activity activity = (Activity) mContext;
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
                }
            });

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //Obtenemos el card que hemos creado
    static class PedidosViewHolder extends RecyclerView.ViewHolder{

        TextView lblFecha,lblDireccion;
        ImageButton btnExpandir;

        PedidosViewHolder(View itemView) {
            super(itemView);
            lblFecha = itemView.findViewById(R.id.lblFecha);
            lblDireccion = itemView.findViewById(R.id.lblDireccion);
            btnExpandir = itemView.findViewById(R.id.btnExpandir);
        }

    }
}

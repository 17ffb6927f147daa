/*
 * Lists the items of the current order as cards with a product icon, a quantity-and-description
 * text and a remove button. The adapter edits the list it was given: a remove click reads the row
 * position from the button tag, deletes that entry, notifies the RecyclerView, rewrites the whole
 * remaining list as JSON into the "PREF_PEDIDO" preferences and shows a toast. When the context is
 * a ConsultarPedidoActivity the remove button is hidden and product key 9 also shows its amount,
 * so the same adapter serves an editable and a read-only view.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cytara.combugas.ConsultarPedidoActivity;
import com.cytara.combugas.R;

import data.objPedido;
import data.objProducto;

import java.util.List;

public class adptListPedido extends RecyclerView.Adapter<adptListPedido.ViewHolder> {

    private List<objPedido> lista;
    private Context mContext;

    private View.OnClickListener eventoRemover = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the adapter position stored by onBindViewHolder.
            int pos = (int)v.getTag();
            removerItem(pos);
        }
    };

    public adptListPedido(List<objPedido> listaDatos,Context _context) {
        this.lista = listaDatos;
        this.mContext = _context;
    }

    @Override
    public adptListPedido.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item_pedido, parent,false);
        return new adptListPedido.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String cadProducto;
        int claveProducto = lista.get(position).getClaveProducto();

        // Default text is quantity, a space, then description, e.g. 2 and "D" give "2 D".
        cadProducto = lista.get(position).getCantidad()+" "+lista.get(position).getDescripcionProducto();

        // el icono depende de la clave del producto
        switch (claveProducto){
            // Keys with no case here leave whatever image the recycled holder already shows.
            case 2:
            case 3:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_cilindro);
                break;
            case 4:
            case 6:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_agua);
                break;
            case 7:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_agua_alkalina);
                break;
            case 9:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_estacionario);
                // Key 9 drops the quantity, except in ConsultarPedidoActivity where quantity,
                // description and amount are shown, e.g. 1, "D" and 450 give "1 D = $450".
                cadProducto = lista.get(position).getDescripcionProducto();

                if (mContext instanceof ConsultarPedidoActivity){
                    cadProducto = lista.get(position).getCantidad()+" "+lista.get(position).getDescripcionProducto()+" = $"+lista.get(position).getImporte();
                }

                break;
            case 8:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_six);
                break;
            case 14:
                holder.imgIcoProducto.setImageResource(R.drawable.app_slider_six_alkalina);
                break;
        }

        holder.txtDescripPrducto.setText(cadProducto);
        // Storing the position lets eventoRemover know which list entry to delete.
        holder.imgRemoveItem.setTag(position);
        holder.imgRemoveItem.setOnClickListener(eventoRemover);


        if (mContext instanceof ConsultarPedidoActivity){
            holder.imgRemoveItem.setVisibility(View.GONE);
        }

    }

    public void removerItem(int pos){
        // The toast text is built before the entry is removed; for ID_ESTACIONARIO items it shows
        // the amount with "$" instead of the quantity.
        String mensaje = lista.get(pos).getCantidad()+" "+lista.get(pos).getDescripcionProducto();

        if (lista.get(pos).getClaveProducto() == objProducto.ID_ESTACIONARIO){
            mensaje = "$"+lista.get(pos).getImporte()+" "+lista.get(pos).getDescripcionProducto();
        }

        lista.remove(pos);

        SharedPreferences sharedPrefs = mContext.getSharedPreferences("PREF_PEDIDO", Context.MODE_PRIVATE);

        try{

            notifyItemRemoved(pos);
            // Rebinding the rows from pos onward refreshes their position tags, which all shift
            // down by one after the removal.
            notifyItemRangeChanged(pos, lista.size());

            //Guardamos en un SharedPreferences el pedido actual
            Gson gson = new Gson();

            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The whole remaining list is serialized with Gson and replaces the previous "pedido"
            // value; apply writes asynchronously.
            editor.putString("pedido", gson.toJson(lista));
            editor.apply();

            Toast.makeText(mContext,"Se ha removido "+mensaje+" de su pedido",Toast.LENGTH_LONG).show();
        }catch (Exception ex){}
    }


    @Override
    public int getItemCount() {
        return lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imgIcoProducto;
        private TextView txtDescripPrducto;
        private ImageButton imgRemoveItem;

        ViewHolder(View v){
            super(v);
            imgIcoProducto = v.findViewById(R.id.imgIcoProducto);
            txtDescripPrducto = v.findViewById(R.id.txtDescripPrducto);
            imgRemoveItem = v.findViewById(R.id.imgRemoveItem);
        }
    }

}

/*
 * Shows saved addresses as cards in a RecyclerView, each with a description, a street line, a
 * colonia line and a city/state line built from an objDireccion. onBindViewHolder fills a
 * DireccionesViewHolder, puts the address id in the edit button's tag and attaches one shared
 * click listener, which reads that tag back to open EditarDireccionActivity. A row fades in the
 * first time its position is bound while scrolling forward, tracked by lastPosition.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cytara.combugas.EditarDireccionActivity;
import com.cytara.combugas.R;

import data.objDireccion;

import java.util.List;

public class adptDirecciones extends RecyclerView.Adapter<adptDirecciones.DireccionesViewHolder> {

    private Context mContext;
    private List<objDireccion> items;

    /**
     * One listener instance serves every row; it relies on onBindViewHolder having stored the
     * address id in the button tag, which is unboxed to int here.
     */
    private View.OnClickListener eventoEditarDireccion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int _clave_direccion = (int)v.getTag();

            // The id reaches the edit screen as the "claveDireccion" extra.
            Intent intent = new Intent(mContext,EditarDireccionActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("claveDireccion",_clave_direccion);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            Activity activity = (Activity) mContext;
            // mContext must be an Activity for this cast; the transition is set right after
            // startActivity so it applies to this switch of screens.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);

            // Finishing this activity removes the list from the back stack, so leaving the edit
            // screen does not return to this instance.
            activity.finish();

        }
    };

    // constructor de la clase e inicializa los items dentro del control
    public adptDirecciones(Context mContext,List<objDireccion> items) {
        this.mContext = mContext;
        this.items = items;
    }

    //Creamos el ViewHolder y lo inflamos con view_card_direccion
    @Override
    public DireccionesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View card= mInflater.inflate(R.layout.view_card_direccion, parent, false);
        return new DireccionesViewHolder(card);
    }

    //Realizaremos el bindeo del ViewHolder con los datos de cada direccion
    @Override
    public void onBindViewHolder(DireccionesViewHolder holder, int position){
        objDireccion obj = items.get(position);

        //Añadimos los datos a los TextView
        holder.lblDDescripcion.setText(obj.getDescr_direccion());

        // Segment ids 0 and 1 add nothing; any other id appends ", " and the closed-street name,
        // e.g. segment 3 with "Privada A" gives "..., Privada A" after the exterior number.
        String segmento = (obj.getId_segmento() != 0 && obj.getId_segmento() != 1 ? ", "+obj.getDescr_cerrada():"");

        String calle = obj.getDescr_tipo_calle()+" "+obj.getDescr_calle() + " "+obj.getNo_exterior()+segmento;
        holder.lblDCalle.setText(calle);

        String colonia = "COLONIA " + obj.getDescr_colonia();
        holder.lblDColonia.setText(colonia);

        String estado = obj.getDescr_ciudad() + ", "+obj.getDescr_estado();
        holder.lblEstado.setText(estado);

        // The tag is rewritten on every bind, so a recycled button always carries the id of the
        // address it now shows.
        holder.btnEditar.setTag(items.get(position).getId_direccion());
        holder.btnEditar.setOnClickListener(eventoEditarDireccion);

        // animacion FadeIn
        setAnimation(holder.itemView,position);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Here is the key method to apply the animation
     *
     */

    private int lastPosition = -1;

    /**
     * lastPosition starts at -1 so position 0 animates; after that only positions beyond the
     * highest one already animated fade in, so scrolling back shows rows without the effect.
     * Example: after positions 0 to 5 were shown, binding 3 again does nothing, while binding 6
     * animates and sets lastPosition to 6.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition){
            YoYo.with(Techniques.FadeIn)
                    .duration(1000)
                    .playOn(viewToAnimate);

            lastPosition = position;
        }
    }


    //Obtenemos el card que hemos creado
    static class DireccionesViewHolder extends RecyclerView.ViewHolder{

        TextView lblDDescripcion,lblDCalle, lblDColonia, lblEstado;
        ImageButton btnEditar;

        /**
         * Views are looked up once per holder, so each bind only sets text, tag and listener.
         */
        DireccionesViewHolder(View itemView) {
            super(itemView);
            lblDDescripcion = itemView.findViewById(R.id.lblDDescripcion);
            lblDCalle = itemView.findViewById(R.id.lblDCalle);
            lblDColonia = itemView.findViewById(R.id.lblDColonia);
            lblEstado = itemView.findViewById(R.id.lblDEstado);
            btnEditar = itemView.findViewById(R.id.btnEditar);
        }

    }
}

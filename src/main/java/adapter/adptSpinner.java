/*
 * Adapts a list of objDireccion to a Spinner, using the same layout for the closed view and the
 * drop-down rows. getView and getDropDownView both delegate to createItemView, which inflates the
 * given layout, fills a description line and a compact address line, and makes the address line
 * visible.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytara.combugas.R;

import data.objDireccion;

import java.util.List;

public class adptSpinner extends ArrayAdapter<objDireccion> {

    private final Context mContext;
    private final int mResource;
    private final List<objDireccion> items;
    private final LayoutInflater mInflater;

    /**
     * Constructor
     *
     * @param context  
     *            The current context.
     * @param resource 
     *            The resource ID for a layout file containing a TextView to
     *            use when instantiating views.
     * @param objects
     *            The objects to represent in the ListView.
     */
    public adptSpinner(final Context context, final int resource, final List<objDireccion> objects) {
        // Passing 0 as the TextView id does not affect display, since both view methods are
        // overridden here.
        super(context, resource, 0, objects);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        items = objects;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent){

        // convertView is not reused; every call inflates a new view from mResource, which must
        // contain txtIDescripcionDireccion and txtIDireccion.
        final View view = mInflater.inflate(mResource, parent, false);

        TextView txtDescripcion = view.findViewById(R.id.txtIDescripcionDireccion);
        TextView txtDireccion = view.findViewById(R.id.txtIDireccion);

        objDireccion oDireccion = items.get(position);

        // Here the closed-street name sits before the colonia with its comma after it, e.g. "Roble
        // 12, Priv B, Centro" for segment 3, while segments 0 and 1 give "Roble 12, Centro".
        String segmento = (oDireccion.getId_segmento() != 0 && oDireccion.getId_segmento() != 1 ? oDireccion.getDescr_cerrada()+", ":"");

        String direccion = oDireccion.getDescr_calle()+" "+ oDireccion.getNo_exterior()+", "+segmento+ oDireccion.getDescr_colonia();

        txtDescripcion.setText(oDireccion.getDescr_direccion());
        txtDireccion.setText(direccion);
        // The address line is made visible for every row, whatever the layout's own default.
        txtDireccion.setVisibility(View.VISIBLE);

        return view;

    }
}

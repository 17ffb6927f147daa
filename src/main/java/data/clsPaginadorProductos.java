/*
 * Shows one product card made of a title, a description and a drawable image. newInstance packs
 * the three values into the arguments bundle, onCreate reads them back into fields, and
 * onCreateView fills the card. The image waits until the card has been measured so it can be sized
 * to the card's height before Picasso loads it.
 */
package data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.cytara.combugas.R;
import com.squareup.picasso.Picasso;

public class clsPaginadorProductos extends Fragment {

    private String Producto;
    private String Descripcion;
    private int Imagen;

    public clsPaginadorProductos() { }

    /**
     * Build instances through this factory: the values live in the arguments bundle, which Android
     * restores when it re-creates the fragment, and onCreate reads them back under the same three
     * keys.
     */
    public static clsPaginadorProductos newInstance(String page, String descripcion, int imag) {
        clsPaginadorProductos fragmentFirst = new clsPaginadorProductos();
        Bundle args = new Bundle();
        args.putString("Titulo", page);
        args.putString("Subtitulo", descripcion);
        args.putInt("Imagen", imag);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a fragment created with the bare constructor has
        // none to read.
        Producto = getArguments().getString("Titulo");
        Descripcion = getArguments().getString("Subtitulo");
        // A missing image key yields 0, which is passed to Picasso unchanged.
        Imagen = getArguments().getInt("Imagen", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_card_producto, container, false);
        // This local TextView shadows the field of the same name, so the title is read through
        // this.Producto; String.valueOf turns a missing title into the text "null".
        final TextView Producto = view.findViewById(R.id.txtTituloProd);
        Producto.setText(String.valueOf(this.Producto));
        final TextView lblDescripcion = view.findViewById(R.id.txtDescrProd);
        lblDescripcion.setText(this.Descripcion);
        final ConstraintLayout cardProducto = view.findViewById(R.id.cardProducto);
        final ImageView ivIProducto = view.findViewById(R.id.imagenProducto);
        // Measured sizes are 0 before the first layout pass, so the image sizing is deferred to
        // this listener.
        cardProducto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the resize and the image load happen once
                // rather than on every later layout.
                cardProducto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Both sides take the card's height to make the image square; a card measured at
                // 240 px tall gives a 240 by 240 image.
                ivIProducto.getLayoutParams().width = cardProducto.getMeasuredHeight();
                ivIProducto.getLayoutParams().height = cardProducto.getMeasuredHeight();
                Picasso.get().load(Imagen).into(ivIProducto);
            }
        });
        return view;
    }
}

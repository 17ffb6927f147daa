/*
 * Provides three autocomplete presenters for colonias, calles and cerradas. Each filters a list it
 * receives once in its constructor and shows the matches in a popup list. Each presenter creates
 * its adapter in instantiateAdapter; onQuery then gives that adapter either the full list or a
 * filtered copy and refreshes it. The three classes repeat one pattern and differ only in item
 * type and in the text of the no-results row; a tapped row hands its object to the library through
 * dispatchClick.
 */
package data;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.autocomplete.AutocompletePresenter;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;
import com.cytara.combugas.R;

import java.util.ArrayList;
import java.util.List;

public class clsPresenter {

    /**
     * Autocomplete source for objColonia items, filtered by their description.
     */
    public static class coloniaPresenter extends RecyclerViewPresenter<objColonia> {
        /**
         * Holds the caller's list itself rather than a copy, so later changes to that list show up
         * in later queries.
         */
        List<objColonia> allcolonias;
        private AdapterColonia adapterColonia;

        public coloniaPresenter(Context context, List<objColonia> todaslasColonias) {
            super(context);
            this.allcolonias = todaslasColonias;
        }

        @Override
        protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
            AutocompletePresenter.PopupDimensions dim = new AutocompletePresenter.PopupDimensions();
            dim.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dim.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return dim;
        }

        @Override
        protected RecyclerView.Adapter instantiateAdapter() {
            // The adapter is kept in a field because onQuery writes into it directly, so onQuery
            // depends on this having run first.
            return adapterColonia = new AdapterColonia();
        }

        @Override
        protected void onQuery(CharSequence query) {
            if (TextUtils.isEmpty(query)) {
                // Use the original, full list of objects passed into the constructor
                adapterColonia.setData(allcolonias);
            } else {
                query = query.toString().toUpperCase();
                // Compare the query to every object in the list of objects
                List<objColonia> filteredObjects = new ArrayList<>();
                for (objColonia obj : allcolonias) {
                    // The description must not be null, since it is upper-cased before the
                    // comparison.
                    if (obj.getDescripcion().toUpperCase().contains(query)) {
                        filteredObjects.add(obj);
                    }
                }
                adapterColonia.setData(filteredObjects);
            }
            // Needed because setData only swaps the list reference and does not tell the
            // RecyclerView that anything changed.
            adapterColonia.notifyDataSetChanged();
        }

        /**
         * Its data stays null until the first onQuery, and null and empty are both treated as no
         * results.
         */
        class AdapterColonia extends RecyclerView.Adapter<AdapterColonia.Holder> {
            private List<objColonia> data;

            public void setData(List<objColonia> o) {
                this.data = o;
            }

            @Override
            public int getItemCount() {
                return isEmpty() ? 1 : data.size(); // Always at least 1 (for "No results")
            }

            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                // All three presenters inflate the same row layout, view_item_direccion.
                return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_direccion, parent, false));
            }

            private boolean isEmpty() {
                return data == null || data.isEmpty();
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                // With no data, position 0 is the single placeholder row. Its listener is cleared
                // because recycled rows keep the listener from an earlier bind.
                if (isEmpty()) {
                    holder.lblDescripcion.setText("No se ha encontrado la colonia");
                    holder.root.setOnClickListener(null); // Disable clicking
                }
                else {
                    final objColonia obj = data.get(position);
                    holder.lblDescripcion.setText(obj.getDescripcion());
                    // The row's tag carries the colonia's key, so code holding only the view can
                    // still identify the item.
                    holder.root.setTag(obj.getClave());
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands the tapped colonia to the autocomplete library, which passes
                            // it on to the presenter's click callback.
                            dispatchClick(obj);
                        }
                    });
                }
            }


            /**
             * Caches the row view and its label so binding does not search the view tree each
             * time.
             */
            class Holder extends RecyclerView.ViewHolder {
                private View root;
                private TextView lblDescripcion;

                Holder(View itemView) {
                    super(itemView);
                    root = itemView;
                    lblDescripcion = itemView.findViewById(R.id.lblDescripcion);
                }
            }

        }

    }

    /**
     * Same pattern as coloniaPresenter, applied to objCalle items.
     */
    public static class callePresenter extends RecyclerViewPresenter<objCalle> {
        List<objCalle> allcalles;
        private AdapterCalle adapterCalle;

        public callePresenter(Context context, List<objCalle> todaslasCalles) {
            super(context);
            this.allcalles = todaslasCalles;
        }

        @Override
        protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
            AutocompletePresenter.PopupDimensions dim = new AutocompletePresenter.PopupDimensions();
            dim.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dim.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return dim;
        }

        @Override
        protected RecyclerView.Adapter instantiateAdapter() {
            return adapterCalle = new AdapterCalle();
        }

        @Override
        protected void onQuery(CharSequence query) {
            // An empty query restores the full list; otherwise "nor" matches "Norte" and "NORIA"
            // alike after both sides are upper-cased.
            if (TextUtils.isEmpty(query)) {
                // Use the original, full list of objects passed into the constructor
                adapterCalle.setData(allcalles);
            } else {
                query = query.toString().toUpperCase();
                // Compare the query to every object in the list of objects
                List<objCalle> filteredObjects = new ArrayList<>();
                for (objCalle obj : allcalles) {
                    if (obj.getDescripcion().toUpperCase().contains(query)) {
                        filteredObjects.add(obj);
                    }
                }
                adapterCalle.setData(filteredObjects);
            }
            // The refresh runs for both branches, because setData alone does not redraw the list.
            adapterCalle.notifyDataSetChanged();
        }

        class AdapterCalle extends RecyclerView.Adapter<AdapterCalle.Holder> {
            private List<objCalle> data;

            public void setData(List<objCalle> o) {
                this.data = o;
            }

            @Override
            public int getItemCount() {
                // Reports one row even with no matches, so the popup can show the "no results"
                // message.
                return isEmpty() ? 1 : data.size(); // Always at least 1 (for "No results")
            }

            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_direccion, parent, false));
            }

            private boolean isEmpty() {
                return data == null || data.isEmpty();
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                if (isEmpty()) {
                    holder.lblDescripcion.setText("No se ha encontrado la calle");
                    // The placeholder row is not clickable, so only real calles can be dispatched.
                    holder.root.setOnClickListener(null); // Disable clicking
                }
                else {
                    final objCalle obj = data.get(position);
                    // String.valueOf shows a null description as the text "null" instead of
                    // failing in setText.
                    holder.lblDescripcion.setText(String.valueOf(obj.getDescripcion()));
                    // The calle's key rides on the row as its tag.
                    holder.root.setTag(obj.getClave());
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchClick(obj);
                        }
                    });
                }
            }


            class Holder extends RecyclerView.ViewHolder {
                private View root;
                private TextView lblDescripcion;

                Holder(View itemView) {
                    super(itemView);
                    root = itemView;
                    lblDescripcion = itemView.findViewById(R.id.lblDescripcion);
                }
            }

        }

    }


    /**
     * Same pattern again, applied to objCerradas items.
     */
    public static class cerradaPresenter extends RecyclerViewPresenter<objCerradas> {
        List<objCerradas> allcerradas;
        private AdapterCerrada adapterCerrada;

        public cerradaPresenter(Context context, List<objCerradas> todaslasCerradas) {
            super(context);
            this.allcerradas = todaslasCerradas;
        }

        @Override
        protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
            AutocompletePresenter.PopupDimensions dim = new AutocompletePresenter.PopupDimensions();
            dim.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dim.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return dim;
        }

        @Override
        protected RecyclerView.Adapter instantiateAdapter() {
            return adapterCerrada = new AdapterCerrada();
        }

        @Override
        protected void onQuery(CharSequence query) {
            // An empty query shows every cerrada; otherwise the substring test ignores case, so
            // "pri" finds "Privada".
            if (TextUtils.isEmpty(query)) {
                // Use the original, full list of objects passed into the constructor
                adapterCerrada.setData(allcerradas);
            } else {
                query = query.toString().toUpperCase();
                // Compare the query to every object in the list of objects
                List<objCerradas> filteredObjects = new ArrayList<>();
                for (objCerradas obj : allcerradas) {
                    if (obj.getDescripcion().toUpperCase().contains(query)) {
                        filteredObjects.add(obj);
                    }
                }
                adapterCerrada.setData(filteredObjects);
            }
            // Refreshes for either branch, as in the other two presenters.
            adapterCerrada.notifyDataSetChanged();
        }

        class AdapterCerrada extends RecyclerView.Adapter<AdapterCerrada.Holder> {
            private List<objCerradas> data;

            public void setData(List<objCerradas> o) {
                this.data = o;
            }

            @Override
            public int getItemCount() {
                return isEmpty() ? 1 : data.size(); // Always at least 1 (for "No results")
            }

            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.view_item_direccion, parent, false));
            }

            private boolean isEmpty() {
                return data == null || data.isEmpty();
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                if (isEmpty()) {
                    // Placeholder text specific to cerradas; clicks are cleared as in the other
                    // adapters.
                    holder.lblDescripcion.setText("No se ha encontrado la cerrada");
                    holder.root.setOnClickListener(null); // Disable clicking
                }
                else {
                    final objCerradas obj = data.get(position);
                    holder.lblDescripcion.setText(String.valueOf(obj.getDescripcion()));
                    // The tag holds the cerrada's key for code that has only the row view.
                    holder.root.setTag(obj.getClave());
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchClick(obj);
                        }
                    });
                }
            }


            class Holder extends RecyclerView.ViewHolder {
                private View root;
                private TextView lblDescripcion;

                Holder(View itemView) {
                    super(itemView);
                    root = itemView;
                    lblDescripcion = itemView.findViewById(R.id.lblDescripcion);
                }
            }

        }

    }
}

/*
 * Supplies a ViewPager with one fragment page per product from a fixed catalogue of six products
 * built in the constructor. Page order follows the order of the add calls, getCount returns the
 * list size, and each page is created by clsPaginadorProductos.newInstance from the product's
 * description, presentation text and drawable id. The description doubles as the page title.
 * lstProductos is public, so code holding the adapter can read the same entries the pages show.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cytara.combugas.R;

import data.clsPaginadorProductos;
import data.objProducto;

import java.util.ArrayList;
import java.util.List;

public class adptPaginadorProductos extends FragmentPagerAdapter {

    public List<objProducto> lstProductos;

    public adptPaginadorProductos(FragmentManager fm, Context mContext) {
        super(fm);

        // Names and presentation texts come from string resources, so they follow the app's
        // locale; the context is used only during construction and is not kept.
        lstProductos = new ArrayList<>();

        //Cilindro
        lstProductos.add(
                new objProducto(0,
                        mContext.getResources().getString(R.string.strCilindro),
                        mContext.getResources().getString(R.string.strCilindroDes),
                        objProducto.ID_SERVICIO_GAS,
                        R.drawable.app_slider_cilindro)
        );

        //Estacionarios
        lstProductos.add(
                new objProducto(objProducto.ID_ESTACIONARIO,mContext.getResources().getString(R.string.strEstacionario),
                        "",
                        objProducto.ID_SERVICIO_GAS,
                        R.drawable.app_slider_estacionario)
        );

        //Garrafón de Agua
        lstProductos.add(
                new objProducto(0,
                        mContext.getResources().getString(R.string.strAwa),
                        mContext.getResources().getString(R.string.strAwaDes),
                        objProducto.ID_SERVICIO_AGUA,
                        R.drawable.app_slider_agua)
        );

        //Garrafón de Agua Alkalina
        lstProductos.add(
                new objProducto(0,
                        mContext.getResources().getString(R.string.strAwaAlkalina),
                        mContext.getResources().getString(R.string.strAwaDesAlka),
                        objProducto.ID_GARRAFÓN_19_LTS_ALKALINA,
                        R.drawable.app_slider_agua_alkalina)
        );

        //Six de agua
        lstProductos.add(
                new objProducto(0,
                        mContext.getResources().getString(R.string.strAwaSixNatural),
                        mContext.getResources().getString(R.string.strAwaSixNaturalDes),
                        objProducto.ID_SIX_BOTELLA_500_ML,
                        R.drawable.app_slider_six)
        );

        //Six de agua alkalina
        lstProductos.add(
                new objProducto(0,
                        mContext.getResources().getString(R.string.strAwaSixAlkalina),
                        mContext.getResources().getString(R.string.strAwaSixAlkaDes),
                        objProducto.ID_SIX_BOTELLA_500_ML_ALK,
                        R.drawable.app_slider_six_alkalina)
        );
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1, here 0 to 5, indexing the list in the order it
        // was built.
        return clsPaginadorProductos.newInstance(lstProductos.get(position).getDescripcionProducto(),
                                                 lstProductos.get(position).getPresentacionProducto(),
                                                 lstProductos.get(position).getIdImagenProducto());
    }

    @Override
    public int getCount() {
        return lstProductos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles reuse the description, so the title and the fragment's first argument always
        // match.
        return lstProductos.get(position).getDescripcionProducto();
    }

}

/*
 * Plain data holder for one colonia: its key and name, plus the key and name of its city and
 * state. All six values are set in the constructor and each can be changed through its own setter.
 */
package data;

public class objColonia {
    /**
     * The key that coloniaPresenter stores as a row's tag.
     */
    private int clave;
    /**
     * The name coloniaPresenter displays and filters on; the filter upper-cases it, so it must not
     * be null there.
     */
    private String descripcion;
    /**
     * City key and name travel with the colonia, so picking one also identifies its city.
     */
    private int claveCiudad;
    private String descCiudad;
    /**
     * State key and name, stored alongside the city in the same way.
     */
    private int claveEstado;
    private String descEstado;


    public objColonia(int clave, String descripcion, int claveCiudad, String descCiudad, int claveEstado, String descEstado) {
        this.clave = clave;
        this.descripcion = descripcion;
        this.claveCiudad = claveCiudad;
        this.descCiudad = descCiudad;
        this.claveEstado = claveEstado;
        this.descEstado = descEstado;
    }


    public int getClave() {
        return clave;
    }

    public void setClave(int clave) {
        this.clave = clave;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getClaveCiudad() {
        return claveCiudad;
    }

    public void setClaveCiudad(int claveCiudad) {
        this.claveCiudad = claveCiudad;
    }

    public String getDescCiudad() {
        return descCiudad;
    }

    public void setDescCiudad(String descCiudad) {
        this.descCiudad = descCiudad;
    }

    public int getClaveEstado() {
        return claveEstado;
    }

    public void setClaveEstado(int claveEstado) {
        this.claveEstado = claveEstado;
    }

    public String getDescEstado() {
        return descEstado;
    }

    public void setDescEstado(String descEstado) {
        this.descEstado = descEstado;
    }
}

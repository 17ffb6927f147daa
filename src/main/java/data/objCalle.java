/*
 * Immutable pair of an integer key and a description, set in the constructor and exposed through
 * getters.
 */
package data;

public class objCalle {
    private int clave;
    private String descripcion;

    public objCalle(int clave, String descripcion) {
        this.clave = clave;
        this.descripcion = descripcion;
    }

    public int getClave() {
        return clave;
    }

    public String getDescripcion() {
        return descripcion;
    }
}

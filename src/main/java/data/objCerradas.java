/*
 * An integer key and a description, fixed at construction and exposed through read-only getters.
 */
package data;

public class objCerradas {
    private int clave;
    private String descripcion;

    public objCerradas(int clave, String descripcion) {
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

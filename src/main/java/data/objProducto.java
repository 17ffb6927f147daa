/*
 * Holds one product record as a mutable bean with five values set by the constructor, and
 * publishes static int ids for services and for products that other code can compare against
 * idServicio and idProducto.
 */
package data;

/**
 * No equals or hashCode is declared, so instances compare by identity.
 */
public class objProducto {

    // Identificadores de servicios
    public static int ID_SERVICIO_GAS = 1;
    /**
     * Service and product ids are separate numbering sets: 3 is both ID_SERVICIO_AGUA and
     * ID_CILINDRO_45_KG, so compare idServicio only with ID_SERVICIO_ constants and idProducto
     * only with product constants.
     */
    public static int ID_SERVICIO_AGUA = 3;

    // Identificadores de productos
    public static int ID_CILINDRO_30_KG = 2;
    public static int ID_CILINDRO_45_KG = 3;
    public static int ID_GARRAFON_19_LTS = 4;
    /**
     * The identifier contains a non-ASCII letter, which Java allows; the source must be compiled
     * with an encoding that reads it, such as UTF-8.
     */
    public static int ID_GARRAFÓN_19_LTS_ALKALINA = 7;
    public static int ID_SIX_BOTELLA_500_ML = 8;
    public static int ID_ESTACIONARIO = 9;
    public static int ID_SIX_BOTELLA_500_ML_ALK = 14;

    // Atributos de un objProducto
    private int idProducto;
    private String descripcionProducto;
    private String presentacionProducto;
    private int idServicio;
    private int idImagenProducto;

    /**
     * Three of the five parameters are int, so passing idProducto, idServicio and idImagenProducto
     * in the wrong order still compiles; nothing checks them against the constants above.
     */
    public objProducto(int idProducto, String descripcionProducto, String presentacionProducto, int idServicio, int idImagenProducto) {
        this.idProducto = idProducto;
        this.descripcionProducto = descripcionProducto;
        this.presentacionProducto = presentacionProducto;
        this.idServicio = idServicio;
        this.idImagenProducto = idImagenProducto;
    }

    public int getIdProducto() {
        return idProducto;
    }

    public void setIdProducto(int idProducto) {
        this.idProducto = idProducto;
    }

    public String getDescripcionProducto() {
        return descripcionProducto;
    }

    public void setDescripcionProducto(String descripcionProducto) {
        this.descripcionProducto = descripcionProducto;
    }

    public String getPresentacionProducto() {
        return presentacionProducto;
    }

    public void setPresentacionProducto(String presentacionProducto) {
        this.presentacionProducto = presentacionProducto;
    }

    public int getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(int idServicio) {
        this.idServicio = idServicio;
    }

    public int getIdImagenProducto() {
        return idImagenProducto;
    }

    public void setIdImagenProducto(int idImagenProducto) {
        this.idImagenProducto = idImagenProducto;
    }

}

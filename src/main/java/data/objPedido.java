/*
 * One product entry fixed at construction: product key and description, a quantity and an amount,
 * and a date. The quantity and amount are boxed Doubles, so either may be null and the getters can
 * return null.
 */
package data;

import java.util.Date;

public class objPedido {
    private int claveProducto;
    private String descripcionProducto;
    private Double cantidad;
    private Double importe;
    private Date fecha;

    public objPedido(int claveProducto, String descripcionProducto, Double cantidad, Double importe, Date fecha) {
        this.claveProducto = claveProducto;
        this.descripcionProducto = descripcionProducto;
        this.cantidad = cantidad;
        this.importe = importe;
        this.fecha = fecha;
    }

    public int getClaveProducto() {
        return claveProducto;
    }

    public String getDescripcionProducto() {
        return descripcionProducto;
    }

    public Double getCantidad() {
        return cantidad;
    }

    public Double getImporte() {
        return importe;
    }
}

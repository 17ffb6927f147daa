/*
 * Holds one direccion record as a mutable bean: numeric ids paired with descr_ texts for calle,
 * colonia, ciudad, estado, zona and cp, plus coordinates, entre_ texts, a clave and several flags.
 * Every value enters through the single all-argument constructor and can be replaced later through
 * the setters, with no checks or derived state between fields. toString yields only
 * descr_direccion, while toCompleteString renders most fields on one line.
 */
package data;

import java.util.Date;

/**
 * No equals or hashCode is declared, so two instances holding the same id_direccion are still
 * distinct keys in hash-based sets and maps.
 */
public class objDireccion {
    /**
     * The int id fields default to 0 and can never be null, so a record without a real value for
     * one of them must carry some int in its place.
     */
    private int id_direccion;
    private String descr_direccion;
    private String descr_tipo_calle;
    private int id_calle;
    private String descr_calle;
    private String no_interior;
    private String no_exterior;
    private int id_colonia;
    private String descr_colonia;
    private int id_ciudad;
    private String descr_ciudad;
    private int id_estado;
    private String descr_estado;
    private int id_zona;
    private String descr_zona;
    private int id_cp;
    private String descr_cp;
    private String referencias;
    /**
     * alta is a mutable Date held by reference; the constructor, getter and setter all pass the
     * same object, so a caller that modifies it modifies this record too.
     */
    private Date alta;
    /**
     * Boxed like req_clave, latitud and longitud, so it may be null; unboxing a null into a
     * primitive throws NullPointerException.
     */
    private Boolean status;
    private Double latitud;
    private Double longitud;
    private String observaciones;
    private String entre_1;
    private String entre_2;
    private String entre_3;
    private int id_segmento;
    private String descr_cerrada;
    private Boolean req_clave;
    private String clave;
    private int id_ruta;
    /**
     * Unlike status and req_clave this flag is a primitive boolean, so it is always true or false
     * and starts as whatever the constructor receives.
     */
    private boolean tienePedido;

    /**
     * Arguments are positional and follow the field order above; many neighbours share a type,
     * such as the three String entre_ values or the int id before each descr_ String, so swapped
     * arguments still compile. Nothing is validated, trimmed or copied, and null is accepted for
     * every object parameter.
     */
    public objDireccion(int id_direccion, String descr_direccion, String descr_tipo_calle, int id_calle, String descr_calle, String no_interior, String no_exterior, int id_colonia, String descr_colonia, int id_ciudad, String descr_ciudad, int id_estado, String descr_estado, int id_zona, String descr_zona, int id_cp, String descr_cp, String referencias, Date alta, Boolean status, Double latitud, Double longitud, String observaciones, String entre_1, String entre_2, String entre_3, int id_segmento, String descr_cerrada, Boolean req_clave, String clave, int id_ruta, boolean tienePedido) {
        this.id_direccion = id_direccion;
        this.descr_direccion = descr_direccion;
        this.descr_tipo_calle = descr_tipo_calle;
        this.id_calle = id_calle;
        this.descr_calle = descr_calle;
        this.no_interior = no_interior;
        this.no_exterior = no_exterior;
        this.id_colonia = id_colonia;
        this.descr_colonia = descr_colonia;
        this.id_ciudad = id_ciudad;
        this.descr_ciudad = descr_ciudad;
        this.id_estado = id_estado;
        this.descr_estado = descr_estado;
        this.id_zona = id_zona;
        this.descr_zona = descr_zona;
        this.id_cp = id_cp;
        this.descr_cp = descr_cp;
        this.referencias = referencias;
        this.alta = alta;
        this.status = status;
        this.latitud = latitud;
        this.longitud = longitud;
        this.observaciones = observaciones;
        this.entre_1 = entre_1;
        this.entre_2 = entre_2;
        this.entre_3 = entre_3;
        this.id_segmento = id_segmento;
        this.descr_cerrada = descr_cerrada;
        this.req_clave = req_clave;
        this.clave = clave;
        this.id_ruta = id_ruta;
        this.tienePedido = tienePedido;
    }

    public int getId_direccion() {
        return id_direccion;
    }

    public void setId_direccion(int id_direccion) {
        this.id_direccion = id_direccion;
    }

    public String getDescr_direccion() {
        return descr_direccion;
    }

    public void setDescr_direccion(String descr_direccion) {
        this.descr_direccion = descr_direccion;
    }

    public String getDescr_tipo_calle() {
        return descr_tipo_calle;
    }

    public void setDescr_tipo_calle(String descr_tipo_calle) {
        this.descr_tipo_calle = descr_tipo_calle;
    }

    public int getId_calle() {
        return id_calle;
    }

    public void setId_calle(int id_calle) {
        this.id_calle = id_calle;
    }

    public String getDescr_calle() {
        return descr_calle;
    }

    public void setDescr_calle(String descr_calle) {
        this.descr_calle = descr_calle;
    }

    public String getNo_interior() {
        return no_interior;
    }

    public void setNo_interior(String no_interior) {
        this.no_interior = no_interior;
    }

    public String getNo_exterior() {
        return no_exterior;
    }

    public void setNo_exterior(String no_exterior) {
        this.no_exterior = no_exterior;
    }

    public int getId_colonia() {
        return id_colonia;
    }

    public void setId_colonia(int id_colonia) {
        this.id_colonia = id_colonia;
    }

    public String getDescr_colonia() {
        return descr_colonia;
    }

    public void setDescr_colonia(String descr_colonia) {
        this.descr_colonia = descr_colonia;
    }

    public int getId_ciudad() {
        return id_ciudad;
    }

    public void setId_ciudad(int id_ciudad) {
        this.id_ciudad = id_ciudad;
    }

    public String getDescr_ciudad() {
        return descr_ciudad;
    }

    public void setDescr_ciudad(String descr_ciudad) {
        this.descr_ciudad = descr_ciudad;
    }

    public int getId_estado() {
        return id_estado;
    }

    public void setId_estado(int id_estado) {
        this.id_estado = id_estado;
    }

    public String getDescr_estado() {
        return descr_estado;
    }

    public void setDescr_estado(String descr_estado) {
        this.descr_estado = descr_estado;
    }

    public int getId_zona() {
        return id_zona;
    }

    public void setId_zona(int id_zona) {
        this.id_zona = id_zona;
    }

    public String getDescr_zona() {
        return descr_zona;
    }

    public void setDescr_zona(String descr_zona) {
        this.descr_zona = descr_zona;
    }

    public int getId_cp() {
        return id_cp;
    }

    public void setId_cp(int id_cp) {
        this.id_cp = id_cp;
    }

    public String getDescr_cp() {
        return descr_cp;
    }

    public void setDescr_cp(String descr_cp) {
        this.descr_cp = descr_cp;
    }

    public String getReferencias() {
        return referencias;
    }

    public void setReferencias(String referencias) {
        this.referencias = referencias;
    }

    /**
     * Returns the stored Date itself, not a copy.
     */
    public Date getAlta() {
        return alta;
    }

    public void setAlta(Date alta) {
        this.alta = alta;
    }

    /**
     * Can return null; callers that write if (getStatus()) throw NullPointerException in that
     * case, so compare with Boolean.TRUE.equals instead when null is possible.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Null when no coordinate was given; latitud and longitud are independent fields, so one may
     * be set while the other is null.
     */
    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getEntre_1() {
        return entre_1;
    }

    public void setEntre_1(String entre_1) {
        this.entre_1 = entre_1;
    }

    public String getEntre_2() {
        return entre_2;
    }

    public void setEntre_2(String entre_2) {
        this.entre_2 = entre_2;
    }

    public String getEntre_3() {
        return entre_3;
    }

    public void setEntre_3(String entre_3) {
        this.entre_3 = entre_3;
    }

    public int getId_segmento() {
        return id_segmento;
    }

    public void setId_segmento(int id_segmento) {
        this.id_segmento = id_segmento;
    }

    public String getDescr_cerrada() {
        return descr_cerrada;
    }

    public void setDescr_cerrada(String descr_cerrada) {
        this.descr_cerrada = descr_cerrada;
    }

    /**
     * Boxed Boolean like status: may be null, and nothing here ties its value to whether clave is
     * set.
     */
    public Boolean getReq_clave() {
        return req_clave;
    }

    public void setReq_clave(Boolean req_clave) {
        this.req_clave = req_clave;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public int getId_ruta() {
        return id_ruta;
    }

    public void setId_ruta(int id_ruta) {
        this.id_ruta = id_ruta;
    }

    /**
     * Named without a get or is prefix, so JavaBeans introspection does not report tienePedido as
     * a readable property, though setTienePedido is still found as a write method.
     */
    public boolean tienePedido() {
        return tienePedido;
    }

    public void setTienePedido(boolean tienePedido) {
        this.tienePedido = tienePedido;
    }

    @Override
    public String toString() {
        // Returns just descr_direccion, so any list or text that prints the object shows that
        // text; it returns null when descr_direccion is null.
        return this.descr_direccion;
    }

    public String toCompleteString() {
        // Built by plain concatenation in field order, with String values wrapped in single quotes
        // and null fields printed as null; descr_tipo_calle and descr_cerrada are not included.
        // For example id_direccion 5 with descr_direccion "A" starts as
        // objDireccion{id_direccion=5, descr_direccion='A', and alta appears in Date.toString
        // form.
        return "objDireccion{" +
                "id_direccion=" + id_direccion +
                ", descr_direccion='" + descr_direccion + '\'' +
                ", id_calle=" + id_calle +
                ", descr_calle='" + descr_calle + '\'' +
                ", no_interior='" + no_interior + '\'' +
                ", no_exterior='" + no_exterior + '\'' +
                ", id_colonia=" + id_colonia +
                ", descr_colonia='" + descr_colonia + '\'' +
                ", id_ciudad=" + id_ciudad +
                ", descr_ciudad='" + descr_ciudad + '\'' +
                ", id_estado=" + id_estado +
                ", descr_estado='" + descr_estado + '\'' +
                ", id_zona=" + id_zona +
                ", descr_zona='" + descr_zona + '\'' +
                ", id_cp=" + id_cp +
                ", descr_cp='" + descr_cp + '\'' +
                ", referencias='" + referencias + '\'' +
                ", alta=" + alta +
                ", status=" + status +
                ", latitud=" + latitud +
                ", longitud=" + longitud +
                ", observaciones='" + observaciones + '\'' +
                ", entre_1='" + entre_1 + '\'' +
                ", entre_2='" + entre_2 + '\'' +
                ", entre_3='" + entre_3 + '\'' +
                ", id_segmento=" + id_segmento +
                ", req_clave=" + req_clave +
                ", clave='" + clave + '\'' +
                ", id_ruta=" + id_ruta +
                ", tienePedido=" + tienePedido +
                '}';
    }
}

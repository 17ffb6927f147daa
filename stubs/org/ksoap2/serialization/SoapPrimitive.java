// Stand-in for ksoap2-android's SoapPrimitive: an answer element that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String texto;

    public SoapPrimitive(String texto) { this.texto = texto; }

    @Override
    public String toString() { return texto; }
}

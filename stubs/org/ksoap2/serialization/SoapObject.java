// Stand-in for ksoap2-android's SoapObject: an element with a namespace, a name and its children in order
// (the request's parameters, or an answer's child elements as SoapPrimitive / SoapObject).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> propiedades = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo propiedad) { propiedades.add(propiedad); }

    public Object getProperty(int indice) { return propiedades.get(indice).getValue(); }

    String getNamespace() { return namespace; }

    String getName() { return name; }

    List<PropertyInfo> getPropiedades() { return propiedades; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : propiedades) {
            sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}

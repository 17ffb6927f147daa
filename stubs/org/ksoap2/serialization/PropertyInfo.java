// Stand-in for ksoap2-android's PropertyInfo: a named value, one parameter of a request or one child of an answer.
package org.ksoap2.serialization;

public class PropertyInfo {
    private String name;
    private Object value;

    public void setName(String name) { this.name = name; }

    public void setValue(Object value) { this.value = value; }

    // El tipo no se usa: el valor se envía como texto.
    public void setType(Object type) { }

    public String getName() { return name; }

    public Object getValue() { return value; }
}

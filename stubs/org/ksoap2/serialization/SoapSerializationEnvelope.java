// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the SOAP 1.1 request for its SoapObject
// and reads the answer, whose Body's first element holds the result (see contrato-ws.md §1).
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

public class SoapSerializationEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * This stub never reads the flag, so setting it leaves the request unchanged; in ksoap2 it
     * changes how the request body is written.
     */
    public boolean dotNet;
    private SoapObject salida;
    private Object respuesta;

    /**
     * The version argument is ignored here, and the stub always writes the SOAP 1.1 envelope
     * namespace; ksoap2 keeps the version and picks the namespace from it.
     */
    public SoapSerializationEnvelope(int version) { }

    public void setOutputSoapObject(SoapObject soapObject) { salida = soapObject; }

    public Object getResponse() { return respuesta; }

    // El sobre de la petición como texto XML.
    public String escribirPeticion() {
        StringBuilder sb = new StringBuilder()
                .append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<v:Header /><v:Body>")
                .append('<').append(salida.getName()).append(" xmlns=\"").append(escapar(salida.getNamespace())).append("\">");
        for (PropertyInfo p : salida.getPropiedades()) {
            if (p.getValue() == null) {
                sb.append('<').append(p.getName()).append(" i:null=\"true\" />");
            } else {
                sb.append('<').append(p.getName()).append('>').append(escapar(p.getValue().toString()))
                        .append("</").append(p.getName()).append('>');
            }
        }
        return sb.append("</").append(salida.getName()).append("></v:Body></v:Envelope>").toString();
    }

    // Lee el Body de la respuesta: una Fault lanza IOException; sin hijo en la respuesta, getResponse() da null.
    public void leerRespuesta(Element sobre) throws IOException {
        Element cuerpo = hijo(sobre, "Body");
        Element elemento = cuerpo == null ? null : hijo(cuerpo, null);
        if (elemento == null) throw new IOException("Respuesta SOAP sin Body");
        if ("Fault".equals(elemento.getLocalName())) {
            Element mensaje = hijo(elemento, "faultstring");
            throw new IOException("SOAP Fault: " + (mensaje != null ? mensaje : elemento).getTextContent());
        }
        Element resultado = hijo(elemento, null);
        respuesta = resultado == null ? null : convertir(resultado);
    }

    private static Object convertir(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil")) || "true".equals(e.getAttributeNS(XSI, "null"))) return null;
        String texto = e.getTextContent();
        if (hijo(e, null) == null && !texto.isEmpty()) return new SoapPrimitive(texto);
        SoapObject objeto = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.setName(n.getLocalName());
                p.setValue(convertir((Element) n));
                objeto.addProperty(p);
            }
        }
        return objeto;
    }

    // Primer elemento hijo (con ese nombre local, si se da).
    private static Element hijo(Element padre, String nombre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (nombre == null || nombre.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

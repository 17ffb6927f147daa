// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope's SOAP 1.1 request over HTTP with the
// SOAPAction header and hands the parsed answer back to the envelope. Any failure throws IOException.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) { this.url = url; }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] cuerpo = envelope.escribirPeticion().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conexion.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream os = conexion.getOutputStream()) {
                os.write(cuerpo);
            }
            int estado = conexion.getResponseCode();
            if (estado != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + estado + " de " + url);
            Document documento;
            try (InputStream is = conexion.getInputStream()) {
                DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
                fabrica.setNamespaceAware(true);
                documento = fabrica.newDocumentBuilder().parse(is);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Respuesta SOAP ilegible", e);
            }
            envelope.leerRespuesta(documento.getDocumentElement());
        } finally {
            conexion.disconnect();
        }
    }
}

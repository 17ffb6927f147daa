/*
 * Stand-in for the company's web service (clientes.asmx, direcciones.asmx, pedidos.asmx),
 * whose server can't be had here. A small SOAP 1.1 server on 127.0.0.1 that keeps its state in
 * memory (loaded from a JSON data file) and answers each method with the three strings the app
 * reads: [0] success, [1] code, [2] payload (see shared/contrato-ws.md).
 * The SMS gateway is not rebuilt: the codes and passwords it would send are printed.
 * Run: java -cp ... servidor.ServidorWS [datos.json] [puerto]
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServidorWS {

    public JsonObject datos;
    private HttpServer http;
    private final Random azar = new Random();

    public static ServidorWS iniciar(int puerto, String archivoDatos) {
        try {
            ServidorWS s = new ServidorWS();
            s.cargar(archivoDatos);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
            s.http.createContext("/", s::atender);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void detener() {
        http.stop(0);
    }

    public synchronized void cargar(String archivoDatos) {
        try {
            datos = JsonParser.parseString(Files.readString(Path.of(archivoDatos))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        String archivo = args.length > 0 ? args[0] : "stubs/datos.json";
        int puerto = args.length > 1 ? Integer.parseInt(args[1]) : 8889;
        iniciar(puerto, archivo);
        System.out.println("Servidor WS con " + archivo + ". URL del servicio: http://127.0.0.1:" + puerto + "/wscli/");
    }

    // ---- HTTP / SOAP ----

    private void atender(HttpExchange ex) throws IOException {
        String xml;
        int estado = 200;
        try {
            Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element body = null;
            for (Element e : hijos(raiz)) if (local(e).equals("Body")) body = e;
            Element llamada = hijos(body).get(0);
            String metodo = local(llamada);
            Map<String, String> p = new LinkedHashMap<>();
            for (Element e : hijos(llamada)) p.put(local(e), esNulo(e) ? null : e.getTextContent());
            String[] r;
            synchronized (this) {
                r = ejecutar(metodo, p);
            }
            p.remove("_strContrasena");
            System.out.println(metodo + " " + p + " -> " + r[0] + " " + r[1]);
            xml = "<soap:Body><" + metodo + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>"
                    + "<string>" + esc(r[0]) + "</string><string>" + esc(r[1]) + "</string><string>" + esc(r[2])
                    + "</string></" + metodo + "Result></" + metodo + "Response></soap:Body>";
        } catch (Exception e) {
            System.out.println("Error: " + e);
            estado = 500;
            xml = "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body>";
        }
        byte[] salida = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + xml + "</soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(estado, salida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(salida);
        }
    }

    private static List<Element> hijos(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    private static String local(Node n) {
        String s = n.getNodeName();
        return s.substring(s.indexOf(':') + 1);
    }

    private static boolean esNulo(Element e) {
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++)
            if (local(a.item(i)).equals("null") && a.item(i).getNodeValue().equals("true")) return true;
        return false;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- Methods ----

    private String[] ejecutar(String m, Map<String, String> p) {
        switch (m) {
            // clientes.asmx
            case "login": {
                String tel = digitos(p.get("_strTelefono"));
                for (JsonObject c : lista("clientes")) {
                    if (!digitos(str(c, "telefono")).equals(tel) || ent(c, "claveApp") == 0
                            || !str(c, "contrasena").equals(p.get("_strContrasena"))) continue;
                    if (!bool(c, "activado")) return r(true, "NACT", o("_claveApp", ent(c, "claveApp")));
                    return r(true, "LOG", o("_mercado", ent(c, "mercado"), "_clave", ent(c, "clave"),
                            "_nombre", str(c, "nombre"), "_telefono", ent(c, "idTelefono"), "_subCanal", ent(c, "subCanal"),
                            "_bloqueado", bool(c, "bloqueado"), "_motivo_bloqueado", str(c, "motivoBloqueado"),
                            "_tieneDireccion", direccionesActivas(ent(c, "clave")).size()));
                }
                return r(false, "NOLOG", "{}");
            }
            case "registroClienteValidacion": {
                String tel = digitos(p.get("_strTelefono"));
                JsonObject c = null;
                for (JsonObject x : lista("clientes"))
                    if (digitos(str(x, "telefono")).equals(tel) && (c == null || ent(x, "claveApp") != 0)) c = x;
                if (c != null) {
                    JsonArray dirs = new JsonArray();
                    for (JsonObject d : direccionesActivas(ent(c, "clave"))) dirs.add(o("_descrDireccion", textoDireccion(d)));
                    JsonArray a = new JsonArray();
                    a.add(o("_cCliente", ent(c, "clave"), "_cNombre", str(c, "nombre"), "_cIdTelefono", ent(c, "idTelefono"),
                            "_cDireccion", dirs, "_cuenta", ent(c, "claveApp") != 0 ? 1 : 0));
                    return r(true, "EX", a);
                }
                return r(true, "OK", crearCuenta(nuevoCliente(tel), p));
            }
            case "registroClienteDirecto": {
                JsonObject c = p.get("_intClave") == null ? nuevoCliente(digitos(p.get("_strTelefono")))
                        : buscar("clientes", "clave", ent(p.get("_intClave")));
                if (c == null) return r(false, "NOEXISTE", "0");
                return r(true, "OK", crearCuenta(c, p));
            }
            case "verificarCuenta": {
                JsonObject c = buscar("clientes", "claveApp", ent(p.get("_intClaveUsuario")));
                if (c == null || !str(c, "codigo").equals(p.get("_strCodigoVerif"))) return r(false, "CODIGOERR", "-");
                c.addProperty("activado", true);
                return r(true, "OK", "-");
            }
            case "reenviarCodigo": {
                JsonObject c = buscar("clientes", "claveApp", ent(p.get("_intClaveUsuario")));
                if (c == null) return r(false, "NOEXISTE", "-");
                enviarCodigo(c);
                return r(true, "OK", "-");
            }
            case "recuperarContrasena": {
                for (JsonObject c : lista("clientes"))
                    if (digitos(str(c, "telefono")).equals(digitos(p.get("_strTelefono"))) && ent(c, "claveApp") != 0) {
                        System.out.println("SMS a " + str(c, "telefono") + ": su contraseña es " + str(c, "contrasena"));
                        return r(true, "RECUPERAOK", "-");
                    }
                return r(true, "NOEXISTE", "-");
            }
            case "traerInfoCliente": {
                JsonObject c = buscar("clientes", "clave", ent(p.get("_intClaveUsuario")));
                if (c == null) return r(false, "NOEXISTE", "{}");
                String t = str(c, "telefono");
                String tel = t.length() == 10 ? "(" + t.substring(0, 3) + ") " + t.substring(3, 6) + "-" + t.substring(6) : t;
                return r(true, "OK", o("_nombre", str(c, "nombre"), "_telefono", tel, "_correo", c.get("correo"),
                        "_tieneDireccion", direccionesActivas(ent(c, "clave")).size()));
            }
            case "actualizaCorreo": {
                JsonObject c = buscar("clientes", "clave", ent(p.get("_intClaveUsuario")));
                if (c == null) return r(false, "NOEXISTE", "-");
                c.addProperty("correo", p.get("_strCorrreo"));
                return r(true, "OK", "-");
            }
            case "eliminarCuenta": {
                JsonObject c = buscar("clientes", "clave", ent(p.get("id_cliente")));
                if (c == null) return r(false, "NOEXISTE", "-");
                datos.getAsJsonArray("clientes").remove(c);
                return r(true, "OK", "-");
            }
            case "pendienteFormulario": {
                int cliente = ent(p.get("_intClaveCliente"));
                for (JsonObject x : lista("pedidos"))
                    if (cliente != 0 && ent(x, "cliente") == cliente && bool(x, "estatus") && bool(x, "completo")
                            && !calificado(ent(x, "id"))) {
                        JsonObject d = buscar("direcciones", "id", ent(x, "direccion"));
                        JsonArray a = new JsonArray();
                        a.add(o("Id_Pedido", ent(x, "id"), "DescripcionDireccion", str(d, "descripcion") + " - " + textoDireccion(d)));
                        return r(true, "CONFIRMA", a);
                    }
                return r(true, "NOCONFIRMA", "[]");
            }

            // direcciones.asmx
            case "getColonias": {
                JsonArray a = new JsonArray();
                for (JsonObject c : lista("colonias"))
                    a.add(o("_idColonia", ent(c, "id"), "_descrColonia", str(c, "descripcion"), "_idCiudad", ent(c, "idCiudad"),
                            "_descrCiudad", str(c, "ciudad"), "_idEstado", ent(c, "idEstado"), "_descrEstado", str(c, "estado")));
                return r(true, "OK", a);
            }
            case "getCalles": {
                JsonArray a = new JsonArray();
                for (JsonObject c : lista("calles"))
                    if (ent(c, "colonia") == ent(p.get("_intIdColonia")))
                        a.add(o("_idCalle", ent(c, "id"), "_descrCalle", str(c, "descripcion")));
                return r(true, "OK", a);
            }
            case "getCerradas": {
                JsonArray a = new JsonArray();
                for (JsonObject c : lista("cerradas"))
                    if (ent(c, "colonia") == ent(p.get("_intIdColonia")))
                        a.add(o("_idCerrada", ent(c, "id"), "_descripcionCerrada", str(c, "descripcion")));
                return r(true, "OK", a);
            }
            case "getDirecciones": {
                JsonArray a = new JsonArray();
                for (JsonObject d : direccionesActivas(ent(p.get("_intClaveCliente")))) a.add(direccionJson(d));
                return r(true, "OK", a);
            }
            case "getUnaDireccion": {
                JsonObject d = buscar("direcciones", "id", ent(p.get("_intClaveDireccion")));
                if (d == null) return r(false, "NOEXISTE", "[]");
                JsonArray a = new JsonArray();
                a.add(direccionJson(d));
                return r(true, "OK", a);
            }
            case "guardaDireccion": {
                int cliente = ent(p.get("_intClaveCliente"));
                for (JsonObject d : direccionesActivas(cliente))
                    if (ent(d, "colonia") == ent(p.get("_intClaveColonia")) && ent(d, "calle") == ent(p.get("_intClaveCalle"))
                            && ent(d, "cerrada") == ent(p.get("_intIdCerrada")) && str(d, "numero").equals(p.get("_strNumero")))
                        return r(false, "EXISTE", "-");
                JsonObject d = o("id", nuevoId("direcciones", "id"), "cliente", cliente, "activa", true);
                llenaDireccion(d, p);
                datos.getAsJsonArray("direcciones").add(d);
                return r(true, "OK", ent(d, "id"));
            }
            case "actualizaDireccion": {
                JsonObject d = buscar("direcciones", "id", ent(p.get("_intClaveDireccion")));
                if (d == null) return r(false, "NOEXISTE", "-");
                llenaDireccion(d, p);
                return r(true, "OK", ent(d, "id"));
            }
            case "desactivaDireccion": {
                JsonObject d = buscar("direcciones", "id", ent(p.get("_idDireccion")));
                if (d == null || ent(d, "cliente") != ent(p.get("_idCliente"))) return r(false, "NOEXISTE", "-");
                d.addProperty("activa", false);
                return r(true, "OK", ent(d, "id"));
            }

            // pedidos.asmx
            case "getPrecios": {
                JsonArray a = new JsonArray();
                for (JsonObject x : lista("productos")) a.add(o("_idProducto", ent(x, "id"), "_precioProducto", dbl(x, "precio")));
                return r(true, "OK", a);
            }
            case "getMontosMinimos": {
                JsonObject x = datos.getAsJsonObject("minimos");
                JsonArray a = new JsonArray();
                a.add(o("montominimo_dinero", dbl(x, "dinero"), "montominimo_litros", dbl(x, "litros")));
                return r(true, "OK", a);
            }
            case "getTiemposFases": {
                JsonArray a = new JsonArray();
                for (JsonObject x : lista("tiempos"))
                    a.add(o("_idTF", ent(x, "idTF"), "_tiempoTF", str(x, "tiempo"), "_unidad", str(x, "unidad")));
                return r(true, "OK", a);
            }
            case "getCarburaciones": {
                JsonArray a = new JsonArray();
                for (JsonObject x : lista("carburaciones"))
                    a.add(o("_idCarburacion", ent(x, "id"), "_descripcion", str(x, "descripcion"),
                            "_latitud", dbl(x, "latitud"), "_longitud", dbl(x, "longitud")));
                return r(true, "OK", a);
            }
            case "validaSalvarPedido": {
                int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hora < 7 || hora > 19) return r(false, "NOHORARIO", "0");
                int cliente = ent(p.get("_intIdCliente"));
                JsonObject d = buscar("direcciones", "id", ent(p.get("_intIdDireccion")));
                JsonArray lineas = new JsonArray();
                try {
                    for (JsonElement e : JsonParser.parseString(p.get("_strDetallePedido")).getAsJsonArray()) {
                        JsonObject l = e.getAsJsonObject();
                        int prod = ent(l, "clave");
                        lineas.add(o("producto", prod, "descripcion", str(buscar("productos", "id", prod), "descripcion"),
                                "cantidad", dbl(l, "cantidad"), "importe", dbl(l, "importe")));
                    }
                } catch (RuntimeException e) {
                    lineas = new JsonArray();
                }
                if (lineas.size() == 0 || d == null || !bool(d, "activa") || ent(d, "cliente") != cliente)
                    return r(false, "PEDIDOERR", "0");
                int ruta = ent(buscar("colonias", "id", ent(d, "colonia")), "ruta");
                if (ruta == 0) return r(false, "ERRASIGNACION", "0");
                Date ahora = new Date();
                JsonObject x = o("id", nuevoId("pedidos", "id"), "cliente", cliente, "direccion", ent(d, "id"),
                        "telefono", ent(p.get("_intIdTelefono")), "metodoPago", ent(p.get("_intIdMetodoPago")), "detalle", lineas,
                        "observaciones", p.get("_observacionesPedido"),
                        "fecha", new SimpleDateFormat("dd/MM/yyyy").format(ahora), "hora", new SimpleDateFormat("HH:mm:ss").format(ahora),
                        "estatus", true, "completo", false, "ruta", ruta);
                datos.getAsJsonArray("pedidos").add(x);
                return r(true, "OK", ent(x, "id"));
            }
            case "getPedidos": {
                JsonArray a = new JsonArray();
                for (JsonObject x : lista("pedidos")) {
                    if (ent(x, "cliente") != ent(p.get("_intIdCliente"))) continue;
                    JsonArray det = new JsonArray();
                    for (JsonElement e : x.getAsJsonArray("detalle")) {
                        JsonObject l = e.getAsJsonObject();
                        det.add(o("_idProducto", ent(l, "producto"), "_descrProducto", str(l, "descripcion"),
                                "_detCantidad", dbl(l, "cantidad"), "_detImporte", dbl(l, "importe")));
                    }
                    a.add(o("_idPedido", ent(x, "id"), "_fechaPedido", str(x, "fecha"), "_horaPedido", str(x, "hora"),
                            "_direccion", direccionJson(buscar("direcciones", "id", ent(x, "direccion"))),
                            "_descrMetodoPago", str(buscar("metodosPago", "id", ent(x, "metodoPago")), "descripcion"),
                            "_detallePedido", det, "_estatusPedido", bool(x, "estatus"), "_completo", bool(x, "completo"),
                            "_confirmadoOperador", bool(x, "completo"), "_confirmadoCliente", calificado(ent(x, "id"))));
                }
                return r(true, "OK", a);
            }
            case "getUnPedido": {
                JsonObject x = buscar("pedidos", "id", ent(p.get("_intIdPedido")));
                if (x == null) return r(false, "NOEXISTE", "{}");
                JsonObject ruta = buscar("rutas", "id", ent(x, "ruta"));
                JsonObject asig = o("_idOperador", ent(ruta, "idOperador"), "_nombreOperador", str(ruta, "operador"), "_idRuta", ent(x, "ruta"));
                if (ruta != null) asig.add("_Vehiculo", o("_descrVehiculo", str(ruta, "vehiculo"),
                        "_latitudVehiculo", dbl(ruta, "latitud"), "_longitudVehiculo", dbl(ruta, "longitud")));
                JsonArray a = new JsonArray();
                a.add(asig);
                JsonObject res = direccionJson(buscar("direcciones", "id", ent(x, "direccion")));
                res.add("_asignacion", a);
                return r(true, "OKPED", res);
            }
            case "cancelarPedido": {
                JsonObject x = buscar("pedidos", "id", ent(p.get("_intIdPedido")));
                if (x == null) return r(false, "NOEXISTE", "-");
                if (bool(buscar("clientes", "clave", ent(x, "cliente")), "bloqueado")) return r(true, "LOCK", "-");
                if (!bool(x, "estatus") || bool(x, "completo")) return r(false, "NOCANCELABLE", "-");
                x.addProperty("estatus", false);
                return r(true, "CANCELADO", "-");
            }
            case "calificarServicio": {
                datos.getAsJsonArray("calificaciones").add(o("pedido", ent(p.get("_intPedido")), "cliente", ent(p.get("_intCliente")),
                        "entregado", Boolean.parseBoolean(p.get("_blEntregado")), "puntuacion", p.get("_strPuntuacion"),
                        "comentarios", p.get("_strComentarios")));
                return r(true, "OK", "-");
            }
            default:
                throw new IllegalArgumentException("Método desconocido: " + m);
        }
    }

    // ---- Rule helpers ----

    private JsonObject nuevoCliente(String telefono) {
        JsonObject c = o("clave", nuevoId("clientes", "clave"), "claveApp", 0, "idTelefono", nuevoId("clientes", "idTelefono"),
                "telefono", telefono, "correo", null, "mercado", 1, "subCanal", 1, "bloqueado", false, "motivoBloqueado", "");
        datos.getAsJsonArray("clientes").add(c);
        return c;
    }

    private int crearCuenta(JsonObject c, Map<String, String> p) {
        c.addProperty("claveApp", nuevoId("clientes", "claveApp"));
        c.addProperty("nombre", p.get("_strNombre"));
        c.addProperty("contrasena", p.get("_strContrasena"));
        c.addProperty("activado", false);
        enviarCodigo(c);
        return ent(c, "claveApp");
    }

    private void enviarCodigo(JsonObject c) {
        String codigo = String.valueOf(100000 + azar.nextInt(900000));
        c.addProperty("codigo", codigo);
        System.out.println("SMS a " + str(c, "telefono") + ": su código de verificación es " + codigo);
    }

    private void llenaDireccion(JsonObject d, Map<String, String> p) {
        d.addProperty("descripcion", p.get("_strDescripcionDireccion"));
        d.addProperty("colonia", ent(p.get("_intClaveColonia")));
        d.addProperty("calle", ent(p.get("_intClaveCalle")));
        d.addProperty("cerrada", ent(p.get("_intIdCerrada")));
        d.addProperty("numero", p.get("_strNumero"));
        d.addProperty("cp", p.get("_strCodigoP"));
        d.addProperty("latitud", Double.parseDouble(p.get("_dblLatitud")));
        d.addProperty("longitud", Double.parseDouble(p.get("_dblLongitud")));
    }

    private List<JsonObject> direccionesActivas(int cliente) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : lista("direcciones")) if (ent(d, "cliente") == cliente && bool(d, "activa")) l.add(d);
        return l;
    }

    private boolean calificado(int pedido) {
        return buscar("calificaciones", "pedido", pedido) != null;
    }

    private String textoDireccion(JsonObject d) {
        return str(buscar("calles", "id", ent(d, "calle")), "descripcion") + " " + str(d, "numero") + ", "
                + str(buscar("colonias", "id", ent(d, "colonia")), "descripcion");
    }

    /** One address with the keys of getDirecciones, getUnaDireccion, getPedidos' _direccion and getUnPedido. */
    private JsonObject direccionJson(JsonObject d) {
        int id = ent(d, "id");
        JsonObject col = buscar("colonias", "id", ent(d, "colonia"));
        JsonObject calle = buscar("calles", "id", ent(d, "calle"));
        JsonObject cerrada = buscar("cerradas", "id", ent(d, "cerrada"));
        boolean tienePedido = false;
        for (JsonObject x : lista("pedidos"))
            if (ent(x, "direccion") == id && bool(x, "estatus") && !bool(x, "completo")) tienePedido = true;
        return o("_id_direccion", id, "_idDireccion", id,
                "_descr_direccion", d == null || !d.has("descripcion") ? null : d.get("descripcion"),
                "_descrDireccion", str(d, "descripcion"),
                "_descr_tipo_calle", str(calle, "tipo"), "_id_calle", ent(d, "calle"), "_descr_calle", str(calle, "descripcion"),
                "_no_interior", "", "_no_exterior", str(d, "numero"),
                "_id_colonia", ent(d, "colonia"), "_descr_colonia", str(col, "descripcion"),
                "_id_ciudad", ent(col, "idCiudad"), "_descr_ciudad", str(col, "ciudad"),
                "_id_estado", ent(col, "idEstado"), "_descr_estado", str(col, "estado"),
                "_id_zona", 0, "_descr_zona", "", "_id_cp", 0, "_descr_cp", str(d, "cp"), "_referencias", "",
                "_status", bool(d, "activa"), "_latitud", dbl(d, "latitud"), "_longitud", dbl(d, "longitud"),
                "_observaciones", "", "_entre_1", "", "_entre_2", "", "_entre_3", "",
                "_id_segmento", ent(d, "cerrada"), "_decr_cerrada", str(cerrada, "descripcion"),
                "_id_cerrada", ent(d, "cerrada"), "_descripcion_cerrada", str(cerrada, "descripcion"),
                "_req_clave", 0, "_clave", "", "_id_ruta", ent(col, "ruta"), "_tienePedido", tienePedido ? 1 : 0);
    }

    // ---- JSON helpers ----

    private List<JsonObject> lista(String nombre) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : datos.getAsJsonArray(nombre)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject buscar(String nombre, String campo, int valor) {
        for (JsonObject x : lista(nombre)) if (ent(x, campo) == valor) return x;
        return null;
    }

    private int nuevoId(String nombre, String campo) {
        int max = 0;
        for (JsonObject x : lista(nombre)) max = Math.max(max, ent(x, campo));
        return max + 1;
    }

    private static boolean hay(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    private static int ent(JsonObject o, String k) { return hay(o, k) ? o.get(k).getAsInt() : 0; }

    private static double dbl(JsonObject o, String k) { return hay(o, k) ? o.get(k).getAsDouble() : 0; }

    private static boolean bool(JsonObject o, String k) { return hay(o, k) && o.get(k).getAsBoolean(); }

    private static String str(JsonObject o, String k) { return hay(o, k) ? o.get(k).getAsString() : ""; }

    private static int ent(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) r.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) r.add(k, (JsonElement) v);
            else if (v instanceof Number) r.addProperty(k, (Number) v);
            else if (v instanceof Boolean) r.addProperty(k, (Boolean) v);
            else r.addProperty(k, v.toString());
        }
        return r;
    }

    private static String[] r(boolean exito, String codigo, Object carga) {
        return new String[]{String.valueOf(exito), codigo, carga.toString()};
    }
}

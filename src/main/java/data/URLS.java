/*
 * Holds the SOAP endpoint addresses, the namespace and the web method names that request code
 * combines into calls. An endpoint URL picks the service, and NAMESPACE plus a method name forms
 * both the request element and the SOAP action. The server base is read only once, when the class
 * is first loaded, so the system property has to be set before any field here is touched.
 */
package data;

public class URLS {
    /**
     * Taken from the "combugas.servidor" system property, or the built-in default if it is unset;
     * it must end with a slash because the endpoint paths below are appended to it directly.
     */
    private static final String URLSERVER = System.getProperty("combugas.servidor", "http://wscli.example:8889/wscli/");
    public static final String NAMESPACE = "wsserver.example:8889/";

    public static final String URLCLIENTES = URLSERVER + "ws/clientes.asmx";
    public static final String URLDIRECCIONES = URLSERVER + "ws/direcciones.asmx";
    public static final String URLPEDIDOS = URLSERVER + "ws/pedidos.asmx";

    /**
     * The method names are plain static fields, not final, so code can reassign them at run time
     * and every request built afterwards picks up the new value.
     */
    public static String METHOD_NAME_LOGIN = "login";
    public static String METHOD_NAME_REGISTROV = "registroClienteValidacion";
    public static String METHOD_NAME_REGISTROD = "registroClienteDirecto";
    public static String METHOD_NAME_REENVIARCODIGO = "reenviarCodigo";
    public static String METHOD_NAME_ACTIVARCUENTA = "verificarCuenta";
    public static String METHOD_NAME_INFOCLIENTE = "traerInfoCliente";
    public static String METHOD_NAME_RECUPERARPASS = "recuperarContrasena";
    public static String METHOD_NAME_ACTCORREO = "actualizaCorreo";
    public static String METHOD_NAME_ELIMINACUENTA = "eliminarCuenta";

    public static String METHOD_NAME_GETCOLONIAS = "getColonias";
    public static String METHOD_NAME_GETCALLES = "getCalles";
    public static String METHOD_NAME_GETCERRADAS = "getCerradas";
    public static String METHOD_NAME_GETDIRECCIONES = "getDirecciones";
    public static String METHOD_NAME_GETUNADIRECCION = "getUnaDireccion";
    public static String METHOD_NAME_GUARDADIRECCION = "guardaDireccion";
    public static String METHOD_NAME_DESACTIVADIRECCION = "desactivaDireccion";
    public static String METHOD_NAME_ACTUALIZADIRECCION = "actualizaDireccion";

    /**
     * The privacy notice is a full address of its own and does not depend on the configured server
     * base.
     */
    public static final String URLPRIVACIDAD = "http://www.gasnova.example/aviso-de-privacidad/";

    public static String METHOD_NAME_GETCARBURACIONES = "getCarburaciones";
    /**
     * Like the other names here, this must match the server's web method exactly, because it is
     * used verbatim as the request element and as the tail of the SOAP action.
     */
    public static String METHOD_NAME_MONTOMINIMO = "getMontosMinimos";
    public static String METHOD_NAME_GUARDAPEDIDO = "validaSalvarPedido";
    public static String METHOD_NAME_GETPRECIOS = "getPrecios";

    public static String METHOD_NAME_GETPEDIDOS = "getPedidos";
    public static String METHOD_NAME_GETUNPEDIDO = "getUnPedido";
    public static String METHOD_NAME_CANCELARPEDIDO = "cancelarPedido";
    public static String METHOD_NAME_GETTIEMPOS = "getTiemposFases";
    public static String METHOD_NAME_PENDIENTES = "pendienteFormulario";
    public static String METHOD_NAME_CALIFICAR = "calificarServicio";
}

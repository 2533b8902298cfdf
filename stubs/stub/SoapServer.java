package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * What both stand-in servers share: an HTTP server on 127.0.0.1 that takes a SOAP 1.1 envelope,
 * finds the operation in soap:Body and hands on its fields by element name.
 */
public abstract class SoapServer {

    protected final StubData data;
    private final HttpServer server;

    protected SoapServer(StubData data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public SoapServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** The answer to one operation, as the body text to send back. */
    protected abstract String answer(String operation, Map<String, String> fields);

    /** Requests that are not SOAP (the 3-D page); none unless a server says otherwise. */
    protected String page(HttpExchange exchange, String body) {
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Charset charset = contentType.contains("charset=") ? Charset.forName(contentType.replaceAll(".*charset=", "").trim()) : StandardCharsets.UTF_8;
        String body = new String(exchange.getRequestBody().readAllBytes(), charset);
        String reply;
        int status = 200;
        try {
            reply = page(exchange, body);
            if (reply == null) {
                Map<String, String> fields = new HashMap<>();
                String operation = parse(body, fields);
                reply = answer(operation, fields);
            }
        } catch (Exception e) {
            status = 500;
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Fills fields with the text of every element of the header and the operation; returns its name. */
    static String parse(String envelope, Map<String, String> fields) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(envelope)));
        Element operation = null;
        NodeList parts = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < parts.getLength(); i++) {
            if (parts.item(i).getNodeName().endsWith("Body")) {
                operation = firstElement(parts.item(i));
            } else if (parts.item(i) instanceof Element) {
                collect((Element) parts.item(i), fields);
            }
        }
        if (operation == null) {
            throw new IllegalArgumentException("no operation in soap:Body");
        }
        collect(operation, fields);
        return operation.getNodeName();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static void collect(Element parent, Map<String, String> fields) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                if (firstElement(e) == null) {
                    fields.put(e.getNodeName(), e.getTextContent());
                } else {
                    collect(e, fields);
                }
            }
        }
    }

    static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

/*
 * Stand-in for the HTML-to-PDF web service the report is posted to, which can't be reached here:
 * a local HTTP server that takes the same form (apikey, value = the HTML, MarginLeft,
 * MarginRight) and answers with the PDF rendered from the HTML by openhtmltopdf.
 */
package pdfservice;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HtmlToPdfServer {

    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port (0 takes a free one). */
    public HtmlToPdfServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/pdf", this::handle);
        server.start();
    }

    /** The address to post the form to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pdf";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                    charset(exchange.getRequestHeaders().getFirst("Content-Type")));
            if (!"POST".equals(exchange.getRequestMethod()) || form.get("value") == null) {
                status = 400;
                answer = "a POST with the HTML in field 'value' is required".getBytes(StandardCharsets.UTF_8);
            } else {
                answer = render(form.get("value"), margin(form.get("MarginLeft")), margin(form.get("MarginRight")));
                exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream os = exchange.getResponseBody();
        os.write(answer);
        os.close();
    }

    /** Margins are in millimetres. */
    private static byte[] render(String html, int left, int right) throws IOException {
        org.jsoup.nodes.Document page = Jsoup.parse(html);
        page.head().appendElement("style").text("@page { margin-left: " + left + "mm; margin-right: " + right + "mm; }");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.useFastMode();
        builder.withW3cDocument(new W3CDom().fromJsoup(page), null);
        builder.toStream(pdf);
        builder.run();
        return pdf.toByteArray();
    }

    private static int margin(String value) {
        try {
            return value == null ? 10 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    /** The charset the form was encoded in, as its Content-Type names it. */
    private static String charset(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        return at < 0 ? "UTF-8" : contentType.substring(at + 8).trim();
    }

    private static Map<String, String> parseForm(String body, String charset) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return form;
    }
}

// Stand-in for the developer's site (https://www.developer-site.example), which can't be had here:
// a small HTTP server on a loopback port that answers GET_Ads.php and GET_Anuncios.php from the
// posted form fields and the data file stubs/sitio/datos.txt, and serves the placeholder images of
// stubs/sitio/imagenes/. arrancar() starts it once per JVM and points the site's host at it, so the
// app's URLs stay as written.
package sitio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SitioDesarrollador {
    static final String HOST = "www.developer-site.example";
    static final Path CARPETA = Path.of("stubs", "sitio");

    /**
     * Starts the server, unless this JVM has one, and sends the site's https host to it. The port
     * is kept in a system property, since each Robolectric sandbox loads this class again.
     * With the property "sitio.caido" set to true, the site does not answer.
     */
    public static synchronized void arrancar() throws IOException {
        if (System.getProperty("sitio.puerto") == null) {
            HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            servidor.createContext("/php/GET_Ads.php", ex -> responder(ex, ads(campos(ex)), "text/html"));
            servidor.createContext("/php/GET_Anuncios.php", ex -> responder(ex, anuncio(campos(ex)), "text/html"));
            servidor.createContext("/imagenes/", ex -> {
                Path imagen = CARPETA.resolve("imagenes").resolve(Path.of(ex.getRequestURI().getPath()).getFileName());
                responder(ex, Files.exists(imagen) ? Files.readAllBytes(imagen) : null, "image/png");
            });
            servidor.start();
            System.setProperty("sitio.puerto", Integer.toString(servidor.getAddress().getPort()));
        }
        try {
            URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!HOST.equals(u.getHost()) || Boolean.getBoolean("sitio.caido"))
                        throw new IOException("unreachable: " + u.getHost());
                    return new URL("http", "127.0.0.1", Integer.getInteger("sitio.puerto"), u.getFile()).openConnection();
                }
            });
        } catch (Error yaPuesta) {
            // The factory can be set once per JVM; it reads the port from the property each time.
        }
    }

    static Map<String, String> campos(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        for (String par : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2)
                campos.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return campos;
    }

    /** The entries of the data file of one kind, each as its fields in order. */
    static List<Map<String, String>> entradas(String tipo) throws IOException {
        List<Map<String, String>> entradas = new ArrayList<>();
        for (String linea : Files.readAllLines(CARPETA.resolve("datos.txt"))) {
            String[] partes = linea.split("\t");
            if (!partes[0].equals(tipo))
                continue;
            Map<String, String> entrada = new LinkedHashMap<>();
            for (int i = 1; i < partes.length; i++) {
                String[] kv = partes[i].split("=", 2);
                entrada.put(kv[0], kv[1]);
            }
            entradas.add(entrada);
        }
        return entradas;
    }

    /** GET_Ads.php: the ad timing of the posted App, or nothing for an App it doesn't know. */
    static byte[] ads(Map<String, String> campos) throws IOException {
        for (Map<String, String> e : entradas("ads"))
            if (e.get("App").equals(campos.get("App")))
                return json(e);
        return new byte[0];
    }

    /** GET_Anuncios.php: one house ad not for the posted App, picked with the posted prob. */
    static byte[] anuncio(Map<String, String> campos) throws IOException {
        List<Map<String, String>> otros = new ArrayList<>();
        for (Map<String, String> e : entradas("anuncio"))
            if (!e.get("App").equals(campos.get("App")))
                otros.add(e);
        if (otros.isEmpty())
            return new byte[0];
        double prob = Double.parseDouble(campos.getOrDefault("prob", "0"));
        return json(otros.get(Math.min((int) (prob * otros.size()), otros.size() - 1)));
    }

    /** One line of JSON with the entry's fields but App: whole numbers bare, the rest as strings. */
    static byte[] json(Map<String, String> entrada) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : entrada.entrySet())
            if (!e.getKey().equals("App"))
                sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":")
                        .append(e.getValue().matches("-?\\d+") ? e.getValue() : '"' + e.getValue() + '"');
        return sb.append("}\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    static void responder(HttpExchange ex, byte[] cuerpo, String tipo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(cuerpo == null ? 404 : 200, cuerpo == null || cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (cuerpo != null)
                out.write(cuerpo);
        }
    }
}

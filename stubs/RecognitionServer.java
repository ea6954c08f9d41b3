// Stand-in for the formula recognition server that MathActivity.MathTask posts to. It answers a
// POST whose JSON body is {"src": "data:image/jpeg;base64,..."} by handing the picture to Debian's
// tesseract (package tesseract-ocr) and answers {"latex": "<the text read>"}, or {"error": "..."}
// when nothing is read. Run: java stubs/RecognitionServer.java PORT, and start the app with
// -Dmathpix.url=http://127.0.0.1:PORT/ (README).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionServer {

    private static final Pattern SRC = Pattern.compile("\"src\"\\s*:\\s*\"data:image/[a-z]+;base64,([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", RecognitionServer::answer);
        server.start();
        System.out.println("recognition server on http://127.0.0.1:" + args[0] + "/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String text = read(picture(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            reply = text.isEmpty() ? "{\"error\": \"no text was read\"}" : "{\"latex\": " + quote(text) + "}";
        } catch (Exception e) {
            reply = "{\"error\": " + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The picture's bytes from the body's src: JSON escapes undone, line breaks ignored. */
    private static byte[] picture(String body) {
        Matcher m = SRC.matcher(body);
        if (!m.find()) {
            throw new IllegalArgumentException("the body has no src data URL");
        }
        StringBuilder base64 = new StringBuilder();
        String escaped = m.group(1);
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c != '\\') {
                base64.append(c);
            } else if (escaped.charAt(++i) == 'u') {
                base64.append((char) Integer.parseInt(escaped.substring(i + 1, i + 5), 16));
                i += 4;
            } else if (escaped.charAt(i) == '/') {
                base64.append('/');
            }
        }
        return Base64.getMimeDecoder().decode(base64.toString());
    }

    /** One line of text that tesseract reads in the picture. */
    private static String read(byte[] picture) throws IOException, InterruptedException {
        Path file = Files.createTempFile("formula", ".jpg");
        try {
            Files.write(file, picture);
            Process tesseract = new ProcessBuilder("tesseract", file.toString(), "stdout", "--psm", "7")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract could not read the picture");
            }
            return text;
        } finally {
            Files.delete(file);
        }
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}

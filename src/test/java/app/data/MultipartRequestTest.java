package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class MultipartRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String contentType;
    private String body;
    private int status = 200;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload.php", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            body = received.toString(StandardCharsets.UTF_8);
            byte[] reply = "{\"S\":1}\n{\"S\":0}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php";
    }

    @Test
    public void serverReceivesFieldsAndFileAsPartsAndRepliesLineByLine() throws Exception {
        File xml = folder.newFile("inv.xml");
        Files.write(xml.toPath(), "<INVOICES>ü</INVOICES>".getBytes(StandardCharsets.UTF_8));

        MultipartRequest request = new MultipartRequest(url());
        request.addFormField("M", "owner@shop.example");
        request.addFormField("file_name_1", "2024_01_02_INV.xml");
        request.addFilePart("file_1", xml);

        assertEquals(Arrays.asList("{\"S\":1}", "{\"S\":0}"), request.getResponses());
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        String[] parts = body.split("--" + boundary, -1);
        assertEquals(5, parts.length);
        assertEquals("", parts[0]);
        assertTrue(parts[1], parts[1].startsWith("\r\nContent-Disposition: form-data; name=\"M\"\r\n"));
        assertTrue(parts[1], parts[1].endsWith("\r\n\r\nowner@shop.example\r\n"));
        assertTrue(parts[2], parts[2].endsWith("\r\n\r\n2024_01_02_INV.xml\r\n"));
        assertTrue(parts[3], parts[3].startsWith("\r\nContent-Disposition: form-data; name=\"file_1\"; filename=\"inv.xml\"\r\n"));
        assertTrue(parts[3], parts[3].endsWith("\r\n\r\n<INVOICES>ü</INVOICES>\r\n"));
        assertEquals("--\r\n", parts[4]);
    }

    @Test
    public void serverErrorIsReportedAsIOException() throws Exception {
        status = 500;
        MultipartRequest request = new MultipartRequest(url());
        request.addFormField("E", "owner@shop.example");
        try {
            request.getResponses();
            fail("a 500 reply must not pass as a response");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("500"));
        }
    }
}

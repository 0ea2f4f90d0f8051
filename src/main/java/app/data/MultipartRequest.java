/*
 * Builds one multipart/form-data body as a stream. Each part is "--" plus the boundary, its
 * headers, a blank line and the content, and getResponses appends the closing "--boundary--". The
 * writer (text) and outputStream (raw bytes) feed the same connection stream, so the writer is
 * flushed before and after raw file bytes to keep everything in order. Call order is constructor,
 * any number of addFormField or addFilePart calls, then getResponses, which closes the writer, so
 * nothing can be added after it.
 */
package app.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * A multipart/form-data POST over HttpURLConnection, in UTF-8. The connection opens in the
 * constructor; fields and files are written as they are added, and getResponses sends the closing
 * boundary and returns the reply body line by line. A reply other than 200 throws IOException.
 */
public final class MultipartRequest {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartRequest(String requestURL) throws IOException {
        // The boundary comes from the clock in milliseconds, e.g. a reading of 12345 gives
        // ===12345===.
        boundary = "===" + System.currentTimeMillis() + "===";
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream opens the connection, so the request method and headers above must be
        // set before this line; they cannot change once the body stream exists.
        outputStream = connection.getOutputStream();
        // Autoflush acts only on println, printf and format, so the append calls below still need
        // explicit flush calls.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        // Flushing pushes the text into outputStream before any raw file bytes written later.
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // The type is guessed from the file name's extension; when none is known the part is sent
        // as application/octet-stream.
        writer.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // The headers are still in the writer's buffer until this flush; without it they would
        // land after the file bytes written straight to outputStream.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // The CRLF after the bytes ends the file part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public ArrayList<String> getResponses() throws IOException {
        ArrayList<String> response = new ArrayList<>();
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        // Asking for the response code sends the request and waits for the reply.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            // The reader and the connection are closed even if reading a line throws.
            reader.close();
            connection.disconnect();
        }
        return response;
    }
}

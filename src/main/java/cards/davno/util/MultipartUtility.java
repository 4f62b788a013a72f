package cards.davno.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST: form fields, then finish() sends them and returns the reply's lines.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    private final String boundary = "----CardsBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Sends the request and reads the reply. A status other than 200 throws.
     */
    public List<String> finish() throws IOException {
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status: " + status);
        }
        List<String> response = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
            response.add(line);
        }
        reader.close();
        connection.disconnect();
        return response;
    }
}

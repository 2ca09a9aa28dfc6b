/*
 * Checks the app's RestClient end to end against a real HTTP server on the loopback address, which
 * is started before each test and stopped after it. The /api/ handler flattens each request into
 * the request field, which holds the method, raw query and Content-Type on one line, followed by
 * the body. It then answers with a fixed JSON body whose Content-type comes from answerType. A
 * test sets answerType, runs a client, then reads request straight after Execute returns, so these
 * tests rely on Execute finishing the whole exchange before it returns.
 */
package smm.digital.mrcedustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smm.digital.mrcedustore.libs.restclient.RequestMethod;
import smm.digital.mrcedustore.libs.restclient.RestClient;

/** The app's RestClient against a server that records each request and answers {"status":true}. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private HttpServer server;
    /** The answer's Content-type, or null to send none. */
    private String answerType;
    /** Method, query, request Content-Type and body of the last request. */
    private String request;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests must build their URLs from
        // server.getAddress().getPort() rather than from a fixed number.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            // getRawQuery gives null when the URL has no query, and getFirst gives null when the
            // header is absent, so a plain POST is recorded as "POST null <type>". The multipart
            // test expects exactly that form.
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Leaving the header out is how the first test checks that the client copes with an
            // answer that has no type.
            if (answerType != null) {
                exchange.getResponseHeaders().set("Content-type", answerType);
            }
            byte[] body = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
            // The exact length must be sent before anything is written to the response body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private RestClient call(RequestMethod method) throws Exception {
        RestClient client = new RestClient();
        client.addParams("data", "{\"k\":1}");
        // Every call goes to /api/apps with the same single data parameter, so the tests differ
        // only in method and answer type.
        client.Execute(method, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/apps", false, "app");
        return client;
    }

    @Test
    public void jsonIsReadWithACharsetAndNothingBreaksWithoutAType() throws Exception {
        answerType = "application/json; charset=utf-8";
        // The charset suffix after the media type must still let the client parse the body as
        // JSON.
        assertTrue(call(RequestMethod.POST).getObjContent().getBoolean("status"));
        answerType = null;
        RestClient client = call(RequestMethod.POST);
        // With no Content-type, the client is expected to keep neither the parsed text nor the
        // stream, even though the status is 200.
        assertNull(client.getContent());
        assertNull(client.getInputStream());
    }

    @Test
    public void getSendsTheParametersInTheQueryAndReadsTheAnswer() throws Exception {
        answerType = "application/json";
        assertTrue(call(RequestMethod.GET).getObjContent().getBoolean("status"));
        // The JSON value is percent-encoded into the query: { becomes %7B, " becomes %22 and :
        // becomes %3A. The trailing space is where the Content-Type part of the record begins.
        // Passing request as the message shows the actual record if the check fails.
        assertTrue(request, request.startsWith("GET data=%7B%22k%22%3A1%7D "));
    }

    @Test
    public void filesGoAsMultipartPartsBesideTheParameters() throws Exception {
        answerType = "application/json";
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        RestClient client = new RestClient();
        client.addParams("data", "{\"k\":1}");
        client.addFilePart("photo", file);
        client.Execute(RequestMethod.POST, "http://127.0.0.1:" + server.getAddress().getPort() + "/api/upload", false, "upload");
        // The client picks the boundary itself, so it is read back from the first line, between
        // "boundary=" (9 characters) and the newline. This lets the expected body be written out
        // exactly.
        String boundary = request.substring(request.indexOf("boundary=") + 9, request.indexOf('\n'));
        // Parts are in the order they were added, each with CRLF line ends. The file part has a
        // filename but no Content-Type of its own, and the body ends with the closing
        // --boundary--.
        assertEquals("POST null multipart/form-data; boundary=" + boundary + "\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n{\"k\":1}\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName() + "\"\r\n\r\nfile body\r\n"
                + "--" + boundary + "--\r\n", request);
        assertTrue(client.getObjContent().getBoolean("status"));
    }
}

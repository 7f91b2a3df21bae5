/*
 * Puts a small JDK HttpServer on localhost port 80 and drives a LoadingThread against it through
 * its listener callbacks. The server's /stories.php handler answers "got " plus the posted body,
 * under the status each test picks. The tests check the form encoding of posted values, that an
 * error status reaches failed instead of pushData, and that one LoadingThread can be started twice
 * with no late failure. Each test binds the port anew, and the after-each step frees it.
 */
package evletec.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * LoadingThread posts to the stories server on localhost port 80; these tests put a server there.
 */
class LoadingThreadTest {

    private HttpServer server;

    private void serve(int status) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        server.createContext("/stories.php", exchange -> {
            byte[] answer = ("got " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The echo is sent whatever the status, so in the 500 case the test can see that the
            // failure message is not the body.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        // Stopping with no delay frees port 80 at once for the next test's bind.
        server.stop(0);
    }

    private CompletableFuture<String> post(CompletableFuture<String> failed) {
        CompletableFuture<String> data = new CompletableFuture<String>();
        // A one-element array lets the listener refer to the thread, which is built only after the
        // listener.
        LoadingThread[] thread = new LoadingThread[1];
        thread[0] = new LoadingThread(new LoadingThread.LoadingThreadListener() {
            public void pushData(String answer) {
                thread[0].kill();
                data.complete(answer);
            }

            public void failed(String message) {
                failed.complete(message);
            }
        });
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("id", "7");
        // The space checks form encoding: the server must receive q=a+b.
        values.put("q", "a b");
        thread[0].start(values);
        return data;
    }

    @Test
    void bothValuesArePostedAndTheAnswerReachesTheListener() throws Exception {
        serve(200);
        String answer = post(new CompletableFuture<String>()).get(10, TimeUnit.SECONDS);
        assertTrue(answer.startsWith("got "));
        // Only containment is checked, since the order of the two pairs follows the HashMap.
        assertTrue(answer.contains("id=7"));
        assertTrue(answer.contains("q=a+b"));
    }

    @Test
    void anErrorStatusReachesFailed() throws Exception {
        serve(500);
        CompletableFuture<String> failed = new CompletableFuture<String>();
        post(failed);
        String message = failed.get(10, TimeUnit.SECONDS);
        assertTrue(message.contains("500"), message);
        assertEquals(false, message.startsWith("got"));
    }

    /**
     * The same object started twice answers twice, and an answered run ends without a later
     * time-out failure.
     */
    @Test
    void aSecondStartAnswersAndAnAnswerEndsTheRun() throws Exception {
        serve(200);
        BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        LoadingThread thread = new LoadingThread(new LoadingThread.LoadingThreadListener() {
            public void pushData(String answer) {
                messages.add(answer);
            }

            public void failed(String message) {
                messages.add("failed " + message);
            }
        });
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("id", "7");
        thread.start(values);
        assertEquals("got id=7", messages.poll(10, TimeUnit.SECONDS));
        // The same map is changed and passed again; the second answer must carry the new value.
        values.put("id", "8");
        thread.start(values);
        assertEquals("got id=8", messages.poll(10, TimeUnit.SECONDS));
        // Seven quiet seconds show that the answered runs send no later failed message.
        assertNull(messages.poll(7, TimeUnit.SECONDS));
    }
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obritor.paipaidianjoy.util.AesUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The stand-in server for the tests, and a wait for replies that arrive on the main looper. */
public final class TestServer {
    private static StandInServer server;
    private static HttpServer truncating;

    private TestServer() {
    }

    /** The running stand-in server, started with the bundled data on first use. */
    public static synchronized StandInServer get() throws IOException {
        if (server == null) server = start(null);
        return server;
    }

    /** A new stand-in server from the given data file (bundled data when null), dropping all state. */
    public static synchronized StandInServer fresh(String dataFile) throws IOException {
        if (server != null) server.stop();
        server = start(dataFile);
        return server;
    }

    /**
     * Puts a server in the stand-in's place that answers every request of the app's with xml cut
     * off before its end, as a broken server or connection may.
     */
    public static synchronized void truncateReplies() throws IOException {
        if (server != null) server.stop();
        server = null;
        truncating = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), StandInServer.PORT), 0);
        truncating.createContext("/lucky/", exchange -> {
            try {
                StandInHttp.reply(exchange, 200, AesUtil.encrypt("<root><reccount>1</reccount><rec>", false));
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        truncating.start();
    }

    /** Waits up to three minutes for the port, which another test run may hold. */
    private static StandInServer start(String dataFile) throws IOException {
        if (truncating != null) truncating.stop(0);
        truncating = null;
        for (int attempt = 0; ; attempt++) {
            try {
                return StandInServer.start(dataFile);
            } catch (java.net.BindException e) {
                if (attempt == 180) throw e;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within ten seconds");
    }
}

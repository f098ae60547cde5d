/*
 * Stand-in, not the real thing: one small HTTP server (JDK only) that takes the place of the
 * three outside servers the app talks to: the app server (/lucky/), the ad network behind the
 * offer wall (/adnet/) and the share service (/share/). It listens on 127.0.0.1, keeps its state
 * in memory and starts from a data file (standin/data.xml on the classpath unless one is given).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The port that the app's settings name (res/values/settings.xml, com/zalbevo/api.properties). */
    public static final int PORT = 8866;

    public final StandInData data;
    public final AppServer app;
    public final AdNetwork adNetwork;
    public final ShareService share;
    private final HttpServer http;

    private StandInServer(String dataFile) throws IOException {
        data = StandInData.load(dataFile);
        app = new AppServer(data);
        adNetwork = new AdNetwork(data);
        share = new ShareService(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/lucky/", app);
        http.createContext("/adnet/", adNetwork);
        http.createContext("/share/", share);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on 127.0.0.1:PORT with the given data file, or the bundled one when null. */
    public static StandInServer start(String dataFile) throws IOException {
        return new StandInServer(dataFile);
    }

    public void stop() {
        http.stop(0);
    }
}

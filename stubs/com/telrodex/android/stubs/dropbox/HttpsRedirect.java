// A local stand-in of the Dropbox API service for tests (the real service can't be reached here).
// Not a part of the app: this JVM-wide "https" handler sends requests for *dropboxapi.com to the
// local DropboxStubServer over plain http, and every other host to the JDK's own https handler.
package com.telrodex.android.stubs.dropbox;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;

final class HttpsRedirect implements URLStreamHandlerFactory {

    // System properties, so that every class-loader copy of this class (Robolectric) shares them.
    static final String PORT_PROPERTY = "dropbox.stub.port";
    static final String INSTALLED_PROPERTY = "dropbox.stub.installed";

    // Made before the factory is set, so it keeps the JDK's own https handler.
    private final URL jdkHttpsUrl;

    private HttpsRedirect(URL jdkHttpsUrl) {
        this.jdkHttpsUrl = jdkHttpsUrl;
    }

    /** Installs the factory once per JVM. */
    static void install() throws IOException {
        synchronized (System.class) {
            if (Boolean.getBoolean(INSTALLED_PROPERTY)) {
                return;
            }
            URL jdkHttpsUrl = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(new HttpsRedirect(jdkHttpsUrl));
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!"https".equalsIgnoreCase(protocol)) {
            return null; // keep the JDK default for every other protocol
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return open(url, null);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                return open(url, proxy);
            }

            @Override
            protected int getDefaultPort() {
                return 443;
            }
        };
    }

    private URLConnection open(URL url, Proxy proxy) throws IOException {
        String host = url.getHost() == null ? "" : url.getHost().toLowerCase(Locale.ROOT);
        if (host.endsWith("dropboxapi.com")) {
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) {
                throw new IOException("Dropbox stub server is not running");
            }
            URL local = new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile());
            return local.openConnection(Proxy.NO_PROXY);
        }
        URL real = new URL(jdkHttpsUrl, url.toExternalForm());
        return proxy == null ? real.openConnection() : real.openConnection(proxy);
    }
}

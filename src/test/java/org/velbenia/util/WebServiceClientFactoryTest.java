/*
 * Publishes a Greeter endpoint on a free local port, gets a client service for its WSDL from
 * WebServiceClientFactory, and calls through it. A second request with the same class and URL must
 * give the same instance, and a plain Service class must be refused.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.net.ServerSocket;
import java.net.URL;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

import org.junit.Test;

public class WebServiceClientFactoryTest {

    @WebService(targetNamespace = "urn:greeter")
    public interface Greeter {
        String greet(String name);
    }

    @WebService(endpointInterface = "org.velbenia.util.WebServiceClientFactoryTest$Greeter",
            targetNamespace = "urn:greeter", serviceName = "GreeterService")
    public static class GreeterImpl implements Greeter {
        @Override
        public String greet(String name) {
            return "hello " + name;
        }
    }

    /**
     * Its name and namespace match the serviceName and targetNamespace the endpoint is published
     * under.
     */
    @WebServiceClient(name = "GreeterService", targetNamespace = "urn:greeter")
    public static class GreeterService extends Service {
        public GreeterService(URL wsdl, QName name) {
            super(wsdl, name);
        }
    }

    @Test
    public void clientServiceCallsTheEndpointAndIsCached() throws Exception {
        final int port;
        // Binding to port 0 lets the system pick a free port, which is closed again so
        // Endpoint.publish can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final String url = "http://127.0.0.1:" + port + "/greeter";
        final Endpoint endpoint = Endpoint.publish(url, new GreeterImpl());
        try {
            final GreeterService service = WebServiceClientFactory.getClientService(GreeterService.class, url + "?wsdl");
            assertEquals("hello web", service.getPort(Greeter.class).greet("web"));
            assertSame(service, WebServiceClientFactory.getClientService(GreeterService.class, url + "?wsdl"));
            // Service itself carries no @WebServiceClient annotation.
            assertThrows(Exception.class, () -> WebServiceClientFactory.getClientService(Service.class, url + "?wsdl"));
        } finally {
            // Stopping in finally frees the port and server even when an assertion fails.
            endpoint.stop();
        }
    }
}

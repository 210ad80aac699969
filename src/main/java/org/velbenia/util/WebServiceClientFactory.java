/*
 * Creates JAX-WS client service objects and caches them by class name and URL. The first
 * getClientService call for a pair builds the service through the class's WebServiceClient
 * annotation and its (URL, QName) constructor. Later calls with the same pair return the cached
 * instance.
 */
package org.velbenia.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceClient;

/**
 * WebServiceClientFactory, creates and caches JAX-WS client services.
 * 
 */
public class WebServiceClientFactory {

    private final static Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    public static <T> T getClientService(Class<T> cls, String remoteUrl)
            throws Exception {
        // For example, a class com.x.Svc with URL "svc.wsdl" gives the key "com.x.Svc:svc.wsdl".
        final String key = cls.getName() + ":" + remoteUrl;
        Object obj = cache.get(key);
        // Two threads missing the cache at once may each create a service; the later put replaces
        // the earlier one.
        if (obj == null) {
            obj = createClientService(cls, remoteUrl);
            if (obj != null)
                cache.put(key, obj);
        }
        // Thrown when the class lacks the WebServiceClient annotation.
        if (obj == null)
            throw new Exception("no ws client factory defined for " + key);

        return (T) obj;
    }

    @SuppressWarnings("unchecked")
    private static <T> T createClientService(final Class<T> cls,
            final String remoteUrl) throws MalformedURLException,
            SecurityException, NoSuchMethodException, IllegalArgumentException,
            InstantiationException, IllegalAccessException,
            InvocationTargetException {
        WebServiceClient wsc = null;
        if (cls.isAnnotationPresent(WebServiceClient.class)) {
            wsc = cls.getAnnotation(WebServiceClient.class);
            // A relative remoteUrl resolves against the directory of the class's package, so
            // "svc.wsdl" becomes a sibling resource. An absolute URL is used as it is.
            final URL url = new URL(cls.getResource("."), remoteUrl);
            final QName qname = new QName(wsc.targetNamespace(), wsc.name());
            // Requires the public (URL, QName) constructor that JAX-WS generated service classes
            // provide, or else NoSuchMethodException is thrown.
            final Constructor<T> ct = cls.getConstructor(new Class<?>[] {
                    URL.class, QName.class });
            return ct.newInstance(new Object[] { url, qname });
        }
        return null;
    }
}

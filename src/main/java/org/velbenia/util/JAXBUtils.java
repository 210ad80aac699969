package org.velbenia.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** JAXBUtils, JAXB is complex to call, need a simple way to call it. */
public final class JAXBUtils {

    /**
     * One JAXBContext per bean class, shared across threads; marshallers and unmarshallers are not
     * shared and are created on each call.
     */
    private static final Map<Class<?>, JAXBContext> cache = new ConcurrentHashMap<Class<?>, JAXBContext>();

    /**
     * simple jaxb xml bean marshall, JAXBContext instance will be cached when called.
     * 
     * @param obj
     * @return
     * @throws JAXBException
     */
    public static <T> String toXML(final T obj) throws JAXBException {
        // A null bean yields null rather than an empty document.
        if (obj == null)
            return null;

        JAXBContext jc = cache.get(obj.getClass());
        if (jc == null) {
            // The context is built from the bean's whole package, so that package must carry an
            // ObjectFactory or jaxb.index. Check-then-put may build a context twice under
            // concurrency; the later one is kept.
            jc = JAXBContext.newInstance(obj.getClass().getPackage().getName());
            cache.put(obj.getClass(), jc);
        }

        final Marshaller marshaller = jc.createMarshaller();
        final Writer writer = new StringWriter();
        marshaller.marshal(obj, writer);
        return writer.toString();
    }

    /**
     * simple jaxb xml bean marshall, JAXBContext instance will be cached when called.
     * 
     * @param obj
     * @param os
     * @throws JAXBException
     */
    public static <T> void toXML(final T obj, final OutputStream os)
            throws JAXBException {
        // A null bean writes nothing to the stream.
        if (obj == null)
            return;

        JAXBContext jc = cache.get(obj.getClass());
        if (jc == null) {
            jc = JAXBContext.newInstance(obj.getClass().getPackage().getName());
            cache.put(obj.getClass(), jc);
        }

        final Marshaller marshaller = jc.createMarshaller();
        marshaller.marshal(obj, os);
    }

    /**
     * simple jaxb xml bean unMarshall, JAXBContext instance will be cached when
     * called.
     * 
     * @param cls
     * @param xml
     * @return
     * @throws JAXBException
     */
    @SuppressWarnings("unchecked")
    public static <T> T toBean(final Class<T> cls, String xml)
            throws JAXBException {
        JAXBContext jc = cache.get(cls);
        if (jc == null) {
            jc = JAXBContext.newInstance(cls.getPackage().getName());
            cache.put(cls, jc);
        }
        final Unmarshaller unmarshaller = jc.createUnmarshaller();
        // The string is turned back into UTF-8 bytes so it can go through the same hardened reader
        // as stream input; they are read as UTF-8, whatever encoding the declaration names.
        final InputStream is = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        // Parsing through createReader means DTDs and external entities are refused for every
        // input.
        Object obj = unmarshaller.unmarshal(createReader(is, "UTF-8"));
        // Classes without a root element annotation unmarshal to a JAXBElement; unwrapping lets
        // callers get the bean either way.
        if (obj instanceof JAXBElement)
            return (T) ((JAXBElement<?>) obj).getValue();
        else
            return (T) obj;
    }

    /**
     * simple jaxb xml bean unMarshall, JAXBContext instance will be cached when
     * called.
     * 
     * @param cls
     * @param xml
     * @return
     * @throws JAXBException
     * @throws UnsupportedEncodingException
     */
    public static <T> T toBean(final Class<T> cls, byte[] xml)
            throws JAXBException, UnsupportedEncodingException {
        // Bytes are always decoded as UTF-8, regardless of any encoding named in the XML
        // declaration.
        return toBean(cls, new String(xml, "UTF-8"));
    }

    /**
     * simple jaxb xml bean unMarshall, JAXBContext instance will be cached when
     * called.
     * 
     * @param cls
     * @param is
     * @return
     * @throws JAXBException
     */
    @SuppressWarnings("unchecked")
    public static <T> T toBean(final Class<T> cls, final InputStream is)
            throws JAXBException {
        JAXBContext jc = cache.get(cls);
        if (jc == null) {
            jc = JAXBContext.newInstance(cls.getPackage().getName());
            cache.put(cls, jc);
        }
        final Unmarshaller unmarshaller = jc.createUnmarshaller();
        Object obj = unmarshaller.unmarshal(createReader(is, null));
        if (obj instanceof JAXBElement)
            return (T) ((JAXBElement<?>) obj).getValue();
        else
            return (T) obj;
    }

    /**
     * create a stream reader with DTD and external entity support disabled.
     * 
     * @param is
     * @param encoding the encoding of is, or null to take it from the document
     * @return
     * @throws JAXBException
     */
    private static XMLStreamReader createReader(final InputStream is, final String encoding)
            throws JAXBException {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        // Both properties are set before the reader is created; they only affect readers made
        // afterwards.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            return encoding == null ? factory.createXMLStreamReader(is) : factory.createXMLStreamReader(is, encoding);
        } catch (XMLStreamException e) {
            // Wrapped so callers only have to handle JAXBException.
            throw new JAXBException(e);
        }
    }

    /**
     * convert XMLGregorianCalendar to Calendar.
     * 
     * @param xcal
     * @return
     */
    public static Calendar calendarToCalendar(final XMLGregorianCalendar xcal) {
        if (xcal == null)
            return null;
        // The result keeps the time zone carried by xcal.
        return xcal.toGregorianCalendar();
    }

    /**
     * convert Calendar to XMLGregorianCalendar
     * 
     * @param cal
     * @return
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar calendarToCalendar(final Calendar cal)
            throws DatatypeConfigurationException {
        if (cal == null)
            return null;
        // The new calendar uses the default time zone; only the instant is copied from cal, so
        // cal's own zone is not kept.
        final GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(cal.getTime());
        return DatatypeFactory.newInstance().newXMLGregorianCalendar(gcal);
    }

    /**
     * convert XMLGregorianCalendar to Date
     * 
     * @param xcal
     * @return
     */
    public static Date calendarToDate(final XMLGregorianCalendar xcal) {
        if (xcal == null)
            return null;
        return xcal.toGregorianCalendar().getTime();
    }

    /**
     * convert Date to XMLGregorianCalendar
     * 
     * @param date
     * @return
     * @throws DatatypeConfigurationException
     */
    public static XMLGregorianCalendar dateToCalendar(final Date date)
            throws DatatypeConfigurationException {
        if (date == null)
            return null;
        // Uses the default time zone, which becomes the offset written into the XML value.
        final GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
        return DatatypeFactory.newInstance()
                .newXMLGregorianCalendar(gcal);
    }

    /**
     * parse xml 1.0 date time.
     * 
     * @param s
     * @return
     */
    public static Date parseDate(final String s) {
        // Empty text gives null; other malformed text makes DatatypeConverter throw
        // IllegalArgumentException.
        if (s == null || s.isEmpty())
            return null;
        else
            return DatatypeConverter.parseDate(s).getTime();
    }

    /**
     * print date as xml 1.0 date time.
     * 
     * @param dt
     * @return
     */
    public static String printDate(final Date dt) {
        if (dt == null)
            return null;

        final Calendar cal = new GregorianCalendar();
        cal.setTime(dt);
        // Printed in the default time zone, with its offset.
        return DatatypeConverter.printDate(cal);

    }
}

/*
 * Checks JAXBUtils with the Item bean: XML made by toXML reads back through the String, byte and
 * stream forms of toBean, a DOCTYPE is refused, and dates convert both ways.
 */
package org.velbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.junit.Test;
import org.velbenia.util.xml.Item;

public class JAXBUtilsTest {

    @Test
    public void beanGoesToXmlAndBack() throws Exception {
        final Item item = new Item();
        item.name = "pen";
        item.count = 3;
        final String xml = JAXBUtils.toXML(item);
        assertEquals("pen", JAXBUtils.toBean(Item.class, xml).name);
        assertEquals(3, JAXBUtils.toBean(Item.class, xml.getBytes("UTF-8")).count);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXBUtils.toXML(item, out);
        assertEquals("pen", JAXBUtils.toBean(Item.class, new ByteArrayInputStream(out.toByteArray())).name);
        // The declared ISO-8859-1 encoding does not spoil the non-ASCII name when the document is
        // passed as a String.
        assertEquals("caf\u00e9", JAXBUtils.toBean(Item.class,
                "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><item><name>caf\u00e9</name></item>").name);
    }

    @Test
    public void documentUsingItsDtdIsRefused() {
        assertThrows(JAXBException.class, () -> JAXBUtils.toBean(Item.class,
                "<!DOCTYPE item [<!ENTITY x \"pen\">]><item><name>&x;</name></item>"));
    }

    @Test
    public void datesConvert() throws Exception {
        // The millisecond part 123 survives the calendar round trip, and an empty string parses to
        // null rather than throwing.
        final Date date = new Date(1234567890123L);
        assertEquals(date, JAXBUtils.calendarToDate(JAXBUtils.dateToCalendar(date)));
        assertNull(JAXBUtils.parseDate(""));
    }
}

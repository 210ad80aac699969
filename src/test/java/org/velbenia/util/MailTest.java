/*
 * Builds a Mail with every kind of recipient, an HTML body and three attachments, then writes the
 * resulting message to bytes and parses it back, so the checks see what would go out. A message
 * with no To address must be refused. The Session is made from empty properties, since nothing is
 * sent.
 */
package org.velbenia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Session session = Session.getInstance(new Properties());

    @Test
    public void messageCarriesRecipientsBodyAndAttachments() throws Exception {
        final File file = tmp.newFile("notes.txt");
        Files.write(file.toPath(), "file content".getBytes("UTF-8"));
        // The three attachments come from a String, a byte array that includes 0xff, and a File,
        // whose name is taken from the file.
        final Message msg = new Mail().addToAddress("to@example.com").addCCAddress("cc@example.com")
                .addBCCAddress("bcc@example.com").setTitle("Report").setHtml("<b>hello</b>")
                .addAttachment(new Mail.Attachment("a.txt", "text content"),
                        new Mail.Attachment("b.bin", new byte[] { 1, 2, (byte) 0xff }), new Mail.Attachment(file))
                .createMessage(session);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.writeTo(out);

        // Parsing the written bytes with a new MimeMessage checks the encoded headers and parts
        // rather than the objects that were built.
        final MimeMessage back = new MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Report", back.getSubject());
        assertEquals("[to@example.com]", Arrays.toString(back.getRecipients(Message.RecipientType.TO)));
        assertEquals("[cc@example.com]", Arrays.toString(back.getRecipients(Message.RecipientType.CC)));
        assertEquals("[bcc@example.com]", Arrays.toString(back.getRecipients(Message.RecipientType.BCC)));
        final Multipart parts = (Multipart) back.getContent();
        // The HTML body comes first, and the attachments follow in the order they were added.
        assertEquals(4, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<b>hello</b>", parts.getBodyPart(0).getContent());
        // The String attachment is expected back as its UTF-8 bytes.
        assertAttachment(parts.getBodyPart(1), "a.txt", "text content".getBytes("UTF-8"));
        assertAttachment(parts.getBodyPart(2), "b.bin", new byte[] { 1, 2, (byte) 0xff });
        assertAttachment(parts.getBodyPart(3), "notes.txt", "file content".getBytes("UTF-8"));
    }

    @Test
    public void messageWithoutToAddressIsRefused() throws Exception {
        // A CC address and a body are set, so the missing To address is the only reason for the
        // refusal.
        final Mail mail = new Mail().addCCAddress("cc@example.com").setText("body");
        assertThrows(MessagingException.class, () -> mail.createMessage(session));
    }

    private static void assertAttachment(BodyPart part, String name, byte[] content) throws Exception {
        assertEquals(name, part.getFileName());
        assertArrayEquals(content, part.getInputStream().readAllBytes());
    }
}

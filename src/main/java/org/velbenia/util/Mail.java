/*
 * Builds a javax.mail message from recipients, subject, body and attachments set through chained
 * calls, each returning this. Nothing is sent here: createMessage turns the gathered state into a
 * MimeMessage for a given Session. It can be called again after more changes, since the builder's
 * state is only read.
 */
package org.velbenia.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * a simple mail utility.
 *
 */
public class Mail {
    /**
     * Recipient lists in the order given. TO must be non-empty by the time createMessage runs,
     * while CC and BCC are optional.
     */
    private final List<Address> toAddresses = new ArrayList<Address>();
    private final List<Address> ccAddresses = new ArrayList<Address>();
    private final List<Address> bccAddresses = new ArrayList<Address>();
    private String title;
    /**
     * Null means plain text through setText. Once setHtml sets it, a later setText still sends the
     * body as HTML.
     */
    private String contentType;
    private String content;

    private final List<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * 
     * @param address
     * @return
     * @throws AddressException
     */
    public Mail addToAddress(String... address) throws AddressException {
        // A null or empty argument is a no-op. Each string is parsed by InternetAddress, and
        // addresses before a malformed one stay added when AddressException is thrown.
        if (address == null || address.length <= 0)
            return this;
        for (int i = 0; i < address.length; ++i)
            this.toAddresses.add(new InternetAddress(address[i]));
        return this;
    }

    /**
     * 
     * @param address
     * @return
     * @throws AddressException
     */
    public Mail addCCAddress(String... address) throws AddressException {
        if (address == null || address.length <= 0)
            return this;
        for (int i = 0; i < address.length; ++i)
            ccAddresses.add(new InternetAddress(address[i]));
        return this;

    }

    /**
     * 
     * @param address
     * @return
     * @throws AddressException
     */
    public Mail addBCCAddress(String... address) throws AddressException {
        if (address == null || address.length <= 0)
            return this;
        for (int i = 0; i < address.length; ++i)
            bccAddresses.add(new InternetAddress(address[i]));
        return this;

    }

    /**
     * 
     * @param title
     * @return
     */
    public Mail setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 
     * @param content
     * @return
     */
    public Mail setText(String content) {
        this.content = content;
        return this;
    }

    /**
     * 
     * @param content
     * @return
     */
    public Mail setHtml(String content) {
        this.content = content;
        // HTML bodies are declared with a fixed GB2312 charset, whatever text they hold.
        this.contentType = "text/html;charset=GB2312";
        return this;
    }

    /**
     * 
     * @param attachment
     * @return
     */
    public Mail addAttachment(Attachment... attachment) {
        // Null elements inside the array are added as given and fail later in createMessage when
        // att.dataSource is read.
        if (attachment == null || attachment.length <= 0)
            return this;
        for (int i = 0; i < attachment.length; ++i)
            attachments.add(attachment[i]);
        return this;
    }

    /**
     * 
     * @param session
     * @return
     * @throws MessagingException
     * @throws UnsupportedEncodingException
     */
    public Message createMessage(final Session session) throws MessagingException,
            UnsupportedEncodingException {
        final Message msg = new MimeMessage(session);
        // The subject is set before the recipient check, so a missing TO address throws only after
        // the message object exists.
        msg.setSubject(title);
        if (toAddresses.isEmpty())
            throw new MessagingException(
                    "error mail initialization, no destination mail address");
        msg.setRecipients(Message.RecipientType.TO,
                toAddresses.toArray(new Address[0]));
        if (!ccAddresses.isEmpty())
            msg.setRecipients(Message.RecipientType.CC,
                    ccAddresses.toArray(new Address[0]));
        if (!bccAddresses.isEmpty())
            msg.setRecipients(Message.RecipientType.BCC,
                    bccAddresses.toArray(new Address[0]));

        // A multipart is always used, even without attachments. The body is always the first part,
        // followed by the attachments in the order they were added.
        final MimeMultipart multipart = new MimeMultipart();

        // header and content.
        final BodyPart contentPart = new MimeBodyPart();
        if (contentType == null)
            contentPart.setText(content);
        else
            contentPart.setContent(content, contentType);

        multipart.addBodyPart(contentPart);

        // attachments.
        for (Attachment att : attachments) {
            final BodyPart attachmentPart = new MimeBodyPart();
            attachmentPart.setDataHandler(new DataHandler(att.dataSource));
            // encodeWord MIME-encodes non-ASCII file names so mail headers stay ASCII.
            attachmentPart.setFileName(MimeUtility.encodeWord(att.name));
            multipart.addBodyPart(attachmentPart);
        }

        msg.setContent(multipart);
        return msg;
    }

    /**
     * attachment added to mail.
     *
     */
    public final static class Attachment {
        /**
         * The display name sent as the attachment's file name, kept apart from the data source.
         */
        private final String name;
        private final DataSource dataSource;

        /**
         * Uses the file's own name; the two-argument form lets the sent name differ from the file
         * on disk.
         */
        public Attachment(File file) {
            this.name = file.getName();
            this.dataSource = new FileDataSource(file);
        }

        public Attachment(String name, File file) {
            this.name = name;
            this.dataSource = new FileDataSource(file);
        }

        public Attachment(String name, String content) throws UnsupportedEncodingException {
            this.name = name;
            this.dataSource = new AttachmentDataSource(content);
        }

        public Attachment(String name, byte[] content) {
            this.name = name;
            this.dataSource = new AttachmentDataSource(content);
        }

        private static final class AttachmentDataSource implements DataSource {

            /**
             * Byte content is sent as application/octet-stream. String content is encoded as UTF-8
             * and labelled text/plain;charset=UTF-8.
             */
            private String contentType = "application/octet-stream";
            private final byte[] buf;

            private AttachmentDataSource(String content) throws UnsupportedEncodingException {
                contentType = "text/plain;charset=UTF-8";
                this.buf = content.getBytes("UTF-8");
            }

            private AttachmentDataSource(byte[] content) {
                this.buf = content;

            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // Each call returns a new stream over the same buffer, so the data can be read
                // more than once.
                return new ByteArrayInputStream(buf);
            }

            @Override
            public String getName() {
                // The name shown to recipients comes from setFileName in createMessage, not from
                // here.
                return null;
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return null;
            }

        }
    }
}

/*
 * Carries a request: the shared header, a requesting-user string held as an octet string, and an
 * optional body. It is either decoded from a four- or five-element sequence in the fixed order
 * version, type, time, user, body, or built from a type with an optional user and body, and
 * toASN1Primitive writes the fields back in that same order.
 */
package com.seltavel.logcollector.base.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import com.seltavel.logcollector.exception.VSException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ReqMessage extends ASN1Message {

    private final int REQUEST_MESSAGE_MIN_SIZE = 4;
    private final int REQUEST_MESSAGE_MAX_SIZE = 5;

    private ASN1OctetString reqUser = null;

    public ReqMessage(ASN1Sequence seq) throws VSException {
        int i = 0;
        int size = seq.size();

        // Four elements means no body and five means a trailing body; any other count fails with
        // ASN_ERROR_INVALID_MESSAGE_SIZE before any element is read.
        if (size < REQUEST_MESSAGE_MIN_SIZE || size > REQUEST_MESSAGE_MAX_SIZE) {
            throw new VSException(VSException.ErrorContents.ASN_ERROR_INVALID_MESSAGE_SIZE);
        }

        this.version = (ASN1Integer) seq.getObjectAt(i++);

        this.type = (ASN1Integer) seq.getObjectAt(i++);

        this.utcTime = (ASN1UTCTime) seq.getObjectAt(i++);

        this.reqUser = (ASN1OctetString) seq.getObjectAt(i++);

        if (size == REQUEST_MESSAGE_MAX_SIZE) {
            this.body = (ASN1Object) seq.getObjectAt(i++);
        }
    }

    public ReqMessage(MessageType type) {
        this(type, null, null);
    }

    public ReqMessage(MessageType type, String reqUser) {
        this(type, reqUser, null);
    }

    public ReqMessage(MessageType type, String reqUser, ASN1Object body) {
        super(type, body);

        // With no user given, the local host address is used, or "anonymous" when the local host
        // cannot be resolved.
        if (reqUser == null) {
            reqUser = this.makeReqUser();
        }
        // The bytes use the platform default charset, the same one getReqUser decodes with.
        this.reqUser = new DEROctetString(reqUser.getBytes());
    }

    public ReqMessage(MessageType type, ASN1Object body) {
        this(type, null, body);
    }

    /**
     * Returns an existing ReqMessage unchanged, decodes anything else non-null as a sequence, and
     * maps null to null.
     */
    public static ReqMessage getInstance(Object o) throws VSException {
        if (o instanceof ReqMessage) {
            return (ReqMessage) o;
        } else if (o != null) {
            return new ReqMessage(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    private String makeReqUser() {
        String reqUser = "anonymous";
        try {
            InetAddress inet = InetAddress.getLocalHost();
            reqUser = inet.getHostAddress();
        } catch (UnknownHostException e) {
        }
        return reqUser;
    }

    public String getReqUser() {
        return new String(this.reqUser.getOctets());
    }

    @Override
    public ASN1Object getBody() {
        return this.body;
    }

    /**
     * Null fields are skipped; a constructed request always has all four header and user fields,
     * so it encodes to four or five elements, which the sequence constructor accepts back.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (this.version != null) {
            v.add(this.version);
        }
        if (this.type != null) {
            v.add(this.type);
        }
        if (this.utcTime != null) {
            v.add(this.utcTime);
        }
        if (this.reqUser != null) {
            v.add(this.reqUser);
        }
        if (this.body != null) {
            v.add(this.body);
        }

        return new DLSequence(v);
    }
}

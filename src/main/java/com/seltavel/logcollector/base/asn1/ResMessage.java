/*
 * Carries a response: the shared header, an integer result code, a result message held as an octet
 * string, and an optional body. It is either decoded from a five- or six-element sequence in the
 * fixed order version, type, time, code, message, body, or built from a type, code, message and
 * optional body, and toASN1Primitive writes the fields in that same order.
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

public class ResMessage extends ASN1Message {

    private final int RESPONSE_MESSAGE_MIN_SIZE = 5;
    private final int RESPONSE_MESSAGE_MAX_SIZE = 6;

    private ASN1Integer resultCode = null;
    private ASN1OctetString resultMessage = null;

    public ResMessage(ASN1Sequence seq) throws VSException {
        int i = 0;
        int size = seq.size();

        // Five elements means no body and six means a trailing body; any other count fails with
        // ASN_ERROR_INVALID_MESSAGE_SIZE before any element is read.
        if (size < RESPONSE_MESSAGE_MIN_SIZE || size > RESPONSE_MESSAGE_MAX_SIZE) {
            throw new VSException(VSException.ErrorContents.ASN_ERROR_INVALID_MESSAGE_SIZE);
        }

        this.version = (ASN1Integer) seq.getObjectAt(i++);

        this.type = (ASN1Integer) seq.getObjectAt(i++);

        this.utcTime = (ASN1UTCTime) seq.getObjectAt(i++);

        this.resultCode = (ASN1Integer) seq.getObjectAt(i++);

        this.resultMessage = (ASN1OctetString) seq.getObjectAt(i++);

        if (size == RESPONSE_MESSAGE_MAX_SIZE) {
            this.body = (ASN1Object) seq.getObjectAt(i++);
        }
    }

    public ResMessage(MessageType type, int resultCode, String resultMsg) {
        this(type, resultCode, resultMsg, null);
    }

    public ResMessage(MessageType type, int resultCode, String resultMsg, ASN1Object body) {
        super(type, body);

        this.resultCode = new ASN1Integer(resultCode);
        // resultMsg must be non-null because getBytes is called on it; the bytes use the platform
        // default charset, matching getResultMessage.
        this.resultMessage = new DEROctetString(resultMsg.getBytes());
    }

    /**
     * Returns an existing ResMessage unchanged, decodes anything else non-null as a sequence, and
     * maps null to null.
     */
    public static ResMessage getInstance(Object o) throws VSException {
        if (o instanceof ResMessage) {
            return (ResMessage) o;
        } else if (o != null) {
            return new ResMessage(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    public int getResultCode() {
        return this.resultCode.getValue().intValue();
    }

    public String getResultMessage() {
        return new String(this.resultMessage.getOctets());
    }

    /**
     * Null fields are skipped; a constructed response always has all five header and result
     * fields, so it encodes to five or six elements.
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
        if (this.resultCode != null) {
            v.add(this.resultCode);
        }
        if (this.resultMessage != null) {
            v.add(this.resultMessage);
        }
        if (this.body != null) {
            v.add(this.body);
        }
        return new DLSequence(v);
    }
}

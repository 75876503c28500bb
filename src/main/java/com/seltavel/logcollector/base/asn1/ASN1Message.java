/*
 * Holds the header fields shared by request and response messages: a version fixed at 1, a message
 * type stored as the ordinal of MessageType, a UTC timestamp and an optional body. Subclasses
 * either fill these fields by decoding a sequence after the no-argument constructor, or get them
 * from the second constructor, and each subclass encodes them itself.
 */
package com.seltavel.logcollector.base.asn1;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1UTCTime;

import java.util.Date;

public abstract class ASN1Message extends ASN1Object {
    public enum MessageType {
        CRL_SERVICE,
        OCSP_SERVICE,
        LOG_COLLECT_SERVICE,
    }

    protected ASN1Integer version;
    protected ASN1Integer type;
    protected ASN1UTCTime utcTime;
    protected ASN1Object body;

    public ASN1Message() {
        version = new ASN1Integer(1);
        type = null;
        utcTime = null;
        body = null;
    }

    public ASN1Message(MessageType type, ASN1Object body) {
        version = new ASN1Integer(1);
        // The type goes on the wire as its enum position, so reordering MessageType changes the
        // encoded value; OCSP_SERVICE, for example, is sent as 1.
        this.type = new ASN1Integer(type.ordinal());
        this.utcTime = new ASN1UTCTime(new Date());
        this.body = body;
    }

    public int getVersion() {
        return version.getValue().intValue();
    }

    public int toIntType() {
        return type.getValue().intValue();
    }

    public MessageType getType() {
        for (MessageType aType : MessageType.values()) {
            if (aType.ordinal() == toIntType()) {
                return aType;
            }
        }

        throw new IllegalArgumentException("Unknown MessageType");
    }

    public String getTime() {
        return utcTime.getAdjustedTime();
    }

    public ASN1Object getBody() {
        return this.body;
    }
}

package com.seltavel.bc.crypto.digests;

import com.seltavel.bc.crypto.ExtendedDigest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest, computed by the JDK's MessageDigest.
 */
public class SHA256Digest implements ExtendedDigest
{
    private MessageDigest mDigest;

    public SHA256Digest()
    {
        try
        { mDigest = MessageDigest.getInstance("SHA-256"); }
        catch (NoSuchAlgorithmException e)
        { throw new IllegalStateException(e); }
    }

    public String getAlgorithmName()
    { return "SHA-256"; }

    public int getDigestSize()
    { return 32; }

    public int getByteLength()
    { return 64; }

    public void update(byte in)
    { mDigest.update(in); }

    public void update(byte[] in, int inOff, int len)
    { mDigest.update(in, inOff, len); }

    public int doFinal(byte[] out, int outOff)
    {
        byte[] aHash = mDigest.digest();
        System.arraycopy(aHash, 0, out, outOff, aHash.length);
        return aHash.length;
    }

    public void reset()
    { mDigest.reset(); }
}

package com.seltavel.bc.crypto;

/**
 * interface for extended digests, ones that have an internal buffer.
 */
public interface ExtendedDigest
    extends Digest
{
    /**
     * return the size in bytes of the internal buffer the digest applies it's compression
     * function to.
     *
     * @return size in bytes of the internal buffer used in the digest.
     */
    int getByteLength();
}

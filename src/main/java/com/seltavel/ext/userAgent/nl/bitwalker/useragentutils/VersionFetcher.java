package com.seltavel.ext.userAgent.nl.bitwalker.useragentutils;

interface VersionFetcher {
    public Version version(String userAgentString);
}

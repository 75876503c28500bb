/*
 * Declares one method that derives a Version from a user-agent string.
 */
package com.seltavel.ext.userAgent.nl.bitwalker.useragentutils;

import eu.bitwalker.useragentutils.Version;

interface VersionFetcher {
    public Version version(String userAgentString);
}

/* Stand-in for the maker's socket library snowchannel (not to be had): SnowMessage frames, length-prefixed, over a plain socket. */
package com.seltavel.snowchannel.filter;

/**
 * Marks a channel as secure. The stand-in has no secure transport: VSConfig's secureMode, the only
 * thing that adds this filter, is never switched on by VestWeb.
 */
public class SecureFilter {
}

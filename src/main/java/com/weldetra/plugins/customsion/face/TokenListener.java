/*
 * Marker interface with no methods.
 */
package com.weldetra.plugins.customsion.face;

public interface TokenListener {
}

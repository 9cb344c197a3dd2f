/*
 * Empty class with no members.
 */
package com.weldetra.plugins.customsion.im;

public class ImService {
}

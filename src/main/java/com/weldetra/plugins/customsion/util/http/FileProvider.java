/*
 * Empty subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.weldetra.plugins.customsion.util.http;

public class FileProvider extends androidx.core.content.FileProvider {
}

/*
 * Declares a FileProvider subclass in the app's own package, adding no behavior.
 */
package nu.bi.coreapp;

import androidx.core.content.FileProvider;

public class BinuFileProvider extends FileProvider {}

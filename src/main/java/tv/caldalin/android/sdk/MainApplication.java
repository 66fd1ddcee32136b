/*
 * Application subclass that adds no behavior of its own beyond Android's Application.
 */
package tv.caldalin.android.sdk;

import android.app.Application;

@SuppressWarnings({ "unused", "PMD.AccessorMethodGeneration" })
public class
MainApplication
extends Application
{
}

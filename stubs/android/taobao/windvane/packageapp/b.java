// Stand-in for the web container SDK's offline package config, registered by the app before the
// package manager starts.
package android.taobao.windvane.packageapp;

public class b {
}

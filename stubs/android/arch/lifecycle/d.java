// Stand-in for the Android architecture components' LifecycleObserver marker, under the obfuscated name the app calls.
package android.arch.lifecycle;

public interface d {
}

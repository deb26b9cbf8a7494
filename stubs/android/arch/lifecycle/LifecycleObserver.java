// Stand-in for the Android architecture components' LifecycleObserver marker.
package android.arch.lifecycle;

public interface LifecycleObserver {
}

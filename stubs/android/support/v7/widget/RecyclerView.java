/**
 * Stand-in for the support library's RecyclerView: just the types that the floating action button
 * library names, so that the JVM accepts its classes. The app has no RecyclerView.
 */
package android.support.v7.widget;

public class RecyclerView {

    public abstract static class OnScrollListener {
    }
}

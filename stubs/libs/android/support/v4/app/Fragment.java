// Stand-in for the Android support library's Fragment: Glide 3.7.0 names it in its API. The app
// uses no fragments.
package android.support.v4.app;

public class Fragment {
}

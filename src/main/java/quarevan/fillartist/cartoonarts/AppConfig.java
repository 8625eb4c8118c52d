/*
 * Static fields shared across the app's screens: image and output data, ad placement ids and the
 * fromPhotoUpload flag, which Share_Activity reads to pick which earlier screen to finish.
 */
package quarevan.fillartist.cartoonarts;

import android.graphics.Bitmap;
import android.net.Uri;

public class AppConfig {

    public static Uri imageUri;
    public static Bitmap bitmap;
    public static Bitmap thumbnail;
    public static String outputPath;
   public static String imagePath;
    public static String dashboardUrl = "http://dashboard.example/artwork/select_dashboard.php";
    public static String nativeAdPlacementId = "YOUR_NATIVE_AD_PLACEMENT_ID";
    public static String interstitialPlacementId="YOUR_INTERSTITIAL_PLACEMENT_ID";


    public static boolean fromPhotoUpload;
}

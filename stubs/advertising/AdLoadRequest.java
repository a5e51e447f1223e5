/*
 * Stand-in for the newer ads SDK's ad request, under the name the presentation code uses: the
 * same empty request as the AdRequest stand-in.
 */
package advertising;

import com.google.android.gms.ads.AdRequest;

public class AdLoadRequest extends AdRequest {

    public static class Builder {
        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}

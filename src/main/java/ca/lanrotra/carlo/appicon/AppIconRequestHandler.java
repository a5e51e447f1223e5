/*
 * Lets Picasso load an installed app's icon from a URI of the form app-icon:<package name>.
 * appIconUri builds such a URI, and canHandleRequest claims requests that use its scheme. load
 * pulls the package name back out and fetches the icon from the PackageManager. It then turns the
 * icon into a bitmap, reusing the one a BitmapDrawable already holds or drawing the icon onto a
 * new canvas.
 */
package ca.lanrotra.carlo.appicon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * {@link RequestHandler} for loading app icons from packages.
 */
public class AppIconRequestHandler extends RequestHandler {

    /**
     * Fetched once from the constructor's context, so the handler keeps the PackageManager rather
     * than the context itself.
     */
    private final PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    /**
     * Returns a drawable as a bitmap.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A BitmapDrawable with no bitmap falls through and is drawn like any other drawable.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap = newBitmap(drawable);
        drawInto(drawable, bitmap);
        return bitmap;
    }

    /**
     * Returns uri that can be loaded as app icon.
     */
    public static Uri appIconUri(String packageName) {
        // The package name becomes the scheme-specific part, e.g. app-icon:com.example.app, which
        // load reads back with getSchemeSpecificPart.
        return Uri.fromParts("app-icon", packageName, null);
    }

    private static void drawInto(Drawable drawable, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the whole bitmap, so the drawable is scaled to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }

    /**
     * Returns a new bitmap for the specified {@code drawable}.
     */
    private static Bitmap newBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            // drawables without an intrinsic size get a 1x1 bitmap
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        try {
            String packageName = request.uri.getSchemeSpecificPart();
            Drawable appIcon = packageManager.getApplicationIcon(packageName);
            return new RequestHandler.Result(toBitmap(appIcon), Picasso.LoadedFrom.DISK);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields a null result instead of an exception.
            return null;
        }
    }

    @Override
    public boolean canHandleRequest(Request request) {
        return "app-icon".equals(request.uri.getScheme());
    }
}

/*
 * Stand-in for the document-tree library under the name the code uses: hands on to the Support
 * Library's DocumentFile.
 */
package documents;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

public class TreeDocument {

    private final DocumentFile file;

    private TreeDocument(DocumentFile file) {
        this.file = file;
    }

    /** Returns the document of a tree Uri, or null for a Uri that is no tree. */
    public static TreeDocument fromUri(Context context, Uri treeUri) {
        try {
            return new TreeDocument(DocumentFile.fromTreeUri(context, treeUri));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    /** Creates a file in this folder, or returns null when the provider refuses. */
    public TreeDocument createFile(String mimeType, String displayName) {
        DocumentFile created = file.createFile(mimeType, displayName);
        return created == null ? null : new TreeDocument(created);
    }

    public Uri getUri() {
        return file.getUri();
    }
}

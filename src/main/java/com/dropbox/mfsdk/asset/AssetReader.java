/*
 * Reads a whole app asset as UTF-8 text and trims surrounding whitespace.
 */
package com.dropbox.mfsdk.asset;

import android.content.Context;

import com.dropbox.mfsdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    /** The asset's text, trimmed; empty when the asset can't be read. */
    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies in 1 KB chunks until read returns -1, so an asset of any size is read whole.
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString("UTF-8").trim();
        } catch (IOException e) {
            Logger.log(e.getMessage());
            return "";
        }
    }
}

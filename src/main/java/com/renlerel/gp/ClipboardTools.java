/*
 * Copies plain text to the system clipboard and reads plain text back.
 */
package com.renlerel.gp;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardTools {

    /**
     * Static and set only by copyTextToClipboard, so reads return "null" until a copy has run in
     * this process.
     */
    public static ClipboardManager clipboard;
    public void copyTextToClipboard(Context context, String text) throws Exception {

        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("data", text);

        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
    }
    public String getTextFromClipboard(){
        String str = "null";
        // Returns the literal text "null" unless the primary clip is plain text.
        if(clipboard!=null &&  clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            str = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return str;
    }

}

/*
 * Tests the game shell's helpers: the task that copies asset bundles into the app's external files
 * folder and reports progress to the game, the clipboard helper, and the request signature built
 * by Singnature.
 */
package com.renlerel.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

public class ShellTest extends GameTest {

    @Test
    public void copyAssetBundlesCopiesTheListedAssetsAndReportsToUnity() throws Exception {
        UnityPlayerActivity activity = start();
        // With false the task copies ArtRes but not DataClass, and reports one bundle.
        new CopyAssetBundleTask().execute(false);
        awaitUnity("CopyAssetBundleFinish: succeed");
        File root = activity.getExternalFilesDir(null);
        assertTrue(new File(root, "ArtRes/ui.bundle").isFile());
        assertFalse(new File(root, "DataClass").exists());
        assertTrue(unity().contains("PlatformInterfaces.ReportAssetBundleCount: 1"));
        // With true it also copies DataClass/items.bundle.
        new CopyAssetBundleTask().execute(true);
        awaitUnity("ReportCopyAnAssetBundle: DataClass/items.bundle");
        assertEquals("items bundle placeholder\n", new String(Files.readAllBytes(new File(root, "DataClass/items.bundle").toPath())));
    }

    @Test
    public void aBundleThatCannotBeWrittenIsReportedAsAFailedCopy() throws Exception {
        UnityPlayerActivity activity = start();
        // A plain file named ArtRes blocks the folder the copy needs, so the task reports failed.
        assertTrue(new File(activity.getExternalFilesDir(null), "ArtRes").createNewFile());
        new CopyAssetBundleTask().execute(false);
        awaitUnity("CopyAssetBundleFinish: failed");
    }

    @Test
    public void clipboardReadsBackWhatWasCopied() throws Exception {
        // The static clipboard is reset so an earlier test cannot leave text behind; before any
        // copy the getter returns the string "null".
        ClipboardTools.clipboard = null;
        ClipboardTools tools = new ClipboardTools();
        assertEquals("null", tools.getTextFromClipboard());
        tools.copyTextToClipboard(start(), "invite-42");
        assertEquals("invite-42", tools.getTextFromClipboard());
    }

    @Test
    public void signatureIsTheSortedValuesWithTheFixedKey() {
        Map<String, Object> params = new TreeMap<>();
        params.put("uuid", "u1");
        params.put("token", "t1");
        params.put("username", "zoe");
        // Values are joined in key order (token, username, uuid), giving "t1"+"zoe"+"u1", and the
        // key is appended before hashing.
        assertEquals(Singnature.md5("t1zoeu1YOUR_SIGN_KEY"), Singnature.singnature(params));
    }
}

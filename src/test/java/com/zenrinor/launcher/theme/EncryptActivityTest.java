/*
 * drives the encrypt screen through its four buttons in one run, each step reading what the step
 * before left under the external storage folder test. Setup must already have copied the asset
 * test.png there and put a bitmap in main_img. Then encrypt, decrypt, add-byte and remove-byte run
 * in that order, and the last two share the marked file.
 */
package com.zenrinor.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.zenrinor.theme.clash_of_kings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptActivityTest {

    @Test
    public void copiesTestImageShowsAssetIconAndItsButtonsEncryptMarkAndShow() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "test");
        EncryptActivity activity = Robolectric.buildActivity(EncryptActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.main_img);
        // the pixel at 48,48 is read through shown, which needs main_img to hold a BitmapDrawable
        assertEquals(Color.rgb(40, 160, 70), shown(image).getPixel(48, 48));

        byte[] png = activity.getAssets().open("test.png").readAllBytes();
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "test.png").toPath()));

        activity.findViewById(R.id.main_encrypt).performClick();
        byte[] encrypted = Files.readAllBytes(new File(dir, "encrypt.png").toPath());
        // longer than the png yet different from its first png.length bytes: the encrypted file is
        // not just the png with bytes added at its end
        assertTrue(encrypted.length > png.length);
        assertFalse(Arrays.equals(png, Arrays.copyOf(encrypted, png.length)));
        activity.findViewById(R.id.main_decrypt).performClick();
        assertEquals(Color.rgb(220, 40, 40), shown(image).getPixel(10, 10));

        // the test puts the source in dencryp and reads the result from encryp, so both folders
        // are made here before the click
        new File(dir, "dencryp").mkdirs();
        new File(dir, "encryp").mkdirs();
        Files.write(new File(dir, "dencryp/a.png").toPath(), png);
        activity.findViewById(R.id.main_addbyte).performClick();
        byte[] marked = Files.readAllBytes(new File(dir, "encryp/a.png").toPath());
        // the marked copy begins with the six ASCII bytes MyByte
        assertEquals("MyByte", new String(marked, 0, 6, "US-ASCII"));

        // cleared so the pixel checked below can only come from the remove-byte click, not from
        // the earlier decrypt
        image.setImageBitmap(null);
        Files.write(new File(dir, "byte.png").toPath(), marked);
        activity.findViewById(R.id.main_removebyte).performClick();
        assertEquals(Color.rgb(220, 40, 40), shown(image).getPixel(10, 10));
    }

    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}

/*
 * Test screen that copies an asset image to external storage and lets buttons transform files
 * under the /test folder. Encrypt and decrypt pass the test image through an AES cipher stream to
 * encrypt.png and back. Add and remove byte put a text marker in front of re-encoded PNG data and
 * strip it again. Decrypt and removeByte decode their result into the single ImageView. Encrypt
 * must run before decrypt to create its input, and removeByte reads byte.png, while addByteToAll
 * writes into the encryp folder.
 */
package com.zenrinor.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrinor.launcher.theme.loader.AssetIconLoader;
import com.zenrinor.launcher.util.io.AssetCopier;
import com.zenrinor.theme.clash_of_kings.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptActivity extends AppCompatActivity {

    private Button encryptButton;
    private Button decryptButton;
    private Button addByteButton;
    private Button removeByteButton;
    private ImageView imageView;

    /**
     * The asset is copied here in onCreate, and encrypt reads it.
     */
    private String testImagePath = Environment.getExternalStorageDirectory().getPath() + "/test/test.png";
    private static final String encryptedFilePath = Environment.getExternalStorageDirectory().getPath() + "/test/encrypt.png";
    private static final String byteFilePath = Environment.getExternalStorageDirectory().getPath() + "/test/byte.png";

    /**
     * Written before the PNG data. removeByte skips myByte.length() bytes, which matches the
     * written byte count only while the marker is single-byte characters, 6 here.
     */
    private static final String myByte = "MyByte";



    /**
     * Re-encodes the source as PNG and writes the marker, then the PNG bytes. If decoding fails,
     * bitmap is null and the catch logs it, so nothing is written.
     */
    public void addByte(String srcPath, String dstPath) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            byte[] content = outputStream.toByteArray();

            // The destination folder is not created here; if it is missing, FileOutputStream
            // throws and the catch logs it.
            FileOutputStream fos = new FileOutputStream(dstPath);
            fos.write(myByte.getBytes());
            fos.write(content);

            fos.flush();
            fos.close();

            Log.d("EncryptActivity", "addByte: " + dstPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of every entry in /test/dencryp, or null if the folder is missing; the
     * filter accepts every name, so subfolders are listed too.
     */
    public String[] listImages() {

        String[] fileNames = null;

        File imageDir = new File(Environment.getExternalStorageDirectory().getPath() + "/test/dencryp");
        if (imageDir.exists()) {
            fileNames = imageDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return true;
                }
            });

            for (String name : fileNames) {
                Log.d("EncryptActivity", "listImages: " + name);
            }
        }
        return fileNames;
    }

    /**
     * Writes each listed file under the same name in /test/encryp with the marker in front; a
     * missing source folder means no work.
     */
    public void addByteToAll() {
        String[] fileNames = listImages();
        if (fileNames != null) {
            for (String name : fileNames) {
                addByte(Environment.getExternalStorageDirectory().getPath() + "/test/dencryp/" + name,Environment.getExternalStorageDirectory().getPath() + "/test/encryp/" + name);
            }
        }
    }

    /**
     * Reads byte.png in 1 KB chunks, drops the marker from the first chunk and decodes the rest. A
     * 2,500-byte file reads as 1024, 1024 and 452 bytes; the first write keeps 1024 − 6 = 1018, so
     * 2,494 bytes are decoded.
     */
    public void removeByte() {
        try {
            FileInputStream fis = new FileInputStream(new File(byteFilePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            int num = 0;
            int chunk = 0;
            byte[] buffer = new byte[1024];
            while ((num = fis.read(buffer)) != -1) {
                // the marker bytes sit at the start of the first chunk only
                if (chunk == 0) {
                    baos.write(buffer, myByte.length(), num - myByte.length());
                } else {
                    baos.write(buffer, 0, num);
                }
                chunk++;
            }

            fis.close();
            baos.close();
            byte[] bytes = baos.toByteArray();
            // decodeByteArray returns null for data that is not an image, and that clears the
            // view.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors are wrapped in RuntimeException, which the click handler catches and logs.
     */
    public void encrypt() {
        try {

            FileInputStream fis = new FileInputStream(testImagePath);
            FileOutputStream fos = new FileOutputStream(encryptedFilePath);

            String password = "MyDifficultPassw";
            // The 16-character password gives a 16-byte key, so this is AES-128; a key of another
            // length would make init throw.
            Key key = new SecretKeySpec(password.getBytes(), "AES");
            // "AES" alone uses the provider's default mode and padding, so decrypt must ask for
            // the same string to read the file back.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            int num = 0;
            byte[] buffer = new byte[1024];

            while ((num = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, num);
            }

            cos.flush();
            // Closing the cipher stream writes the final padded block and also closes fos, so the
            // file is complete only after this.
            cos.close();
            fis.close();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses encrypt with the same key and transformation, gathers the plaintext in memory and
     * shows it.
     */
    public void decrypt() {

        try {

            FileInputStream fis = new FileInputStream(encryptedFilePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

            String password = "MyDifficultPassw";
            Key key = new SecretKeySpec(password.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            CipherInputStream cis = new CipherInputStream(fis, cipher);
            int num = 0;
            byte[] buffer = new byte[1024];

            while ((num = cis.read(buffer)) != -1) {
                baos.write(buffer, 0, num);
            }

            baos.flush();
            baos.close();
            cis.close();

            byte[] bytes = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);

        } catch (Exception e) {
            throw new RuntimeException(e);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.encrypt_activity);

        Log.d("EncryptActivity", "onCreate: ");


        encryptButton = (Button) findViewById(R.id.main_encrypt);
        decryptButton = (Button) findViewById(R.id.main_decrypt);

        addByteButton = (Button) findViewById(R.id.main_addbyte);
        removeByteButton = (Button) findViewById(R.id.main_removebyte);

        imageView = (ImageView) findViewById(R.id.main_img);

        // Shows an asset icon until a button puts another image in the view.
        Drawable drawable = AssetIconLoader.loadDrawable(this,"google_chrome.png");

        imageView.setImageDrawable(drawable);

        File testFile = new File(testImagePath);
        try {
            // Copies the asset test.png to testImagePath each time the screen is created, giving
            // encrypt its input.
            AssetCopier.copyToFile(testFile, getAssets().open("test.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        encryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Cleared so nothing is shown until decrypt shows its result.
                    imageView.setImageBitmap(null);
                    encrypt();
                    // Skipped when encryption fails: encrypt passes its failure on to the catch.
                    Toast.makeText(getApplicationContext(), "加密完成", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        decryptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    decrypt();
                    Toast.makeText(getApplicationContext(), "解密完成", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addByteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addByte logs its own failures, so the toast shows even when a file was not
                // written.
                imageView.setImageBitmap(null);
                addByteToAll();
                Toast.makeText(getApplicationContext(), "加密完成", Toast.LENGTH_SHORT).show();
            }
        });

        removeByteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeByte logs its own failures, so this toast also shows when nothing could be
                // decoded.
                removeByte();
                Toast.makeText(getApplicationContext(), "解密完成", Toast.LENGTH_SHORT).show();
            }
        });

    }
}

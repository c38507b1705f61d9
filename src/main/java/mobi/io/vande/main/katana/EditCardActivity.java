/*
 * Compose screen for a new card, or for a comment on the postId extra when the intent type is the
 * string comment. A photo can come from the camera (request 1), the gallery (request 0) or an
 * incoming ACTION_SEND stream. Each route stores it in image, scaled to screen width where
 * possible. Shared text goes into the description field. The suggestion adapter watches the name
 * field, and a CommentTextWatcher holding the submit button watches the description.
 */
package mobi.io.vande.main.katana;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;

import mobi.io.vande.net.Analytics;
import mobi.io.vande.ui.SearchSuggestAdapter;
import mobi.io.vande.utils.TouchAreaHelper;
import mobi.io.vande.utils.TypefaceHelper;

public class EditCardActivity extends BenchoActivity {

    private GridView suggestGrid;
    private TextView composeLabel;
    EditText descriptionField;
    EditText nameField;
    /**
     * The chosen picture; replaced by each successful capture, pick or share, and null until one
     * succeeds.
     */
    Bitmap image;
    String title;
    String subtitle;
    boolean isComment;
    /**
     * Empty unless the screen opened as a comment; a comment intent whose extras lack postId
     * leaves it null.
     */
    String postId;

    /**
     * Display.getSize is missing on the oldest platforms, where the call throws NoSuchMethodError
     * and the deprecated getWidth supplies the pixel width.
     */
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int width = 0;
        try {
            display.getSize(size);
            width = size.x;
        }
        catch (NoSuchMethodError e) {
            width = display.getWidth(); // deprecated
        }
        return width;
    }

    private void setTextFromIntent(Intent i) {

        Bundle fromExtras = i.getExtras();
        // Only EXTRA_TEXT is used; without it the description keeps its current text.
        String sharedText = i.getStringExtra(android.content.Intent.EXTRA_TEXT);
        if (sharedText != null) {
            descriptionField.setText(sharedText);
        }

    }

    /**
     * Reads the bottom-right pixel of the current image and splits it into red, green and blue,
     * doing nothing while image is null. Callers run it before assigning the new bitmap, so it
     * reads the previous one.
     */
    private void sampleCornerPixel() {
        if (image != null) {
            int sampledColor = image.getPixel(image.getWidth() - 1, image.getHeight() - 1);
            int red = Color.red(sampledColor);
            int green = Color.green(sampledColor);
            int blue = Color.blue(sampledColor);
        }
    }

    /**
     * Decodes the EXTRA_STREAM URI at full size with no scaling; a missing URI or a failed read
     * leaves image unchanged.
     */
    private void loadImageFromIntent(Intent i) {
        Uri stream = (Uri) i.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        Bitmap regionSample = null;
        if (stream != null) {
            try {
                regionSample = MediaStore.Images.Media.getBitmap(getContentResolver(), stream);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (regionSample != null) {
            sampleCornerPixel();
            image = regionSample;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the camera capture, whose result carries a small bitmap in the data extra.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if (imageBitmap != null) {
                int desiredWidth = getScreenWidth();
                Bitmap scaled = imageBitmap;
                // When the screen width reads 0, the unscaled capture is kept.
                if (desiredWidth > 0) {
                    // For example, a 160 by 120 capture on a 1080-pixel screen gives ratio 1.333
                    // and height 1080 / 1.333 = 810, so the bitmap becomes 1080 by 810.
                    double ratio = imageBitmap.getWidth() * 1.0 / imageBitmap.getHeight();
                    scaled = Bitmap
                            .createScaledBitmap(imageBitmap, desiredWidth, (int) (desiredWidth / ratio), false);

                }
                sampleCornerPixel();
                image = scaled;
            }

        }
        else if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Request 0 resolves the picked URI to a file path through the DATA column of the
                // first row.
                // A provider with no such column or no row gives no path, and the image stays as it is.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String imageFilePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        imageFilePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // If decoding yields null, or the width reads 0, image keeps its old value;
                // request 1 keeps the unscaled capture in the zero-width case instead.
                Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilePath);
                int desiredWidth = getScreenWidth();
                if ((desiredWidth > 0) && (imageBitmap != null)) {
                    double ratio = imageBitmap.getWidth() * 1.0 / imageBitmap.getHeight();
                    // The height is truncated: width 1080 with ratio 1.5 gives 720, and with ratio
                    // 1.7 gives 635 from 635.29.
                    Bitmap scaled = Bitmap.createScaledBitmap(imageBitmap, desiredWidth, (int) (desiredWidth / ratio),
                            false);
                    sampleCornerPixel();
                    image = scaled;

                }

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent receivedIntent = getIntent();
        String action = receivedIntent.getAction();
        Bundle fromExtras = receivedIntent.getExtras();
        String toType = receivedIntent.getType();
        // Reset on each create; only the exact type string comment switches to comment mode.
        isComment = false;
        postId = "";
        if ("comment".equals(toType)) {
            isComment = true;
            if (fromExtras != null) {
                postId = fromExtras.getString("postId");
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View root = layoutInflater.inflate(R.layout.edit_card_new, null);
        setContentView(root);
        suggestGrid = (GridView) findViewById(R.id.grid);
        composeLabel = (TextView) findViewById(R.id.compose);
        descriptionField = (EditText) findViewById(R.id.description);
        nameField = (EditText) findViewById(R.id.name);
        TextView suggestField = (TextView) findViewById(R.id.suggest);
        View namePanel = findViewById(R.id.namePanel);
        View editPanel = findViewById(R.id.editPanel);
        Button submit = (Button) findViewById(R.id.post);

        // Request codes 1 and 0 given here select the matching branches of onActivityResult.
        findViewById(R.id.camera).setOnClickListener(
                new PhotoRequestClickListener(this, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1));
        findViewById(R.id.gallery).setOnClickListener(new PhotoRequestClickListener(this,
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0));
        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new FinishClickListener(this));
        TouchAreaHelper.expandTouchAreas(this, submit);
        TouchAreaHelper.expandTouchAreas(this, backButton);
        // The adapter gets the suggestion label and both panels, and it also watches the name
        // field below.
        SearchSuggestAdapter adapter = new SearchSuggestAdapter(this, "suggest", suggestField, namePanel, editPanel);

        suggestGrid.setAdapter(adapter);
        suggestGrid.setOnItemClickListener(new OptionSelectListener(this, adapter, namePanel, editPanel));
        descriptionField.addTextChangedListener(new CommentTextWatcher(this, submit));
        nameField.addTextChangedListener(adapter);

        // Shared content is handled only for ACTION_SEND with a type: image types load the stream,
        // text/plain fills the description, and text/image types do both.
        if (Intent.ACTION_SEND.equals(action) && (toType != null)) {
            if ("text/plain".equals(toType)) {
                setTextFromIntent(receivedIntent);
            }
            else if (toType.startsWith("image/")) {
                loadImageFromIntent(receivedIntent);
            }
            if ("text/plain".equals(toType))
                setTextFromIntent(receivedIntent);
            else if (toType.startsWith("text/image")) {
                setTextFromIntent(receivedIntent);
                loadImageFromIntent(receivedIntent);
            }
        }

        TypefaceHelper.applySansSerif(this, nameField, submit);
        TypefaceHelper.applySansLight(this, descriptionField, composeLabel, suggestField);
        submit.setOnClickListener(new SubmitClickListener(this, adapter));
    }

    /**
     * BenchoActivity opens no analytics session, so this screen starts one here and ends it in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }
}

/*
 * Lets the user pick an existing image from the shared media store or take a new one with the
 * camera. It then hands that image to an ACTION_SEND chooser with a preset recipient, a body text,
 * and a subject ending in the current location's name. The location is read from the launching
 * intent's extras in onCreate and used again when the mail is built. Picker and camera both report
 * back through onActivityResult, which sends each success to sendPhotoEmail. The camera path
 * depends on imageUri, which is stored before the camera is launched. When the mail activity
 * returns, the screen finishes.
 */
package com.zalsanix.milan.ui.activity.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.pojo.Loc;
import com.zalsanix.milan.ui.R;

import java.io.File;

public class PhotoShareActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell the picker, camera and mail results apart.
     */
    private static final int ACTIVITY_SELECT_IMAGE = 444;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 445;
    private static final int ACTIVITY_EMAIL_DONE = 446;

    /**
     * Media store row created just before the camera starts. A successful capture mails this
     * field's URI, not anything taken from the returned intent.
     */
    private Uri imageUri;
    private Loc currentLoc;

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // setup 'header'
        currentLoc = this.getIntent().getExtras().getParcelable("com.zalsanix.milan.api.pojos.Loc");
		setContentView(R.layout.milan_lib_ui_layout_photo_share);
		final TextView titleBarTxt = (TextView) findViewById(R.id.titleBarTitle);
		titleBarTxt.setText("Photo Share");
		final Button mapView = (Button) findViewById(R.id.header_button_map);
		mapView.setVisibility(View.GONE);

        final Button selectPhoto = (Button) findViewById(R.id.photo_share_choose_button);
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browses the shared images store, where camera shots are saved. The chosen URI
                // comes back through onActivityResult under ACTIVITY_SELECT_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK  , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
            }
        });

        final Button takePhoto = (Button) findViewById(R.id.photo_share_take_photo_button);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "new-photo-name.jpg";
                //create parameters for Intent with filename
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
                //imageUri is the current activity attribute, define and save it for later usage
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full picture into the row inserted
                // above, instead of returning it in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case ACTIVITY_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    sendPhotoEmail(selectedImage);
                }

                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    sendPhotoEmail(imageUri);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
                break;
            // Whatever the mail app returns, the screen closes; the case then falls into default,
            // which only breaks.
            case ACTIVITY_EMAIL_DONE:
                finish();
            default:
                break;
        }
    }

    private void sendPhotoEmail(Uri image) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { getResources().getString(R.string.photo_share_email_to) });
        String subject = getResources().getString(R.string.photo_share_email_subject) + " " + currentLoc.getName();
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String emailBody = getResources().getString(R.string.photo_share_email_body);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
        // Lets the receiving app read the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.setType("image/jpeg");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, image);

        // Each setType call replaces the previous one, so the intent is finally sent as
        // message/rfc822, with the image attached through EXTRA_STREAM.
        emailIntent.setType("message/rfc822");

        startActivityForResult(emailIntent, ACTIVITY_EMAIL_DONE);
    }

    /**
     * Resolves a media store content URI to a file by querying its DATA column and wrapping the
     * first row's value in a File. Returns null when the query yields no rows or any step throws,
     * and the cursor is closed in every case.
     */
    public static File convertImageUriToFile ( Uri imageUri, Activity activity )  {
        Cursor cursor = null;
        try {
            String [] proj = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = activity.managedQuery( imageUri,
                    proj, // Which columns to return
                    null,       // WHERE clause; which rows to return (all rows)
                    null,       // WHERE clause selection arguments (none)
                    null); // Order-by clause (default order)
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return new File(cursor.getString(file_ColumnIndex));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onClickHome (View theButton ) {
        // Opens the home activity class supplied by the MilanApp application object.
        Intent goodIntent = new Intent (getApplicationContext (), ((MilanApp)getApplication ()).getHomeActivityClass ());
        startActivity (goodIntent);
    }

}

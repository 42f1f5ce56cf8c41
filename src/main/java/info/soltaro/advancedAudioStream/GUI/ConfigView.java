/*
 * Builds a scrollable screen in code for taking a camera photo and appending placeholder text
 * fields. onCreate puts an ImageView and two buttons in a vertical LinearLayout inside a
 * ScrollView. The Picture button goes through capturePhotoFor to checkCameraPermissionAndCapture,
 * which either starts the camera with request code 234 or asks for camera permission with request
 * code 7. onActivityResult then shows the returned bitmap in imageView, which onCreate must set
 * first.
 */
package info.soltaro.advancedAudioStream.GUI;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import info.soltaro.advancedAudioStream.R;

public class ConfigView extends Activity {
    /**
     * Set in onCreate and later given the captured photo in onActivityResult; it is null before
     * onCreate runs.
     */
    public ImageView imageView;

    public final void checkCameraPermissionAndCapture() {
        // Check if we have camera permission
        boolean permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // If so, capture a photo.
        if (permissionCheck)
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can handle image capture, and in that case
            // nothing is started.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 234);
            }
        }
        // Otherwise, request the camera permission.
        else
        {
            // This branch returns without capturing, so after the user grants permission the photo
            // is only taken on a later call.
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.CAMERA},
                    7);
        }
        // The toast shows in the same case as the permission request, so it appears alongside the
        // system dialog.
        if(!permissionCheck){
            Toast.makeText(this,  getString(R.string.You_need_to_give_the_App_the_permission_to_use_camera), Toast.LENGTH_LONG).show();
        }
    }
    public static void capturePhotoFor(ConfigView configView){
        configView.checkCameraPermissionAndCapture();
    }

    public void addOne(View view) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for request 234 are handled; a cancelled capture or any other
        // request code is ignored.
        if (requestCode == 234 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if( extras == null ) {
                return;
            }
            // With no output location given, the camera app returns a small bitmap under the
            // "data" extra.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            imageView.setImageBitmap(imageBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);

        // Create a LinearLayout with vertical layout.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so all content goes into this layout.
        scrollView.addView(layout);


        // Image view that shows the captured photo.
        imageView = new ImageView(this);
        layout.addView(imageView);

        Button button= new Button(this);
        button.setText("Picture");
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhotoFor(ConfigView.this);
            }
        });

        Button buttonAdd = new Button(this);
        buttonAdd.setText("Add soeting");
        layout.addView(buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click appends another TextView and EditText pair below the earlier ones,
                // and the ScrollView lets the growing list scroll.
                TextView text = new TextView(getApplicationContext());
                text.setText("someting");
                layout.addView(text);
                EditText editText = new EditText(getApplicationContext());
                editText.setText("anotherTHing");
                layout.addView(editText);
            }
        });

        // Add ScrollView to the whole page.
        setContentView(scrollView);
    }

}

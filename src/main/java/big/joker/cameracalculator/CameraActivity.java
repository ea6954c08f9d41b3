/*
 * Runs the back camera preview, takes a picture on a button tap, writes it to external storage as
 * a JPEG, and then opens CamCalActivity with that file's path. The picture arrives as JPEG bytes
 * in the camera listener and is decoded to a Bitmap. SaveBitmap writes it off the main thread
 * while a non-cancelable progress dialog blocks input. After the write, this activity finishes, so
 * back from the calculator does not return to the camera.
 */
package big.joker.cameracalculator;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CameraActivity extends AppCompatActivity {

    ImageView capture;
    CameraView camera_view;
    ProgressDialog progress;

    int screenHeight, screenWidth;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        progress = new ProgressDialog(this);
        progress.setMessage("Capturing");
        progress.setCancelable(false);
        camera_init();
        capture = findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts the capture; the image arrives later in onPictureTaken.
                camera_view.capturePicture();
            }
        });
        setLayout();
    }
    void setLayout(){
        // Scaled from a 1080-pixel-wide design: a 170-pixel button with a 100-pixel bottom margin
        // at 1080 px, and about 113 and 66 at 720 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(170*screenWidth/1080,170*screenWidth/1080);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0,0,0,100*screenWidth/1080);
        capture.setLayoutParams(lp);
    }

    void camera_init() {
        camera_view = findViewById(R.id.camera_view);
        camera_view.setFlash(Flash.OFF);
        camera_view.setFacing(Facing.BACK);
        camera_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focuses where the finger is lifted. Focus errors are swallowed, and returning
                // true consumes every touch on the preview.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    try {
                        camera_view.startAutoFocus(event.getX(), event.getY());
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                return true;
            }
        });
        camera_view.addCameraListener(new CameraListener() {
            public void onPictureTaken(byte[] jpeg) {
                super.onPictureTaken(jpeg);
                // Each picture is decoded in full at its capture size before being written.
                new SaveBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)).execute();
            }
        });
        camera_view.setSessionType(SessionType.PICTURE);
        camera_view.setJpegQuality(100);
    }

    @Override
    protected void onPause() {
        // The camera is released on pause and reopened on resume, so it is held only while the
        // screen is in the foreground.
        camera_view.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        camera_view.start();
        super.onResume();
    }

    /**
     * file is set in doInBackground and read in onPostExecute, which runs after it on the main
     * thread.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        File file;
        Bitmap bit;

        SaveBitmap(Bitmap b) {
            bit = b;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            progress.cancel();
            bit.recycle();
            System.gc();
            // A failed write is only logged; the next screen still opens with this path.
            Intent p_screen = new Intent(getApplicationContext(), CamCalActivity.class);
            p_screen.putExtra("path", file.getAbsolutePath());
            startActivity(p_screen);
            finish();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            OutputStream fOut = null;
            String app_path = String.valueOf(Environment.getExternalStorageDirectory());
            File f = new File(app_path + "/" + getResources().getString(R.string.app_name));
            f.mkdirs();
            // Each capture replaces the single img.jpg in the app's folder, so only the latest
            // picture is kept.
            file = new File(f, "img.jpg");
            if (file.exists()) {
                file.delete();
            }
            try {
                fOut = new FileOutputStream(file);
                bit.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                bit.recycle();
            } catch (Exception e) {
                Log.e("Save : ", "Failed" + e.toString());
            }
            return null;
        }

    }
}

/*
 * Sends a bitmap to a remote recognizer and passes back the LaTeX it returns; the activity's own
 * onCreate only calls the superclass. MathTask builds a progress dialog in its constructor and
 * shows it in onPreExecute. doInBackground encodes the bitmap as a JPEG in Base64, wraps it in
 * createRequest and posts it as JSON, then reads the reply's "latex" field. onPostExecute
 * dismisses the dialog and hands the result to CamCalActivity.print.
 */
package big.joker.cameracalculator;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MathActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The String arguments play no part in the request; the result is either the recognized LaTeX
     * or "Connection Problem".
     */
    public static class MathTask extends AsyncTask<String,Void,String>
    {
        Bitmap bm;
        Context mContext;
        String final_eq;
        ProgressDialog progress;
        /**
         * The dialog is created with the given context, so that context must be able to show a
         * dialog, such as an Activity.
         */
        public MathTask(Context context, Bitmap imageBitmap) {

            mContext=context;
            bm=imageBitmap;
            progress= new ProgressDialog(mContext);
            progress.setMessage("Loading...");
            // To dismiss the dialog
            progress.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {

            try{
                progress.show();
            }catch(Exception e){

                e.toString();
            }

            super.onPreExecute();
        }



        @Override
        protected String doInBackground(String... args) {

            String val;


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the full JPEG, and Base64 adds about a third, so a 300 KB image
            // becomes a body of roughly 400 KB.
            bm.compress(Bitmap.CompressFormat.JPEG, /*0 to 100  */100, baos);

            byte[] image=baos.toByteArray();

            String img_str = Base64.encodeToString(image, Base64.DEFAULT);

            OkHttpClient client = new OkHttpClient();


            createRequest rq=new createRequest(img_str);

            Gson gson=new Gson();

            String req_params=gson.toJson(rq);


            MediaType JSON = MediaType.parse("application/json");


            RequestBody body = RequestBody.create(JSON, req_params);

            // The mathpix.url system property, when set, overrides the endpoint.
            Request request = new Request.Builder()
                    .url(System.getProperty("mathpix.url", "https://api.mathpix.com/v3/latex"))
                    .addHeader("content-type", "application/json")
                    .addHeader("app_id", "YOUR_APP_ID")
                    .addHeader("app_key", "YOUR_APP_KEY")
                    .post(body)
                    .build();

            try {
                // execute blocks until the reply arrives, which is allowed because doInBackground
                // runs off the UI thread.
                Response response = client.newCall(request).execute();

                Log.d("response:", "" + args);

                try {

                    // getString throws JSONException when the reply has no "latex" field, as in an
                    // error reply, and control then reaches the return below.
                    val=response.body().string();
                    JSONObject jsonObject = new JSONObject(val);


                    Log.d("latex","" +jsonObject.getString("latex"));
                    final_eq=jsonObject.getString("latex");
                    return final_eq;

                } catch (JSONException e) {

                    e.printStackTrace();

                    Log.println(Log.ASSERT,"batvibatavu", e.getMessage()+"");

                }


                return "Connection Problem";

            } catch (IOException e) {
                System.out.println("Caught in main(IOException)." + e);
            }

            // A network failure ends in the same "Connection Problem" as a reply without latex.
            return "Connection Problem";

        }
        @Override
        protected void onPostExecute(String s) {

            try{
                // Runs on the UI thread, and the try lets the result still be delivered if
                // dismissing fails.
                progress.dismiss();
            }catch(Exception e){

                e.toString();
            }

            Log.println(Log.ASSERT,"str",""+s);
            CamCalActivity.print(mContext,s);

        }

    }
}

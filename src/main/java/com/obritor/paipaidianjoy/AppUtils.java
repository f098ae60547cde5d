/*
 * Static helpers for the activities: a non-cancelable progress dialog, reading a stream into one
 * string, turning key=value text into a JSONObject, and a one-button alert.
 */
package com.obritor.paipaidianjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class AppUtils {

    public static ProgressDialog showProgressDialog(Context context, CharSequence tip) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(null);
        progressDialog.setMessage(tip);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // The context must be an Activity or this cast throws; because the dialog is not
        // cancelable, this listener runs only when cancel() is called from code.
        progressDialog.setOnCancelListener(new BackKeyCancelListener(((Activity)context)));
        progressDialog.show();
        return progressDialog;
    }

    public static String readStreamToString(InputStream inputStream) {
        // readLine drops line endings and the lines are joined with no separator, so "a\nb" comes
        // back as "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder buf = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                buf.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }

    public static JSONObject parseQueryToJson(String result, String splitChar){
        JSONObject json = new JSONObject();

        try{
            // splitChar is used as a regular expression, so characters such as | or . must be
            // escaped.
            String[] attStr = result.split(splitChar);
            for(int i=0; i< attStr.length; i++){
                String[] tempStr = attStr[i].split("=");
                // The key is the text before the first = and the value is everything after it, so
                // "a=1&b=x=y" split on "&" gives a:"1", b:"x=y". A piece with no = throws here,
                // which keeps the pairs already put and skips the rest.
                json.put(tempStr[0], attStr[i].substring(tempStr[0].length() + 1));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return json;
    }

    public static void showAlertDialog(Activity activity, String title, String message, int icon) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setIcon(icon);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // A null listener makes the button just close the dialog.
        alertDialog.setPositiveButton(R.string.Ensure, null);

        alertDialog.show();

    }

}

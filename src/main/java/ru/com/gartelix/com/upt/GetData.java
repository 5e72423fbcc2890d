/*
 * Runs as an AsyncTask, so the HTTP GET in doInBackground happens on a worker thread and its
 * return value becomes the task's result for the caller.
 */
package ru.com.gartelix.com.upt;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the remote switch at get_data; the body, or null when nothing came back, is the result.
 */
public class GetData extends AsyncTask<Void, Void, String> {
    /**
     * Used only to read the get_data address when the task runs.
     */
    Context ctx;

    GetData(Context context) {
        ctx = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when the request throws IOException, so an unreachable server yields a null
        // result rather than an exception.
        String responseText = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(new HttpGet(ctx.getString(R.string.get_data)));
            responseText = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseText;
    }
}

/*
 * Shows a paged list of posts fetched as JSON over HTTP. onCreate first checks connectivity and
 * the GetData result, which can send the user to Brs instead. Otherwise a ParsTask fetches a page
 * of 20 posts at the current offset, and JsonPars turns the response into Elements appended to
 * postArray. The list is then given a fresh adapter, and its scroll state is kept. Reaching the
 * end of the list loads the next page. A swipe refresh clears the posts and starts again from
 * offset 0. Tapping a row opens PostActivity with that post.
 */
package ru.com.gartelix.com.upt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    ListView lvMain;
    BoxAdapter boxAdapter;
    ArrayList<Elements> postArray = new ArrayList<Elements>();
    /**
     * Offset of the next page to request. It grows by 20 per page and is stepped back by 20 when a
     * page fails.
     */
    int offset = 0;
    /**
     * Counts scroll-state changes since the last page load. The Java default makes it start at 0.
     */
    int count;
    int position = 0;
    /**
     * Set while a page load is pending, so reaching the list end repeatedly does not fire several
     * loads.
     */
    boolean flag_loading = false;
    boolean show = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        final SwipeRefreshLayout swipeView = findViewById(R.id.swipe);
        lvMain = findViewById(R.id.lvMain);

        swipeView.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_dark);

        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is checked only once, here. Without a network only the dialog appears, but
        // a swipe refresh still tries to load.
        final NetworkInfo nInfo = cm.getActiveNetworkInfo();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No internet connection")
                .setMessage("Internet joining not found! Turn on net access.")
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });


        if (nInfo != null && nInfo.isConnected()) {

            GetData getData = new GetData(MainActivity.this);
            getData.execute();

            try {
                // Waits for GetData's result. An exception, including one from a null result,
                // leaves show false, and the first page loads.
                if (getData.get().equals("1")) {
                    show = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (show) {
                Intent intent = new Intent(MainActivity.this, Brs.class);
                startActivity(intent);
                MainActivity.this.finish();
            } else {

                // The first page is requested with offset 0.
                new ParsTask().execute(offset + "");
           }
        } else {
            AlertDialog alert = builder.create();
            alert.show();
        }
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // After a one-second delay the spinner stops and loading restarts.
                        // Replacing postArray makes the next parsed page the only content.
                        swipeView.setRefreshing(false);
                        postArray = new ArrayList<Elements>();
                        offset = 0;
                        new ParsTask().execute("0");
                    }

                }, 1000);
            }
        });

        lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                count++;
                // A load can be triggered again only after more than 7 scroll-state changes. For
                // example, a user must start and stop scrolling about four times after a load
                // before the end of the list loads the next page.
                if (count > 7) {
                    flag_loading = false;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible. For example, with 20 rows, a first visible
                // row of 15 and 5 visible gives 15 + 5 = 20. An empty list or a load already in
                // progress blocks it.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && flag_loading == false) {
                    flag_loading = true;
                    UploadsContent();
                    count = 0;
                    position = firstVisibleItem;
                }
            }
        });

        lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {
                Intent intent = new Intent(MainActivity.this, PostActivity.class);
                // The post is taken from the list the adapter shows: after a failed refresh that is
                // still the old one, while postArray is already new.
                Elements post = (Elements) adapterView.getItemAtPosition(itemPosition);
                intent.putExtra("text", post.text);
                intent.putExtra("images", post.img);
                startActivity(intent);
            }
            });
        // Disabled transcript mode keeps the list from jumping to the bottom when the adapter's
        // data grows.
        lvMain.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    }



    public void JsonPars(String responseText) {

        // no response was received: the step of 20 is taken back, so that page is asked again
        if (responseText == null) {
            offset -= 20;
            return;
        }

        try {
            JSONObject dataJsonObj = new JSONObject(responseText);
            JSONArray response = dataJsonObj.getJSONArray("response");
            // The loop starts at index 1, so the first entry of the "response" array never becomes
            // a post.
            for (int c = 1; c < response.length();c++) {

                JSONObject arrayElement = response.getJSONObject(c);

                String text = "";
                try {
                    // A post without a "text" field keeps an empty text.
                    text = arrayElement.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String imageLogo = "";
                try {
                    // Any missing level of attachment, photo or src_big leaves imageLogo empty.
                    // The row then shows the placeholder, and PostActivity shows no image.
                    JSONObject attachment = arrayElement.getJSONObject("attachment");
                    JSONObject photo = attachment.getJSONObject("photo");
                    imageLogo = photo.getString("src_big");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts whose text contains any of these four substrings are skipped. The rest
                // have <br> tags turned into line breaks.
                if (text.indexOf("vk.cc") == -1 && text.indexOf("club") == -1 && text.indexOf("public") == -1 && text.indexOf("http") == -1){
                    text = text.replace("<br>", "\n");
                    postArray.add(new Elements(text, imageLogo));
                }
          }
            Adapter(postArray);
        } catch (JSONException e) {
            // A malformed response also takes the offset back by one page, so scrolling to the end
            // asks for the same page again.
            offset -= 20;
            e.printStackTrace();
        }
    }
    public void Adapter(ArrayList<Elements> postArray){
        boxAdapter = new BoxAdapter(this, postArray);
        // setAdapter resets the scroll position, so the state is saved first and restored
        // afterwards. The user stays where they were when a page is appended.
        Parcelable state = lvMain.onSaveInstanceState();
        lvMain.setAdapter(boxAdapter);
        lvMain.onRestoreInstanceState(state);

    }



    public void UploadsContent() {
        // For example, from offset 20 this requests the page at offset 40.
        offset+=20;
        new ParsTask().execute(offset + "");
    }
    class ParsTask extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Loading, please wait");
            dialog.setTitle("Connecting server");
            dialog.show();
            // The dialog cannot be dismissed, so the user waits until onPostExecute closes it.
            dialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... off) {
            String responseText = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet();


                // The address joins two string resources with a page size of 20 and the offset
                // passed in. That count matches the 20 by which the offset moves.
                request.setURI(new URI(getString(R.string.api) + "wall.get?owner_id=-" + getString(R.string.load_content) + "&count=20&offset=" + off[0]));
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();
                responseText = EntityUtils.toString(entity);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any URI or network failure returns null, which JsonPars treats as no response.
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs on the UI thread, so JsonPars can touch the list view directly. The dialog
            // closes only after parsing is done.
            JsonPars(result);
            dialog.cancel();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}

/*
 * Shows one post's full text and picture. Both come from the "text" and "images" extras that the
 * list screen puts into the starting intent. Picasso loads the picture only when its address is
 * not empty.
 */
package ru.com.gartelix.com.upt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class PostActivity extends Activity {
    TextView postText;
    ImageView postImage;
    String text;
    String images;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // Both extras must be present, because the equals calls below fail on a null string.
        text = getIntent().getExtras().getString("text");
        images = getIntent().getExtras().getString("images");

        postText = findViewById(R.id.postText);
        postImage = findViewById(R.id.postImage);

        if (text.equals("")){
            postText.setText("");
        } else {
            postText.setText(text);
        }
        // An empty address leaves the layout's image as it is, rather than loading a placeholder.
        if (!images.equals("")) {
            Picasso.with(this).load(images).into(postImage);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        // The action bar title is cleared once the menu is created.
        setTitle("");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The back menu item finishes this activity, which returns to the post list.
            case R.id.back:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Supplies the rows of the post list. Each Elements entry holds a post's text and an image
 * address. getView inflates a post row or reuses one, fills in the text, and loads the image with
 * Picasso.
 */
package ru.com.gartelix.com.upt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    LayoutInflater lInflater;
    /**
     * This is the caller's list itself, not a copy, so getCount and getItem always reflect its
     * current contents.
     */
    ArrayList<Elements> objects;

    BoxAdapter(Context context, ArrayList<Elements> post) {
        ctx           = context;
        objects       = post;
        lInflater     = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list is replaced.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.post, parent, false);
        }

        Elements p = getElements(position);

        if (p.text.equals("")){
            ((TextView) view.findViewById(R.id.text)).setText("");
        } else {
            ((TextView) view.findViewById(R.id.text)).setText(p.text);
        }



        // An empty address loads the pix drawable instead, so a reused row never keeps the
        // previous post's picture.
        if (p.img.equals("")) {
            ImageView image = view.findViewById(R.id.image);
            Picasso.with(ctx).load(R.drawable.pix).into(image);
        } else {
            ImageView image = view.findViewById(R.id.image);
            Picasso.with(ctx).load(p.img).into(image);
        }

        return view;
    }
    /**
     * Casts the item at a position back to Elements. Every object in the list is of that type.
     */
    Elements getElements(int position) {
        return ((Elements) getItem(position));
    }
}

/*
 * Binds a list of FoundUser search results to search_list_row rows, each with an avatar and two
 * text lines. getView reuses rows through a ViewHolder kept in the view tag and fills them
 * according to displayMode; the second line falls back from full name to phone, email and then
 * country. Avatars come from thumbnail files in the temp storage folder when the user has one, and
 * otherwise the contact icon is shown.
 */
package com.ralretra.contacts.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.StreamUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class SearchResultsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Selects the row layout in getView: 1 and 2 have their own cases, while 3 and any other value
     * go through bindRow.
     */
    private int displayMode = 1;
    /**
     * Set from elsewhere in the package; while it is null the adapter reports no rows.
     */
    ArrayList<FoundUser> results;
    private Context context;

    public SearchResultsAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;

    }

    @Override
    public final int getCount() {
        if (results != null) {
            return results.size();
        }
        else {
            return 0;
        }

    }

    @Override
    public final Object getItem(int pos) {
        return results.get(pos);
    }

    @Override
    public final long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Caches a row's child views, so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        ImageView avatar;
        TextView firstRow;
        TextView secondRow;
    }

    @Override
    public final View getView(int pos, View v, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (v == null) {
            // Inflated without a parent, so the root layout attributes of the row layout are not
            // applied.
            v = inflater.inflate(R.layout.search_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) v.findViewById(R.id.search_row_avatar);
            viewHolder.firstRow = (TextView) v.findViewById(R.id.search_first_row);
            viewHolder.secondRow = (TextView) v.findViewById(R.id.search_second_row);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        FoundUser user = results.get(pos);
        switch (displayMode) {
            case 1:
                FoundUser row = results.get(pos);
                // Mode 1 shows the user name first, and the second line holds the first of name,
                // phone, email or country that has content.
                viewHolder.firstRow.setText(row.userName);
                viewHolder.firstRow.setVisibility(View.VISIBLE);
                // The joined name holds at least the separating space, even when both name parts
                // are empty.
                String name = row.firstName + " " + row.lastName;
                if (!StringUtils.isBlank(name)) {
                    viewHolder.secondRow.setText(name);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }
                else if (!StringUtils.isNull(row.phoneNumber)) {
                    viewHolder.secondRow.setText(row.phoneNumber);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);

                }
                else if (!StringUtils.isNull(row.email)) {
                    viewHolder.secondRow.setText(row.email);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.secondRow.setText(row.country);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }

                // Only users flagged with an avatar file try the thumbnail; the rest get the
                // contact icon directly.
                if (row.fileExist) {
                    loadThumbnail(String.valueOf(row.login), viewHolder.avatar);
                }
                else {
                    setDefaultImage(viewHolder.avatar);
                }

                break;


            case 2:
                // Mode 2 leads with the phone number, then uses the same fallback chain for the
                // second line.
                viewHolder.firstRow.setText(user.phoneNumber);
                String info = user.firstName + " " + user.lastName;
                if (!StringUtils.isBlank(info)) {
                    viewHolder.secondRow.setText(info);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }
                else if (!StringUtils.isNull(user.phoneNumber)) {
                    viewHolder.secondRow.setText(user.phoneNumber);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }
                else if (!StringUtils.isNull(user.email)) {
                    viewHolder.secondRow.setText(user.email);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.secondRow.setText(user.country);
                    viewHolder.secondRow.setVisibility(View.VISIBLE);
                }

                if (user.fileExist) {
                    loadThumbnail(String.valueOf(user.login), viewHolder.avatar);
                }
                else {
                    setDefaultImage(viewHolder.avatar);
                }

                break;
            case 3:
                // Mode 3 and unknown modes bind through bindRow.
                v = bindRow(user, v, viewHolder);
                break;

            default:
                v = bindRow(user, v, viewHolder);
                break;
        }
        return v;
    }

    /**
     * The second line starts as the email. When the full name is not blank it goes on the first
     * line; otherwise the second line is replaced by the phone, the email or the country, and the
     * first line keeps the text it had before.
     */
    private View bindRow(FoundUser row, View v, ViewHolder viewHolder) {
        viewHolder.secondRow.setText(row.email);
        String name = row.firstName + " " + row.lastName;
        if (!StringUtils.isBlank(name)) {
            viewHolder.firstRow.setText(name);
            viewHolder.firstRow.setVisibility(View.VISIBLE);
        }
        else if (!StringUtils.isNull(row.phoneNumber)) {
            viewHolder.secondRow.setText(row.phoneNumber);
            viewHolder.secondRow.setVisibility(View.VISIBLE);

        }
        else if (!StringUtils.isNull(row.email)) {
            viewHolder.secondRow.setText(row.email);
            viewHolder.secondRow.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.secondRow.setText(row.country);
            viewHolder.secondRow.setVisibility(View.VISIBLE);
        }

        if (row.fileExist) {
            loadThumbnail(String.valueOf(row.login), viewHolder.avatar);
        }
        else {
            setDefaultImage(viewHolder.avatar);
        }

        return v;
    }

    /**
     * Reads the resolved temp path followed by login and "_thumbnail.jpg", so login 1234 gives a
     * file named 1234_thumbnail.jpg. A missing file shows the contact icon, a file that does not
     * decode leaves the ImageView as it was, and a login rejected by isNull does nothing.
     */
    private void loadThumbnail(String login, ImageView image) {
        if (!StringUtils.isNull(login)) {
            FileInputStream fis = null;
            try {
                String localPath = StorageUtils.resolvePath("temp/");
                String path = localPath + login + "_thumbnail.jpg";
                fis = new FileInputStream(path);
                Bitmap avatar = BitmapFactory.decodeStream(new BufferedInputStream(fis));
                if (avatar != null)
                    image.setImageBitmap(avatar);
            } catch (FileNotFoundException e) {
                setDefaultImage(image);
                e.printStackTrace();
            } finally {
                // Closing fis in finally releases the file on every path.
                StreamUtils.closeQuietly(fis);
            }
        }
    }

    private void setDefaultImage(ImageView image) {
        image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_list_contact));
    }
}

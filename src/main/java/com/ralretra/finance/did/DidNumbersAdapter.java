/*
 * List adapter showing the user's numbers, one row each with the number, a formatted date and a
 * label chosen from the description code. It copies the given list at construction, so later
 * changes to the caller's list are not shown. When editable is set, each row's edit icon forwards
 * its number to the listener.
 */
package com.ralretra.finance.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public final class DidNumbersAdapter extends BaseAdapter {

    private Context                context;
    private ArrayList<DidNumber> numbers    = new ArrayList<>();
    /**
     * Package-visible switch read on every getView; rows bound before it changes keep their icon
     * state until rebound.
     */
    boolean editable = false;
    DidNumberListener listener;
    public DidNumbersAdapter(Context context, ArrayList<DidNumber> numbers, DidNumberListener listener) {
        this.context = context;
        this.listener = listener;
        this.numbers.addAll(numbers);
    }

    @Override
    public final int getCount() {
        return numbers.size();
    }

    @Override
    public final Object getItem(int i) {
        return numbers.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            view = vi.inflate(R.layout.did_numbers_list_row, null);
        }

        ImageView edit = (ImageView) view.findViewById(R.id.row_edit);
        TextView numberText = (TextView) view.findViewById(R.id.row_text);
        TextView dateText = (TextView) view.findViewById(R.id.row_date);
        TextView descriptionText = (TextView) view.findViewById(R.id.row_description);

        final DidNumber number = (DidNumber) getItem(position);

        // Numbers arriving without a leading plus get one, so "123" is shown as "+123".
        String toDisplay = number.phoneNumber;
        if (toDisplay.charAt(0) != '+') {
            toDisplay = "+" + toDisplay;
        }
        String desription = number.description;
        String descriptionToShow = "";
        descriptionText.setText(descriptionToShow);

        // Only "a" and "c" have labels; any other value, including null, leaves the description
        // blank.
        if ("a".equals(desription)) {
            descriptionToShow = context.getString(R.string.did_next_payment);
        } else if ("c".equals(desription)) {
            descriptionToShow = context.getString(R.string.did_expires);
        }
        descriptionText.setText(descriptionToShow);
        numberText.setText(toDisplay);
        if (editable) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
        // The listener is set only when editable; a recycled view may keep a listener set earlier,
        // but its icon is hidden then.
        if (editable) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditClicked(number);
                }
            });
        }

        String date = number.timestamp;
        if (!StringUtils.isNull(date)) {
            try {
                // The timestamp is read as a UTC yyyy-MM-dd date and shown via
                // DateUtils2.formatMediumDate; an unparseable or empty value blanks the date.
                final Date d = DateUtils2.parseUtcDateWithPattern(date, "yyyy-MM-dd");
                final String formatMediumDate = DateUtils2.formatMediumDate(context, d);
                dateText.setText(formatMediumDate);

            } catch (ParseException e) {
                dateText.setText("");
                e.printStackTrace();
            }
        } else {
            dateText.setText("");
        }

        return view;
    }
}

package com.ralretra.recents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.util.DateUtils2;

import java.util.Date;

public abstract class CallsLogListAdapter extends CallsLogAdapter {
  public boolean showRemoveButton = false;

  public CallsLogListAdapter(Context context) {
    super(context);
  }

  /**
   * Rows are recycled, so every field, the listener and the visibility must be set on each bind to
   * avoid showing another row's values.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CallsLogEntry2 item = entries[position];
    // A ViewHolder keeps references to children views to avoid unneccessary calls
    // to findViewById() on each row.
    ViewHolder holder;

    // When convertView is not null, we can reuse it directly, there is no need
    // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.contact_info_callslog_list_row, null);

      // Creates a ViewHolder and store references to the children views
      // we want to bind data to.
      holder = new ViewHolder();
      holder.dateTime = (TextView) convertView.findViewById(R.id.calllog_row_time);
      holder.duration = (TextView) convertView.findViewById(R.id.calllog_row_duration);
      holder.dateDay = (TextView) convertView.findViewById(R.id.calllog_row_day);
      holder.badge = (ImageView) convertView.findViewById(R.id.calllog_icon);
      holder.removeButton = (ImageButton) convertView.findViewById(R.id.calllog_remove_ib);

      convertView.setTag(holder);
    } else {
      // Get the ViewHolder back to get fast access to the TextViews.
      holder = (ViewHolder) convertView.getTag();
    }

    // Type 2 is a missed call
    holder.duration.setTextColor(
            convertView
                    .getResources()
                    .getColor(
                            item.getType() == 2
                                    ? R.color.call_log_missed
                                    : R.color.call_log_not_missed));
    // status holds the call duration, set through CallsLogEntry.setDuration.
    holder.duration.setText(DateUtils2.formatDuration(item.getDuration()));
    Date date = item.getTimestamp();
    String dateDay = com.ralretra.util.DateUtils2.formatDateOrToday(context, date);
    Log.d("CallsLogListAdapter: getDateDay: " + item.getTimestamp() + " after parse " + dateDay);
    holder.dateDay.setText(dateDay);
    holder.dateTime.setText(com.ralretra.util.DateUtils2.formatTime(context, item.getTimestamp()));
    // The listener is replaced on each bind so a recycled row never acts on its previous entry.
    holder.removeButton.setOnClickListener(createRemoveListener(item));
    // The remove button is hidden unless showRemoveButton is true, and it takes no space when
    // hidden.
    holder.removeButton.setVisibility(showRemoveButton ? View.VISIBLE : View.GONE);

    // Types 0 to 3 map to incoming, outgoing, missed and failed icons. Any other type leaves 0,
    // which clears the image.
    int drawableId = 0;
    switch (item.getType()) {
      case 0:
        drawableId = R.drawable.callslog_incoming;
        break;
      case 1:
        drawableId = R.drawable.callslog_outgoing;
        break;
      case 2:
        drawableId = R.drawable.callslog_incoming_missed;
        break;
      case 3:
        drawableId = R.drawable.callslog_outgoing_failed;
        break;
      default:
        break;
    }

    holder.badge.setImageResource(drawableId);

    return convertView;
  }

  public abstract View.OnClickListener createRemoveListener(CallsLogEntry2 entry);
}

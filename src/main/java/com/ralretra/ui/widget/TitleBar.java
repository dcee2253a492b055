/*
 * Title bar compound view that inflates R.layout.title_bar into itself, makes its back image
 * finish the hosting Activity, and shows a label read from the first TitleBar styleable attribute.
 * The constructor context must be an Activity for the back button to work.
 */
package com.ralretra.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.connect.R;

public class TitleBar extends RelativeLayout {

    TextView labelView;

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // setupViews must run before setLabel, because it assigns labelView.
        setupViews(context);

        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.TitleBar);

        // If the attribute is absent, getString returns null.
        String labelValue = a.getString(0);
        // The TypedArray is recycled once its value has been read.
        a.recycle();

        setLabel(labelValue);
    }

    public TitleBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.TitleBar);

        setupViews(context);

        String labelValue = a.getString(0);
        a.recycle();

        setLabel(labelValue);
    }

    public TitleBar(Context context) {

        super(context);

        // This constructor sets no label.
        setupViews(context);
    }

    private void setupViews(final Context context) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the parent attaches the layout's views to the bar.
        li.inflate(R.layout.title_bar, this);

        ImageView back = (ImageView)findViewById(R.id.title_back_btn);
        labelView = (TextView)findViewById(R.id.title_label);

        // The context is cast only on click, so a non-Activity context fails with
        // ClassCastException when the back button is tapped.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                ((Activity)context).finish();
            }
        });
    }

    public void setLabel(final String label) {
        labelView.setText(label);
    }

    public String getLabel() {
        return labelView.getText().toString();
    }

}

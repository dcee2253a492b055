/*
 * Makes a RelativeLayout act as one Checkable item by mirroring its checked state onto its
 * Checkable descendants. After inflation, onFinishInflate walks the child tree depth first and
 * records each Checkable. setChecked and toggle then update the layout's own flag and every
 * recorded view, but only while enabledToCheck is true. Views added after inflation are not
 * recorded.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that passes its checked state on to all checkable descendants.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable  {
  
  /**
   * While false, setChecked and toggle change nothing, including the layout's own flag.
   */
  private boolean enabledToCheck;
  private boolean checked;
  private List<Checkable> checkables;
  private OnCheckedChangeListener checkedChangeListener;
  
  public interface OnCheckedChangeListener {
  }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize must run before onFinishInflate, because it creates the list that
        // collectCheckables fills.
        initialize();
    }

    public CheckableRelativeLayout(Context context, int defStyle) {
        super(context);
        initialize();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {

        if (enabledToCheck) {
            this.checked = checked;

            // setChecked forces every descendant to the same value.
            for (Checkable checkable : checkables) {
              checkable.setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        if (enabledToCheck) {
            // toggle flips each descendant separately, so a descendant already out of step with
            // the layout stays out of step.
            checked = !checked;
            for (Checkable checkable: checkables) {
              checkable.toggle();
            }
        }
    }
    
    public void setEnabledToCheck(boolean enabled) {
      this.enabledToCheck = enabled; 
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
      this.checkedChangeListener = listener; 
    }

    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();
      
      int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
        collectCheckables(getChildAt(i));
      }              
    }
    
    private void initialize() {
      enabledToCheck = true;
      checked = false;
      // The initial capacity of 5 is only a hint; the list grows as needed.
      checkables = new ArrayList<Checkable>(5);
    }
    
    private void collectCheckables(View v) {
      // A Checkable ViewGroup is both recorded and searched for Checkable children.
      if( v instanceof Checkable ) {
        checkables.add((Checkable)v);
      }
      if (v instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup)v;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
          collectCheckables(viewGroup.getChildAt(i));
      }                            
    }
  }

}

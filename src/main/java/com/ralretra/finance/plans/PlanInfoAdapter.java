/*
 * Shows plan term names as rows of a ListView and reuses inflated rows through a holder stored as
 * the view tag. The term list is held by reference, so getCount and getView read its current
 * contents.
 */
package com.ralretra.finance.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralretra.connect.R;

import java.util.List;

public final class PlanInfoAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private List<String> terms;
  
  
  public PlanInfoAdapter(Context paramContext, List<String> paramList)
  {
    this.context = paramContext;
    this.terms = paramList;
    this.inflater = LayoutInflater.from(this.context);
  }
  
  public final int getCount()
  {
    return this.terms.size();
  }
  
  public final Object getItem(int paramInt)
  {
    return this.terms.get(paramInt);
  }
  
  public final long getItemId(int paramInt)
  {
    return 0L;
  }
  
  /**
   * A fresh row gets a new holder and looks up its title view once; a recycled row gets its holder
   * back from the tag. In both cases the text is then set for the current position.
   */
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    PlanInfoRowHolder holder;
    if (paramView == null)
    {
      holder = new PlanInfoRowHolder();
      paramView = inflater.inflate(R.layout.plan_info_list_row, null);
      holder.titleText = ((TextView)paramView.findViewById(R.id.plan_info_entry_title));
      paramView.setTag(holder);
    }
    else
    {
      holder = (PlanInfoRowHolder)paramView.getTag();
    }
    String termLabel = terms.get(paramInt);
    holder.titleText.setText(termLabel);
    return paramView;
  }
  
  private final class PlanInfoRowHolder {
	 TextView titleText;    
  }
}

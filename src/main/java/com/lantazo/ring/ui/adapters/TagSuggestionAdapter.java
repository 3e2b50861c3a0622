/*
 * Backs a tag autocomplete dropdown in which each row shows "#" followed by the tag key. The
 * filter does not narrow the list. For any non-null text it notifies the optional
 * ServerCallListener, sends a suggestion request to the server with that text, and returns the
 * adapter's current list as the result. publishResults then keeps that list and refreshes the
 * view, or invalidates the view when the list is empty. In getView, the divider is hidden on the
 * last row and shown on every other row.
 */
package com.lantazo.ring.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.MediaTagAutoCompleteTextView;
import app.friends.RequestSender;

import java.util.List;

public class TagSuggestionAdapter extends BaseAdapter implements Filterable {

private Context context;
/**
 * Holds the caller's list itself, and filtering returns this same list, so the rows show whatever
 * entries the list contains at the moment filtering runs.
 */
private List<TagSuggestion> suggestions;
private MediaTagAutoCompleteTextView.ServerCallListener serverCallListener;
public TagSuggestionAdapter(Context context, List<TagSuggestion> objects) {
	this.context = context;
	this.suggestions = objects;
}

@Override
public int getCount() {
	return suggestions.size();
}

@Override
public TagSuggestion getItem(int position) {
	return suggestions.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public Filter getFilter() {
	Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
		        ShareHelper.errorLog("TagAutoCompleteCustomAdapter", "Filter");
               FilterResults filterResults = new FilterResults();
               // A null constraint leaves the results empty with a count of 0, which leads
               // publishResults to invalidate the view.
               if (constraint != null) {
            	   // The listener is optional; when it is null, the request is still sent without
            	   // any notification.
            	   if(serverCallListener != null){
            			 serverCallListener.onSeverCallStarted(constraint.toString());
            	   }
            	   
                     RequestSender.getMediaTagSuggession("GetSuggession", constraint.toString());
                     // The whole current list is returned unfiltered, so the count equals its
                     // size.
                     filterResults.values = suggestions;
                     filterResults.count = suggestions.size();
               }
               return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
               // Null results or a count of zero lead to notifyDataSetInvalidated instead of
               // swapping the list.
               if (results != null && results.count > 0) {
                     suggestions = (List<TagSuggestion>) results.values;
                     notifyDataSetChanged();
               } else {
                     notifyDataSetInvalidated();
               }
        }};
 return filter;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	if(convertView == null){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.media_tag_suggession_item, parent, false);
		
	}
	
	((TextView) convertView.findViewById(R.id.tag_suggession_title)).setText("#"+getItem(position).getKey());
	// Both branches are needed because convertView is recycled: a row that was last before the
	// list changed would otherwise keep its divider hidden.
	if(getCount()-1==position){
		((ImageView) convertView.findViewById(R.id.img_view_line)).setVisibility(View.GONE);
	}else{
		((ImageView) convertView.findViewById(R.id.img_view_line)).setVisibility(View.VISIBLE);
	}
	
	
	return convertView;
}
public void setServerCallForSuggessionListener(MediaTagAutoCompleteTextView.ServerCallListener serverCallListener){
	this.serverCallListener = serverCallListener;
}
}

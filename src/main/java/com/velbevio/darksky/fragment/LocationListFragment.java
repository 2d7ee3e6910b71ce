/*
 * Lists saved locations and deletes one from the database when its row is swiped away.
 * onCreateView opens an ArcusDataSource and reads every location row through a cursor. It keeps
 * only rows whose fake_loc_id column is 0 and feeds them, formatted as text, to an ArrayAdapter on
 * the ListView. A swipe-dismiss touch listener reports the dismissed positions, and for each one
 * the callback finds an _id by cursor position, deletes that location, clears the
 * alternate-location preference if it named that id, and removes the adapter item.
 */
package com.velbevio.darksky.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.database.SavedLocation;
import com.velbevio.darksky.swipedismiss.SwipeDismissListViewTouchListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationListFragment extends Fragment{

	/**
	 * Shared by onCreateView, which fills it, and the dismiss callback, which removes items from
	 * it after each delete.
	 */
	ArrayAdapter<String> mAdapter;
	/**
	 * Application context, kept so the dismiss callback can open its own data source and read
	 * preferences.
	 */
	Context mContext;
	ArcusDataSource mDatasource;

	/**
	 * Deletes by id alone: a new SavedLocation carries only the id, and the data source is opened
	 * and closed around that one call. An SQLException from open propagates to the caller.
	 */
	public void deleteLocation(int id) throws SQLException {
		mDatasource.open();
		SavedLocation saved_location = new SavedLocation();
		saved_location.setId(id);
		mDatasource.deleteLocation(saved_location);
		mDatasource.close();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	this.mContext = getActivity().getApplicationContext();
    	super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_location_fragment, null, false);
		// Opened just below and left open while the view exists; only the cursor is closed, at the
		// end of the loop.
		mDatasource = new ArcusDataSource(getActivity());
		List<String> values;
		
	    try {
			mDatasource.open();
		} catch (SQLException e) {
			// On failure the trace is printed and the query still runs on the data source.
			e.printStackTrace();
		}
	    
	    Cursor saved_location_cursor = mDatasource.getAllLocationsCursor();

	    ArrayList<String> slist = new ArrayList<String>();
	    
	    int currentLocationId;
    	// On an empty cursor moveToFirst leaves isAfterLast true, so the loop runs zero times and
    	// the list stays empty.
    	saved_location_cursor.moveToFirst();
    	while (!saved_location_cursor.isAfterLast()) {
    		currentLocationId = saved_location_cursor.getInt(saved_location_cursor.getColumnIndex("fake_loc_id"));
    		
    		// Only rows with fake_loc_id 0 are listed. For example, name "Paris", latitude "48.85"
    		// and longitude "2.35" become "Paris\n(48.85,2.35)".
    		if (currentLocationId == 0) {
	    		String current_location_string = saved_location_cursor.getString(saved_location_cursor.getColumnIndex("name"))+"\n("+
										   saved_location_cursor.getString(saved_location_cursor.getColumnIndex("latitude"))+","+
										   saved_location_cursor.getString(saved_location_cursor.getColumnIndex("longitude"))+")";
	    		slist.add(current_location_string);
    		}
    		
    		saved_location_cursor.moveToNext();
    	}
    	saved_location_cursor.close();
	    
    	String[] locations = slist.toArray(new String[slist.size()]);  

	    // A growable ArrayList is needed because ArrayAdapter.remove throws on the fixed-size list
	    // that Arrays.asList returns.
	    values = new ArrayList<String>(Arrays.asList(locations));
	    mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, values);
		
		ListView listView = (ListView) rootView.findViewById(R.id.list);
	    listView.setAdapter(mAdapter);

	    SwipeDismissListViewTouchListener touchListener =
		        new SwipeDismissListViewTouchListener(
		                listView,
		                new SwipeDismissListViewTouchListener.OnDismissCallback() {
		                    @Override
		                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                        // Positions come highest first, so removing one adapter item does
		                        // not shift the positions still waiting to be handled.
		                        for (int position : reverseSortedPositions) {
		                        	
		                    		int currentId = position;
		                    		int locListId = 0;
		                    		ArcusDataSource local_datasource = new ArcusDataSource(mContext); 
		                    		try {
		                    			local_datasource.open();
		                    			Cursor selectLocationCursor = local_datasource.getAllLocationsCursor();
		                    			selectLocationCursor.moveToFirst();
		                    			while (!selectLocationCursor.isAfterLast()) {
		                    				int fakeId = selectLocationCursor.getInt(selectLocationCursor.getColumnIndex("_id"));
		                    				// The 1-based cursor position is compared with
		                    				// position+1, so the row whose cursor index equals the
		                    				// list position supplies the id. For example, position
		                    				// 2 takes the _id of the third row. If no row matches,
		                    				// locListId stays 0.
		                    				int currentPos = selectLocationCursor.getPosition()+1;
		                    				if (currentPos == (currentId+1))
		                    				{
		                    					locListId = fakeId;
		                    				}	
		                    				selectLocationCursor.moveToNext();
		                    			}
		                    			selectLocationCursor.close();
		                    			SavedLocation saved_location = new SavedLocation();
		                    			saved_location.setId(locListId);
		                    			local_datasource.deleteLocation(saved_location);
		                    			
		                    			SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(mContext);
	                        			// The preference holds the id as a numeric string. If it
	                        			// names the deleted location, it is reset to "0".
	                        			if (Integer.parseInt(sharedpref.getString("pref_altLocationId", "0")) == locListId) {
	                        				sharedpref.edit().putString("pref_altLocationId", "0").commit();
	                        			}
		                    			
		                    			// The guard keeps getItem from running on an empty
		                    			// adapter.
		                    			if (mAdapter.getCount() > 0 )
		                    			{
		                    				mAdapter.remove( mAdapter.getItem(position) );
		                    			}
		                    			
		                    		} catch (SQLException e) {
		                    			e.printStackTrace();
		                    		}
		                        }
		                        // One notify after every dismissed position has been handled.
		                        mAdapter.notifyDataSetChanged();
		                    }
		                });
		    listView.setOnTouchListener(touchListener);
		    listView.setOnScrollListener(touchListener.makeScrollListener());
		
		return rootView;
	}
}

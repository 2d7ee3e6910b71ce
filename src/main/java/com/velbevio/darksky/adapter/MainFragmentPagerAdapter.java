/*
 * Supplies the pages of a swipeable forecast view. The constructor stores the forecast text,
 * location and coordinates, parses the text once into a ForecastIOResponse, and fixes the page
 * order as either a radar page plus three forecast pages or the three forecast pages alone.
 * getItem and getPageTitle both turn a position into a keyword from that order; getFragment then
 * builds and configures the page, and getTitle picks its tab label. setData replaces the stored
 * values, and because getItemPosition marks every page as changed, pages rebuilt after a
 * data-change notification pick up the new values.
 */
package com.velbevio.darksky.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.fragment.DayMaterialFragment;
import com.velbevio.darksky.fragment.GMapFragment;
import com.velbevio.darksky.fragment.HourCombinedMaterialFragment;
import com.velbevio.darksky.fragment.NowMaterialFragment;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.HashMap;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter 
{
	/**
	 * The starting value of 4 is always overwritten by the constructor; it must equal the length
	 * of mFragmentOrder, because getItem and getPageTitle index that array by position.
	 */
	public int PAGE_COUNT = 4;
	ForecastIOResponse forecastResponse; 
	public String mApiData;
	public String mLocationString;
	public String mLat;
	public String mLon;
	public String mDownloadDatetime;
	MainActivity mActivity;
	FragmentManager fragmentManager;
	HashMap<String, Fragment> mFragmentMap;
	String[] mFragmentOrder;
	Boolean mIsUpdate;
	GMapFragment gmapFragment;
	
	public MainFragmentPagerAdapter(FragmentManager fm, String apiData, String locationString, String lat, String lon, String downloadDatetime, MainActivity a, Boolean isUpdate, Boolean includeRadar) 
	{
		super(fm);
		
		mApiData = apiData;
		mActivity = a;
		mLocationString = locationString;
		mLat = lat;
		mLon = lon;
		mDownloadDatetime = downloadDatetime;
		// Parsed once here so every page built by getItem shares one response object instead of
		// parsing the text again.
		forecastResponse = new ForecastIOResponse(mApiData);
		mIsUpdate = isUpdate;
		fragmentManager = fm;
		
		// Determine if we're including the map fragment
		if(includeRadar)
		{
			// With radar, position 0 is the map and the forecast pages shift by one, e.g. position
			// 1 maps to "now" instead of "next48".
			PAGE_COUNT = 4;
			mFragmentOrder = new String[]{"radar", "now", "next48", "next7"};
		}
		else
		{
			PAGE_COUNT = 3;
			mFragmentOrder = new String[]{"now", "next48", "next7"};
		}
	}
	
	@Override
	public int getCount() 
	{
	    return PAGE_COUNT;
	}
	
	/**
	 * Retrieves the appropriate fragment instance based on the keyword
	 * @param keyword - String 
	 * @param bundle - MainActivity pager bundle
	 * @param forecastResponse - ForecastIOResponse object 
	 * @param cityState - city and state of the current forecast
	 * @return Fragment - Returns a fragment based on the keyword
	 */
	public Fragment getFragment(String keyword, Bundle bundle, ForecastIOResponse forecastResponse, String cityState, String latitude, String longitude, boolean isUpdate)
	{
		NowMaterialFragment nowFragment;
		HourCombinedMaterialFragment next48Fragment;
		DayMaterialFragment next7Fragment;
		GMapFragment radarFragment;
		Fragment retFragment;
		
		// equals compares content, so the new String wrapper does not change the match; a null
		// keyword throws NullPointerException, and an unmatched one falls through to the last
		// branch, which builds a "now" page.
		if(keyword.equals(new String("now")))
		{
			nowFragment = new NowMaterialFragment();
			retFragment = (Fragment) nowFragment;
			nowFragment.setArguments(bundle);
			nowFragment.setResponseObject(forecastResponse);
			nowFragment.setDisplayCityState(cityState);
			nowFragment.setIsUpdate(isUpdate);
		}
		else if(keyword.equals(new String("next48")))
		{
			next48Fragment = new HourCombinedMaterialFragment();
			next48Fragment.setArguments(bundle);
			next48Fragment.setResponseObject(forecastResponse);
			next48Fragment.setDisplayCityState(cityState);
			next48Fragment.setIsUpdate(isUpdate);
			retFragment = (Fragment) next48Fragment;
		}
		else if(keyword.equals(new String("next7")))
		{
			next7Fragment = new DayMaterialFragment();
			next7Fragment.setArguments(bundle);
			next7Fragment.setResponseObject(forecastResponse);
			next7Fragment.setDisplayCityState(cityState);
			next7Fragment.setIsUpdate(isUpdate);
			retFragment = (Fragment) next7Fragment;
		}
		else if(keyword.equals(new String("radar")))
		{
			// The radar page gets only the adapter's mLat/mLon fields, not the bundle or the
			// latitude/longitude arguments; the instance is also kept in gmapFragment, which
			// always holds the most recently built map page.
			radarFragment = new GMapFragment();
			radarFragment.setLatLon(mLat, mLon);
			gmapFragment = radarFragment;
			retFragment = (Fragment) radarFragment;
		}
		else
		{
			nowFragment = new NowMaterialFragment();
			retFragment = (Fragment) nowFragment;
			nowFragment.setArguments(bundle);
			nowFragment.setResponseObject(forecastResponse);
			nowFragment.setDisplayCityState(cityState);
			nowFragment.setIsUpdate(isUpdate);
		}
		
		return retFragment;
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		Bundle bundle = new Bundle();
		// current_page is 1-based: position 0 stores 1.
		bundle.putInt("current_page", position + 1);
		
		// If there is no current data, substitute a placeholder string
		if(mApiData == null)
		{
			// The placeholder is written to the field itself, so later pages also see it;
			// forecastResponse was parsed earlier from the original value and is not rebuilt here.
			mApiData = "NoApiData";
		}
		
		bundle.putString("api_data", mApiData);
		bundle.putString("location_string", mLocationString);
		bundle.putString("download_datetime", mDownloadDatetime);
		
		String cityState = mLocationString;
		
		Fragment retFragment;
		
		// Pick the fragment keyword for this position from the configured order
		switch(position)
		{	
			// Positions 0 to 3 index mFragmentOrder directly and any other position falls back to
			// the first entry; mFragmentOrder[3] exists only in the four-page order, so case 3
			// relies on getCount reporting 4.
			case(0):
				retFragment = getFragment(mFragmentOrder[0], bundle, forecastResponse, cityState, mLat, mLon, mIsUpdate);
				break;
			case(1):
				retFragment = getFragment(mFragmentOrder[1], bundle, forecastResponse, cityState, mLat, mLon, mIsUpdate);
				break;
			case(2):
				retFragment = getFragment(mFragmentOrder[2], bundle, forecastResponse, cityState, mLat, mLon, mIsUpdate);
				break;
			case(3):
				retFragment = getFragment(mFragmentOrder[3], bundle, forecastResponse, cityState, mLat, mLon, mIsUpdate);
				break;
			default:
				retFragment = getFragment(mFragmentOrder[0], bundle, forecastResponse, cityState, mLat, mLon, mIsUpdate);
				break;
		}
		
	    return retFragment;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE tells the pager that no existing page keeps its place, so after a
		// data-change notification every page is destroyed and rebuilt through getItem with the
		// current fields.
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
	    String title;

	    // Pick the title keyword for this position from the configured order
		switch(position)
		{	
			// Same position-to-keyword mapping as getItem, so each tab title matches the page
			// built at that position.
			case(0):
				title = getTitle(mFragmentOrder[0]);
				break;
			case(1):
				title = getTitle(mFragmentOrder[1]);
				break;
			case(2):
				title = getTitle(mFragmentOrder[2]);
				break;
			case(3):
				title = getTitle(mFragmentOrder[3]);
				break;
			default:
				title = getTitle(mFragmentOrder[0]);
				break;
		}
	 
	    return title;
	}
	
	/**
	 * Get the tab title associated with the provided keyword
	 * @param keyword - String
	 * @return title - String
	 */
	public String getTitle(String keyword)
	{
		String title;

		if(keyword.equals(new String("now")))
		{
			title = "NOW";
		}
		else if(keyword.equals(new String("next48")))
		{
			title = "HOURLY";
		}
		else if(keyword.equals(new String("next7")))
		{
			title = "DAILY";
		}
		else if(keyword.equals(new String("map")))
		{
			// Both "map" and "radar" give the same label; any keyword not listed gets the generic
			// title.
			title = "MAP";
		}
		else if(keyword.equals(new String("radar")))
		{
			title = "MAP";
		}
		else	// Default to the generic title
		{
			title = "ARCUS";
		}
		
		return title;
	}
	
	/**
	 * Only the data changes here; the page order and count chosen in the constructor stay as they
	 * are, and existing pages see the new values only once getItem builds them again.
	 */
	public void setData(String apiData, String locationString, String lat, String lon, String downloadDatetime, Boolean isUpdate)
	{
		mApiData = apiData;
		forecastResponse = new ForecastIOResponse(mApiData);
		mLocationString = locationString;
		mLat = lat;
		mLon = lon;
		mDownloadDatetime = downloadDatetime;
		
		mIsUpdate = isUpdate;
	}
}

package com.lorlaza.aeris.location;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

public class SingleLocationTask extends AsyncTask<String, Void, Void> implements SingleLocationObserver{
	private SingleLocationObserver observer;
	private LocationHelper locHelper;
	private volatile boolean locationUpdated;
	public SingleLocationTask(LocationHelper passedHelper, SingleLocationObserver observer, Context context){
		this.observer = observer;
		locHelper = passedHelper;
		locationUpdated = false;
	}
	@Override
	protected Void doInBackground(String... inlist) {
		// Prepares a Looper on the worker thread before the location manager is called from that
		// thread; a pooled thread that ran the task before has one already.
		if (Looper.myLooper() == null) Looper.prepare();
		locHelper.getSingleLocation(this);
		long startTime = System.currentTimeMillis();
		// Wait up to ten seconds for a location update
		while(!locationUpdated){
			if(System.currentTimeMillis() - startTime >= 10000){
				break;
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {}

	@Override
	protected void onPostExecute(Void sent) {
		// No fix came: the one-shot listener is dropped and the periodic updates start again.
		if(!locationUpdated){
			locHelper.removeUpdates();
			locHelper.requestLocationUpdates();
		}
		observer.updateReceivedLocation();
	}

	@Override
	protected void onPreExecute() {}
	@Override
	public void updateReceivedLocation() {
		locationUpdated = true;
	}
}

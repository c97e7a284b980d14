/*
 * AsyncTask base that holds a Context and a showErr flag, true unless the two-argument constructor
 * sets it. The final onPreExecute forwards to the abstract onPreExe, and onCancel is an empty
 * hook.
 */
package com.renledex.xiangshui.common.bean;

import android.content.Context;
import android.os.AsyncTask;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{

	protected Context context;
	private boolean showErr = true;
	
	
	public BaseTask(Context c){
		this.context = c;
	}
	
	public BaseTask(Context c, boolean showErr){
		this.context = c;
		this.showErr = showErr;
	}
	
	protected abstract void onPreExe();
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		onPreExe();
	}
	
	
	public void onCancel(){
		
	}
	
}

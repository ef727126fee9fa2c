/*
 * Chart contract: a name, a description, and execute returning an Intent.
 */
package com.apps.balli.mywallet.chart;

import android.content.Context;
import android.content.Intent;

public interface IDemoChart {	
	String NAME = "name";
	String DESC = "desc";
	String getName();
	String getDesc();
	Intent execute(Context context);
}

package com.eltelix.edu.teacher.main.ui;

/**
 * Besides ViewFlow switch events, receives the flow itself and its scroll offsets.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	
	public void setViewFlow(ViewFlow view);
	
	public void onScrolled(int h, int v, int oldh, int oldv);
	
}

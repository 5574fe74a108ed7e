/*
 * Gives each network activity one WebOperationScheduler, created on first request and destroyed in
 * onDestroy.
 */
package me.garsavio.base.activity;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.model.network.WebOperationScheduler;

@URLRegister
public abstract class CYDoctorNetworkActivity40 extends CYDoctorActivity40 {
	protected WebOperationScheduler scheduler;

	public WebOperationScheduler getScheduler() {
		if (scheduler == null)
			scheduler = new WebOperationScheduler(this);
		return scheduler;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scheduler != null)
			scheduler.destroy();
	}
}

/*
 * Screen holding the clinic list; the activity_clinics_list layout supplies the content, and this
 * class only sets the title.
 */
package me.garsavio.knowledge;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr= "activity_clinics_list")
public class ClinicsListActivity extends CYSupportActivity{

	  @Override
	    public void onContinueCreate(Bundle savedInstanceStated) {
	        super.onContinueCreate(savedInstanceStated);
	        setTitle(R.string.selfcheck_clinics_title);
	    }
	   
}

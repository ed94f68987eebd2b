/*
 * Adds nothing to Fragment: onCreate only calls the superclass, and no view is built.
 */
package cn.lanrorel.zkb.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CustomServiceFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

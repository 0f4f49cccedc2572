/*
 * Hosts a two-page ViewPager, with the add-record page at 0 and the archive page at 1, plus two
 * toggle buttons that act as tabs. Checking a toggle unchecks the other, moves the pager, and
 * makes the checked toggle unclickable, so only the other tab can be tapped. Swiping runs
 * onPageSelected, which checks the matching toggle, and the archive page also re-reads its
 * records. The adapter keeps references to both page fragments so that PDF generation and activity
 * results can be forwarded to the add-record page.
 */
package com.gallarel.app.dikeinspection.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.interfaces.FragmentCallbacks;

public class Viewpager_fragment extends Fragment implements
		ViewPager.OnPageChangeListener{
	public ViewPager vp;
	FragmentCallbacks callbacks;
	private AddRecord_fragment_new addfrag;
	private InspectionArchive_fragment archive_frag;
	/**
	 * Assigned true here and read nowhere in this class.
	 */
	private boolean isAddRecordOpen=true;
	ToggleButton tbAddRecord,tbInspectionArchive;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpager, null);
		this.init(view);
		this.listener();
		return view;
	}
	
	public void onResume() {
		super.onResume();
		callbacks.onEventGenerated(5, null);
	}
	
	private void listener() {
		vp.setOnPageChangeListener(this);
		
		tbAddRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the change to checked acts. The setChecked(false) on the other toggle fires
				// that toggle's listener with false, which does nothing, so the two listeners do
				// not call each other in a loop.
				if(isChecked){
					tbInspectionArchive.setClickable(true);
					tbInspectionArchive.setChecked(false);
					vp.setCurrentItem(0);
					tbAddRecord.setClickable(false);
				}
			}
		});
		
		tbInspectionArchive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					tbAddRecord.setClickable(true);
					tbAddRecord.setChecked(false);
					vp.setCurrentItem(1);
					tbInspectionArchive.setClickable(false);
				}
			}
		});
	}

	private void init(View view) {
		tbAddRecord=(ToggleButton)view.findViewById(R.id.tab_btnAddRecord);
		// Page 0 is the first page shown, so its tab starts unclickable, matching the state the
		// listener sets whenever that tab is checked.
		tbAddRecord.setClickable(false);
		tbInspectionArchive=(ToggleButton)view.findViewById(R.id.tab_btnInspectionArchive);
		vp = (ViewPager) view.findViewById(R.id.pager);
		vp.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
		// Uses callbacks during view creation, so onAttach must have run first.
		callbacks.onEventGenerated(0, null);
	}
	
	public void setItemInViewPager(int pos){
		vp.setCurrentItem(pos);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (FragmentCallbacks) activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		if(pos==0){
			// Checking the toggle starts its listener, which calls setCurrentItem on the page
			// already shown. That call does not select a new page, so this method is not entered
			// again.
			tbAddRecord.setChecked(true);
		}
		else if(pos==1){
			tbInspectionArchive.setChecked(true);
			// Re-reads the archive each time page 1 is selected, so records added on page 0 appear
			// there.
			archive_frag.readDikeRecordsFromDatabase();
		}
	}
	
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int pos) {
			Fragment f = null;
			if (pos == 0) {
				// Positions other than 0 and 1 return null, which is never requested because
				// getCount is 2.
				f = new AddRecord_fragment_new();
				addfrag=(AddRecord_fragment_new)f;
			} else if (pos == 1) {
				f = new InspectionArchive_fragment();
				archive_frag=(InspectionArchive_fragment)f;
			}
			return f;
		}

		// A pager restored with its activity gets its pages back without getItem, so the
		// fields are taken from every page the adapter hands out.
		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			Fragment f = (Fragment) super.instantiateItem(container, pos);
			if (pos == 0) {
				addfrag = (AddRecord_fragment_new) f;
			} else if (pos == 1) {
				archive_frag = (InspectionArchive_fragment) f;
			}
			return f;
		}

		public int getCount() {
			return 2;
		}
	}

	public void callGeneratePdfMethod() {
		// Forwards to the add-record page through the reference the adapter last stored.
		addfrag.generatePdf();		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);        
        System.out.println("Entered ViewPager_fragment_new onActivityResult");
        // Passes every result on to the add-record page unchanged, whatever the request code.
        addfrag.onActivityResult(requestCode, resultCode, data);
    }
}
